/*
 * Binds a list of Customer records into list rows from mycustomer_item, inflating a row only when
 * no recycled view is offered and keeping its child views in a ViewHolder stored as the view's
 * tag. getView fills name, mobile, floor and sale money, then switches on the customer's state to
 * pick a status label, a status drawable and which timestamp to show. Tapping a row packs that
 * row's fields, plus the date text shown on screen, into a Bundle and opens
 * MyCustomerDetailActivity. The adapter keeps the list reference it was given, so changes to that
 * list appear on the next bind.
 */
package com.ixvebex.fyt.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.activity.MyCustomerDetailActivity;
import com.ixvebex.fyt.bean.Customer;
import com.ixvebex.fyt.util.AppUtils;
import com.ixvebex.fyt.util.StringUtils;
import com.ixvebex.fyt.util.ViewUtils;

import java.util.List;

public class CustomerAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; a null list is treated by the count and item methods as
	 * having no rows.
	 */
	private List<Customer> list = null;

	public CustomerAdapter(List<Customer> list) {

		this.list = list;
	}

	@Override
	public int getCount() {

		// Reports zero rows whenever StringUtils.isEmpty says the list is empty, so the widget
		// asks for no views in that case.
		return !StringUtils.isEmpty(list) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return !StringUtils.isEmpty(list) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// Row ids are simply the positions; -1 is returned only for an empty list.
		return !StringUtils.isEmpty(list) ? position : -1;
	}

	@Override
	public int getItemViewType(int position) {

		return 1;
	}

	@Override
	public int getViewTypeCount() {

		return StringUtils.isEmpty(list) ? 1 : list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means nothing can be recycled: inflate and look up the children once,
		// then keep them in the tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = ViewUtils.inflate(R.layout.mycustomer_item);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView
					.findViewById(R.id.txt_name);
			holder.txtPhone = (TextView) convertView
					.findViewById(R.id.txt_phone);
			holder.imgState = (ImageView) convertView
					.findViewById(R.id.img_state);
			holder.txtyxlp = (TextView) convertView.findViewById(R.id.txt_yxlp);
			holder.txtWdyj = (TextView) convertView.findViewById(R.id.txt_wdyj);
			holder.txtDqjd = (TextView) convertView.findViewById(R.id.txt_dqjd);
			holder.txtTime = (TextView) convertView
					.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Customer c = list.get(position);
		holder.txtName.setText(c.getCustomerName());
		holder.txtPhone.setText(c.getMobile());
		holder.txtyxlp.setText(c.getFloor());
		holder.txtWdyj.setText(c.getSaleMoney());

		// Each state picks a label, an icon (kh_wait for 1; kh_ok for 2, 4, 5, 7, 8 and 11;
		// kh_lost for 3, 6, 9 and 10) and a time source. Every branch keeps only the first 10
		// characters, so the chosen time string must be non-null and at least 10 long or substring
		// throws; a 19-character value is cut to its first 10. A state outside 1 to 11 sets none
		// of the three views, so a recycled row keeps what it last showed.
		switch (c.getState()) {
		case 1:
			holder.txtDqjd.setText("报备待确认");
			holder.imgState.setBackgroundResource(R.drawable.kh_wait);
			holder.txtTime.setText(c.getSignTime().substring(0, 10));
			break;
		case 2:
			holder.txtDqjd.setText("报备成功");
			holder.imgState.setBackgroundResource(R.drawable.kh_ok);
			holder.txtTime.setText(c.getSignTime().substring(0, 10));
			break;
		case 3:
			holder.txtDqjd.setText("报备无效");
			holder.imgState.setBackgroundResource(R.drawable.kh_lost);
			holder.txtTime.setText(c.getSignTime().substring(0, 10));
			break;
		case 4:
			holder.txtDqjd.setText("报备成功");
			holder.imgState.setBackgroundResource(R.drawable.kh_ok);
			holder.txtTime.setText(c.getSignTime().substring(0, 10));
			break;
		case 5:
			holder.txtDqjd.setText("带看成功");
			holder.imgState.setBackgroundResource(R.drawable.kh_ok);
			holder.txtTime.setText(c.getSeeHouseTime().substring(0, 10));
			break;
		case 6:
			holder.txtDqjd.setText("带看无效");
			holder.imgState.setBackgroundResource(R.drawable.kh_lost);
			holder.txtTime.setText(c.getSignTime().substring(0, 10));
			break;
		case 7:
			holder.txtDqjd.setText("带看成功");
			holder.imgState.setBackgroundResource(R.drawable.kh_ok);
			holder.txtTime.setText(c.getSeeHouseTime().substring(0, 10));
			break;
		case 8:
			holder.txtDqjd.setText(" 成交    ");
			holder.imgState.setBackgroundResource(R.drawable.kh_ok);
			holder.txtTime.setText(c.getDealTime().substring(0, 10));
			break;
		case 9:
			holder.txtDqjd.setText("取消订单");
			holder.imgState.setBackgroundResource(R.drawable.kh_lost);
			holder.txtTime.setText(c.getSeeHouseTime().substring(0, 10));
			break;
		case 10:
			holder.txtDqjd.setText("客户退房");
			holder.imgState.setBackgroundResource(R.drawable.kh_lost);
			holder.txtTime.setText(c.getReturnHouseTime().substring(0, 10));
			break;
		case 11:
			holder.txtDqjd.setText(" 认筹    ");
			holder.imgState.setBackgroundResource(R.drawable.kh_ok);
			holder.txtTime.setText(c.getConfessTime().substring(0, 10));
			break;
		}

		// A new listener is set on every bind so a recycled view opens the item now at this
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Reads the list again at click time instead of reusing the bound c.
				Customer c = list.get(position);
				Bundle bundle = new Bundle();
				bundle.putInt("dingdanId", c.getDingdanId());
				bundle.putString("name", c.getCustomerName());
				bundle.putString("mobile", c.getMobile());
				bundle.putString("floor", c.getFloor());
				bundle.putString("saleMoney", c.getSaleMoney());
				bundle.putInt("state", c.getState());
				// Sends the already cut date shown in the row, so the detail screen gets the same
				// timestamp the switch chose for this state.
				bundle.putString("time", holder.txtTime.getText().toString());
				AppUtils.getActivity().startActivity(
						MyCustomerDetailActivity.class, bundle);
			}
		});
		return convertView;
	}

	/**
	 * Holds one inflated row's child views; one instance per row view, reached through getTag.
	 */
	public class ViewHolder {

		public TextView txtName;
		public TextView txtPhone;
		public ImageView imgState;
		public TextView txtyxlp;
		public TextView txtWdyj;
		public TextView txtDqjd;
		public TextView txtTime;
	}
}
