/*
 * Collects a customer report: the screen arrives with a city, and optionally a project, in its
 * extras, fetches the city and project lists from customerSign.do, and keeps the form hidden until
 * show() has indexed them. City, project and viewing-mode pickers then narrow one another, each
 * choice resetting the fields below it, and submit validates name, phone and all three ids before
 * posting saveCustomerSign.do. The fields city, projectId and bringCustomerMode use 0 for not
 * chosen, while cityWhich and floorWhich index into list and into the chosen city's fytList.
 */
package com.ixvebex.fyt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixvebex.fyt.R;
import com.ixvebex.fyt.bean.BringCustomerMode;
import com.ixvebex.fyt.bean.FytList;
import com.ixvebex.fyt.core.JsonMap;
import com.ixvebex.fyt.listener.OnDialogItemListener;
import com.ixvebex.fyt.util.AsyncHttpUtils;
import com.ixvebex.fyt.util.DialogUtils;
import com.ixvebex.fyt.util.JsonUtils;
import com.ixvebex.fyt.util.SharedPreferencesUtils;
import com.ixvebex.fyt.util.StringUtils;
import com.ixvebex.fyt.util.ValidationUtils;
import com.ixvebex.fyt.util.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交报备
 */
public class SubmitReportActivity extends BaseActivity {

