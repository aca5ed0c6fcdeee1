/*
 * Signs a user in by posting the typed name and password to the login endpoint, then routing on
 * the returned status. The remember checkbox and the last username and password are kept in shared
 * preferences. onCreate refills the fields from them and calls login at once when a name is stored
 * and the box was left checked, so a returning user skips the form.
 */
package com.ixvebex.fyt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.core.JsonMap;
import com.ixvebex.fyt.util.AsyncHttpUtils;
import com.ixvebex.fyt.util.DialogUtils;
import com.ixvebex.fyt.util.JsonUtils;
import com.ixvebex.fyt.util.SharedPreferencesUtils;
import com.ixvebex.fyt.util.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

	private EditText edtName;
	private EditText edtPassword;
	/**
	 * Mirrors the "Login_isChecked" preference, which is written on every toggle and again in
	 * login; it decides whether the password is kept after a successful login.
	 */
	private CheckBox cbRemember;
	private Button btnSMSLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("登录页");
		setContentView(R.layout.login);

		edtName = (EditText) findViewById(R.id.edt_name);
		edtPassword = (EditText) findViewById(R.id.edt_password);
		cbRemember = (CheckBox) findViewById(R.id.cb_remember);
		btnSMSLogin = (Button) findViewById(R.id.btn_smsLogin);

		boolean isChecked = SharedPreferencesUtils.getBooleanFalse("Login_isChecked");
		cbRemember.setChecked(isChecked);
		// The listener is attached after setChecked, so restoring the saved state does not write
		// it back.
		cbRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//记住用户名、密码
				SharedPreferencesUtils.put("Login_isChecked", isChecked);
			}
		});

		//短信登录
		btnSMSLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(SMSLoginActivity.class, null);
			}
		});
		
		String name = SharedPreferencesUtils.getString("username");
		String password = SharedPreferencesUtils.getString("password");
		// If the box is checked but the stored password is "", the auto login stops at the
		// missing-password toast without sending a request.
		if (!StringUtils.isEmpty(name)) {
			edtName.setText(name);
			edtPassword.setText(password);
			if (isChecked) {
				login();
			}
		}
	}

	/**
	 * 按钮监听方法
	 */
	@Override
	public void OnViewClick(View v){
		super.OnViewClick(v);
		switch (v.getId()) {
		case R.id.btn_login:
			//登录
			login();
			break;
		case R.id.btn_register:
			//注册
			startActivity(RegisterActivity.class, null);
			break;
		}
	}

	/**
	 * 登录
	 */
	@SuppressWarnings("deprecation")
	private void login(){
		// Each failed check shows a toast and returns before any preference is saved or any
		// request is sent.
		final String name = edtName.getText().toString();
		final String password = edtPassword.getText().toString();
		if(StringUtils.isEmpty(name)){
			DialogUtils.showToast("请输入手机号/用户名/邮箱！");
			return;
		}
		if(StringUtils.isEmpty(password)){
			DialogUtils.showToast("请输入密码！");
			return;
		}
		//保存是否需要记住用户名、密码
		SharedPreferencesUtils.put("Login_isChecked", cbRemember.isChecked());
		DialogUtils.showProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>(); 
		map.put("username", name);
		map.put("password", password);
		map.put("appId", 2);
		map.put("type", 1);
		AsyncHttpUtils.post("appLogin/login.do", map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JsonMap json = JsonUtils.getJsonMap(responseInfo.result);
				DialogUtils.closeDialog();
				// A null parse result falls through silently, since the dialog is already closed
				// and no message is shown.
				if(json!=null){
					// Only ret 1 counts as success; any other value shows the server's msg text.
					if(json.getInt("ret")==1){
						//登录成功
						JsonMap data = json.getMap("data");
						if(data!=null){
							SharedPreferencesUtils.put("userType", data.getInt("userType"));
							SharedPreferencesUtils.put("userId", data.getInt("userId"));
							SharedPreferencesUtils.put("username", data.getString("username"));
							// The typed password is stored only when remember is checked,
							// otherwise it is saved as "", so the next onCreate fills an empty
							// password field.
							SharedPreferencesUtils.put("password", cbRemember.isChecked() ? password : "");
							int userStatus = data.getInt("userStatus");
							// Status 2 opens the index page and finishes this screen. Any other
							// status leaves login in the back stack and either opens personal
							// settings or shows the returned message.
							if(userStatus==2){
								//进入首页
								startActivityWithFinish(IndexActivity.class, null);
							}else{
								if(data.getBoolean("gotoAccount")){
									//前往个人设置
									startActivity(PersonalSettingActivity.class, null);
								}else{
									DialogUtils.showToast(data.getString("message"));
								}
							}
						}
					}else{
						DialogUtils.showToast(json.getString("msg"));
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtils.closeDialog();
				DialogUtils.showToast("您的网络有问题，请检查！");
			}
		}, true, true);
	}

	/**
	 * Back here calls exit instead of returning to an earlier activity.
	 */
	@Override
	public void onBackPressed() {
		// 退出程序
		exit();
	}

}
