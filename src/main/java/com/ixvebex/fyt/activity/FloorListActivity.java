/*
 * Shows a paged, filterable list of projects. Each query posts the user id, page number, site id,
 * state code and search text to project/list.do, appends the returned items to list and, through
 * the handler, rebuilds the XListView adapter. The filters live in fields that all click handlers
 * share. The state popup, the search button and the city dialog each reset currentPage to 1 and
 * replace list before fetching again, while load-more only advances currentPage. The city choices
 * come from a separate project/search.do call in onCreate, and the city button stays hidden until
 * the first list reply has been shown.
 */
package com.ixvebex.fyt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.adapter.FloorListAdapter;
import com.ixvebex.fyt.bean.CityList;
import com.ixvebex.fyt.bean.ProjectInfo;
import com.ixvebex.fyt.core.JsonMap;
import com.ixvebex.fyt.listener.OnDialogItemListener;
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

/**
 * 楼盘列表
 * 
 */
public class FloorListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView xlvFloor;
	private TextView txtState;
	private Button btnState, btnCity;
	private EditText edtSearch;
	private ImageView imgAll, imgWks, imgIng, imgStop;
	/**
	 * Rows gathered so far across the loaded pages. It is replaced by a new list whenever a filter
	 * changes, so pages from different filters never mix.
	 */
	private List<ProjectInfo> list = null;
	/**
	 * Empty until project/search.do answers. After that it holds a local "全部" entry at index 0,
	 * followed by the returned cities.
	 */
	private List<CityList> cityList = null;
	/**
	 * Page count from the last reply. It is compared with currentPage to decide whether load-more
	 * stays on.
	 */
	private int totalPage = 0;
	private int currentPage = 1;
	/**
	 * State filter code sent to the server: -1 for all, and 1, 2 or 3 for the popup's other three
	 * choices. lastState holds the last code the popup fetched, so picking the same one again does
	 * not refetch. Both start at -1, so picking "all" first sends no request.
	 */
	private int state = -1;
	private int lastState = -1;
	/**
	 * siteId and floor are sent as strings; an empty string means no city and no search text.
	 */
	private String siteId = null;
	private String floor = null;
	/**
	 * Only message 0 is handled. The list request's success path passes 0 with this handler so the
	 * list is redrawn here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showFloorList();
			}
		}
	};
	private PopupWindow popupWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("楼盘列表");
		setContentView(R.layout.floorlist);

		xlvFloor = (XListView) findViewById(R.id.xlv_floor);
		// Pull-to-refresh stays off for the whole screen. Load-more is turned on later by
		// showFloorList when more pages remain.
		xlvFloor.setPullRefreshEnable(false);
		xlvFloor.setPullLoadEnable(false);
		xlvFloor.setOnItemClickListener(this);

		txtState = (TextView) findViewById(R.id.txt_state);
		btnState = (Button) findViewById(R.id.btn_state);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		btnCity = (Button) findViewById(R.id.btn_city);
		// Made visible by showFloorList, so it appears only after the first list reply.
		ViewUtils.gone(btnCity);

		// initialized
		list = new ArrayList<ProjectInfo>();
		cityList = new ArrayList<CityList>();
		FloorListAdapter adapter = new FloorListAdapter(list);
		xlvFloor.setAdapter(adapter);
		xlvFloor.setXListViewListener(this);
		btnState.setBackgroundResource(R.drawable.zt001);
		txtState.setText("(全部)");
		currentPage = 1;
		state = -1;
		siteId = "";
		floor = "";

		// get city list
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("userId", SharedPreferencesUtils.getInt("userId"));
		AsyncHttpUtils.post("project/search.do", m,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> resInfo) {
						JsonMap map = JsonUtils.getJsonMap(resInfo.result);
						if (map != null) {
							if (map.getInt("ret") == 1) {
								JsonMap dataMap = map.getMap("data");
								if (dataMap != null) {
									cityList = dataMap.getList("cityList",
											CityList.class);
									// A local entry with siteId -1 is put first so the city dialog
									// offers "全部" at index 0. The dialog maps that index to an
									// empty siteId rather than sending -1.
									CityList cl = new CityList();
									cl.setSiteId(-1);
									cl.setCityName("全部");
									cityList.add(0, cl);
								}
							}
						}
					}

					// A failed city request leaves cityList empty, so the city button keeps
					// showing the loading toast.
					@Override
					public void onFailure(HttpException error, String message) {
					}
				});

		// get floor list
		getFloorList();
	}

	/**
	 * 显示楼盘列表
	 */
	private void showFloorList() {
		// Example: after page 2 of 2, load-more is switched off; after page 1 of 3, it is on. With
		// an empty list the branch below switches it off whatever totalPage says.
		if (currentPage == totalPage) {
			xlvFloor.setPullLoadEnable(false);
		} else {
			xlvFloor.setPullLoadEnable(true);
		}
		if (!StringUtils.isEmpty(list)) {
			FloorListAdapter adapter = new FloorListAdapter(list);
			xlvFloor.setAdapter(adapter);
			// Scrolls to row (currentPage - 1) * 5, e.g. row 10 after loading page 3, because the
			// new adapter would otherwise start at the top.
			xlvFloor.setSelection((currentPage - 1) * 5);
			xlvFloor.stopLoadMore();
		} else {
			xlvFloor.setPullLoadEnable(false);
			FloorListAdapter adapter = new FloorListAdapter(list);
			xlvFloor.setAdapter(adapter);
			xlvFloor.stopLoadMore();
			DialogUtils.showToast("没有相关楼盘信息！");
		}
		ViewUtils.visible(btnCity);
	}

	private void getFloorList() {
		// The dialog is closed in both callbacks. The request reads the current filter fields, so
		// callers must set them before calling.
		DialogUtils.showProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", SharedPreferencesUtils.getInt("userId"));
		map.put("page", currentPage);
		map.put("siteId", siteId);
		map.put("state", state);
		map.put("floor", floor);
		AsyncHttpUtils.post("project/list.do", map,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> resInfo) {
						JsonMap map = JsonUtils.getJsonMap(resInfo.result);
						DialogUtils.closeDialog();
						if (map != null) {
							login(map);
							if (map.getInt("ret") == 1) {
								JsonMap dataMap = map.getMap("data");
								if (dataMap != null) {
									totalPage = dataMap.getMap("page")
											.getInt("pageCount");
									// Appends rather than replaces, so a caller starting a new
									// query must swap list for an empty one first.
									list.addAll(dataMap
											.getList(ProjectInfo.class));
									handler(handler, 0);
									return;
								}
							} else {
								DialogUtils.showToast(map.getString("msg"));
							}
						}
						// A reply without a page puts the page counter back and stops the load-more
						// footer.
						if (currentPage > 1) {
							currentPage--;
						}
						xlvFloor.stopLoadMore();
					}

					@Override
					public void onFailure(HttpException error, String message) {
						DialogUtils.closeDialog();
						DialogUtils.showToast("您的网络有问题，请检查！");
						// Any network failure closes the screen, including a failed load-more.
						finish();
					}
				});
	}

	/**
	 * 楼盘状态下拉框(popupMenu)
	 */
	public void showPopupMenu() {
		View view = ViewUtils.inflate(R.layout.floorlist_state);
		RelativeLayout rlayState = (RelativeLayout) view
				.findViewById(R.id.rlay_state);
		RelativeLayout rlayAll = (RelativeLayout) view
				.findViewById(R.id.rlay_all);
		RelativeLayout rlayWks = (RelativeLayout) view
				.findViewById(R.id.rlay_wks);
		RelativeLayout rlayIng = (RelativeLayout) view
				.findViewById(R.id.rlay_ing);
		RelativeLayout rlayStop = (RelativeLayout) view
				.findViewById(R.id.rlay_stop);

		imgAll = (ImageView) view.findViewById(R.id.img_all);
		imgWks = (ImageView) view.findViewById(R.id.img_wks);
		imgIng = (ImageView) view.findViewById(R.id.img_ing);
		imgStop = (ImageView) view.findViewById(R.id.img_stop);

		rlayState.setOnClickListener(new StateListener());
		rlayAll.setOnClickListener(new StateListener());
		rlayWks.setOnClickListener(new StateListener());
		rlayIng.setOnClickListener(new StateListener());
		rlayStop.setOnClickListener(new StateListener());

		// Gives the image of the current state its alternate drawable; the other three keep their
		// plain ones.
		switch (state) {
		case -1:
			imgAll.setBackgroundResource(R.drawable.zt01);
			imgWks.setBackgroundResource(R.drawable.zt2);
			imgIng.setBackgroundResource(R.drawable.zt3);
			imgStop.setBackgroundResource(R.drawable.zt4);
			break;
		case 1:
			imgAll.setBackgroundResource(R.drawable.zt1);
			imgWks.setBackgroundResource(R.drawable.zt02);
			imgIng.setBackgroundResource(R.drawable.zt3);
			imgStop.setBackgroundResource(R.drawable.zt4);
			break;
		case 2:
			imgAll.setBackgroundResource(R.drawable.zt1);
			imgWks.setBackgroundResource(R.drawable.zt2);
			imgIng.setBackgroundResource(R.drawable.zt03);
			imgStop.setBackgroundResource(R.drawable.zt4);
			break;
		case 3:
			imgAll.setBackgroundResource(R.drawable.zt1);
			imgWks.setBackgroundResource(R.drawable.zt2);
			imgIng.setBackgroundResource(R.drawable.zt3);
			imgStop.setBackgroundResource(R.drawable.zt04);
			break;
		}
		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(ResourcesUtils
				.getDrawable(R.drawable.pop_bg));
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		// The popup fills the screen below the back button.
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		// Anchored at the back button with no offset.
		popupWindow.showAsDropDown(findViewById(R.id.btn_back), 0, 0);
		popupWindow.update();
	}

	/**
	 * 楼盘状态监听事件
	 * 
	 */
	public class StateListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Dismissed first on every click; the image fields set by showPopupMenu are still
			// updated after this.
			popupWindow.dismiss();
			int vid = view.getId();
			switch (vid) {
			case R.id.rlay_all:
				state = -1;
				btnState.setBackgroundResource(R.drawable.zt001);
				imgAll.setBackgroundResource(R.drawable.zt01);
				imgWks.setBackgroundResource(R.drawable.zt2);
				imgIng.setBackgroundResource(R.drawable.zt3);
				imgStop.setBackgroundResource(R.drawable.zt4);
				txtState.setText("(全部)");
				if (state != lastState) {
					currentPage = 1;
					list = new ArrayList<ProjectInfo>();
					getFloorList();
					lastState = state;
				}
				break;
			case R.id.rlay_wks:
				state = 1;
				btnState.setBackgroundResource(R.drawable.zt002);
				imgAll.setBackgroundResource(R.drawable.zt1);
				imgWks.setBackgroundResource(R.drawable.zt02);
				imgIng.setBackgroundResource(R.drawable.zt3);
				imgStop.setBackgroundResource(R.drawable.zt4);
				txtState.setText("(未开始)");
				if (state != lastState) {
					currentPage = 1;
					list = new ArrayList<ProjectInfo>();
					getFloorList();
					lastState = state;
				}
				break;
			case R.id.rlay_ing:
				state = 2;
				btnState.setBackgroundResource(R.drawable.zt003);
				imgAll.setBackgroundResource(R.drawable.zt1);
				imgWks.setBackgroundResource(R.drawable.zt2);
				imgIng.setBackgroundResource(R.drawable.zt03);
				imgStop.setBackgroundResource(R.drawable.zt4);
				txtState.setText("(进行中)");
				if (state != lastState) {
					currentPage = 1;
					list = new ArrayList<ProjectInfo>();
					getFloorList();
					lastState = state;
				}
				break;
			case R.id.rlay_stop:
				state = 3;
				btnState.setBackgroundResource(R.drawable.zt004);
				imgAll.setBackgroundResource(R.drawable.zt1);
				imgWks.setBackgroundResource(R.drawable.zt2);
				imgIng.setBackgroundResource(R.drawable.zt3);
				imgStop.setBackgroundResource(R.drawable.zt04);
				txtState.setText("(已结束)");
				if (state != lastState) {
					currentPage = 1;
					list = new ArrayList<ProjectInfo>();
					getFloorList();
					lastState = state;
				}
				break;
			}
		}
	}

	@Override
	public void OnViewClick(View v) {
		super.OnViewClick(v);
		final int vid = v.getId();
		switch (vid) {
		// btnState
		case R.id.btn_state:
			showPopupMenu();
			break;
		// imgBtn_search
		case R.id.imgBtn_search:
			// Search keeps the current state and city filters and restarts from page 1 with the
			// typed text.
			currentPage = 1;
			floor = edtSearch.getText().toString();
			list = new ArrayList<ProjectInfo>();
			getFloorList();
			break;
		// btn_city
		case R.id.btn_city:
			// More than one entry means at least one real city besides the local "全部" entry. A
			// size of 0 or 1 means the cities have not arrived or none came back.
			if (cityList.size() > 1) {
				List<String> l = new ArrayList<String>();
				for (CityList c : cityList) {
					l.add(c.getCityName());
				}
				DialogUtils.showChoseDialog(l.toArray(new CharSequence[l.size()]),
						new OnDialogItemListener() {
							@Override
							public void onDialogItem(int which) {
								if (which == 0) {
									siteId = "";
								} else {
									// Dialog indexes match cityList, so which 2 picks the second
									// returned city.
									siteId = cityList.get(which).getSiteId()+"";
								}
								currentPage = 1;
								// Choosing a city clears the search text but keeps the state
								// filter.
								edtSearch.setText("");
								floor = "";
								list = new ArrayList<ProjectInfo>();
								getFloorList();
							}
						});
			} else {
				DialogUtils.showToast("城市正在加载中...");
			}
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request. getFloorList steps it back when the reply
		// carries no page, so the next load-more asks for the same page again.
		currentPage++;
		getFloorList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is one ahead of list: position 1 opens list element 0.
		ProjectInfo info = list.get(position - 1);
		Bundle bundle = new Bundle();
		bundle.putInt("projectId", info.getProjectId());
		startActivity(FloorDetailActivity.class, bundle);
	}
}
