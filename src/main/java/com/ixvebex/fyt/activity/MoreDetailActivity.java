/*
 * Shows the page named by the "url" extra in a WebView with JavaScript and zoom enabled, scaled to
 * the screen width. The back key walks the WebView's own history first and leaves the activity
 * only when there is no earlier page.
 */
package com.ixvebex.fyt.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvebex.fyt.R;

/**
 * 更多楼盘信息
 */
public class MoreDetailActivity extends BaseActivity {

	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("更多楼盘信息");
		setContentView(R.layout.moredetail);
		Bundle b = getExtras();
		// Without extras there is no URL to load, so the activity closes before the WebView is set
		// up.
		if (b == null) {
			finish();
			return;
		}
		wv = (WebView) findViewById(R.id.wv);
		wv.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置WebView属性,允许执行js脚本
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		wv.requestFocus();
		wv.loadUrl(b.getString("url"));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
        	// 返回WebView的上一页面
			wv.goBack();
			return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }
	}

}
