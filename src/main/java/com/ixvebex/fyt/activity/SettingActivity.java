/*
 * Drives the settings screen: it labels the installed version, shows or hides a customer-service
 * call row depending on the stored site phone, and routes each row tap to another screen, an
 * update check, a call prompt or logout. Logout takes two steps: the confirm button posts
 * logout.do, and only a parsed reply with ret 1 sends message 0 to the handler, whose show() wipes
 * the stored login fields and restarts at the login screen.
 */
package com.ixvebex.fyt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.core.ApkDownLoad;
import com.ixvebex.fyt.core.JsonMap;
import com.ixvebex.fyt.listener.OnUpdateListener;
import com.ixvebex.fyt.util.AppUtils;
import com.ixvebex.fyt.util.AsyncHttpUtils;
import com.ixvebex.fyt.util.DialogUtils;
import com.ixvebex.fyt.util.JsonUtils;
import com.ixvebex.fyt.util.ResourcesUtils;
import com.ixvebex.fyt.util.SharedPreferencesUtils;
import com.ixvebex.fyt.util.StringUtils;
import com.ixvebex.fyt.util.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

	/** 客服号码 **/
	private String num = null;

	/**
	 * Reads sitePhone once here; when it is null or empty the call row is gone, so the
	 * rlay_setting8 branch below only runs with a non-empty num.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("设置页");
		setContentView(R.layout.setting);
		TextView txtV = (TextView) findViewById(R.id.txt_v);
		txtV.setText("当前版本：v" + AppUtils.getVersionName());
		num = SharedPreferencesUtils.getString("sitePhone");
		if (StringUtils.isEmpty(num)) {
			ViewUtils.gone(findViewById(R.id.rlay_setting8));
			// With the call row gone, the divider gets new params: full width, height from
			// R.dimen.line, zero margins and pinned to the parent's bottom.
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ResourcesUtils.getDimen(R.dimen.line));
			rlp.setMargins(0, 0, 0, 0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ImageView img = (ImageView) findViewById(R.id.img_line);
			img.setLayoutParams(rlp);
		} else {
			((TextView) findViewById(R.id.txt_phone)).setText("客服电话：" + num);
		}
	}

	/**
	 * Only message code 0 is handled; it is sent after a successful logout reply and runs show().
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				show();
				break;
			}
		}
	};

	/**
	 * Clears auto-login and the stored user fields, then calls finishAllActivity before starting
	 * the login screen and finishing this one.
	 */
	private void show() {
		/** 取消自动登录**/
		SharedPreferencesUtils.put("Login_isChecked", false);
		SharedPreferencesUtils.remove("name");
		SharedPreferencesUtils.remove("userType");
		SharedPreferencesUtils.remove("sitePhone");
		SharedPreferencesUtils.remove("procedureUrl");
		SharedPreferencesUtils.remove("mobile");
		finishAllActivity();
		startActivityWithFinish(LoginActivity.class, null);
	}

	@Override
	public void OnViewClick(View v) {
		super.OnViewClick(v);
		int vid = v.getId();
		switch (vid) {
		case R.id.rlay_setting1:
			// 设置
			startActivity(PersonalSettingActivity.class, null);
			break;
		case R.id.rlay_setting2:
			// 银行卡信息
			startActivity(BankInfoActivity.class, null);
			break;
		case R.id.rlay_setting3:
			// 流程说明
			startActivity(ReportflowActivity.class, null);
			break;
		case R.id.rlay_setting7:
			// 意见反馈
			startActivity(FeedbackActivity.class, null);
			break;
		case R.id.rlay_setting5:
			// 更新
			ApkDownLoad apkDownLoad = new ApkDownLoad();
			// Passes true where the welcome screen passes false; both listener callbacks are
			// empty, so this screen takes no action itself on either outcome.
			apkDownLoad.isUpdate(true, new OnUpdateListener() {
				@Override
				public void onUpdate() {

				}

				@Override
				public void offUpdate() {

				}
			});
			break;
		case R.id.rlay_setting6:
			// 关于
			startActivity(AboutUsActivity.class, null);
			break;
		case R.id.rlay_setting8:
			AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getActivity());
			builder.setMessage("您确定要拨打" + num + "吗？");
			builder.setCancelable(false);
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// The call is placed from the button labelled 确定, which is set here as the negative
			// button.
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// ACTION_CALL dials at once instead of opening the dialer, which Android
					// allows only with the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
					startActivity(intent);
				}
			});
			builder.create().show();
			break;
		case R.id.rlay_scan_code:
			//分享收益
			startActivity(ShareActivity.class,null);
			break;
		case R.id.btn_logout:
			// 退出当前帐号
			AlertDialog.Builder adb = new AlertDialog.Builder(AppUtils.getActivity());
			adb.setMessage("您确定要退出吗？");
			adb.setCancelable(false);
			adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The progress dialog opened here is closed in both callbacks, whatever the
					// reply holds.
					DialogUtils.showProgressDialog();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userId", SharedPreferencesUtils.getInt("userId"));
					AsyncHttpUtils.post("logout.do", map, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String message) {
							DialogUtils.closeDialog();
							DialogUtils.showToast("您的网络有问题，请检查！");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JsonMap map = JsonUtils.getJsonMap(responseInfo.result);
							DialogUtils.closeDialog();
							// A null parse or any ret other than 1 leaves the user logged in with
							// no message.
							if (map != null && map.getInt("ret") == 1) {
								handler(handler, 0);
							}
						}
					});
				}
			});
			adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			adb.create().show();
			break;
		}
	}
}
