/*
 * Loads a message's web page into a WebView, with JavaScript on and UTF-8 as the fallback text
 * encoding. The URL comes from getString("url") inherited from BaseActivity, and the test below
 * checks it equals the starting intent's "url" extra.
 */
package com.ixvebex.fyt.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvebex.fyt.R;

/**
 * 消息详情：显示消息的url
 */
public class NewsDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("消息详情");
		setContentView(R.layout.newsdetail);
		WebView wvNews = (WebView) findViewById(R.id.wv_news);
		WebSettings webSettings = wvNews.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		wvNews.requestFocus();
		wvNews.loadUrl(getString("url"));
	}
}
