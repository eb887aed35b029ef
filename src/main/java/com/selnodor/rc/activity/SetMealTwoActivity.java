/*
 * Shows the company's current plan and one swipeable page per purchasable plan, then runs a
 * purchase through a chain of callbacks. initView sends a GET whose reply goes to handler, which
 * fills the header and builds the pages through addview. A page's buy button stores its plan id in
 * service_id and asks for a payment kind. dataQuery then posts an order to handler2, which
 * requests payment data for handler3, and handler3 passes that data to PayHelper. Both payment
 * outcomes (mHandler when PayType is 2, the WxPayEvent bus event when it is 1) post out_trade_no
 * to one confirmation endpoint handled by handler6, so out_trade_no, payment and PayType are state
 * shared across that chain.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.longsh.optionframelibrary.OptionCenterDialog;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.CenterViewPager;
import com.selnodor.rc.UI.ZoomOutPageTransformer;
import com.selnodor.rc.adapter.MyPagerAdapter;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.PayResult;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.listener.PayHelper;
import com.selnodor.rc.listener.WxPayEvent;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.DisplayUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.ShowImageUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_set_meal)
public class SetMealTwoActivity extends MyBaseActivity {
	private Intent intent;
	@ViewInject(R.id.vpager_one)
	private CenterViewPager vpager_one;
	private MyPagerAdapter mAdapter;
	private ArrayList<View> aList;
	@ViewInject(R.id.tv_meal_name)
	private TextView tv_meal_name;
	@ViewInject(R.id.iv_icon)
	private ImageView iv_icon;
	@ViewInject(R.id.tv_company_name)
	private TextView tv_company_name;

	@ViewInject(R.id.tv_more)
	private ImageView tv_more;
	// 手机尺寸
	private int linHeight;
	private String BaseUrl;
	private Context mContext;
	
	private LUser mLUser;
	/**
	 * Stored cookie pairs, read once in initView; dataQuery reuses this list, while the later
	 * requests read the cookies again from DBHelper.
	 */
	private List<TUser> appCookies;
	/**
	 * Order number taken from the setmeal_add reply; the confirmation post sends whatever value is
	 * held here when a payment result arrives.
	 */
	private String out_trade_no;
	private String payment;
	/**
	 * Set to 1 for the wxpay choice and 2 for alipay; handler3 picks the payment route by this
	 * value.
	 */
	private int PayType;
	private IWXAPI msgApi;
	/**
	 * Coupon amount kept as a string; it stays null unless the intent carries the coupon flag.
	 */
	private String deductible_val=null;
	/**
	 * Plan name the coupon applies to; addview shows the discount only on the page whose
	 * setmeal_name matches it.
	 */
	private String setmeal_name=null;
	@ViewInject(R.id.iv_back)
    private ImageView iv_back;
	private String com_name;
	private String logo_url;
	/**
	 * Plan id of the page whose buy button was tapped last; dataQuery reads it instead of taking
	 * an argument.
	 */
	private String service_id=null;
	private String gift_id=null;
	
	@ViewInject(R.id.ll_taocanbg)
	private LinearLayout ll_taocanbg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		ActivityCollectorUtil.addActivity(this);
		// One tenth of the value DisplayUtil returns, used as the pager's page margin; a value of
		// 1920 gives 192.
		linHeight = DisplayUtil.getScreenRelatedInformation(getApplicationContext())/10;
		
		BaseUrl = "https://www.recruit-portal.example/";
		mContext=this;
		// The API object is kept in msgApi so that handler3 can hand it to PayHelper on the
		// PayType 1 route.
		msgApi = WXAPIFactory.createWXAPI(this,
    			"YOUR_WX_APP_ID", false);
    	msgApi.registerApp("YOUR_WX_APP_ID");
    	
    	// Registered here and unregistered in onDestroy, so onEventMainThread receives payment
    	// results only while the activity exists.
    	EventBus.getDefault().register(this);
    		
		initView();
	}

	public void initView() {

		this.intent = this.getIntent();
		DBHelper mDBHelper = DBHelper.getInstance();
		mLUser = mDBHelper.getLuser();
		appCookies = mDBHelper.getAppCookies();
		NetParams netParams = new NetParams(BaseUrl + "index.php?m=appapi&c=CompanyService&a=setmeal_index");

		// Each stored pair becomes a separate Cookie header of the form name=role value.
		for(TUser one:appCookies){
			String key = one.getName();
			String val = one.getRole();
			netParams.addHeader("Cookie",key+"="+val);
		}
		
		// 调用XUtils
        HttpUtil.TqGetX(handler, netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
		// The list can be created after the request starts because handler was created on the main
		// thread, so its reply cannot be handled until initView has returned.
		aList = new ArrayList<View>();
		
		// The coupon extras are read only when this flag is set, so gift_id, deductible_val and
		// setmeal_name stay null otherwise.
		if(intent.getBooleanExtra("fromCouponActivity", false)){
			gift_id = intent.getStringExtra("gift_id");
			deductible_val = intent.getStringExtra("deductible_val");
			setmeal_name = intent.getStringExtra("setmeal_name");
		}
		
		vpager_one.setPageMargin(linHeight);
		// The adapter holds aList itself, so pages that addview appends later show up once
		// notifyDataSetChanged is called.
		mAdapter = new MyPagerAdapter(aList);
		vpager_one.setAdapter(mAdapter);
		vpager_one.enableCenterLockOfChilds();
		vpager_one.setPageTransformer(true,new ZoomOutPageTransformer());
		
	}

	/**
	 * Handles the plan-list reply; only a successCode message whose JSON status is 1 updates the
	 * screen, and any other message is ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
            	LogUtils.LOGI("setmeal-msg",msg.obj.toString());
            	JSONObject jo = JSON.parseObject(msg.obj.toString());
				int status=jo.getIntValue("status");
				if(status==1){
					JSONObject data=jo.getJSONObject("data");
					String setmeal_name=data.getString("setmeal_name");
					String companyname=data.getString("companyname");
					// com_name and logo_url are kept in fields so the popup's second button can
					// forward them to SurplusMealActivity.
					com_name=companyname;
					logo_url=data.getString("logo_url");
					tv_meal_name.setText("\u6211\u7684\u5957\u9910\uff1a"+setmeal_name);
					tv_company_name.setText(companyname);
					ShowImageUtil.displayRoundness(iv_icon,logo_url);
					JSONArray setmeal_list=data.getJSONArray("setmeal_list");
					LogUtils.LOGI("setmeal",setmeal_list.toString());
					addview(setmeal_list);
					// Needed after addview so the pager picks up the pages just added to aList.
					mAdapter.notifyDataSetChanged();
					
				}
        }
            return false;
        }
    });

	/**
	 * 为每个套餐生成一页视图并加入分页列表
	 */
	private void addview(JSONArray ja) {
		// Builds one page per plan in array order, so the pager order follows the server list.
		for (int i = 0; i < ja.size(); i++) {
			JSONObject m = ja.getJSONObject(i);
			String setmeal_name=m.getString("setmeal_name");
			
			// Final so that each page's click listener keeps its own plan id.
			final String id=m.getString("id");
			
			View aView = getLayoutInflater().inflate(R.layout.view_two, null,
					false);

			TextView tv_my_name = (TextView) aView.findViewById(R.id.my_name);
			TextView rotate_textview = (TextView) aView
					.findViewById(R.id.rotate_textview);
			TextView tv_pay_money = (TextView) aView
					.findViewById(R.id.tv_pay_money);
			TextView tv_my_time = (TextView) aView
					.findViewById(R.id.my_time);
			TextView tv_cont1 = (TextView) aView.findViewById(R.id.cont1);
			TextView tv_cont2 = (TextView) aView.findViewById(R.id.cont2);
			TextView tv_cont3 = (TextView) aView.findViewById(R.id.cont3);
			TextView tv_cont4 = (TextView) aView.findViewById(R.id.cont4);
			TextView tv_cont5 = (TextView) aView.findViewById(R.id.cont5);
			TextView tv_need_pay = (TextView) aView.findViewById(R.id.need_pay);
			ImageView iv_sub=(ImageView) aView.findViewById(R.id.iv_sub);
			RelativeLayout rl_subabove= (RelativeLayout) aView.findViewById(R.id.rl_subabove);
			tv_my_name.setText(setmeal_name);
			tv_cont1.setText(m.getString("jobs_meanwhile"));
			tv_cont2.setText(m.getString("download_resume"));
			tv_cont3.setText(m.getString("set_points"));
			tv_cont5.setText(m.getString("set_sms"));
			tv_cont4.setText(m.getString("discount")+"\u6298");
			tv_pay_money.setText("\uffe5"+m.getString("expense"));
			tv_my_time.setText(m.getString("long"));
			
			// Coupon case: when expense is "300" and deductible_val is "49.6", the coupon rounds
			// to 50 and the page shows 250 after the prefix; the local double shadows the field of
			// the same name.
			if(setmeal_name!=null && TextUtils.equals(setmeal_name, this.setmeal_name)){
				rotate_textview.setVisibility(View.VISIBLE);
				rl_subabove.setVisibility(View.VISIBLE);
				int tmp_price=Integer.parseInt(m.getString("expense"));
				double deductible_val=Double.valueOf(this.deductible_val);
				int deductible=(int)Math.round(deductible_val);
				tv_need_pay.setText("\uffe5"+(tmp_price-deductible));
				rotate_textview.setText(this.deductible_val+"\u5143\u4f18\u60e0\u5238");
			}
			// 点击去买
			iv_sub.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored in the shared field because dataQuery reads service_id rather than
					// taking a parameter.
					service_id=id;
					LogUtils.LOGI("four_iv_sub",service_id);
					ArrayList<String> strings = new ArrayList<>();
					strings.add("\u5fae\u4fe1\u652f\u4ed8");
					strings.add("\u652f\u4ed8\u5b9d\u652f\u4ed8");
					final OptionCenterDialog dialog = new OptionCenterDialog();
					dialog.show(mContext,strings);
					dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                            // Position 1 maps to alipay with PayType 2; any other position,
                            // including 0, maps to wxpay with PayType 1.
                            payment = (position == 1) ? "alipay" : "wxpay";
                            PayType=(position==1) ? 2:1;
                            // payment and PayType must be set before this call, because dataQuery
                            // and the later handlers read them.
                            dataQuery();
							dialog.dismiss();
						}
					});
				}
			});
			aList.add(aView);
		}
		
	}

	/**
	 * Posts an order for service_id with the chosen payment, adds the coupon fields when present,
	 * and sends the reply to handler2.
	 */
	private void dataQuery() {
		NetParams netParams = new NetParams(BaseUrl + "index.php?m=Appapi&c=CompanyService&a=setmeal_add");
		for(TUser one:appCookies){
			String key = one.getName();
			String val = one.getRole();
			netParams.addHeader("Cookie",key+"="+val);
		}

	   	netParams.addBodyParameter("payment",payment);
		netParams.addParameter("service_id",service_id);
		
		// This is the same flag that filled gift_id and deductible_val in initView, so both values
		// are sent together or not at all.
		if(intent.getBooleanExtra("fromCouponActivity", false)){
			netParams.addParameter("gift_id",gift_id);
			netParams.addParameter("deductible_val",deductible_val);
		}
		// 调用XUtils
		LogUtils.LOGI("setmeal_add_params",netParams.toString());
        HttpUtil.HttpsPostX(handler2, netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
	}
	
	/**
	 * Handles the order reply: it keeps oid in out_trade_no for the final confirmation and
	 * requests payment data for the returned id, with the reply going to handler3.
	 */
	private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
            	LogUtils.LOGI("setmeal_add",msg.obj.toString());
            	JSONObject jo = JSON.parseObject(msg.obj.toString());
				int status=jo.getIntValue("status");
				if(status==1){
					JSONObject data=jo.getJSONObject("data");
					String id=data.getString("id");
					out_trade_no=data.getString("oid");
					NetParams netParams = new NetParams(BaseUrl + "index.php?m=Appapi&c=CompanyService&a=service_pay");
					netParams.addParameter("id",id);
					DBHelper mDBHelper = DBHelper.getInstance();
					mLUser = mDBHelper.getLuser();
					// Cookies are read from DBHelper again here instead of reusing appCookies.
					for(TUser one:mDBHelper.getAppCookies()){
						String key = one.getName();
						String val = one.getRole();
						netParams.addHeader("Cookie",key+"="+val);
					}
					// 调用XUtils
					HttpUtil.HttpsPostX(handler3, netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
				}
        }
        return false;
        }
    });
	
	

	/**
	 * Passes the reply's data string to PayHelper unparsed; PayType 1 uses msgApi, and any other
	 * value uses mHandler to receive the result.
	 */
	private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
            	JSONObject jo = JSON.parseObject(msg.obj.toString());
				int status=jo.getIntValue("status");
				if(status==1){
					LogUtils.LOGI("ResumeTopActivity-handler3",msg.obj.toString());
					String datas=jo.getString("data");
					LogUtils.LOGI("ResumeTopActivity-data",datas);
					if(PayType==1){
						//微信支付
						PayHelper.wecahtPay(SetMealTwoActivity.this,datas,msgApi);
					}else{
						//支付宝支付
                        PayHelper.alipay(SetMealTwoActivity.this,datas,mHandler);
					}
				}
            }
            return false;
        }
    });
	
    /**
     * Receives the result posted back by PayHelper.alipay as what 1 with a Map in obj; messages
     * with any other what value fall through the switch.
     */
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				//支付宝返回的数据
				String resultInfo = payResult.getResult();
				LogUtils.LOGI("resultInfo",resultInfo);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Confirms the order with the server by out_trade_no; the reply goes to
					// handler6, the same handler used for the event path.
					NetParams x_params=null;
					x_params=new NetParams(BaseUrl+"index.php?m=Appapi&c=Pay&a=service_pay_return");
                    x_params.addBodyParameter("out_trade_no",out_trade_no);
					DBHelper mDBHelper = DBHelper.getInstance();
					mLUser = mDBHelper.getLuser();
					for(TUser one:mDBHelper.getAppCookies()){
						String key = one.getName();
						String val = one.getRole();
						x_params.addHeader("Cookie",key+"="+val);
					}
					HttpUtil.HttpsPostX(handler6, x_params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					if (TextUtils.equals(resultStatus, "6001")) {
						ConfigUtil.showToast(x.app(), "\u652f\u4ed8\u53d6\u6d88");
					} else{
						ConfigUtil.showToast(x.app(), "\u652f\u4ed8\u5931\u8d25");
					}
				}
				break;
			}
		}
	};
	
	/**
	 * EventBus delivers this on the main thread; only a true getPayType sends the same
	 * confirmation post as mHandler, and a false one does nothing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(WxPayEvent mWxPayEvent){
		boolean flag = mWxPayEvent.getPayType();
		if(flag){
			NetParams x_params=null;
			x_params=new NetParams(BaseUrl+"index.php?m=Appapi&c=Pay&a=service_pay_return");
			
			x_params.addBodyParameter("out_trade_no",out_trade_no);
			DBHelper mDBHelper = DBHelper.getInstance();
			mLUser = mDBHelper.getLuser();
			for(TUser one:mDBHelper.getAppCookies()){
				String key = one.getName();
				String val = one.getRole();
				x_params.addHeader("Cookie",key+"="+val);
			}
			HttpUtil.HttpsPostX(handler6, x_params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
		}
		
	}
	
	
	/**
	 * Final step for both payment routes: status 1 shows a toast and opens MyOrderActivity, and
	 * any other status shows the text 404.
	 */
	private Handler handler6 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
            	JSONObject jo = JSON.parseObject(msg.obj.toString());
				int status=jo.getIntValue("status");
				if(status==1){
					ConfigUtil.showToast(mContext, "\u652f\u4ed8\u6210\u529f");
					Intent mIntent3 = new Intent(SetMealTwoActivity.this,
							MyOrderActivity.class);
					startActivity(mIntent3);
				}else{
					ConfigUtil.showToast(mContext, "404");
				}
            }
            return false;
        }
    });
	
	
	/**
	 * xUtils routes clicks on both views here by id.
	 */
	@Event(value = {R.id.iv_back, R.id.tv_more})
	private void chatOnClick(View v) {
		switch (v.getId()) {
			case R.id.tv_more:
				initDialog(tv_more,mContext);
				break;
			case R.id.iv_back:
				this.finish();
				break;
		}
	}

	/**
	 * Shows a popup anchored under v with two buttons; each button starts an activity and then
	 * closes the popup.
	 */
	public  void initDialog(View v, Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.pup_box_two, null, false);
		Button btn_xixi = (Button) contentView.findViewById(R.id.btn_xixi);
		Button btn_hehe = (Button) contentView.findViewById(R.id.btn_hehe);

		// The last argument makes the popup focusable, so it takes key and outside-touch input
		// while it is shown.
		final PopupWindow popWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popWindow.setAnimationStyle(R.anim.anim_pop);  //设置加载动画  

		popWindow.setTouchable(true);
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截  
			}
		});
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));    //要为popWindow设置一个背景才有效
		// 设置好参数之后再show  
		popWindow.showAsDropDown(v,0,0);

		btn_xixi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent3 = new Intent(getApplicationContext(), ExplainActivity.class);
				startActivity(mIntent3);
				popWindow.dismiss();
			}
		});

		btn_hehe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the company name and logo saved from the plan reply; both are null if
				// the popup is used before that reply arrives.
				Intent mIntent3 = new Intent(getApplication(), SurplusMealActivity.class);
				mIntent3.putExtra("com_name",com_name);
				mIntent3.putExtra("logo_url",logo_url);
				startActivity(mIntent3);
				popWindow.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so the bus stops holding this activity once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
		ActivityCollectorUtil.removeActivity(this);
	}
}
