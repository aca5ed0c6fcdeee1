/*
 * Lists SaleList units as housetype_item rows, inflating a row only when no recycled view is
 * offered and otherwise reusing the ViewHolder in its tag. Each bind loads the small picture
 * through xUtils BitmapUtils and writes the house number, frame, area, total price and unit price
 * as text joined with fixed labels and unit suffixes. Rows get no click handling here.
 */
package com.ixvebex.fyt.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.bean.SaleList;
import com.ixvebex.fyt.util.BitmapHelp;
import com.ixvebex.fyt.util.StringUtils;
import com.ixvebex.fyt.util.ViewUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class SaleListAdapter extends BaseAdapter {

	/**
	 * Kept by reference; a null or empty list shows no rows.
	 */
	private List<SaleList> list = null;

	public SaleListAdapter(List<SaleList> list) {

		this.list = list;
	}

	@Override
	public int getCount() {

		return !StringUtils.isEmpty(list) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return !StringUtils.isEmpty(list) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = ViewUtils.inflate(R.layout.housetype_item);
			holder = new ViewHolder();
			holder.imgHouseType = (ImageView) convertView
					.findViewById(R.id.img_houseType);
			holder.txtHouseNumber = (TextView) convertView
					.findViewById(R.id.txt_houseNumber);
			holder.txtHouseFrame = (TextView) convertView
					.findViewById(R.id.txt_houseFrame);
			holder.txtHouseArea = (TextView) convertView
					.findViewById(R.id.txt_houseArea);
			holder.txtTotalPrice = (TextView) convertView
					.findViewById(R.id.txt_totalPrice);
			holder.txtPrice = (TextView) convertView
					.findViewById(R.id.txt_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SaleList sl = list.get(position);
		BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
		// Default images are configured before display so the placeholder appears while the
		// picture loads or if it fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.fyt_loadpic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fyt_loadpic);
		bitmapUtils.display(holder.imgHouseType, sl.getSmallPic());
		// Building and house numbers are joined with fixed labels; a null getter value would be
		// printed as the text null by string concatenation.
		holder.txtHouseNumber.setText("房号：" + sl.getBuildingNumber() + "幢"
				+ sl.getHouseNumber());
		holder.txtHouseFrame.setText(sl.getHouseFrame());
		holder.txtHouseArea.setText("面积："+sl.getHouseArea()+"㎡");
		// Total and unit price are shown as returned, each followed by its unit suffix; no number
		// formatting is done here.
		holder.txtTotalPrice.setText(sl.getFccsTotalPrice() + "万");
		holder.txtPrice.setText(sl.getFccsPrice() + "元/㎡");

		return convertView;
	}

	public class ViewHolder {

		public ImageView imgHouseType;
		public TextView txtHouseNumber;
		public TextView txtHouseFrame;
		public TextView txtHouseArea;
		public TextView txtTotalPrice;
		public TextView txtPrice;
	}
}
