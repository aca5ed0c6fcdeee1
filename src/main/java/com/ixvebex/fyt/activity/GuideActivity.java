/*
 * Builds an introduction pager from four bundled images. Each page gets its image and a row of
 * dots with its own dot focused, and the last page also gets a button that records the guide as
 * seen and moves on to the login screen. All pages are built up front and handed to GuideAdapter.
 */
package com.ixvebex.fyt.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.adapter.GuideAdapter;
import com.ixvebex.fyt.util.AppUtils;
import com.ixvebex.fyt.util.ResourcesUtils;
import com.ixvebex.fyt.util.SharedPreferencesUtils;
import com.ixvebex.fyt.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("引导页");
		setContentView(R.layout.guide);

		ViewPager vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		List<View> pageView = new ArrayList<View>();
		Bitmap[] imgs = { ResourcesUtils.getResBitmap(R.drawable.guide1),
				ResourcesUtils.getResBitmap(R.drawable.guide2),
				ResourcesUtils.getResBitmap(R.drawable.guide3),
				ResourcesUtils.getResBitmap(R.drawable.guide4) };
		int length = imgs.length;
		int dotSize = ResourcesUtils.getDimen(R.dimen.guide_dot);
		int margin = ResourcesUtils.getDimen(R.dimen.guide_margin);
		// One LayoutParams with the dot size and side margins is shared by every dot.
		LinearLayout.LayoutParams llayLp = new LinearLayout.LayoutParams(
				dotSize, dotSize);
		llayLp.setMargins(margin, 0, margin, 0);
		for (int i = 0; i < length; i++) {
			View v = ViewUtils.inflate(R.layout.guide_item);
			RelativeLayout rlayTopGuide = (RelativeLayout) v
					.findViewById(R.id.rlay_top_guide);
			Bitmap bmp = imgs[i];
			RelativeLayout.LayoutParams rlayLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					ViewUtils.setViewHeight(bmp));
			rlayLp.addRule(RelativeLayout.CENTER_IN_PARENT);
			ImageView img = new ImageView(this);
			img.setLayoutParams(rlayLp);
			img.setImageBitmap(bmp);
			rlayTopGuide.addView(img);

			Button btnExperience = (Button) v
					.findViewById(R.id.btn_experience);
			// Only the last page, index 3 of 4, shows the button.
			if (i == length - 1) {
				ViewUtils.visible(btnExperience);
				btnExperience.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores firstTime false along with the current version code before
						// opening the login screen.
						SharedPreferencesUtils.put("firstTime", false);
						SharedPreferencesUtils.put("versionCode", AppUtils.getVersionCode());
						startActivityWithFinish(LoginActivity.class, null);
					}
				});
			}

			LinearLayout llayDots = (LinearLayout) v
					.findViewById(R.id.llay_dots);
			for (int j = 0; j < length; j++) {
				ImageView imgDot = new ImageView(this);
				imgDot.setLayoutParams(llayLp);
				// Dot j is focused on page j, e.g. page 2 shows its third dot focused.
				if (j == i) {
					imgDot.setBackgroundResource(R.drawable.dot_focused);
				} else {
					imgDot.setBackgroundResource(R.drawable.dot_normal);
				}
				llayDots.addView(imgDot);
			}

			pageView.add(v);
		}
		vpGuide.setAdapter(new GuideAdapter(pageView));

	}

	@Override
	public void onBackPressed() {

	}

}
