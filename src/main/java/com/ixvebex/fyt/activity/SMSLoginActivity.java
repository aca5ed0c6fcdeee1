/*
 * Lets a user log in with a mobile number and an SMS code. Tapping the send control checks the
 * number and posts it to appLogin/getCode.do. On a reply with data it starts a one-second Timer
 * whose ticks go through the handler field to count the label down, and the reply's flag sets
 * selectedUserId and usersreg; for any other flag a dialog lists accounts to pick from. The login
 * button posts the number, the typed code and those two fields to appLogin/login.do, saves the
 * returned user data to shared preferences and opens another screen. The timer field is shared by
 * the send callback, the handler and onDestroy.
 */
package com.ixvebex.fyt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.core.JsonMap;
import com.ixvebex.fyt.util.AppUtils;
import com.ixvebex.fyt.util.AsyncHttpUtils;
import com.ixvebex.fyt.util.DialogUtils;
import com.ixvebex.fyt.util.JsonUtils;
import com.ixvebex.fyt.util.SharedPreferencesUtils;
import com.ixvebex.fyt.util.ValidationUtils;
import com.ixvebex.fyt.util.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 短信登陆
 */
public class SMSLoginActivity extends BaseActivity {
	private EditText edtMobile; // 手机号
	private EditText edtCode; // 验证码
	private TextView txtSendCode; // 发送验证码
	private Button btnSMSLogin;
	/**
	 * Created on each send reply with data, then cancelled and set to null by handler case 1 or by
	 * onDestroy.
	 */
	private Timer timer = null; // 计时器
	/**
	 * Seconds shown on the label; handler case 0 decrements it and case 1 resets it to 30.
	 */
	private int time = 30; // 倒计时秒数
	/**
	 * Sent as selectedUserId at login; "0" means no account was picked, and only a tap on a normal
	 * row in the choice dialog sets another value.
	 */
	private String selectedUserId = "0";
	/**
	 * Sent as usersreg at login; it is 1 only after a send reply with flag 0, otherwise 0.
	 */
	private int usersreg = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_login);
		edtMobile = (EditText) findViewById(R.id.edt_mobile);
		edtCode = (EditText) findViewById(R.id.edt_code);
		txtSendCode = (TextView) findViewById(R.id.txt_code);
		btnSMSLogin = (Button) findViewById(R.id.btn_submit);

		txtSendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String mobile = edtMobile.getText().toString().trim();
				if (TextUtils.isEmpty(mobile)) {
					DialogUtils.showToast("请输入手机号！");
				} else if (!ValidationUtils.isPhone(mobile)) {
					DialogUtils.showToast("请输入正确的手机号！");
				} else {
					// Clickability is restored when the countdown reaches its end in handler case 1,
					// or at once when the send fails or brings no data.
					txtSendCode.setClickable(false); // 防止重复点击
					DialogUtils.showProgressDialog(); // 显示进度条
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mobile", mobile); // 手机号
					map.put("appId", 2);
					AsyncHttpUtils.post("appLogin/getCode.do", map, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JsonMap jsonMap = JsonUtils.getJsonMap(responseInfo.result);
							DialogUtils.closeDialog();  
							// A null map, a ret other than 1, or a ret of 1 with no data all fall
							// through to re-enable the send control; only a reply with data starts
							// the countdown and returns early.
							if (null != jsonMap) {
								if (jsonMap.getInt("ret") == 1) { // 取返回结果data
									JsonMap resultMap = jsonMap.getMap("data");
									if (null != resultMap) {
										DialogUtils.showToast("短信发送成功，请注意查收！");
										// TimerTask runs on the timer's own thread, so each tick
										// only hands off to the handler, which was created on the
										// main thread and changes the label there.
										timer = new Timer();
										timer.schedule(new TimerTask() {
											@Override
											public void run() {
												// The timer fires at once and then every second, so
												// a count of 30 shows 29 down to 1; the tick that
												// finds time at 1 sends message 1 instead of
												// decrementing, which resets the countdown.
												if (time > 1) {
													handler(handler, 0);
												} else {
													handler(handler, 1);
												}
											}
										}, 0, 1000);

										// 判断账号是否存在
										int flag = resultMap.getInt("flag");
										// Only flag 0 sets usersreg to 1, while flag 1 and every
										// other value send 0; each branch resets selectedUserId,
										// so a pick from an earlier send does not carry over.
										if (flag == 0) {
											selectedUserId = "0";
											usersreg = 1;
										} else if (flag == 1) {
											selectedUserId = "0";
											usersreg = 0;
										} else {
											// selectedUserId goes back to "0": the confirm button's
											// check relies on it until an account is tapped.
											selectedUserId = "0";
											usersreg = 0;
											// 多个身份,让用户选择
											final List<Map<String, Object>> list = resultMap.getList("usersList");
											// With a null or empty list no dialog is shown and
											// selectedUserId stays "0".
											if (null != list && list.size() > 0) {
												View view = ViewUtils.inflate(R.layout.view_showaccount);
												final LinearLayout llayAccount = (LinearLayout) view.findViewById(R.id.llay_accounts);
												// One row is added per list entry, in order, so a
												// row's child index equals its index in list; the
												// row click handler relies on this.
												llayAccount.removeAllViews();
												for (int i = 0; i < list.size(); i++) {
													View v = ViewUtils.inflate(R.layout.item_account);
													TextView txtName = (TextView) v.findViewById(R.id.txt_name);
													ImageView img = (ImageView) v.findViewById(R.id.img_chose);
													// 获取当前map对象
													Map<String, Object> mMap = list.get(i);
													// userStatus is compared as text, so a number 1 or
													// the string "1" both count; any other value, null
													// included, marks the row abnormal, clears its
													// marker and gives it no click listener, so it can
													// never be chosen.
													if (!"1".equals(mMap.get("userStatus") + "")) {
														// 异常
														img.setBackgroundResource(0);
														txtName.setText(mMap.get("username") + "(" + mMap.get("userType") + ") 异常账号");
													} else {
														img.setBackgroundResource(R.drawable.choose_out);
														txtName.setText(mMap.get("username") + "(" + mMap.get("userType") + ")");
														v.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(View view) {
																ViewGroup parent = (ViewGroup) view.getParent();
																// Each pass restores the unselected marker on every
																// normal row and clears it on abnormal ones; the
																// tapped row then gets the selected marker, so only
																// one row shows as chosen.
																for (int i = 0; i < parent.getChildCount(); i++) {
																	// 获取每一个条目View
																	View item = parent.getChildAt(i);
																	// 防止数据错乱, 获取数据源进行判断
																	final Map<String, Object> mm = list.get(i);
																	if (view.equals(item)) {
																		// 当前条目, 记录选中的账号
																		selectedUserId = list.get(i).get("userId") + "";
																	}

																	if ("1".equals(mm.get("userStatus") + "")) {
																		setBackgroundResource(item, R.drawable.choose_out);
																	} else {
																		setBackgroundResource(item, 0);
																	}
																}
																setBackgroundResource(view, R.drawable.choose_in); // 选中的图片
															}
														});
													}
													llayAccount.addView(v);
												}

												// The dialog cannot be cancelled, so only the
												// confirm button closes it, and only once an account
												// is chosen.
												AlertDialog.Builder buider = new AlertDialog.Builder(AppUtils.getActivity());
												buider.setTitle("请选择一个账号绑定此号码"); // 设置标题
												buider.setCancelable(false); // 设置点击空白问询不消失
												buider.setView(view);
												buider.setPositiveButton("确定", null); // 给按钮赋空值,先让界面显示
												final AlertDialog dialog = buider.create(); // 创建AlertDialog
												dialog.show(); // Dialog显示才能获取到对应的Button
												dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														// 未选择账号时对话框不消失
														if (!TextUtils.isEmpty(selectedUserId) && !"0".equals(selectedUserId)) {
															dialog.dismiss();
														} else {
															DialogUtils.showToast("请选择一个账号绑定此号码！");
														}
													}
												});
											}
										}
										return;
									}
								} else {
									DialogUtils.showToast(jsonMap.getString("msg"));
								}
							}
							// No code was sent, so the send control can be tapped again.
							txtSendCode.setClickable(true);
						}

						@Override
						public void onFailure(HttpException e, String s) {
							DialogUtils.closeDialog();
							DialogUtils.showToast("您的网络有问题，请检查！");
							txtSendCode.setClickable(true);
						}
					}, true, true);
				}
			}
		});

		btnSMSLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String mobile = edtMobile.getText().toString().trim();
				final String code = edtCode.getText().toString().trim();

				if (TextUtils.isEmpty(mobile)) {
					DialogUtils.showToast("请输入手机号！");
				} else if (!ValidationUtils.isPhone(mobile)) {
					DialogUtils.showToast("请输入正确的手机号！");
				} else if (TextUtils.isEmpty(code)) {
					DialogUtils.showToast("请输入短信验证码！");
				} else {
					DialogUtils.showProgressDialog(); // 展示圆形对话框
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("appId", 2);
					map.put("type", 2);
					map.put("code", code); // 验证码
					map.put("mobile", mobile); // 手机号
					// These come from the last send reply and the dialog; if no code was requested
					// on this screen they keep their start values "0" and 0.
					map.put("selectedUserId", selectedUserId);
					map.put("usersreg", usersreg); // 注册状态
					AsyncHttpUtils.post("appLogin/login.do", map, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JsonMap jsonMap = JsonUtils.getJsonMap(responseInfo.result);
							DialogUtils.closeDialog();
							if (null != jsonMap) {
								if (jsonMap.getInt("ret") == 1) { // 取返回结果data
									JsonMap resultMap = jsonMap.getMap("data");
									if (null != resultMap) {
										// 记录用户信息
										SharedPreferencesUtils.put("userType", resultMap.getInt("userType")); // 记录用户类型
										SharedPreferencesUtils.put("userId", resultMap.getInt("userId")); // 记录用户ID
										// Blanks any username and password saved under these keys
										// and stores Login_isChecked as false.
										SharedPreferencesUtils.put("username", "");
										SharedPreferencesUtils.put("password", "");
										SharedPreferencesUtils.put("Login_isChecked", false);

										// userStatus 2 closes LoginActivity and opens
										// IndexActivity; failing that, a true gotoAccount opens
										// PersonalSettingActivity; otherwise the server's message
										// is shown and no screen is opened.
										if (resultMap.getInt("userStatus") == 2) {
											finishAppointedActivity(LoginActivity.class);
											startActivityWithFinish(IndexActivity.class, null);
										} else if (resultMap.getBoolean("gotoAccount")) {
											// 跳转到个人设置页面
											startActivityWithFinish(PersonalSettingActivity.class, null);
										} else {
											DialogUtils.showToast(resultMap.getString("message"));
										}
									}
								} else {
									DialogUtils.showToast(jsonMap.getString("msg"));
								}
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							DialogUtils.closeDialog();
							DialogUtils.showToast("您的网络有问题，请检查！");
						}
					}, true, true);
				}
			}
		});
	}

	/**
	 * Sets the marker image of an account row. The row must be a LinearLayout whose first child is
	 * a RelativeLayout, and that layout's second child gets the drawable; an id of 0 removes the
	 * background. Views of any other shape are left as they are.
	 */
	public void setBackgroundResource(View v, int id) {
		if (v instanceof LinearLayout) {
			LinearLayout view = (LinearLayout) v;
			if (view.getChildAt(0) instanceof RelativeLayout) {
				RelativeLayout relayout = (RelativeLayout) view.getChildAt(0);
				relayout.getChildAt(1).setBackgroundResource(id);
			}
		}
	}

	@Override
	protected void onDestroy() { // 关闭定时器
		super.onDestroy();
		// Cancelling stops further ticks, so the timer posts no new countdown messages once the
		// activity is destroyed.
		if (timer != null) {
			timer.cancel(); // 取消定时器
			timer = null;
		}
	}

	/* 定义Handler用来更新倒计时文字 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 is one countdown tick and 1 ends the countdown; both are sent by the timer
			// task, and other values are ignored.
			switch (msg.what) {
			case 0:
				// Example: with time at 30 the first tick shows 29; after 29 ticks the label reads
				// 1, and the next tick sends case 1 about 29 seconds after the send.
				time--;
				txtSendCode.setText(time + "秒后重新发送");
				break;
			case 1:
				// time goes back to 30 so the next send starts a full countdown. timer is already null
				// when this message was queued twice or before onDestroy.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				time = 30;
				txtSendCode.setClickable(true);
				txtSendCode.setText("发送验证码");
				break;
			default:
				break;
			}
		}
	};
}
