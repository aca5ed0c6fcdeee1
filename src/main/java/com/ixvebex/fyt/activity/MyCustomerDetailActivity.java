/*
 * Shows the follow-up screen for one customer order and lets the user update it. The order basics
 * come from the launching Bundle. A server request then loads the buying intention, the choice
 * lists, the follow-up records, the viewing persons and the deal data into fields, and show()
 * renders them through the Handler. The user can re-pick five intention values, write a note and
 * choose a date. isEnabled() compares the screen against the loaded values to decide whether
 * submit is allowed, and submitting posts everything back and closes the screen on a saved result.
 */
package com.ixvebex.fyt.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.bean.RecordList;
import com.ixvebex.fyt.core.JsonMap;
import com.ixvebex.fyt.listener.OnDialogItemListener;
import com.ixvebex.fyt.util.AsyncHttpUtils;
import com.ixvebex.fyt.util.DialogUtils;
import com.ixvebex.fyt.util.JsonUtils;
import com.ixvebex.fyt.util.StringUtils;
import com.ixvebex.fyt.util.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCustomerDetailActivity extends BaseActivity {
	/**
	 * Order id sent as the key in both requests; getInt gives 0 when the extra is absent.
	 */
	private int dingdanId=0;
	/**
	 * Stage code from the caller; show() maps 1 to 11 to a label and icon, and any other value
	 * leaves both as laid out.
	 */
	private int state=0;
	private String name=null;
	private String mobile=null;
	private String floor=null;
	private String saleMoney=null;
	private String time=null;
	
	/**
	 * Server-side intention; its five strings are copied into the fields below, which serve as the
	 * baseline isEnabled() compares against.
	 */
	private JsonMap buyIntention=null;
	/**
	 * Baseline values: isEnabled() calls equals on each of these five, so they must be non-null by
	 * the time the note or a choice changes.
	 */
	private String buyPurperse=null;
	private String buyBudget=null;
	private String areaNeed=null;
	private String frameNeed=null;
	private String level=null;
	private List<RecordList> recordList;//跟进记录
	
	private Bundle extras = null;
	
	//控件声明
	private ScrollView sv;
	private Button btnSubmit;
	//------基础信息
	private TextView txtName;
	private TextView txtPhone;
	private ImageView imgState;
	private TextView txtyxlp;//意向楼盘
	private TextView txtDqjd;//当前阶段
	private TextView txtWdyj;
	private TextView txtTime;//申请时间
	private TextView txtGfmd;//购房目的
	private TextView txtGfys;//购房预算
	private TextView txtMjxq;//面积需求
	private TextView txtHxxq;
	private TextView txtLcxq;

	private EditText edtMswz;//跟进说明
	private TextView txtGjrq;//跟进日期
	private LinearLayout llayRecord;//跟进记录
	//------成交记录
	private LinearLayout llayDealHouse;//成交记录
	private TextView txtZh,txtFh,txtZj,txtCjsj;//楼号，房号，总价，成交时间
	//------确认成交
	private LinearLayout llayParty;
	private LinearLayout llayParty2;
	/**
	 * Viewing persons, each a map read by the keys name, mobile and idcard in show().
	 */
	private List<Map<String, Object>> personList;
	/**
	 * Deal data; show() reads houseNumber from it unconditionally and shows the deal section only
	 * when that value is non-empty.
	 */
	private JsonMap dealMap;
	
	/**
	 * Choice lists for the five pickers; the index chosen in a dialog is looked up in the same
	 * list that built its items.
	 */
	private List<String> buyPurperseList;
	private List<String> buyBudgetList;
	private List<String> areaNeedList;
	private List<String> houseFrameNeed;
	private List<String> levelNeed;
	private String nowDate=null;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("客户跟进");
		setContentView(R.layout.mycustomerdetail);

		extras = getExtras();	
		// Without extras there is no order to show, so the screen closes and nothing else is set
		// up.
		if(extras==null){ 
			finish(); 
		}else{
			dingdanId=extras.getInt("dingdanId");
			state=extras.getInt("state");
			name=extras.getString("name");
			mobile=extras.getString("mobile");
			floor=extras.getString("floor");
			saleMoney=extras.getString("saleMoney");
			time=extras.getString("time");
			//------基础信息
			sv = (ScrollView) findViewById(R.id.sv);
			btnSubmit=(Button)findViewById(R.id.btn_submit);
			txtName=(TextView)findViewById(R.id.txt_name);
			txtPhone=(TextView)findViewById(R.id.txt_phone);
			imgState=(ImageView)findViewById(R.id.img_state);
			txtyxlp=(TextView)findViewById(R.id.txt_yxlp);
			txtWdyj=(TextView)findViewById(R.id.txt_wdyj);
			txtDqjd=(TextView)findViewById(R.id.txt_dqjd);//当前阶段
			txtTime=(TextView)findViewById(R.id.txt_time);//申请时间
			txtGfmd=(TextView)findViewById(R.id.txt_gfmd);//购房目的
			txtGfys=(TextView)findViewById(R.id.txt_gfys);//购房预算
			txtMjxq=(TextView)findViewById(R.id.txt_mjxq);//面积需求
			txtHxxq=(TextView)findViewById(R.id.txt_hxxq);//户型需求
			txtLcxq=(TextView)findViewById(R.id.txt_lcxq);//楼层需求
			//-----跟进记录
			txtGjrq=(TextView)findViewById(R.id.txt_gjrq);
			edtMswz=(EditText)findViewById(R.id.edt_mswz);
			llayRecord=(LinearLayout)findViewById(R.id.llay_record);
			//------成交记录
			llayDealHouse=(LinearLayout)findViewById(R.id.llay_dealHouse);
			//------确认成交
			llayParty=(LinearLayout)findViewById(R.id.llay_party);
			llayParty2=(LinearLayout)findViewById(R.id.llay_party2);
			txtZh=(TextView)findViewById(R.id.txt_zh);
			txtFh=(TextView)findViewById(R.id.txt_fh);
			txtZj=(TextView)findViewById(R.id.txt_zj);
			txtCjsj=(TextView)findViewById(R.id.txt_cjsj);

			// Submit stays disabled and the content hidden until show() has filled every view from
			// the server data.
			btnSubmit.setEnabled(false);
			ViewUtils.gone(sv);
			
			//设置日期
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int monthOfYear = cal.get(Calendar.MONTH);
			int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, hence the +1; the zero-padded yyyy-MM-dd form is what
			// showDataDialog parses back by fixed positions.
			nowDate=String.format("%04d-%02d-%02d",year,(monthOfYear+1),dayOfMonth);
			txtGjrq.setText(nowDate);

			// Empty lists let the pickers open harmlessly before the response arrives; on success
			// each list is replaced by the server's list.
			recordList=new ArrayList<RecordList>();
			buyPurperseList=new ArrayList<String>();
			buyBudgetList=new ArrayList<String>();
			areaNeedList=new ArrayList<String>();
			houseFrameNeed=new ArrayList<String>();
			levelNeed=new ArrayList<String>();
			
			DialogUtils.showProgressDialog();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("dingdanId",dingdanId);
			// Rendering happens only when ret is 1 and data is present; any other reply just
			// closes the progress dialog and leaves the content hidden.
			AsyncHttpUtils.post("dingdan/customerDetail.do", map, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					JsonMap jsonMap=JsonUtils.getJsonMap(response.result);
					DialogUtils.closeDialog();
					if (jsonMap != null) {
						login(jsonMap);
						if (jsonMap.getInt("ret") == 1) {
							JsonMap data = jsonMap.getMap("data");
							if (data != null) {
								buyIntention=data.getMap("buyIntention");
								recordList=data.getList("recordList",RecordList.class);
								buyPurperseList=data.getList("buyPurperseList",String.class);
								buyBudgetList=data.getList("buyBudgetList",String.class);
								areaNeedList=data.getList("areaNeedList",String.class);
								houseFrameNeed=data.getList("houseFrameNeed",String.class);
								levelNeed=data.getList("levelNeed",String.class);
								
								// buyIntention is dereferenced directly here, so the server must
								// send it whenever data is present.
								buyPurperse=buyIntention.getString("buyPurperse");
								buyBudget=buyIntention.getString("buyBudget");
								areaNeed=buyIntention.getString("areaNeed");
								frameNeed=buyIntention.getString("houseFrameNeed");
								level=buyIntention.getString("levelNeed");							

								personList=data.getList("seeHousePersonList");
								dealMap=data.getMap("dealHouse");
								
								// Hands off to the Handler field, whose case for what 0 calls
								// show().
								handler(handler, 0);
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					DialogUtils.closeDialog();
					DialogUtils.showToast("您的网络有问题，请检查！");
					finish();
				}
			});
		}
	}
	
	/**
	 * Fills every view from the fields set by the load callback, builds the repeated rows,
	 * attaches the note watcher, and finally reveals the scroll view.
	 */
	private void show(){
		txtName.setText(name);
		txtPhone.setText(mobile);//手机
		txtyxlp.setText(floor);//意向楼盘
		txtWdyj.setText(saleMoney);
		if(StringUtils.isEmpty(personList)){
			ViewUtils.gone(llayParty);
		}else{
			// Clears the rows first so the persons are never listed twice.
			llayParty2.removeAllViews();
			for(int i=0;i<personList.size();i++){
				Map<String, Object> m=personList.get(i);
				View view = ViewUtils.inflate(R.layout.party_item);
				TextView txtName = (TextView) view.findViewById(R.id.txt_name);
				TextView txtPhone = (TextView) view.findViewById(R.id.txt_phone);
				TextView txtIdCard = (TextView) view.findViewById(R.id.txt_idCard);
				ImageView img = (ImageView) view.findViewById(R.id.img_line);
				txtName.setText((String)m.get("name"));
				txtPhone.setText((String)m.get("mobile"));
				if(StringUtils.isEmpty((String)m.get("idcard"))){
					ViewUtils.gone(txtIdCard);
				}else{
					txtIdCard.setText("身份证："+m.get("idcard"));
				}
				// The divider image is hidden on the last row only, so dividers appear only
				// between persons.
				if(i==personList.size()-1){
					ViewUtils.gone(img);
				}
				llayParty2.addView(view);
			}
		}
		
		//成交记录
		if(StringUtils.isEmpty(dealMap.getString("houseNumber"))){
			ViewUtils.gone(llayDealHouse);
		}else{
			txtZh.setText("幢号："+dealMap.getString("buildingNumber"));
			txtFh.setText("房号："+dealMap.getString("houseNumber"));
			txtZj.setText("总价："+dealMap.getString("totalPrice"));
			txtCjsj.setText("成交时间："+dealMap.getString("createTime"));
		}
		
		//客户状态分类
		switch(state){
		case 1:
			txtDqjd.setText("报备待确认");
			imgState.setBackgroundResource(R.drawable.kh_wait);
			break;	
		case 2:
			txtDqjd.setText("报备成功");
			imgState.setBackgroundResource(R.drawable.kh_ok);
			break;	
		case 3:
			txtDqjd.setText("报备无效");
			imgState.setBackgroundResource(R.drawable.kh_lost);
			break;		
		case 4:
			txtDqjd.setText("报备成功");
			imgState.setBackgroundResource(R.drawable.kh_ok);
			break;		
		case 5:
			txtDqjd.setText("带看成功");
			imgState.setBackgroundResource(R.drawable.kh_ok);
			break;	
		case 6:
			txtDqjd.setText("带看无效");
			imgState.setBackgroundResource(R.drawable.kh_lost);
			break;		
		case 7:
			txtDqjd.setText("带看成功");
			imgState.setBackgroundResource(R.drawable.kh_ok);
			break;		
		case 8:
			txtDqjd.setText(" 成交    ");
			imgState.setBackgroundResource(R.drawable.kh_ok);

			break;		
		case 9:
			txtDqjd.setText("取消订单");
			imgState.setBackgroundResource(R.drawable.kh_lost);
			break;	
		case 10:
			txtDqjd.setText("客户退房");
			imgState.setBackgroundResource(R.drawable.kh_lost);
			break;
		case 11:
			txtDqjd.setText(" 认筹    ");
			imgState.setBackgroundResource(R.drawable.kh_ok);
			break;		
		}
		
		txtTime.setText(time);
		txtGfmd.setText(buyPurperse);//购房目的
		txtGfys.setText(buyBudget);//购房预算
		txtMjxq.setText(areaNeed);//面积需求
		txtHxxq.setText(frameNeed);//户型需求
		txtLcxq.setText(level);//楼层需求

		// The watcher is attached only after the views are filled; only afterTextChanged acts, so
		// every edit to the note re-checks the submit state.
		edtMswz.addTextChangedListener(new TextWatcher(){   
	        @Override   
	         public void onTextChanged(CharSequence s, int start, int before, int count){   
	        	 
	         }   
	        @Override   
	         public void beforeTextChanged(CharSequence s, int start, int count,   
	                     int after){   
	        	 
	         }   
	        @Override   
	         public void afterTextChanged(Editable s){
	        	 isEnabled();
	         }
	 	});
		
		//--------------跟进记录
		if(!StringUtils.isEmpty(recordList)){
			llayRecord.removeAllViews();
			for(int i=0;i<recordList.size();i++){
				View view = ViewUtils.inflate(R.layout.record);
				TextView txtDate=(TextView) view.findViewById(R.id.txt_date);
				TextView txtDescription=(TextView) view.findViewById(R.id.txt_description);
				RecordList rl=recordList.get(i);
				
				// Keeps the first ten characters as the date part, so every followDate must be at
				// least ten characters long.
				txtDate.setText(rl.getFollowDate().substring(0,10));
				txtDescription.setText(rl.getDescription());
				
				llayRecord.addView(view);
			}
		}else{
			// With no records, the record heading is hidden as well.
			ViewUtils.gone(findViewById(R.id.txt_gjjl));
		}
		
		ViewUtils.visible(sv);
	}
	
	/**
	 * Submit is disabled only while all five shown values equal the loaded baseline and the note
	 * is empty. For example, picking a new budget enables it, and picking the original budget
	 * again with an empty note disables it once more.
	 */
	public void isEnabled(){
		if(buyPurperse.equals(txtGfmd.getText().toString())&&buyBudget.equals(txtGfys.getText().toString())
				&&areaNeed.equals(txtMjxq.getText().toString())&&frameNeed.equals(txtHxxq.getText().toString())
				&&level.equals(txtLcxq.getText().toString())&&"".equals(edtMswz.getText().toString())){
			btnSubmit.setEnabled(false);
		}else{
			btnSubmit.setEnabled(true);
		}
	}
	
	private void showDataDialog(final TextView v) {
		// Expects yyyy-MM-dd; removing the dashes leaves eight digits that are read as year 0-4,
		// month 4-6 and day 6-8.
		String  date=v.getText().toString().replace("-", "");
		int year=Integer.parseInt(date.substring(0,4));
		int monthOfYear=Integer.parseInt(date.substring(4,6));
		int dayOfMonth=Integer.parseInt(date.substring(6,8));

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				v.setText(String.format("%04d-%02d-%02d",year,(monthOfYear+1),dayOfMonth));
			}
		};

		// The picker takes a zero-based month, so the parsed month 03 is passed as 2, and
		// onDateSet's 2 is written back as 03.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener, year, (monthOfYear-1), dayOfMonth);
		datePickerDialog.show();
	}
	
	@Override
	public void OnViewClick(View v){
		// The base class handles its own views first; this switch only acts on this screen's ids.
		super.OnViewClick(v);
		int vid = v.getId();
		switch (vid) {
		case R.id.btn_submit:
			DialogUtils.showProgressDialog();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("dingdanId",dingdanId);
			// All five intention values are sent every time, whether or not they changed.
			map.put("areaNeed", txtMjxq.getText().toString());
			map.put("buyBudget", txtGfys.getText().toString());
			map.put("buyPurperse", txtGfmd.getText().toString());
			map.put("houseFrameNeed", txtHxxq.getText().toString());
			map.put("levelNeed", txtLcxq.getText().toString());
			String description=edtMswz.getText().toString();
			// A note and its follow-up date are sent only together; a date picked without a note
			// is not submitted.
			if(!StringUtils.isEmpty(description)){
				map.put("description", description);
				map.put("followDate", txtGjrq.getText().toString());
			}
			AsyncHttpUtils.post("dingdan/updateCustomer.do", map, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					JsonMap jsonMap=JsonUtils.getJsonMap(response.result);
					DialogUtils.closeDialog();
					if (jsonMap != null) {
						login(jsonMap);
						if (jsonMap.getInt("ret") == 1) {
							JsonMap data = jsonMap.getMap("data");
							if (data != null) {
								// A saveFlag of 1 shows the server message and closes the screen;
								// any other value keeps the screen open for a retry.
								int saveFlag=data.getInt("saveFlag");
								if(saveFlag==1){
									DialogUtils.showToast(data.getString("saveMessage"));
									finish();
								}else{
									DialogUtils.showToast("保存不成功，请重试！");
								}
							}
						}
					}
				}
				@Override
				public void onFailure(HttpException e, String s) {
					DialogUtils.closeDialog();
					// A submit failure only reports the problem, so the user's edits stay on
					// screen for another attempt.
					DialogUtils.showToast("您的网络有问题，请检查！");
				}
			});
			break;
		case R.id.rlay_gfmd:
			// Setting text on these TextViews fires no watcher, so each pick calls isEnabled()
			// itself.
			DialogUtils.showChoseDialog(buyPurperseList.toArray(new CharSequence[buyPurperseList.size()]),new OnDialogItemListener() {
				@Override
				public void onDialogItem(int which) {
					txtGfmd.setText(buyPurperseList.get(which));
					isEnabled();
				}
			});
			break;
		case R.id.rlay_gfys:
			DialogUtils.showChoseDialog(buyBudgetList.toArray(new CharSequence[buyBudgetList.size()]),new OnDialogItemListener() {
				@Override
				public void onDialogItem(int which) {
					txtGfys.setText(buyBudgetList.get(which));
					isEnabled();
				}
			});
			break;
		case R.id.rlay_mjxq:
			DialogUtils.showChoseDialog(areaNeedList.toArray(new CharSequence[areaNeedList.size()]),new OnDialogItemListener() {
				@Override
				public void onDialogItem(int which) {
					txtMjxq.setText(areaNeedList.get(which));
					isEnabled();
				}
			});
			break;
		case R.id.rlay_hxxq:
			DialogUtils.showChoseDialog(houseFrameNeed.toArray(new CharSequence[houseFrameNeed.size()]),new OnDialogItemListener() {
				@Override
				public void onDialogItem(int which) {
					txtHxxq.setText(houseFrameNeed.get(which));
					isEnabled();
				}
			});
			break;
		case R.id.rlay_lcxq:
			DialogUtils.showChoseDialog(levelNeed.toArray(new CharSequence[levelNeed.size()]),new OnDialogItemListener() {
				@Override
				public void onDialogItem(int which) {
					txtLcxq.setText(levelNeed.get(which));
					isEnabled();
				}
			});
			break;
		case R.id.rlay_gjrq:
			// Changing the date does not call isEnabled(), so a new date alone never enables
			// submit.
			showDataDialog(txtGjrq);
			break;
		}
	}
	
	/**
	 * Created during construction on the main thread, so show() runs there even though it is
	 * triggered from the network callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				show();
			}
		}
	};
}
