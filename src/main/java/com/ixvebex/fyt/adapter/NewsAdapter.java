/*
 * Shows MessageList items as news rows built from index_item, reusing recycled views through a
 * ViewHolder kept in the tag. Each bind sets title, add time and content text, loads the image
 * through xUtils BitmapUtils and gives the image view full width and a height from
 * ViewUtils.setViewHeight. Tapping a row opens NewsDetailActivity with the item's URL, and does
 * nothing when the URL is empty.
 */
package com.ixvebex.fyt.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.activity.NewsDetailActivity;
import com.ixvebex.fyt.bean.MessageList;
import com.ixvebex.fyt.util.AppUtils;
import com.ixvebex.fyt.util.BitmapHelp;
import com.ixvebex.fyt.util.StringUtils;
import com.ixvebex.fyt.util.ViewUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private List<MessageList> list = null;

	public NewsAdapter(List<MessageList> list) {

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
			convertView = ViewUtils.inflate(R.layout.index_item);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.txtAddTime = (TextView) convertView
					.findViewById(R.id.txt_addtime);
			holder.imgImage = (ImageView) convertView
					.findViewById(R.id.img_image);
			holder.txtContent = (TextView) convertView
					.findViewById(R.id.txt_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener below can read this row's item.
		final MessageList ml = list.get(position);
		holder.txtTitle.setText(ml.getTitle());
		holder.txtAddTime.setText(ml.getAddtime());
		BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
		// Defaults are configured before display so the placeholder shows while the image loads or
		// if it fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.big_load);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.big_load);
		bitmapUtils.display(holder.imgImage, ml.getImage());
		// The layout params are replaced on every bind; width fills the parent and height comes
		// from ViewUtils.setViewHeight(257, 557).
		LinearLayout.LayoutParams llayLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.setViewHeight(257, 557));
		holder.imgImage.setLayoutParams(llayLp);
		holder.txtContent.setText(ml.getContent());

		// Reset on each bind so a recycled row points at its current item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String url = ml.getUrl();
				// Rows with an empty URL stay clickable but start nothing.
				if (!StringUtils.isEmpty(url)) {
					Bundle b = new Bundle();
					b.putString("url", url);
					AppUtils.getActivity().startActivity(
							NewsDetailActivity.class, b);
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {

		public TextView txtTitle;
		public TextView txtAddTime;
		public ImageView imgImage;
		public TextView txtContent;
	}
}
