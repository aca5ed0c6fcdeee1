/*
 * Shows one sale listing. onCreate posts the bundle's saleId to sale/detail.do with the scroll
 * view hidden and a progress dialog up. A reply with ret 1 and a "data" map is stored in dataMap
 * and handed to the handler with code 0, whose handleMessage runs show() to fill every view and
 * only then reveal the scroll view. dataMap is the shared state read by show(), showPopupMenu()
 * and OnViewClick(), so those run only after that reply. A click with id rlay_scale opens a
 * full-window zoomable copy of the large picture, closed by tapping it.
 */
package com.ixvebex.fyt.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.core.JsonMap;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 类描述：房源详情
 */
public class SaleDetailActivity extends BaseActivity {
	/**
	 * Filled only in show(); txtHouseUse and txtHouseBrief, with their labels, are hidden when
	 * their source value is empty.
	 */
	private TextView txtTitle, txtHouseNumber, txtHouseFrame, txtHouseArea, txtTotalPrice, txtPrice, txtFccsTotalPrice, txtFccsPrice, txtSeeHouseFee, txtCustomerSourceFee,
			txtHouseNo, txtHouseUse, txtHouseBrief;
	private ImageView imgHouse;
	/**
	 * Stays null until a detail reply with ret 1 carries a "data" map.
	 */
	private JsonMap dataMap = null;
	private ScrollView sv;

