/*
 * Shows a static page bundled in the app's assets inside a WebView, after logging a page event and
 * turning on JavaScript, zoom and UTF-8 as the default text encoding.
 */
package com.ixvebex.fyt.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvebex.fyt.R;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("关于我们");
		setContentView(R.layout.about_us);
		WebView wvAboutUs = (WebView) findViewById(R.id.wv_aboutUs);
		// A transparent page lets the layout background show through.
		wvAboutUs.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = wvAboutUs.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持javascript
		webSettings.setSupportZoom(true);// 支持缩放
		webSettings.setDefaultTextEncodingName("UTF-8");
		wvAboutUs.requestFocus();
		wvAboutUs.loadUrl("file:///android_asset/aboutUs.html");
	}
}
