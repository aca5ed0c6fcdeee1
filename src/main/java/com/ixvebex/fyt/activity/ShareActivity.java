/*
 * Shows the share layout and, when the share text is tapped, passes a fixed title, description and
 * link to showShare.
 */
package com.ixvebex.fyt.activity;

import android.os.Bundle;
import android.view.View;

import com.ixvebex.fyt.R;

/**
 * 分享
 */
public class ShareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

	}


	@Override
	public void OnViewClick(View v) {
		super.OnViewClick(v);
		switch (v.getId()){
			case R.id.txt_share:
				showShare("房超帮-新房分销，轻松赚高佣，7天结佣，安全无忧","提供客源、带客成交，闲暇之余轻松赚取高佣！","http://share.example/apppg/100001.shtml");
				break;
		}
	}
}
