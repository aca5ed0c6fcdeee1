/*
 * Shows the report-flow page whose URL the home screen saved under "procedureUrl" in
 * SharedPreferencesUtils. The page is read once at creation, so the home screen must have stored
 * the URL before this activity opens.
 */
package com.ixvebex.fyt.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.util.SharedPreferencesUtils;

/**
 * 报备流程说明：显示首页保存的procedureUrl
 */
public class ReportflowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("流程说明");
		setContentView(R.layout.reportflow);
		WebView wvFlow = (WebView) findViewById(R.id.wv_flow);
		WebSettings webSettings = wvFlow.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		wvFlow.requestFocus();
		// getString returns null if the home screen has not stored the key yet, so nothing
		// meaningful can load before that first home load.
		wvFlow.loadUrl(SharedPreferencesUtils.getString("procedureUrl"));
	}
}
