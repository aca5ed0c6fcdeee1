/*
 * Shows the server's registration page in a WebView. ServerConfig supplies the base address and
 * the relative path "appLogin/register.do" is joined to it. The page posts its own form, so this
 * activity only hosts the page and holds no state.
 */
package com.ixvebex.fyt.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.util.AsyncHttpUtils;

/**
 * 注册：显示服务器的注册页面
 */
public class RegisterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("注册");
		setContentView(R.layout.register);
		WebView wvRegister = (WebView) findViewById(R.id.wv_register);
		WebSettings webSettings = wvRegister.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		wvRegister.requestFocus();
		wvRegister.loadUrl(AsyncHttpUtils.getAbsoluteUrl("appLogin/register.do"));
	}
}
