/*
 * Opens the home screen with one request to index.do carrying the user id, whose reply gives the
 * user's site, city and message list. On success it stores profile values in SharedPreferences,
 * sends a separate siteanalytic/getToken.do report whose reply is ignored, and passes message 0 to
 * the handler so the message list is drawn. The tile clicks open the report, settings, project
 * list and customer list screens, and the fetched site goes to the report screen.
 */
package com.ixvebex.fyt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.adapter.NewsAdapter;
import com.ixvebex.fyt.bean.MessageList;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 * 
 */
public class IndexActivity extends BaseActivity {
	private ListView lvNews;
	private List<MessageList> list = null;
	/**
	 * cityName and newSiteId are filled from the index.do reply. Until it arrives they stay null
	 * and 0, and those are the values the report tile passes on.
	 */
	private String cityName = null;
	private int newSiteId = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("首页");
		setContentView(R.layout.index);

		// Closed in both callbacks of the request below.
		DialogUtils.showProgressDialog();
		lvNews = (ListView) findViewById(R.id.lv_news);

		// initialized
		list = new ArrayList<MessageList>();

		// getIndexInfo
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", SharedPreferencesUtils.getInt("userId"));
		AsyncHttpUtils.post("index.do", map, new RequestCallBack<String>() {
		
					@Override
					public void onFailure(HttpException error, String message) {
						// On failure the dialog closes and the message list stays empty.
						DialogUtils.closeDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resInfo) {						    
						JsonMap map = JsonUtils.getJsonMap(resInfo.result);
						DialogUtils.closeDialog();
						if (map != null) {						
							login(map);						
							if (map.getInt("ret") == 1) {
								JsonMap dataMap = map.getMap("data");
								if (dataMap != null) {
									newSiteId = dataMap.getInt("siteId");		
									cityName = dataMap.getString("cityName");	
									// 统计得到siteId调用
									Map<String, Object> m = new HashMap<String, Object>();
									// Reports the device and app details together with the site
									// just received. Longitude, latitude and address are sent as
									// empty strings, and the reply is not examined.
									m.put("appId", 2);
									m.put("token", AppUtils.getIMEI());
									m.put("userId", SharedPreferencesUtils.getInt("userId"));
									m.put("siteId", newSiteId);
									m.put("appVersion", AppUtils.getVersionName());
									m.put("clientType", AppUtils.getModel());
									m.put("osVersion", AppUtils.getRelease());
									m.put("channel",
											AppUtils.getMetaData("channel"));
									m.put("longitude", "");
									m.put("latitude", "");
									m.put("addStr","");
									AsyncHttpUtils.post("siteanalytic/getToken.do", m, new RequestCallBack<String>(){
										@Override
										public void onSuccess(ResponseInfo<String> resInfo) {											
										}
										@Override
										public void onFailure(HttpException error,
												String message) {
										}
									},true);
									SharedPreferencesUtils.put("name", dataMap.getString("name"));
									SharedPreferencesUtils.put("sitePhone", dataMap.getString("sitePhone"));
									SharedPreferencesUtils.put("procedureUrl", dataMap.getString("procedureUrl"));
									// siteId is stored as the number from the reply; the other
									// values are stored as strings.
									SharedPreferencesUtils.put("siteId", newSiteId);
									SharedPreferencesUtils.put("mobile", dataMap.getString("mobile"));
									// Replaces the list with the reply's messageList; show draws
									// it only if it is non-empty.
									list = dataMap.getList("messageList",MessageList.class);
									handler(handler, 0);
								}
							}
						}						
					}
				});
	}

	/**
	 * 显示消息列表
	 */
	private void show() {
		// With an empty or missing list no adapter is set, so the list view stays blank.
		if (!StringUtils.isEmpty(list)) {
			NewsAdapter adapter = new NewsAdapter(list);
			lvNews.setAdapter(adapter);
		}
	}

	@Override
	public void OnViewClick(View v) {
		super.OnViewClick(v);
		int vid = v.getId();
		switch (vid) {
		// rlay_wybb
		case R.id.rlay_wybb:
			Bundle b = new Bundle();
			// Passes from true together with the current site id and city name to the report
			// screen.
			b.putBoolean("from", true);
			b.putInt("city", newSiteId);
			b.putString("cityName", cityName);
			startActivity(SubmitReportActivity.class, b);
			break;
		// rlay_sz
		case R.id.rlay_sz:
			startActivity(SettingActivity.class, null);
			break;
		// rlay_fxlp
		case R.id.rlay_fxlp:
			startActivity(FloorListActivity.class, null);
			break;
		// rlay_wdkh
		case R.id.rlay_wdkh:
			startActivity(MyCustomerListActivity.class, null);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	}
}
