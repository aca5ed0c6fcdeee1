/*
 * Loads the signed-in user's bank card details from the server and lets the user edit and resubmit
 * them. onCreate hides the form and posts userId to account/bank.do. When the reply has ret 1 and
 * data, it copies four strings into fields and messages the handler, which calls show(). show()
 * fills read-only labels and matching edit boxes. ViewClick switches every row into edit mode, and
 * onClick reads the edit boxes back into the same fields and posts them to account/bankSave.do.
 */
package com.ixvebex.fyt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.core.JsonMap;
import com.ixvebex.fyt.util.AsyncHttpUtils;
import com.ixvebex.fyt.util.DialogUtils;
import com.ixvebex.fyt.util.JsonUtils;
import com.ixvebex.fyt.util.SharedPreferencesUtils;
import com.ixvebex.fyt.util.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

public class BankInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText edtBankNo;
	private EditText edtAccount;
	private EditText edtKhh;
	private EditText edtZh;
	private TextView txtBankNo;
	private TextView txtAccount;
	private TextView txtKhh;
	private TextView txtZh;
	private Button btnSubmit;
	private ScrollView sv;
	/**
	 * These four values are shared by the load callback, show() and onClick. They stay null until
	 * the load succeeds or the user submits.
	 */
	private String bankAccount = null;
	private String bankName = null;
	private String bankNumber = null;
	private String bankSubName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("银行卡管理");
		setContentView(R.layout.bankinfo);
		edtBankNo = (EditText) findViewById(R.id.edt_bankNo);
		edtAccount = (EditText) findViewById(R.id.edt_account);
		edtKhh = (EditText) findViewById(R.id.edt_khh);
		edtZh = (EditText) findViewById(R.id.edt_zh);
		txtBankNo = (TextView) findViewById(R.id.txt_bankNo);
		txtAccount = (TextView) findViewById(R.id.txt_account);
		txtKhh = (TextView) findViewById(R.id.txt_khh);
		txtZh = (TextView) findViewById(R.id.txt_zh);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		sv = (ScrollView) findViewById(R.id.sv);
		// The scroll view stays hidden until show() runs, so no empty form appears while loading.
		// If the load returns no data, it remains hidden.
		ViewUtils.gone(sv);
		DialogUtils.showProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", SharedPreferencesUtils.getInt("userId"));
		AsyncHttpUtils.post("account/bank.do", map,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JsonMap map = JsonUtils.getJsonMap(responseInfo.result);
						DialogUtils.closeDialog();
						if (map != null) {
							// Runs before the ret check, so an expired session sends the user to
							// the login screen whatever the result.
							login(map);
							if (map.getInt("ret") == 1) {
								JsonMap jsonMap = map.getMap("data");
								if (jsonMap != null) {
									bankAccount = jsonMap
											.getString("bankAccount");
									bankName = jsonMap.getString("bankName");
									bankNumber = jsonMap.getString("bankNumber");
									bankSubName = jsonMap
											.getString("bankSubName");
									// Hands off to the handler instead of touching views here, so
									// show() runs on the thread that created the handler.
									handler(handler, 0);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						DialogUtils.closeDialog();
						DialogUtils.showToast("您的网络有问题，请检查！");
						// A failed load closes the screen, since there is no loaded data to edit.
						finish();
					}
				});
	}

	/**
	 * Puts each value in both its label and its edit box, so edit mode starts from the current
	 * value. edtKhh and txtKhh get bankName, and edtZh and txtZh get bankSubName. Labels end
	 * visible, edit boxes end gone, and then the scroll view is shown.
	 */
	private void show() {
		txtBankNo.setText(bankNumber);
		txtAccount.setText(bankAccount);
		txtKhh.setText(bankName);
		txtZh.setText(bankSubName);
		edtBankNo.setText(bankNumber);
		edtAccount.setText(bankAccount);
		edtKhh.setText(bankName);
		edtZh.setText(bankSubName);
		ViewUtils.gone(edtBankNo);
		ViewUtils.gone(edtAccount);
		ViewUtils.gone(edtKhh);
		ViewUtils.gone(edtZh);
		ViewUtils.visible(txtBankNo);
		ViewUtils.visible(txtAccount);
		ViewUtils.visible(txtKhh);
		ViewUtils.visible(txtZh);
		ViewUtils.visible(sv);
	}

	/**
	 * Switches every row to edit mode, not just the tapped one: all four edit boxes appear and all
	 * four labels are hidden. Only the edit box paired with the tapped label v gets focus, the
	 * soft keyboard and a cursor at the end. Any other view only switches modes.
	 */
	public void ViewClick(View v) {
		ViewUtils.visible(edtBankNo);
		ViewUtils.visible(edtAccount);
		ViewUtils.visible(edtKhh);
		ViewUtils.visible(edtZh);
		if (txtBankNo.equals(v)) {
			edtBankNo.requestFocus();
			edtBankNo.setFocusable(true);
			edtBankNo.setFocusableInTouchMode(true);
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.showSoftInput(edtBankNo, 0);
			// Setting the selection to the text length puts the cursor after the last character,
			// e.g. position 16 for a 16-digit number.
			edtBankNo.setSelection(edtBankNo.getText().length());
		} else if (txtAccount.equals(v)) {
			edtAccount.requestFocus();
			edtAccount.setFocusable(true);
			edtAccount.setFocusableInTouchMode(true);
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.showSoftInput(edtAccount, 0);
			edtAccount.setSelection(edtAccount.getText().length());
		} else if (txtKhh.equals(v)) {
			edtKhh.requestFocus();
			edtKhh.setFocusable(true);
			edtKhh.setFocusableInTouchMode(true);
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.showSoftInput(edtKhh, 0);
			edtKhh.setSelection(edtKhh.getText().length());
		} else if (txtZh.equals(v)) {
			edtZh.requestFocus();
			edtZh.setFocusable(true);
			edtZh.setFocusableInTouchMode(true);
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.showSoftInput(edtZh, 0);
			edtZh.setSelection(edtZh.getText().length());
		}
		ViewUtils.gone(txtBankNo);
		ViewUtils.gone(txtAccount);
		ViewUtils.gone(txtKhh);
		ViewUtils.gone(txtZh);
	}

	/**
	 * Created on the activity's main thread, so its messages run there. what 0 is the only case
	 * handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				show();
				break;
			default:
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Copies edit-box text back into the shared fields first, so the fields hold exactly what
		// is sent.
		bankNumber = edtBankNo.getText().toString();
		bankAccount = edtAccount.getText().toString();
		bankName = edtKhh.getText().toString();
		bankSubName = edtZh.getText().toString();
		DialogUtils.showProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", SharedPreferencesUtils.getInt("userId"));
		map.put("bankSubName", bankSubName);
		map.put("bankName", bankName);
		map.put("bankAccount", bankAccount);
		map.put("bankNumber", bankNumber);
		AsyncHttpUtils.post("account/bankSave.do", map,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JsonMap map = JsonUtils.getJsonMap(responseInfo.result);
						DialogUtils.closeDialog();
						if (map != null) {
							login(map);
							// Only ret 1 shows the success toast and closes the screen. Any other
							// ret leaves the edits in place with no message.
							if (map.getInt("ret") == 1) {
								DialogUtils.showToast("银行卡信息更新成功！");
								finish();
							}
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Unlike a failed load, a failed save keeps the screen open so the user
						// can try again.
						DialogUtils.closeDialog();
						DialogUtils.showToast("您的网络有问题，请检查！");
					}
				});
	}
}
