/*
 * Splash screen that checks the app signature through NativeCode and, on a mismatch, shows a
 * dialog and goes no further. Otherwise it runs the update check, and when offUpdate fires it
 * waits 500 ms before opening the guide or the login screen.
 */
package com.ixvebex.fyt.activity;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.mobstat.StatService;
import com.ixvebex.fyt.R;
import com.ixvebex.fyt.core.ApkDownLoad;
import com.ixvebex.fyt.core.NativeCode;
import com.ixvebex.fyt.listener.OnUpdateListener;
import com.ixvebex.fyt.util.AppUtils;
import com.ixvebex.fyt.util.DialogUtils;
import com.ixvebex.fyt.util.SharedPreferencesUtils;

/**
 * 欢迎页
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * The 100 is replaced by the installed version code in offUpdate before any comparison.
	 */
	private int versionCode = 100;// 版本号
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("欢迎页");
		setContentView(R.layout.welcome);
		boolean isSame = NativeCode.getInstance().isSameSign(false, AppUtils.getSignature());
		if (!isSame) {// 签名校验
			DialogUtils.showDialog("您的版本不是官方正版，请卸载并重新安装！");
		} else {
			StatService.setLogSenderDelayed(5); // 设置百度统计发送日志延时
			ApkDownLoad apkDownLoad = new ApkDownLoad();
			apkDownLoad.isUpdate(false, new OnUpdateListener() {
				@Override
				public void onUpdate() {

				}

				@Override
				public void offUpdate() {
					versionCode = AppUtils.getVersionCode();
					final boolean isFirstTime = SharedPreferencesUtils.getBooleanTrue("firstTime");
					final int oldVersionCode = SharedPreferencesUtils.getInt("versionCode");
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Installed code 12 against a stored 11 opens the guide; 11 against 11
							// goes to login unless firstTime is set.
							if (versionCode > oldVersionCode || isFirstTime) {
								startActivityWithFinish(GuideActivity.class, null);
							} else {
								startActivityWithFinish(LoginActivity.class, null);
							}
						}
					}, 500);
				}
			});
		}
	}

	/**
	 * Empty, so the back key cannot close the splash screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
