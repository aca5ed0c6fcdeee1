/*
 * Pages through the sale listings of one project, starting at page 1 for the bundle's projectId.
 * getSaleList() posts the page number and projectId to project/sale.do. A ret 1 reply stores the
 * page count in totalPage, appends the page's items to the list the adapter reads and sends
 * message 0, which makes showSaleList() refresh the rows, scroll to the new page and turn
 * load-more on or off. onLoadMore() advances currentPage before each fetch, and an item click
 * opens SaleDetailActivity with that item's saleId.
 */
package com.ixvebex.fyt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.adapter.SaleListAdapter;
import com.ixvebex.fyt.bean.SaleList;
import com.ixvebex.fyt.core.JsonMap;
import com.ixvebex.fyt.util.AsyncHttpUtils;
import com.ixvebex.fyt.util.DialogUtils;
import com.ixvebex.fyt.util.JsonUtils;
import com.ixvebex.fyt.util.StringUtils;
import com.ixvebex.fyt.widget.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类描述：房源列表
 */
public class SaleListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView xlvSale;
	/**
	 * Shared with the adapter; pages are only ever appended, never cleared.
	 */
	private List<SaleList> list = null;
	private int totalPage = 0;
	/**
	 * One-based page number sent with each request.
	 */
	private int currentPage = 1;
	private int projectId = 0;
	private SaleListAdapter adapter = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				showSaleList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("房源列表");
		setContentView(R.layout.salelist);
		Bundle b = getExtras();
		if (b == null)
			finish();
		else {
			DialogUtils.showProgressDialog();
			projectId = b.getInt("projectId");
			xlvSale = (XListView) findViewById(R.id.xlv_sale);
			// Pull-to-refresh stays off, matching the empty onRefresh(); load-more stays off until
			// showSaleList() sees more pages.
			xlvSale.setPullRefreshEnable(false);
			xlvSale.setPullLoadEnable(false);
			xlvSale.setOnItemClickListener(this);
			list = new ArrayList<SaleList>();
			adapter = new SaleListAdapter(list);
			xlvSale.setAdapter(adapter);
			xlvSale.setXListViewListener(this);
			getSaleList();
		}
	}

	/**
	 * 
	 * 描述:显示房源列表 方法名:showSaleList 返回类型void
	 */
	private void showSaleList() {
		// Example: currentPage 1 and totalPage 3 turn load-more on; at page 3 it turns off. A
		// totalPage of 0 also turns it off.
		if(currentPage >= totalPage)
			xlvSale.setPullLoadEnable(false);
		else
			xlvSale.setPullLoadEnable(true);
		if (!StringUtils.isEmpty(list)) {
			adapter.notifyDataSetChanged();
			// Example: on page 3 the list jumps to position 10.
			xlvSale.setSelection((currentPage - 1) * 5);
			xlvSale.stopLoadMore();
		}
	}

	/**
	 * 
	 * 描述:获取房源列表 方法名:getSaleList 返回类型void
	 */
	private void getSaleList() {
		DialogUtils.showProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", currentPage);
		map.put("projectId", projectId);
		AsyncHttpUtils.post("project/sale.do", map, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> resInfo) {
				JsonMap map = JsonUtils.getJsonMap(resInfo.result);
				DialogUtils.closeDialog();
				if (map != null) {
					login(map);
					if (map.getInt("ret") == 1) {
						JsonMap dataMap = map.getMap("data");
						if (dataMap != null) {
							// Expects every data reply to carry a "page" map.
							totalPage = dataMap.getMap("page").getInt("pageCount");
							list.addAll(dataMap.getList(SaleList.class));
							handler(handler, 0);
							return;
						}
					} else {
						DialogUtils.showToast(map.getString("msg"));
					}
				}
				// A reply without a page puts the page counter back and stops the load-more footer.
				if (currentPage > 1) {
					currentPage--;
				}
				xlvSale.stopLoadMore();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				DialogUtils.closeDialog();
				DialogUtils.showToast("您的网络有问题，请检查！");
				finish();
			}
		});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page counter is advanced before the request; a reply without a page puts it back, and a
		// network failure finishes the screen.
		currentPage++;
		getSaleList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List indexes run one behind the clicked position: position 1 opens list.get(0).
		SaleList sl = list.get(position-1);
		Bundle b = new Bundle();
		b.putInt("saleId", sl.getSaleId());
		startActivity(SaleDetailActivity.class, b);
	}
}
