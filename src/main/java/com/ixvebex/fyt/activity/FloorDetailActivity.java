/*
 * Shows the detail page of one property project. onCreate reads projectId from the extras, wires
 * the collapse and expand toggles, and posts the id to project/detail.do while a progress dialog
 * is up and the scroll view is hidden. A reply with ret 1 and a data object is stored in dataMap
 * and routed through the Handler, whose message 0 runs show() to fill fees, contacts, text
 * sections, sale listings and the map before revealing the scroll view. OnViewClick reads the
 * state show() fills in (dataMap, floor, title) plus projectId to share, file a report or open
 * further screens. ShareSDK is started in onCreate and stopped in onDestroy.
 */
package com.ixvebex.fyt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.bean.SaleList;
import com.ixvebex.fyt.core.JsonMap;
import com.ixvebex.fyt.util.AppUtils;
import com.ixvebex.fyt.util.AsyncHttpUtils;
import com.ixvebex.fyt.util.BitmapHelp;
import com.ixvebex.fyt.util.DialogUtils;
import com.ixvebex.fyt.util.JsonUtils;
import com.ixvebex.fyt.util.SharedPreferencesUtils;
import com.ixvebex.fyt.util.StringUtils;
import com.ixvebex.fyt.util.ViewUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloorDetailActivity extends BaseActivity {
	/**
	 * The data object of the detail reply; it stays null until a successful response arrives, and
	 * both show() and OnViewClick read it.
	 */
	private JsonMap dataMap = null;
	// 楼盘标题
	private TextView txtTitle;
	// 楼盘图片
	private ImageView imgTop;
	// 活动
	private LinearLayout llayAct;
	// 佣金详情更多
	private TextView txtMore;
	// 地址
	private TextView txtAddress;
	// 客户报备期与带看保护期
	private TextView txtDate;
	// 优惠详情
	private TextView txtDetail;
	// 楼盘名
	private String floor = null;
	// 房源信息
	private List<SaleList> saleList = null;
	// 现场对接人列表
	private List<Map<String, Object>> privilegeList = null;
	private LinearLayout llayHouseType;
	private TextView txtSeeHouseFee;
	private TextView txtCustomerSourceFee;
	private TextView txtPrice;
	private TextView txtMoreKhfb;
	private TextView txtMoreKhtz;
	private TextView txtMoreXmmd;
	private TextView txtKhtz;
	private TextView txtKhfb;
	private TextView txtXmmd;
	private ScrollView sv;
	/**
	 * Taken from the launching extras, sent with the detail request, and reused in the share link,
	 * the report screen and the sale list screen.
	 */
	private int projectId = 0;
	private ImageView imgStatic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("楼盘详情");
		setContentView(R.layout.floordetail);
		Bundle b = getExtras();
		if (b == null)
			finish();
		else {
			ShareSDK.initSDK(this);
			DialogUtils.showProgressDialog();
			sv = (ScrollView) findViewById(R.id.sv);
			ViewUtils.gone(sv);
			txtTitle = (TextView) findViewById(R.id.txt_title);
			imgTop = (ImageView) findViewById(R.id.img_top);
			// The header image takes two fifths of the screen height; multiplying before dividing
			// keeps the integer result exact enough, e.g. a height of 1920 gives 3840 / 5 = 768.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.getScreenHeight() * 2
							/ 5);
			imgTop.setLayoutParams(lp);
			txtSeeHouseFee = (TextView) findViewById(R.id.txt_seeHouseFee);
			txtCustomerSourceFee = (TextView) findViewById(R.id.txt_customerSourceFee);
			txtPrice = (TextView) findViewById(R.id.txt_price);
			txtDate = (TextView) findViewById(R.id.txt_d);
			txtDetail = (TextView) findViewById(R.id.txt_yhDetail);
			txtFeeDetail = (TextView) findViewById(R.id.txt_feeDetail);
			txtKhtz = (TextView) findViewById(R.id.txt_khtz);
			txtKhfb = (TextView) findViewById(R.id.txt_khfb);
			txtXmmd = (TextView) findViewById(R.id.txt_xmmd);
			llayHouseType = (LinearLayout) findViewById(R.id.llay_houseType);
			llayAct = (LinearLayout) findViewById(R.id.llay_act);
			txtAddress = (TextView) findViewById(R.id.txt_address);
			txtTime = (TextView) findViewById(R.id.txt_time);
			txtYhMore = (TextView) findViewById(R.id.txt_yhMore);
			txtMore = (TextView) findViewById(R.id.txt_more);
			txtMoreKhfb = (TextView) findViewById(R.id.txt_moreKhfb);
			txtMoreKhtz = (TextView) findViewById(R.id.txt_moreKhtz);
			txtMoreXmmd = (TextView) findViewById(R.id.txt_moreXmmd);
			imgStatic = (ImageView) findViewById(R.id.img_static);
			saleList = new ArrayList<SaleList>();
			privilegeList = new ArrayList<Map<String, Object>>();
			// 点击正文在收起与展开之间切换
			txtDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The visibility of the "more" label encodes the state: when it is gone the
					// text is expanded, so a tap collapses it to two lines ending in an ellipsis
					// and shows the label; otherwise the tap expands to 100 lines and hides the
					// label. The four listeners below repeat this pairing for their own text and
					// label.
					if (txtYhMore.getVisibility() == View.GONE) {
						txtDetail.setMaxLines(2);
						txtDetail.setEllipsize(TextUtils.TruncateAt.END);
						ViewUtils.visible(txtYhMore);
					} else {
						txtDetail.setMaxLines(100);
						ViewUtils.gone(txtYhMore);
					}
				}
			});
			txtFeeDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (txtMore.getVisibility() == View.GONE) {
						txtFeeDetail.setMaxLines(2);
						txtFeeDetail.setEllipsize(TextUtils.TruncateAt.END);
						ViewUtils.visible(txtMore);
					} else {
						txtFeeDetail.setMaxLines(100);
						ViewUtils.gone(txtMore);
					}
				}
			});
			txtKhfb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (txtMoreKhfb.getVisibility() == View.GONE) {
						txtKhfb.setMaxLines(2);
						txtKhfb.setEllipsize(TextUtils.TruncateAt.END);
						ViewUtils.visible(txtMoreKhfb);
					} else {
						txtKhfb.setMaxLines(100);
						ViewUtils.gone(txtMoreKhfb);
					}
				}
			});
			txtKhtz.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (txtMoreKhtz.getVisibility() == View.GONE) {
						txtKhtz.setMaxLines(2);
						txtKhtz.setEllipsize(TextUtils.TruncateAt.END);
						ViewUtils.visible(txtMoreKhtz);
					} else {
						txtKhtz.setMaxLines(100);
						ViewUtils.gone(txtMoreKhtz);
					}
				}
			});
			txtXmmd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (txtMoreXmmd.getVisibility() == View.GONE) {
						txtXmmd.setMaxLines(2);
						txtXmmd.setEllipsize(TextUtils.TruncateAt.END);
						ViewUtils.visible(txtMoreXmmd);
					} else {
						txtXmmd.setMaxLines(100);
						ViewUtils.gone(txtMoreXmmd);
					}
				}
			});
			// Bundle.getInt yields 0 when the key is absent, so a missing id is still sent as 0.
			projectId = b.getInt("projectId");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("projectId", projectId);
			AsyncHttpUtils.post("project/detail.do", map,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> resInfo) {
							JsonMap map = JsonUtils.getJsonMap(resInfo.result);
							DialogUtils.closeDialog();
							// Only a parsed reply with ret 1 and a non-null data object leads to
							// show(); any other reply closes the dialog but leaves the scroll view
							// hidden.
							if (map != null) {
								login(map);
								int ret = map.getInt("ret");
								if (ret == 1) {
									dataMap = map.getMap("data");
									// Message 0 is the value handleMessage maps to show(), so the
									// UI is filled on the thread the Handler belongs to.
									if (dataMap != null)
										handler(handler, 0);
								}
							}
						}

						@Override
						public void onFailure(HttpException error,
								String message) {
							// A network failure closes the dialog, shows a toast and closes the
							// page, since nothing can be displayed without data.
							DialogUtils.closeDialog();
							DialogUtils.showToast("您的网络有问题，请检查！");
							finish();
						}
					});
		}
	}

	/**
	 * Created with the activity, so it dispatches on the main thread; only what 0 does anything.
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

			default:
				break;
			}
		}
	};
	private String title = null;

	/**
	 * Fills every section from dataMap and hides sections whose data is empty. It must run after
	 * dataMap is set, and the scroll view becomes visible only at its end.
	 */
	private void show() {
		BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.big_load);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.big_load);
		bitmapUtils.display(imgTop, dataMap.getString("photo"));
		floor = dataMap.getString("floor");
		txtTitle.setText(floor);
		JsonMap fytInfo = dataMap.getMap("fytInfo");
		// A fee of zero is shown as "待定" (to be determined); otherwise the float is joined to its
		// unit, e.g. 500 with unit 元 gives "500.0元".
		if(fytInfo.getFloat("seeHouseFee")==0.00){
			txtSeeHouseFee.setText("待定");
		}else{
		txtSeeHouseFee.setText(fytInfo.getFloat("seeHouseFee")
				+ fytInfo.getString("seeHouseFeeUnit"));
		}
		if(fytInfo.getFloat("customerSourceFee")==0.00){
			txtCustomerSourceFee.setText("待定");
		}else{
		txtCustomerSourceFee.setText(fytInfo.getFloat("customerSourceFee")
				+ fytInfo.getString("customerSourceFeeUnit"));
		}
		// Both limits are whole days, e.g. 7 and 30 give "客户报备期：7天    带看保护期：30天".
		txtDate.setText("客户报备期：" + fytInfo.getInt("signLimitDays") + "天    "
				+ "带看保护期：" + fytInfo.getInt("seeHouseLimitDays") + "天");
		privilegeList = dataMap.getList("privilegeList");
		LinearLayout llayManage = (LinearLayout) findViewById(R.id.llay_manage);
		// Each on-site contact gets one inflated row with its name and an underlined mobile
		// number; an empty or missing list hides the whole contact section.
		if (!StringUtils.isEmpty(privilegeList)) {
			llayManage.removeAllViews();
			for (int i = 0; i < privilegeList.size(); i++) {
				View v = ViewUtils.inflate(R.layout.manage1_item);
				TextView txtName = (TextView) v.findViewById(R.id.txt_manageName);
				TextView txtMobile = (TextView) v
						.findViewById(R.id.txt_manageMobile);
				Map<String, Object> m = privilegeList.get(i);
				txtName.setText("现场对接人：" + m.get("manageName"));
				// Kept final so the dial listener below can capture the number for its row.
				final String num = (String) m.get("manageMobile");
				txtMobile.setText((String) m.get("manageMobile"));
				txtMobile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				txtMobile.getPaint().setAntiAlias(true);
				LinearLayout llayDial=(LinearLayout) v.findViewById(R.id.llay_dial);
				llayDial.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ACTION_DIAL only opens the dialer with the number filled in and does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + num));
						startActivity(intent);
					}
				});
				llayManage.addView(v);
			}
		}else{
			ViewUtils.gone(findViewById(R.id.llay_m));
		}
		if ("待定".equals(dataMap.getString("price"))) {
			txtPrice.setText("待定");
		} else {
			txtPrice.setText(dataMap.getString("price"));
		}
		//判断活动是否结束
		Boolean enable = fytInfo.getBoolean("enabled");
		// Unboxed here; getBoolean reads an absent field as false.
		if(enable){
			// A disabled button receives no clicks, so once the activity has ended the
			// btn_addReport case in OnViewClick cannot be reached from it.
			findViewById(R.id.btn_addReport).setEnabled(true);
		}else{
			findViewById(R.id.btn_addReport).setEnabled(false);
			((Button) findViewById(R.id.btn_addReport)).setText("活动已结束");
		}
		// Each rich-text field arrives Base64-encoded and its bytes are read as GBK text. An empty
		// result hides the whole section, and text under 30 characters hides the "more" label. The
		// catch is reached only if the GBK charset is not supported. The four blocks below follow
		// the same steps.
		try {
			// 佣金详情
			String houseInfo = new String(Base64.decode(
					fytInfo.getString("feeDetail"), Base64.DEFAULT), "GBK");
			if (StringUtils.isEmpty(houseInfo)) {
				ViewUtils.gone(findViewById(R.id.llay_feeDetail));
			} else {
				if (houseInfo.length() < 30)
					ViewUtils.gone(txtMore);
				txtFeeDetail.setText(houseInfo);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        // Customer distribution text, handled like the fee detail.
        try {
			String houseInfo = new String(Base64.decode(
					dataMap.getString("customerDistribute"), Base64.DEFAULT), "GBK");
			if (StringUtils.isEmpty(houseInfo)) {
				ViewUtils.gone(findViewById(R.id.llay_khfb));
			} else {
				if (houseInfo.length() < 30)
					ViewUtils.gone(txtMoreKhfb);
				txtKhfb.setText(houseInfo);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        // Customer feature text, handled like the fee detail.
        try {
			String houseInfo = new String(Base64.decode(
					dataMap.getString("customerFeature"), Base64.DEFAULT), "GBK");
			if (StringUtils.isEmpty(houseInfo)) {
				ViewUtils.gone(findViewById(R.id.llay_khtz));
			} else {
				if (houseInfo.length() < 30)
					ViewUtils.gone(txtMoreKhtz);
				txtKhtz.setText(houseInfo);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        // Selling-point text, handled like the fee detail.
        try {
			String houseInfo = new String(Base64.decode(
					dataMap.getString("sellPoint"), Base64.DEFAULT), "GBK");
			if (StringUtils.isEmpty(houseInfo)) {
				ViewUtils.gone(findViewById(R.id.llay_xmmd));
			} else {
				if (houseInfo.length() < 30)
					ViewUtils.gone(txtMoreXmmd);
				txtXmmd.setText(houseInfo);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Uses the label and section ids that the txtDetail toggle and the txt_yhMore click also
		// use.
		try {
			// 楼盘优惠介绍
			String yhDetail = new String(Base64.decode(
					dataMap.getString("uhuiDetail"), Base64.DEFAULT), "GBK");
			if (StringUtils.isEmpty(yhDetail)) {
				ViewUtils.gone(findViewById(R.id.llay_yhDetail));
			} else {
				if (yhDetail.length() < 30)
					ViewUtils.gone(txtYhMore);
				txtDetail.setText(yhDetail);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The title decides whether the activity section appears; it is also kept for the share
		// text in OnViewClick.
		title = dataMap.getString("title");
		if (StringUtils.isEmpty(title)) {
			ViewUtils.gone(findViewById(R.id.llay_acthd));
		} else {
			llayAct.removeAllViews();
			View vyh = ViewUtils.inflate(R.layout.yh_item);
			TextView txt = (TextView) vyh.findViewById(R.id.txt_yh);
			txt.setText(title);
			llayAct.addView(vyh);
			// Keeps only the first ten characters of each time, such as a yyyy-MM-dd prefix, so
			// the range reads "start 至 end".
			String start = fytInfo.getString("beginTime").substring(0, 10);
			String end = fytInfo.getString("endTime").substring(0, 10);
			txtTime.setText(start + " 至 " + end);
		}
		saleList = dataMap.getList("saleList",
				SaleList.class);
		if (!StringUtils.isEmpty(saleList)) {
			int slSize = saleList.size();
			// Shows at most three listings, e.g. 5 entries give 3 rows and 2 entries give 2.
			int size = slSize >= 3 ? 3 : slSize;
			llayHouseType.removeAllViews();
			for (int i = 0; i < size; i++) {
				View v = ViewUtils.inflate(R.layout.housetype_item);
				ImageView imgHouseType = (ImageView) v
						.findViewById(R.id.img_houseType);
				TextView txtHouseNumber = (TextView) v
						.findViewById(R.id.txt_houseNumber);
				TextView txtHouseFrame = (TextView) v
						.findViewById(R.id.txt_houseFrame);
				TextView txtHouseArea = (TextView) v
						.findViewById(R.id.txt_houseArea);
				TextView txtTotalPrice = (TextView) v
						.findViewById(R.id.txt_totalPrice);
				TextView txtPrice = (TextView) v.findViewById(R.id.txt_price);
				// Final so the row's click listener can pass this listing's saleId to
				// SaleDetailActivity.
				final SaleList sl = saleList.get(i);
				BitmapUtils bu = BitmapHelp.getBitmapUtils();
				bu.configDefaultLoadingImage(R.drawable.fyt_loadpic);
				bu.configDefaultLoadFailedImage(R.drawable.fyt_loadpic);
				bu.display(imgHouseType, sl.getSmallPic());
				txtHouseNumber.setText("房号："+sl.getBuildingNumber() + "幢"+sl.getHouseNumber());
				txtHouseFrame.setText(sl.getHouseFrame());
				txtHouseArea.setText("面积：" + sl.getHouseArea() + "㎡");
				// The fccs total and unit price win when positive; a value of 0 falls back to the
				// plain total or unit price.
				if(sl.getFccsTotalPrice()>0)
					txtTotalPrice.setText(sl.getFccsTotalPrice()+"万");
				else{
					txtTotalPrice.setText(sl.getTotalPrice()+"万");
				}
				if(sl.getFccsPrice()>0)
				txtPrice.setText(sl.getFccsPrice() + "元/㎡");
				else{
					txtPrice.setText(sl.getPrice() + "元/㎡");
				}
				llayHouseType.addView(v);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bundle b = new Bundle();
						b.putInt("saleId", sl.getSaleId());
						startActivity(SaleDetailActivity.class, b);

					}
				});
			}
			// Uses the server's saleCount rather than the list size, so the load-more link appears
			// whenever more than three listings exist in total.
			if (dataMap.getInt("saleCount") > 3)
				ViewUtils.visible(findViewById(R.id.txt_loadmore));
			else
				ViewUtils.gone(findViewById(R.id.txt_loadmore));

		} else {
			ViewUtils.gone(findViewById(R.id.llay_ksfy));
		}
		// The address and static map are shown only when both coordinates are non-empty; the map
		// image address is built from x, y and the floor name.
		String x = dataMap.getString("gmapX");
		String y = dataMap.getString("gmapY");
		if (StringUtils.isEmpty(x) || StringUtils.isEmpty(y)) {
			ViewUtils.gone(findViewById(R.id.llay_static));
		} else {
			txtAddress.setText(dataMap.getString("address"));
			BitmapUtils b = BitmapHelp.getBitmapUtils();
			b.display(imgStatic, StringUtils.jointStatic(x, y, floor));
		}
		// With no floorInfo there is nothing for MoreDetailActivity to open, so its entry row is
		// hidden.
		if(StringUtils.isEmpty(dataMap.getString("floorInfo"))){
			ViewUtils.gone(findViewById(R.id.llay_more));
		}
		ViewUtils.visible(sv);
	}

	@Override
	public void OnViewClick(View v) {
		super.OnViewClick(v);
		int vid = v.getId();
		switch (vid) {
		case R.id.btn_share:
			// The share link adds the project and the stored user id, e.g. projectId 12 and userId
			// 7 append "?projectId=12&userId=7&type=1"; the text is "[floor]" plus the title and a
			// full-width comma when a title exists, then the link.
			String mUrl = dataMap.getString("fcbMURL") + String.format("?projectId=%d&userId=%d&type=1", projectId, SharedPreferencesUtils.getInt("userId"));
			if (StringUtils.isEmpty(title))
				showShare(null, "[" + floor + "]"+mUrl, mUrl);
			else
				showShare(null, "[" + floor + "]" + title + "，"+mUrl, mUrl);
			break;
		// from is passed as false, and the city, project id and names are passed too.
		case R.id.btn_addReport:
			Bundle bundle = new Bundle();
			bundle.putBoolean("from", false);
			bundle.putInt("city", dataMap.getInt("city"));
			bundle.putInt("projectId", projectId);
			bundle.putString("cityName", dataMap.getString("cityName"));
			bundle.putString("projectName", floor);
			startActivity(SubmitReportActivity.class, bundle);
			break;
		// Unlike tapping the text, the "more" labels only expand and never collapse.
		case R.id.txt_yhMore:
			txtDetail.setMaxLines(100);
			ViewUtils.gone(txtYhMore);
			break;
		case R.id.txt_more:
			txtFeeDetail.setMaxLines(100);
			ViewUtils.gone(txtMore);
			break;
		case R.id.txt_moreKhfb:
			txtKhfb.setMaxLines(100);
			ViewUtils.gone(txtMoreKhfb);
			break;
		case R.id.txt_moreKhtz:
			txtKhtz.setMaxLines(100);
			ViewUtils.gone(txtMoreKhtz);
			break;
		case R.id.txt_moreXmmd:
			txtXmmd.setMaxLines(100);
			ViewUtils.gone(txtMoreXmmd);
			break;
		// Opens the full listing for this project, reached when saleCount is over three.
		case R.id.txt_loadmore:
			Bundle b=new Bundle();
			b.putInt("projectId", projectId);
			startActivity(SaleListActivity.class, b);
			break;
		// Passes floorInfo as the url for MoreDetailActivity.
		case R.id.llay_more:
			Bundle bd=new Bundle();
			bd.putString("url", dataMap.getString("floorInfo"));
			startActivity(MoreDetailActivity.class, bd);
			break;
		}
	}

	/**
	 * Declared here but assigned in onCreate before any listener or show() uses them.
	 */
	private TextView txtTime;
	private TextView txtYhMore;
	private TextView txtFeeDetail;

	@Override
	protected void onDestroy() {
		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