	/**
	 * Created with the activity, so it runs show() on the main thread when the request callback
	 * sends message 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0)
				show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saledetail);
		onEventPage("房源详情");
		Bundle b = getExtras();
		// Without extras the screen closes before any view lookup or request.
		if (b == null)
			finish();
		else {
			DialogUtils.showProgressDialog();
			txtTitle = (TextView) findViewById(R.id.txt_title);
			sv = (ScrollView) findViewById(R.id.sv);
			// Kept hidden so the user never sees the layout half-filled; show() makes it visible
			// as its last step.
			ViewUtils.gone(sv);
			imgHouse = (ImageView) findViewById(R.id.img_house);
			txtHouseNumber = (TextView) findViewById(R.id.txt_houseNumber);
			txtHouseFrame = (TextView) findViewById(R.id.txt_houseFrame);
			txtHouseArea = (TextView) findViewById(R.id.txt_houseArea);
			txtTotalPrice = (TextView) findViewById(R.id.txt_totalPrice);
			txtPrice = (TextView) findViewById(R.id.txt_price);
			txtFccsTotalPrice = (TextView) findViewById(R.id.txt_fccsTotalPrice);
			txtFccsPrice = (TextView) findViewById(R.id.txt_fccsPrice);
			txtSeeHouseFee = (TextView) findViewById(R.id.txt_seeHouseFee);
			txtCustomerSourceFee = (TextView) findViewById(R.id.txt_customerSourceFee);
			txtHouseNo = (TextView) findViewById(R.id.txt_houseNo);
			txtHouseUse = (TextView) findViewById(R.id.txt_houseUse);
			txtHouseBrief = (TextView) findViewById(R.id.txt_houseBrief);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("saleId", b.getInt("saleId"));
			AsyncHttpUtils.post("sale/detail.do", map, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> resInfo) {
					JsonMap map = JsonUtils.getJsonMap(resInfo.result);
					DialogUtils.closeDialog();
					// An unparsable reply, a ret other than 1 or a missing "data" map closes the
					// dialog but leaves the content hidden with no message.
					if (map != null) {
						login(map);
						if (map.getInt("ret") == 1) {
							dataMap = map.getMap("data");
							if (dataMap != null)
								handler(handler, 0);
						}
					}
				}

				@Override
				public void onFailure(HttpException exception, String message) {
					DialogUtils.closeDialog();
					DialogUtils.showToast("您的网络有问题，请检查！");
					finish();
				}
			});

		}

	}

	/**
	 * 
	 * 描述:显示信息 方法名:show 返回类型void
	 */
	private void show() {
		// Placeholders are configured before display() so they apply to this small-picture load.
		BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.fyt_loadpic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fyt_loadpic);
		bitmapUtils.display(imgHouse, dataMap.getString("smallPic"));
		txtTitle.setText(dataMap.getString("floor"));
		// Example: buildingNumber "3" and houseNumber "502" give "房号：3幢502".
		txtHouseNumber.setText("房号：" + dataMap.getString("buildingNumber") + "幢" + dataMap.getString("houseNumber"));
		txtHouseFrame.setText(dataMap.getString("houseFrame"));
		txtHouseArea.setText("面积：" + dataMap.getFloat("houseArea") + "㎡");
		txtTotalPrice.setText(dataMap.getFloat("totalPrice") + "万");
		// setFlags replaces every paint flag, including anti-aliasing, so anti-aliasing is
		// switched back on right after; the regular prices are shown struck through.
		txtTotalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		txtTotalPrice.getPaint().setAntiAlias(true);
		String yue = "约";
		String price = yue + dataMap.getInt("price") + "元/㎡";
		txtPrice.setText(price);
		txtPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		txtPrice.getPaint().setAntiAlias(true);
		ViewUtils.setColorSpan(txtPrice, 0, price.length(), R.color.address_text, price);
		int userType = SharedPreferencesUtils.getInt("userType");
		String dj = "";
		// userType 1 hides the llay_price block and labels the fccs price "优惠价："; 2 labels it
		// "底价："; any other value leaves no label.
		if (userType == 1) {
			ViewUtils.gone(findViewById(R.id.llay_price));
			dj = "优惠价：";
		} else if (userType == 2) {
			dj = "底价：";
		}
		float yhzj_f = dataMap.getFloat("fccsTotalPrice");
		int yhdj_i = dataMap.getInt("fccsPrice");
		String yhzj_s = "";
		String yhdj_s = "";
		// A total of 0 or less falls back to the regular total. Example: fccsTotalPrice 0 and
		// totalPrice 120.5 give "120.5万" after the label.
		if (yhzj_f > 0)
			yhzj_s = String.valueOf(yhzj_f);
		else
			yhzj_s = String.valueOf(dataMap.getFloat("totalPrice"));
		// The unit price falls back the same way, to the regular "price".
		if (yhdj_i > 0)
			yhdj_s = String.valueOf(yhdj_i);
		else
			yhdj_s = String.valueOf(dataMap.getInt("price"));
		String fccsTotalPrice = dj + yhzj_s + "万";
		txtFccsTotalPrice.setText(fccsTotalPrice);
		// The span starts after the label, so only the number and "万" are orange; with no label
		// the whole text is coloured.
		ViewUtils.setColorSpan(txtFccsTotalPrice, dj.length(), fccsTotalPrice.length(), R.color.orange, fccsTotalPrice);
		String fccsPrice = yue + yhdj_s + "元/㎡";
		txtFccsPrice.setText(fccsPrice);
		ViewUtils.setColorSpan(txtFccsPrice, 0, fccsPrice.length(), R.color.address_text, fccsPrice);
		JsonMap otherInfo = dataMap.getMap("otherInfo");
		// Offset 5 is the length of the prefix "带看佣金：". A fee of 0 shows "待定". Example: 200.0
		// gives "带看佣金：200.0" with the orange span covering 5 to 10.
		if (otherInfo.getDouble("seeHouseFee") == 0)
			ViewUtils.setColorSpan(txtSeeHouseFee, 5, "待定".length() + 5, R.color.orange, "带看佣金：待定");
		else
			ViewUtils.setColorSpan(txtSeeHouseFee, 5, String.valueOf(otherInfo.getDouble("seeHouseFee")).length() + 5, R.color.orange, "带看佣金："
					+ otherInfo.getDouble("seeHouseFee"));
		// Same layout as above: the prefix "客源佣金：" is also 5 characters long.
		if (otherInfo.getDouble("customerSourceFee") == 0)
			ViewUtils.setColorSpan(txtCustomerSourceFee, 5, "待定".length() + 5, R.color.orange, "客源佣金：待定");
		else
			ViewUtils.setColorSpan(txtCustomerSourceFee, 5, String.valueOf(otherInfo.getDouble("customerSourceFee")).length() + 5, R.color.orange, "客源佣金："
					+ otherInfo.getDouble("customerSourceFee"));
		List<Map<String, Object>> l = dataMap.getList("privilegeList");
		LinearLayout llayManage = (LinearLayout) findViewById(R.id.llay_manage);
		// Each entry becomes one manage_item row. Old children are removed first, so calling
		// show() again does not duplicate the rows.
		if (!StringUtils.isEmpty(l)) {
			llayManage.removeAllViews();
			TextView txtName;
			TextView txtMobile;
			Map<String, Object> m;
			for (int i = 0; i < l.size(); i++) {
				View v = ViewUtils.inflate(R.layout.manage_item);
				txtName = (TextView) v.findViewById(R.id.txt_manageName);
				txtMobile = (TextView) v.findViewById(R.id.txt_manageMobile);
				m = l.get(i);
				txtName.setText("现场对接人：" + m.get("manageName"));
				// Made final so the click listener can capture it; the cast expects manageMobile
				// to be a String.
				final String num = (String) m.get("manageMobile");
				txtMobile.setText(num);
				txtMobile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				txtMobile.getPaint().setAntiAlias(true);
				LinearLayout llayDial = (LinearLayout) v.findViewById(R.id.llay_dial);
				llayDial.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still has to place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
						startActivity(intent);
					}
				});
				llayManage.addView(v);
			}
		} else {
			ViewUtils.gone(llayManage);
		}
		txtHouseNo.setText(dataMap.getString("houseNo"));
		String use = dataMap.getString("houseUse");
		// An empty houseUse hides both its label txt_l and the value.
		if (StringUtils.isEmpty(use)) {
			ViewUtils.gone(findViewById(R.id.txt_l));
			ViewUtils.gone(txtHouseUse);
		} else {
			txtHouseUse.setText(use);
		}
		String brief = dataMap.getString("houseBrief");
		if (StringUtils.isEmpty(brief)) {
			ViewUtils.gone(findViewById(R.id.txt_h));
			ViewUtils.gone(txtHouseBrief);
		} else {
			try {
				// houseBrief arrives as Base64; the decoded bytes are read as GBK text. If that
				// charset is unsupported, the brief text is left unset.
				txtHouseBrief.setText(new String(Base64.decode(brief, Base64.DEFAULT), "GBK"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		ViewUtils.visible(sv);
	}

	/**
	 * Held in a field so the photo's tap listener can dismiss it.
	 */
	private PopupWindow popupWindow = null;

	/**
	 * 
	 * 描述:显示大图 方法名:showPopupMenu 返回类型void
	 */
	public void showPopupMenu() {
		// Builds the popup from scratch on every call, showing "pic" (the large picture) with
		// big_load placeholders.
		View view = ViewUtils.inflate(R.layout.scaleimg);
		RelativeLayout rlay = (RelativeLayout) view.findViewById(R.id.rlay_scale);
		PhotoView photoView = new PhotoView(this);
		RelativeLayout.LayoutParams rlayLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		photoView.setLayoutParams(rlayLp);
		BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.big_load);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.big_load);
		bitmapUtils.display(photoView, dataMap.getString("pic"));
		rlay.addView(photoView);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				popupWindow.dismiss();
			}
		});
		// Focusable and touchable so the PhotoView receives pinch, zoom and tap gestures.
		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		// imgHouse only supplies the window to attach to; the top-left origin and MATCH_PARENT
		// size make the popup cover that window.
		popupWindow.showAtLocation(imgHouse, Gravity.LEFT | Gravity.TOP, 0, 0);
		popupWindow.update();
	}

	@Override
	public void OnViewClick(View v) {
		super.OnViewClick(v);
		int vid = v.getId();
		switch (vid) {
		case R.id.rlay_scale:
			// Nothing opens when the detail has no large picture.
			if (!StringUtils.isEmpty(dataMap.getString("pic")))
				showPopupMenu();
			break;
		default:
			break;
		}
	}
}
