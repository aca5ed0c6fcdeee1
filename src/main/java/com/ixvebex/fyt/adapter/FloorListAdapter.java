/*
 * Renders ProjectInfo entries as property rows from floor_item, with view-holder recycling:
 * children are found once and kept in the view's tag. Each bind loads the project photo through
 * xUtils BitmapUtils, colours the bracketed city prefix of the floor text, and shows or hides the
 * activity strip and the txtYjs badge. The two fee fields come from the loosely typed map returned
 * by getFytInfo, where a zero fee is shown as a pending label instead of a number.
 */
package com.ixvebex.fyt.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.bean.ProjectInfo;
import com.ixvebex.fyt.util.BitmapHelp;
import com.ixvebex.fyt.util.StringUtils;
import com.ixvebex.fyt.util.ViewUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class FloorListAdapter extends BaseAdapter {

	/**
	 * Kept by reference; a null or empty list yields no rows.
	 */
	private List<ProjectInfo> list = null;

	public FloorListAdapter(List<ProjectInfo> list) {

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
			convertView = ViewUtils.inflate(R.layout.floor_item);
			holder = new ViewHolder();
			holder.imgFloor = (ImageView) convertView
					.findViewById(R.id.img_floor);
			holder.txtYjs = (TextView) convertView
					.findViewById(R.id.txt_yjs);
			holder.txtFloor = (TextView) convertView
					.findViewById(R.id.txt_floor);
			holder.txtPrice = (TextView) convertView
					.findViewById(R.id.txt_price);
			holder.txtAddress = (TextView) convertView
					.findViewById(R.id.txt_address);
			holder.txtFytInfo1 = (TextView) convertView
					.findViewById(R.id.txt_fytInfo1);
			holder.txtFytInfo2 = (TextView) convertView
					.findViewById(R.id.txt_fytInfo2);
			holder.llayActivity = (LinearLayout) convertView
					.findViewById(R.id.llay_activity);
			holder.txtYh = (TextView) convertView.findViewById(R.id.txt_yh);
			holder.imgRight = (ImageView) convertView
					.findViewById(R.id.img_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProjectInfo projectInfo = list.get(position);
		BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
		// Placeholder and failure images are set before display, since display uses the configured
		// defaults while the photo loads or if it fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.fyt_loadpic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fyt_loadpic);
		bitmapUtils.display(holder.imgFloor, projectInfo.getPhoto());
		// The span covers the city name plus its two brackets: for a 3-character city the text
		// starts with 5 characters, coloured by the range 0 to 5. getCityName must be non-null
		// because length() is called on it.
		String floor = "[" + projectInfo.getCityName() + "]"
				+ projectInfo.getFloor();
		ViewUtils
				.setColorSpan(holder.txtFloor, 0, projectInfo.getCityName()
						.length() + 2, R.color.address_text, floor);
		if("待定".equals(projectInfo.getPrice())){
			holder.txtPrice.setText("待定");
		} else{
			holder.txtPrice.setText(projectInfo.getPrice());
		}
		
		holder.txtAddress.setText(projectInfo.getAddress());
		String title = projectInfo.getTitle();
		// An empty title hides the activity layout; otherwise it is made visible again, which
		// matters on recycled rows that an earlier item hid.
		if (StringUtils.isEmpty(title)) {
			ViewUtils.gone(holder.llayActivity);
		} else {
			ViewUtils.visible(holder.llayActivity);
			holder.txtYh.setText(title);
		}

		// getFytInfo() must not return null. "projectState" must be a String, and both fee entries
		// must be non-null numbers (whole numbers arrive as Integer), or the casts and doubleValue()
		// calls below throw.
		Map<String, Object> map = projectInfo.getFytInfo();
		
		String projectState = (String) map.get("projectState");
		// Only state "3" shows txtYjs; any other value, including a missing one, hides it.
		if ("3".equals(projectState)) {
			ViewUtils.visible(holder.txtYjs);
		} else {
			ViewUtils.gone(holder.txtYjs);
		}
		
		
		Number seeHouseFee = (Number) map.get("seeHouseFee");
		// Comparing doubleValue catches both Integer 0 and Double 0.0. A non-zero fee is printed
		// with its unit string appended, e.g. 500 followed by the seeHouseFeeUnit value.
		if (seeHouseFee.doubleValue() == 0) {
			holder.txtFytInfo1.setText("待定");
		} else {
			holder.txtFytInfo1.setText("" + seeHouseFee + map.get("seeHouseFeeUnit"));
		}

		// Same rule as the first fee, using the customerSourceFee and customerSourceFeeUnit
		// entries.
		Number customerSourceFee = (Number) map.get("customerSourceFee");
		if (customerSourceFee.doubleValue() == 0) {
			holder.txtFytInfo2.setText("待定");
		} else {
			holder.txtFytInfo2.setText("" + customerSourceFee
					+ map.get("customerSourceFeeUnit"));
		}
		return convertView;
	}

	public class ViewHolder {

		public ImageView imgFloor;
		public TextView txtYjs;
		public TextView txtFloor;
		public TextView txtPrice;
		public TextView txtAddress;
		public TextView txtFytInfo1;
		public TextView txtFytInfo2;
		public LinearLayout llayActivity;
		public TextView txtYh;
		public ImageView imgRight;
	}
}
