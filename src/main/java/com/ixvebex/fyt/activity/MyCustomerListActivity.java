/*
 * Shows the signed-in user's customers in a paged list that can be filtered by a state code and a
 * search keyword. getMyCustomerList posts the user id, page, state and keyword, and appends each
 * page it gets back to the shared list field. It then hands message 0 to the handler, which calls
 * show() to rebuild the adapter and set the load-more footer. The state popup, the search button
 * and load-more all change these shared fields before they start a new request.
 */
package com.ixvebex.fyt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.adapter.CustomerAdapter;
import com.ixvebex.fyt.bean.Customer;
import com.ixvebex.fyt.core.JsonMap;
import com.ixvebex.fyt.util.AsyncHttpUtils;
import com.ixvebex.fyt.util.DialogUtils;
import com.ixvebex.fyt.util.JsonUtils;
import com.ixvebex.fyt.util.ResourcesUtils;
import com.ixvebex.fyt.util.SharedPreferencesUtils;
import com.ixvebex.fyt.util.StringUtils;
import com.ixvebex.fyt.util.ViewUtils;
import com.ixvebex.fyt.widget.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCustomerListActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private Button btnState;
	private EditText edtSearch;
	private ImageView imgAll;
	private ImageView imgWks;
	private ImageView imgIng;
	private ImageView imgStop;
	
	private XListView xlvMyCustomer;
	
	/**
	 * Page count read from the server's "page" object on each successful load; show() compares it
	 * with currentPage.
	 */
	private int totalPage = 0;
	/**
	 * One-based page index; it is raised before a load-more request and reset to 1 for a new
	 * filter or search.
	 */
	private int currentPage = 1;
	/**
	 * Filter code sent to the server: 0 for all, 1 to 3 for the three popup choices; the popup
	 * also treats -1 as all.
	 */
	private int state = 0;
	/**
	 * State of the last list that was loaded, so picking the current state again does not reload.
	 */
	private int lastState = 0;
	private String keyword = null;
	private List<Customer> list = null;
	/**
	 * Message 0 is the signal that new rows were added to list and the view should be redrawn.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				show();
			}
		};
	};
	
	private PopupWindow popupWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("客户列表");
		setContentView(R.layout.mycustomerlist);
		
		xlvMyCustomer = (XListView) findViewById(R.id.xlv_mycustomer);
		btnState = (Button) findViewById(R.id.btn_state);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		
		btnState.setBackgroundResource(R.drawable.khzt);
		// Pull-to-refresh stays off because onRefresh does nothing; load-more is turned on by
		// show() once a page has arrived.
		xlvMyCustomer.setPullRefreshEnable(false);
		xlvMyCustomer.setPullLoadEnable(false);
		list = new ArrayList<Customer>();
		CustomerAdapter adapter = new CustomerAdapter(list);
		xlvMyCustomer.setAdapter(adapter);
		xlvMyCustomer.setXListViewListener(this);
		state = 0;
		keyword = "";
		// The first load uses state 0 and an empty keyword, which asks for page 1 of all
		// customers.
		getMyCustomerList();
	}
	
	/**
	 * Runs after each successful load. A new adapter is built each time because list may have been
	 * replaced by a new ArrayList since the last adapter was made.
	 */
	private void show() {
		if (currentPage == totalPage) {
			xlvMyCustomer.setPullLoadEnable(false);
		} else {
			xlvMyCustomer.setPullLoadEnable(true);
		}
		if (!StringUtils.isEmpty(list)) {
			CustomerAdapter adapter = new CustomerAdapter(list);
			xlvMyCustomer.setAdapter(adapter);
			// Scrolls to the first row of the newest page, assuming five rows per page: after page
			// 3 it selects position (3 - 1) * 5 = 10.
			xlvMyCustomer.setSelection((currentPage - 1) * 5);
			xlvMyCustomer.stopLoadMore();
		} else {
			// Keeps the footer off when nothing was found, even when currentPage is not equal to
			// totalPage.
			xlvMyCustomer.setPullLoadEnable(false);
			CustomerAdapter adapter = new CustomerAdapter(list);
			xlvMyCustomer.setAdapter(adapter);
			xlvMyCustomer.stopLoadMore();
			DialogUtils.showToast("没有相关客户信息！");
		}
	}
	
	/**
	 * Builds a new popup and a new set of row images on every call; StateListener updates these
	 * images, so the popup must be shown before any of its rows can be clicked.
	 */
	public void showPopupMenu() {
		View view = ViewUtils.inflate(R.layout.floorlist_state);
		RelativeLayout rlayState = (RelativeLayout) view.findViewById(R.id.rlay_state);
		RelativeLayout rlayAll = (RelativeLayout) view.findViewById(R.id.rlay_all);
		RelativeLayout rlayWks = (RelativeLayout) view.findViewById(R.id.rlay_wks);
		RelativeLayout rlayIng = (RelativeLayout) view.findViewById(R.id.rlay_ing);
		RelativeLayout rlayStop = (RelativeLayout) view.findViewById(R.id.rlay_stop);
		imgAll = (ImageView) view.findViewById(R.id.img_all);
		imgWks = (ImageView) view.findViewById(R.id.img_wks);
		imgIng = (ImageView) view.findViewById(R.id.img_ing);
		imgStop = (ImageView) view.findViewById(R.id.img_stop);
		
		// rlay_state has no case in StateListener, so a click on it only closes the popup.
		rlayState.setOnClickListener(new StateListener());
		rlayAll.setOnClickListener(new StateListener());
		rlayWks.setOnClickListener(new StateListener());
		rlayIng.setOnClickListener(new StateListener());
		rlayStop.setOnClickListener(new StateListener());
		// Highlights the image for the current filter; any other value leaves all four images
		// unset.
		switch (state) {
		case -1:
		case 0:
			imgAll.setBackgroundResource(R.drawable.khzt00);
			imgWks.setBackgroundResource(R.drawable.khzt1);
			imgIng.setBackgroundResource(R.drawable.khzt2);
			imgStop.setBackgroundResource(R.drawable.khzt3);
			break;
		case 1:
			imgAll.setBackgroundResource(R.drawable.khzt0);
			imgWks.setBackgroundResource(R.drawable.khzt11);
			imgIng.setBackgroundResource(R.drawable.khzt2);
			imgStop.setBackgroundResource(R.drawable.khzt3);
			break;
		case 2:
			imgAll.setBackgroundResource(R.drawable.khzt0);
			imgWks.setBackgroundResource(R.drawable.khzt1);
			imgIng.setBackgroundResource(R.drawable.khzt22);
			imgStop.setBackgroundResource(R.drawable.khzt3);
			break;
		case 3:
			imgAll.setBackgroundResource(R.drawable.khzt0);
			imgWks.setBackgroundResource(R.drawable.khzt1);
			imgIng.setBackgroundResource(R.drawable.khzt2);
			imgStop.setBackgroundResource(R.drawable.khzt33);
			break;
		default:
			break;
		}
		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(ResourcesUtils.getDrawable(R.drawable.pop_bg));
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.showAsDropDown(findViewById(R.id.btn_back), 0, 0);
		popupWindow.update();
	}
	
	/**
	 * Each case sets the filter, the button icon and the popup images. It reloads only when the
	 * state differs from lastState.
	 */
	public class StateListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The popup closes first, on any click, including on rows that match no case.
			popupWindow.dismiss();
			int vid = view.getId();
			switch (vid) {
			case R.id.rlay_all:
				state = 0;
				btnState.setBackgroundResource(R.drawable.khzt000);
				imgAll.setBackgroundResource(R.drawable.khzt00);
				imgWks.setBackgroundResource(R.drawable.khzt1);
				imgIng.setBackgroundResource(R.drawable.khzt2);
				imgStop.setBackgroundResource(R.drawable.khzt3);
				if (state != lastState) {
					currentPage = 1;
					// A new empty list is needed because the load appends to list; otherwise the
					// rows of the new filter would follow the old ones.
					list = new ArrayList<Customer>();
					getMyCustomerList();
					lastState = state;
				}
				break;
			case R.id.rlay_wks:
				state = 1;
				btnState.setBackgroundResource(R.drawable.khzt111);
				imgAll.setBackgroundResource(R.drawable.khzt0);
				imgWks.setBackgroundResource(R.drawable.khzt11);
				imgIng.setBackgroundResource(R.drawable.khzt2);
				imgStop.setBackgroundResource(R.drawable.khzt3);
				if (state != lastState) {
					currentPage = 1;
					list = new ArrayList<Customer>();
					getMyCustomerList();
					lastState = state;
				}
				break;
			case R.id.rlay_ing:
				state = 2;
				btnState.setBackgroundResource(R.drawable.khzt222);
				imgAll.setBackgroundResource(R.drawable.khzt0);
				imgWks.setBackgroundResource(R.drawable.khzt1);
				imgIng.setBackgroundResource(R.drawable.khzt22);
				imgStop.setBackgroundResource(R.drawable.khzt3);
				if (state != lastState) {
					currentPage = 1;
					list = new ArrayList<Customer>();
					getMyCustomerList();
					lastState = state;
				}
				break;
			case R.id.rlay_stop:
				state = 3;
				btnState.setBackgroundResource(R.drawable.khzt333);
				imgAll.setBackgroundResource(R.drawable.khzt0);
				imgWks.setBackgroundResource(R.drawable.khzt1);
				imgIng.setBackgroundResource(R.drawable.khzt2);
				imgStop.setBackgroundResource(R.drawable.khzt33);
				if (state != lastState) {
					currentPage = 1;
					list = new ArrayList<Customer>();
					getMyCustomerList();
					lastState = state;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Left empty because pull-to-refresh is turned off in onCreate.
	 */
	@Override
	public void onRefresh() {}

	/**
	 * Asks for the next page. If the request returns no data, the success callback lowers
	 * currentPage again, so a later attempt asks for the same page.
	 */
	@Override
	public void onLoadMore() {
		currentPage += 1;
		getMyCustomerList();
	}

	@Override
	public void OnViewClick(View v) {
		super.OnViewClick(v);
		int vid = v.getId();
		switch (vid) {
		case R.id.btn_state: {// 状态
			showPopupMenu();
			break;
		}
		// A search keeps the current state filter and starts again from page 1 with an empty list.
		// lastState is not changed.
		case R.id.imgBtn_search: {// 搜索
			currentPage = 1;
			keyword = edtSearch.getText().toString();
			list = new ArrayList<Customer>();
			getMyCustomerList();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 获取个人所有客户
	 */
	private void getMyCustomerList() {
		// The progress dialog opened here is closed in both callbacks.
		DialogUtils.showProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		// The user id comes from shared preferences and is sent with every page request.
		map.put("userId", SharedPreferencesUtils.getInt("userId"));
		map.put("page", currentPage);
		map.put("state", state);
		map.put("keyword", keyword);
		AsyncHttpUtils.post("dingdan/myCustomers.do", map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JsonMap jsonMap = JsonUtils.getJsonMap(responseInfo.result);
				DialogUtils.closeDialog();
				// A null or unparsable body, or ret other than 1, leaves the list unchanged, puts
				// the page counter back and stops the load-more footer; ret other than 1 shows the
				// server's message.
				if (jsonMap != null) {
					login(jsonMap);
					if (jsonMap.getInt("ret") == 1) {
						JsonMap map = jsonMap.getMap("data");
						if (map != null) {
							// The total number of pages comes from the "page" object inside "data"
							// and is replaced on every page.
							totalPage = map.getMap("page").getInt("pageCount");
							// New rows are appended to the current list, so paging only works if
							// callers reset list and currentPage together before a new query.
							list.addAll(map.getList(Customer.class));
							handler(handler, 0);
							return;
						}
					} else {
						DialogUtils.showToast(jsonMap.getString("msg"));
					}
				}
				if (currentPage > 1) {
					currentPage--;
				}
				xlvMyCustomer.stopLoadMore();
			}

			// A network failure closes the whole screen after the toast, instead of keeping the
			// rows already loaded.
			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtils.closeDialog();
				DialogUtils.showToast("您的网络有问题，请检查！");
				finish();
			}
		});
	}
}