	private TextView txtBelongCity, txtInterest, txtDkfs;
	private ScrollView sv;
	private EditText edtCustomerName, edtPhone;
	/**
	 * cityWhich is -1 when the incoming city is not in the server list, which blocks the project
	 * and mode pickers until a city is chosen.
	 */
	private int cityWhich = 0, floorWhich = 0;
	private String[] cities = null;
	private List<FytList> fList = null;
	private List<String> cityList = null;
	private int city = 0, projectId = 0, bringCustomerMode = 0;
	private String cityName = null, projectName = null;
	/**
	 * Raw city entries from the server; each map is read for cityName, city and fytList, the last
	 * one being the project list as JSON text.
	 */
	private List<Map<String, Object>> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("提交报备");
		setContentView(R.layout.submitreport);
		// Without extras there is nothing to preselect, so the screen closes at once.
		Bundle b = getExtras();
		if (b == null) {
			finish();
		} else {
			sv = (ScrollView) findViewById(R.id.sv);
			ViewUtils.gone(sv);
			edtCustomerName = (EditText) findViewById(R.id.edt_customerName);
			edtPhone = (EditText) findViewById(R.id.edt_phone);
			txtBelongCity = (TextView) findViewById(R.id.txt_belongCity);
			txtInterest = (TextView) findViewById(R.id.txt_interestHouse);
			txtDkfs = (TextView) findViewById(R.id.txt_dkfs);
			txtInterest.setText("请选择意向楼盘");
			txtDkfs.setText("请选择带看方式");
			projectName = b.getString("projectName");
			city = b.getInt("city");
			cityName = b.getString("cityName");
			txtBelongCity.setText(cityName);
			// When from is false the caller also fixed a project, so projectId and its label come
			// from the extras; otherwise projectId stays 0 and must be picked.
			boolean from = b.getBoolean("from");
			if (!from) {
				projectId = b.getInt("projectId");
				txtInterest.setText(projectName);
			}
			DialogUtils.showProgressDialog();
			list = new ArrayList<Map<String, Object>>();
			cityList = new ArrayList<String>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", SharedPreferencesUtils.getInt("userId"));
			AsyncHttpUtils.post("dingdan/customerSign.do", map, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String message) {
					DialogUtils.closeDialog();
					DialogUtils.showToast("您的网络有问题，请检查！");
					// A network failure closes the screen, since no picker can work without the
					// lists.
					finish();
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JsonMap map = JsonUtils.getJsonMap(responseInfo.result);
					DialogUtils.closeDialog();
					if (map != null) {
						login(map);
						if (map.getInt("ret") == 1) {
							JsonMap dataMap = map.getMap("data");
							if (dataMap != null) {
								list = dataMap.getList("cityList");
								handler(handler, 0);
							}
						}
					}
				}
			});
		}
	}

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
	 * Runs once the lists arrive. For each city it fills cities and cityList and stores the index
	 * whose name equals cityName; for example cityName B with cities A, B, C gives cityWhich 1.
	 * Projects are scanned to locate the preselected projectId.
	 */
	private void show() {
		int citySize = list.size();
		cities = new String[citySize];
		String[][] floors = new String[citySize][];
		fList = new ArrayList<FytList>();
		for (int i = 0; i < citySize; i++) {
			Map<String, Object> map = list.get(i);
			cities[i] = (String) map.get("cityName");
			if (cityName.equals(cities[i])) {// 判断城市是否存在
				cityWhich = i;
			}
			cityList.add(cities[i]);
			List<FytList> fytList = JSON.parseArray(map.get("fytList").toString(), FytList.class);
			int floorSize = fytList.size();
			floors[i] = new String[floorSize];
			for (int j = 0; j < floorSize; j++) {
				FytList fl = fytList.get(j);
				floors[i][j] = fl.getFloor();
				// The first listed bring mode becomes the default; a project with an empty mode
				// list leaves the mode to be picked.
				if (projectId != 0 && projectId == fl.getProjectId()) {
					// The scan covers every city, so floorWhich is the matching project's position
					// within whichever city holds it.
					floorWhich = j;
					if (fl.getBringCustomerMode().size() > 0) {
						BringCustomerMode b = fl.getBringCustomerMode().get(0);
						txtDkfs.setText(b.getK());
						bringCustomerMode = b.getV();
					}
				}
			}

		}
		// An incoming city missing from the list sets cityWhich to -1 and asks for a city, while
		// city still holds the value from the extras.
		if (!cityList.contains(cityName)) {
			cityWhich = -1;
			txtBelongCity.setText("请选择城市");
		}
		ViewUtils.visible(sv);
	}

	@Override
	public void OnViewClick(View v) {
		super.OnViewClick(v);
		int vid = v.getId();
		switch (vid) {
		case R.id.btn_submit:
			// 提交
			String name = edtCustomerName.getText().toString();
			String phone = edtPhone.getText().toString();
			// Checks stop at the first failure, in this order: empty name, non-Chinese name, empty
			// phone, phone shorter than 7 characters (so 12345 is rejected), missing city or
			// project, then missing mode.
			if (StringUtils.isEmpty(name)) {
				DialogUtils.showToast("请输入客户姓名！");
				return;
			}
			// 验证真实姓名
			if (!ValidationUtils.isCNChars(name)) {
				DialogUtils.showToast("请输入客户真实姓名！");
				return;
			}
			if (StringUtils.isEmpty(phone)) {
				DialogUtils.showToast("请输入客户联系电话！");
				return;
			}
			if (phone.length() < 7) {
				DialogUtils.showToast("请输入正确的联系电话！");
				return;
			}
			if (city == 0 || projectId == 0) {
				DialogUtils.showToast("请输入意向楼盘！");
				return;
			}
			if (bringCustomerMode == 0) {
				DialogUtils.showToast("请选择带客方式！");
				return;
			}
			DialogUtils.showProgressDialog();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", SharedPreferencesUtils.getInt("userId"));
			map.put("city", city);
			map.put("projectId", projectId);
			map.put("customerName", name);
			map.put("mobile", phone);
			map.put("bringCustomerMode", bringCustomerMode);
			AsyncHttpUtils.post("dingdan/saveCustomerSign.do", map, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String message) {
					DialogUtils.closeDialog();
					DialogUtils.showToast("您的网络有问题，请检查！");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JsonMap map = JsonUtils.getJsonMap(responseInfo.result);
					DialogUtils.closeDialog();
					if (map != null) {
						login(map);
						if (map.getInt("ret") == 1) {
							JsonMap dataMap = map.getMap("data");
							if (dataMap != null) {
								// signResult is shown whatever signFlag is; only signFlag 1 opens
								// the customer list and closes this screen.
								DialogUtils.showToast(dataMap.getString("signResult"));
								if (dataMap.getInt("signFlag") == 1) { // 跳转到我的客户列表
									startActivityWithFinish(MyCustomerListActivity.class, null);
								}
							}
						}
					}
				}
			});
			break;
		case R.id.txt_belongCity:
			if (cities.length > 0) {
				DialogUtils.showChoseDialog(cities, new OnDialogItemListener() {
					@Override
					public void onDialogItem(int which) {
						// Picking a city clears the project, the mode and floorWhich, because
						// those belong to the previous city's project list.
						cityWhich = which;
						floorWhich = 0;
						Map<String, Object> cityMap = list.get(which);
						city = (Integer) cityMap.get("city");
						cityName = (String) cityMap.get("cityName");
						projectId = 0;
						projectName = null;
						bringCustomerMode = 0;
						txtBelongCity.setText(cityName);
						txtInterest.setText("请选择意向楼盘");
						txtDkfs.setText("请选择带看方式");
					}
				});
			}
			break;
		case R.id.txt_interestHouse:
			// 意向楼盘
			if (cityWhich == -1) {
				DialogUtils.showToast("请选择城市！");
				return;
			}
			Map<String, Object> floorMap = list.get(cityWhich);
			// The project list is parsed again from the chosen city's JSON on every tap, replacing
			// fList, so the picked index lines up with the items shown.
			fList = JSON.parseArray(floorMap.get("fytList").toString(), FytList.class);
			List<String> listFloor = new ArrayList<String>();
			for (FytList fl : fList) {
				listFloor.add(fl.getFloor());
			}
			final CharSequence[] items = listFloor.toArray(new CharSequence[listFloor.size()]);
			if (items.length > 0) {
				DialogUtils.showChoseDialog(items, new OnDialogItemListener() {
					@Override
					public void onDialogItem(int which) {
						floorWhich = which;
						projectId = fList.get(which).getProjectId();
						projectName = items[which].toString();
						txtInterest.setText(projectName);
						List<BringCustomerMode> bl = fList.get(which).getBringCustomerMode();
						// A project with exactly one mode selects it; with none or several the
						// mode is cleared to 0 and must be picked.
						if (bl.size() == 1) {
							BringCustomerMode b = bl.get(0);
							bringCustomerMode = b.getV();
							txtDkfs.setText(b.getK());
						} else {
							bringCustomerMode = 0; //带看方式Value 重置
							txtDkfs.setText("请选择带看方式");
						}
					}
				});
			} else {
				DialogUtils.showToast("楼盘列表不存在！");
			}
			break;
		case R.id.txt_dkfs:
			// 带看方式
			if (cityWhich == -1) {
				DialogUtils.showToast("请选择城市！");
				return;
			}
			if (projectId!=0){
				Map<String, Object> typeMap = list.get(cityWhich);
				fList = JSON.parseArray(typeMap.get("fytList").toString(), FytList.class);
				// floorWhich picks the project from a fresh parse of the same city, so it must
				// have been set by the project picker or by show().
				final List<BringCustomerMode> bcmList = fList.get(floorWhich).getBringCustomerMode();
				List<String> ls = new ArrayList<String>();
				for (BringCustomerMode b : bcmList) {
					ls.add(b.getK());
				}
				final CharSequence[] items2 = ls.toArray(new CharSequence[ls.size()]);
				DialogUtils.showChoseDialog(items2, new OnDialogItemListener() {
					@Override
					public void onDialogItem(int which) {
						bringCustomerMode = bcmList.get(which).getV();
						txtDkfs.setText(items2[which].toString());
					}
				});
			}else {
				DialogUtils.showToast("请选择意向楼盘！");
			}
			break;
		}
	}
}
