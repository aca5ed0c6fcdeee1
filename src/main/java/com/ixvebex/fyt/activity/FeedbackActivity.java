/*
 * Collects a free-text opinion and posts it to feedback/submit.do together with userId, app
 * version and siteId. OnViewClick first lets the base class handle the back button and then
 * handles submit. Empty input gets a prompt; otherwise a progress dialog stays up until the reply
 * or failure arrives.
 */
package com.ixvebex.fyt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.core.JsonMap;
import com.ixvebex.fyt.util.AppUtils;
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

public class FeedbackActivity extends BaseActivity {

	private EditText edtOpinion;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("意见反馈");
		setContentView(R.layout.feedback);
		edtOpinion = (EditText) findViewById(R.id.edt_opinion);

	}

	@Override
	public void OnViewClick(View view) {
		// Calling super first keeps btn_back working on this screen.
		super.OnViewClick(view);
		switch (view.getId()) {
		case R.id.btn_submit:
            String opinion = edtOpinion.getText().toString();
            if (StringUtils.isEmpty(opinion)) {
                DialogUtils.showToast("请输入您的意见或建议！");
            } else {
                DialogUtils.showProgressDialog();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("userId", SharedPreferencesUtils.getInt("userId"));
                // appId 2, source 1 and an empty contact are sent as fixed values on every submit.
                map.put("appId", 2);
                map.put("version", AppUtils.getVersionName());
                map.put("feedback", opinion);
                map.put("contact", "");
                map.put("source", 1);
                map.put("siteId", SharedPreferencesUtils.getInt("siteId"));
                AsyncHttpUtils.post("feedback/submit.do", map,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {
                                JsonMap map = JsonUtils.getJsonMap(responseInfo.result);
                                DialogUtils.closeDialog();
                                if (map != null) {
                                    // Runs before the ret check, so an expired session goes to the
                                    // login screen whatever the outcome.
                                    login(map);
                                    if (map.getInt("ret") == 1) {
                                        DialogUtils.showToast("谢谢您的反馈！");
                                        finish();
                                    } else {
                                        DialogUtils.showToast("反馈失败，请重试！");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException exception, String msg) {
                                // A network failure also keeps the screen and the text for another
                                // try.
                                DialogUtils.closeDialog();
                                DialogUtils.showToast("您的网络有问题，请检查！");
                            }
                        }, true);
            }
            break;
		// Other ids are handled by the super call (btn_back) or ignored.
		default:
		}
	}
}
