/*
 * Lets a company account browse its membership plans and pay for one. On creation it requests the
 * plan list with the stored cookies and fills up to three inflated plan pages (monthly, quarterly
 * and yearly) in a centered view pager; when opened from the coupon screen, it also shows the
 * coupon discount on the matching plan. Tapping a page's buy button picks wxpay or alipay, and a
 * chain of handlers then creates an order, fetches payment parameters and passes them to
 * PayHelper. After a reported success it posts the order number to service_pay_return and opens
 * the order list. The fields service_id, payment, PayType and out_trade_no carry state between
 * these asynchronous steps.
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
import android.view.ViewGroup;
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
import com.selnodor.rc.UI.RotateTextView;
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
public class SetMealActivity extends MyBaseActivity {
    /**
     * Page margin for the pager, a tenth of the value returned by
     * DisplayUtil.getScreenRelatedInformation.
     */
    private  int linHeight;
    /**
     * Coupon values from the launching intent; they stay null unless fromCouponActivity is true.
     * deductible_val is later parsed as a double to reduce one plan's price.
     */
    private  String deductible_val = null;
    /**
     * Name of the plan the coupon applies to; handler compares it with each plan name from the
     * server to decide which page gets the discounted price.
     */
    private  String setmeal_name = null;
    /**
     * Id of the plan whose buy button was tapped last, copied from that page's service_id text
     * view; dataQuery sends it to setmeal_add.
     */
    private  String service_id = null;
    private  String gift_id = null;
    private TextView two_cont1,two_cont2,two_cont3,two_cont4,two_cont5,two_tv_pay_money;
    private TextView four_cont1,four_cont2,four_cont3,four_cont4,four_cont5,four_tv_pay_money;
    private TextView three_cont1,three_cont2,three_cont3,three_cont4,three_cont5,three_tv_pay_money;
    /**
     * Discounted price views, one per page (1 monthly, 2 quarterly, 3 yearly); they are written
     * only for the plan named by the coupon.
     */
    private TextView need_pay1,need_pay2,need_pay3;
    private View two_inflate,four_inflate,three_inflate;
    @ViewInject(R.id.tv_company_name)
    private TextView tv_company_name;
    private RelativeLayout rl_subabove1,rl_subabove2,rl_subabove3;
    /**
     * Text views that hold each page's plan id as written by handler, so the buy buttons can read
     * the id back.
     */
    private TextView service_id1,service_id2,service_id3;
    @ViewInject(R.id.iv_icon)
    private ImageView iv_icon;
    /**
     * Company name and logo URL saved from the plan list response and passed on to
     * SurplusMealActivity from the popup menu.
     */
    private String com_name,logo_url;
    /**
     * Coupon ribbons, one per page, labelled with the coupon amount for the coupon's plan.
     */
    private RotateTextView rotate_textview1,rotate_textview2,rotate_textview3;

    @ViewInject(R.id.vpager_one)
    private CenterViewPager vpager_one;
    private MyPagerAdapter mAdapter;
    /**
     * Pager pages; the list starts empty and handler appends a page for each recognized plan in
     * the order the server lists them.
     */
    private ArrayList<View> aList;
    @ViewInject(R.id.tv_meal_name)
    private TextView tv_meal_name;
    @ViewInject(R.id.ll_taocanbg)
    private LinearLayout ll_taocanbg;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    private Context mContext;
    @ViewInject(R.id.tv_more)
    private ImageView tv_more;
    private Intent intent;
    /**
     * Cookies read once in initView and reused by dataQuery; the later payment steps read them
     * from DBHelper again.
     */
    private List<TUser> appCookies;
    private IWXAPI msgApi;
    // 1 微信支付 2 支付宝支付
    private int PayType;
    /**
     * Payment method sent to setmeal_add, either "wxpay" or "alipay"; it is always set together
     * with PayType in the menu listeners.
     */
    private String payment;
    private LUser mLUser;
    private String BaseUrl;
    /**
     * Order number ("oid") from the setmeal_add response, posted to service_pay_return once a
     * payment reports success.
     */
    private String out_trade_no;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);

        linHeight = DisplayUtil.getScreenRelatedInformation(getApplicationContext())/10;
        BaseUrl = "https://www.jobsite.example/";
        mContext = this;
        // Creates the WeChat Open SDK API object and registers the app id; msgApi is later handed
        // to PayHelper.wecahtPay.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);
        msgApi.registerApp("YOUR_WX_APP_ID");
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * Starts the plan list request, then inflates the three plan pages and wires their buy
     * buttons. The request starts before the pages are inflated, but handler fills those page
     * views, so they must exist by the time its response is delivered.
     */
    public void initView(){
        intent = getIntent();
        DBHelper instance = DBHelper.getInstance();
        mLUser = instance.getLuser();
        appCookies = instance.getAppCookies();
        NetParams netParams = new NetParams(BaseUrl + "index.php?m=appapi&c=CompanyService&a=setmeal_index");
        // Each stored TUser becomes one Cookie header of the form name=role.
        for (TUser userInfo:appCookies){
            netParams.addHeader("Cookie",userInfo.getName()+"="+userInfo.getRole());
        }
        HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

        aList = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        //套餐二
        two_inflate = inflater.inflate(R.layout.view_two,null,false);
        two_cont1 = (TextView) two_inflate.findViewById(R.id.cont1);
        two_cont2 = (TextView) two_inflate.findViewById(R.id.cont2);
        two_cont3 = (TextView) two_inflate.findViewById(R.id.cont3);
        // The cont4 field is bound to R.id.cont5 and cont5 to R.id.cont4, so handler's set_sms
        // text appears in the cont5 view and the discount in the cont4 view; the same pairing
        // repeats on the other two pages.
        two_cont4 = (TextView) two_inflate.findViewById(R.id.cont5);
        two_cont5 = (TextView) two_inflate.findViewById(R.id.cont4);
        rotate_textview1 = (RotateTextView) two_inflate.findViewById(R.id.rotate_textview);
        rl_subabove1 = (RelativeLayout) two_inflate.findViewById(R.id.rl_subabove);
        need_pay1 = (TextView) two_inflate.findViewById(R.id.need_pay);

        // This text view carries the plan id that handler writes and the buy button reads back.
        service_id1 = (TextView) two_inflate.findViewById(R.id.service_id);
        two_tv_pay_money = (TextView) two_inflate.findViewById(R.id.tv_pay_money);
        ImageView two_iv_sub = (ImageView) two_inflate.findViewById(R.id.iv_sub);
        //套餐三
        three_inflate = inflater.inflate(R.layout.view_three,null,false);
        three_cont1 = (TextView) three_inflate.findViewById(R.id.cont1);
        three_cont2 = (TextView) three_inflate.findViewById(R.id.cont2);
        three_cont3 = (TextView) three_inflate.findViewById(R.id.cont3);
        three_cont4 = (TextView) three_inflate.findViewById(R.id.cont5);
        three_cont5 = (TextView) three_inflate.findViewById(R.id.cont4);
        rotate_textview2 = (RotateTextView) three_inflate.findViewById(R.id.rotate_textview);
        rl_subabove2 = (RelativeLayout) three_inflate.findViewById(R.id.rl_subabove);
        need_pay2 = (TextView) three_inflate.findViewById(R.id.need_pay);
        service_id2 = (TextView) three_inflate.findViewById(R.id.service_id);
        three_tv_pay_money = (TextView) three_inflate.findViewById(R.id.tv_pay_money);
        ImageView three_iv_sub = (ImageView) three_inflate.findViewById(R.id.iv_sub);
        //套餐四
        four_inflate = inflater.inflate(R.layout.view_four,null,false);
        four_cont1 = (TextView) four_inflate.findViewById(R.id.cont1);
        four_cont2 = (TextView) four_inflate.findViewById(R.id.cont2);
        four_cont3 = (TextView) four_inflate.findViewById(R.id.cont3);
        four_cont4 = (TextView) four_inflate.findViewById(R.id.cont5);
        four_cont5 = (TextView) four_inflate.findViewById(R.id.cont4);
        rotate_textview3 = (RotateTextView) four_inflate.findViewById(R.id.rotate_textview);
        rl_subabove3 = (RelativeLayout) four_inflate.findViewById(R.id.rl_subabove);
        need_pay3 = (TextView) four_inflate.findViewById(R.id.need_pay);
        service_id3 = (TextView) four_inflate.findViewById(R.id.service_id);
        four_tv_pay_money = (TextView) four_inflate.findViewById(R.id.tv_pay_money);
        ImageView four_iv_sub = (ImageView) four_inflate.findViewById(R.id.iv_sub);
        //判断是否是从优惠券界面跳转过来的
        if (intent.getBooleanExtra("fromCouponActivity",false)){
            gift_id = intent.getStringExtra("gift_id");
            deductible_val = intent.getStringExtra("deductible_val");
            setmeal_name = intent.getStringExtra("setmeal_name");
            switch (setmeal_name){
                case "月度会员":
                    hideView();
                    rotate_textview1.setVisibility(View.VISIBLE);
                    rl_subabove1.setVisibility(View.VISIBLE);
                    break;
                case "季度会员":
                    hideView();
                    rotate_textview2.setVisibility(View.VISIBLE);
                    rl_subabove2.setVisibility(View.VISIBLE);
                    break;
                case "年度会员":
                    hideView();
                    rotate_textview3.setVisibility(View.VISIBLE);
                    rl_subabove3.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // The adapter gets the same aList that handler appends to, and handler calls
        // notifyDataSetChanged once the pages are added.
        vpager_one.setPageMargin(linHeight);
        mAdapter = new MyPagerAdapter(aList);
        vpager_one.setAdapter(mAdapter);
        vpager_one.enableCenterLockOfChilds();
        vpager_one.setPageTransformer(true,new ZoomOutPageTransformer());

        // Records this page's plan id in service_id before the menu appears, so the order request
        // targets the page that was tapped. The id is the text handler wrote, so a tap before the
        // plan list arrives sends whatever text the layout holds.
        two_iv_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service_id = service_id1.getText().toString();
                ArrayList<String> pay_menu = new ArrayList<>();
                pay_menu.add("微信支付");
                pay_menu.add("支付宝支付");
                final OptionCenterDialog optionCenterDialog = new OptionCenterDialog();

                optionCenterDialog.show(SetMealActivity.this, pay_menu);
                optionCenterDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 1 微信支付 2 支付宝支付
                        payment = position == 1 ? "alipay":"wxpay";
                        // Menu index 1 is the second entry (Alipay) and maps to "alipay" and
                        // PayType 2; index 0 maps to "wxpay" and PayType 1. Both fields are set
                        // before dataQuery, which reads payment, and handler3 later branches on
                        // PayType.
                        PayType = position == 1 ? 2:1;
                        dataQuery();
                        optionCenterDialog.dismiss();
                    }
                });
            }
        });

        // Same flow as the monthly button, using the quarterly page's plan id.
        three_iv_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service_id = service_id2.getText().toString();
                ArrayList<String> pay_menu = new ArrayList<>();
                pay_menu.add("微信支付");
                pay_menu.add("支付宝支付");
                final OptionCenterDialog optionCenterDialog = new OptionCenterDialog();

                optionCenterDialog.show(SetMealActivity.this, pay_menu);
                optionCenterDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 1 微信支付 2 支付宝支付
                        payment = position == 1 ? "alipay":"wxpay";
                        PayType = position == 1 ? 2:1;
                        dataQuery();
                        optionCenterDialog.dismiss();

                    }
                });
            }
        });
        // Same flow as the monthly button, using the yearly page's plan id.
        four_iv_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service_id = service_id3.getText().toString();
                LogUtils.LOGI("four_iv_sub",service_id);
                ArrayList<String> pay_menu = new ArrayList<>();
                pay_menu.add("微信支付");
                pay_menu.add("支付宝支付");
                final OptionCenterDialog optionCenterDialog = new OptionCenterDialog();

                optionCenterDialog.show(SetMealActivity.this, pay_menu);
                optionCenterDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 1 微信支付 2 支付宝支付
                        payment = position == 1 ? "alipay":"wxpay";
                        PayType = position == 1 ? 2:1;
                        dataQuery();
                        optionCenterDialog.dismiss();
                    }
                });
            }
        });
    }
    /**
     * Creates the order: payment goes in as a body parameter and service_id as a parameter, plus
     * gift_id and deductible_val when the screen was opened from the coupon screen, with the
     * cookies gathered in initView. The response goes to handler2.
     */
    private  void dataQuery(){
        NetParams netParams = new NetParams(BaseUrl + "index.php?m=Appapi&c=CompanyService&a=setmeal_add");
        for (TUser userInfo:appCookies){
            netParams.addHeader("Cookie",userInfo.getName()+"="+userInfo.getRole());
        }
        netParams.addBodyParameter("payment",payment);
        netParams.addParameter("service_id",service_id);
        if (intent.getBooleanExtra("fromCouponActivity",false)){
                netParams.addParameter("gift_id", gift_id);
                netParams.addParameter("deductible_val",deductible_val);
        }
        LogUtils.LOGI("setmeal_add_params",netParams.toString());
        HttpUtil.HttpsPostX(handler2, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
    }
    /**
     * Hides all three coupon ribbons and overlays so the coupon branch can then show only the
     * matching page's pair.
     */
    private void hideView(){
        rotate_textview1.setVisibility(View.GONE);
        rotate_textview2.setVisibility(View.GONE);
        rotate_textview3.setVisibility(View.GONE);
        rl_subabove1.setVisibility(View.GONE);
        rl_subabove2.setVisibility(View.GONE);
        rl_subabove3.setVisibility(View.GONE);
    }

    /**
     * Handles the plan list response: only a success message whose JSON status is 1 is processed;
     * anything else is ignored. It fills the header views, then walks setmeal_list, adding the
     * page for each recognized plan name to aList, so plans the server omits get no page and
     * unknown names add nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("setmeal-msg", msg.obj.toString());
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if(status==1){
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String my_setmeal_name = data.getString("setmeal_name");
                    String companyname = data.getString("companyname");
                    com_name = companyname;
                    logo_url = data.getString("logo_url");
                    tv_meal_name.setText("我的套餐："+my_setmeal_name);
                    tv_company_name.setText(companyname);
                    ShowImageUtil.displayRoundness(iv_icon,logo_url);
                    JSONArray setmeal_list = data.getJSONArray("setmeal_list");
                    LogUtils.LOGI("setmeal",setmeal_list.toString());
                    // Each plan also writes its id into its page's service_id view, the value the
                    // buy buttons later send.
                    for (int i=0;i<setmeal_list.size();i++){
                        JSONObject setmeals = setmeal_list.getJSONObject(i);
                        String setmeal_name1 = setmeals.getString("setmeal_name");
                        String id = setmeals.getString("id");
                        LogUtils.LOGI("setmeal_name_"+setmeal_name1,setmeal_name1);
                        switch (setmeal_name1){
                            case "月度会员":
                                aList.add(two_inflate);
                                two_cont1.setText(setmeals.getString("jobs_meanwhile"));
                                two_cont2.setText(setmeals.getString("download_resume"));
                                two_cont3.setText(setmeals.getString("set_points"));
                                two_cont4.setText(setmeals.getString("set_sms"));
                                two_cont5.setText(setmeals.getString("discount")+"折");
                                two_tv_pay_money.setText("￥"+setmeals.getString("expense"));
                                service_id1.setText(id);
                                // Only the plan named by the coupon gets a discounted price.
                                // Example: deductible_val "20.5" rounds to 21, and expense "199"
                                // gives 199 - 21 = 178, shown as ￥178. expense must be an integer
                                // string, since Integer.parseInt throws on a value like "199.00".
                                if (!TextUtils.isEmpty(setmeal_name) && TextUtils.equals(setmeal_name,"月度会员")){
                                    LogUtils.LOGI("setmeal_name_true","true");
                                    //计算扣除优惠券后的实付金额
                                    int cast_val = (int) Math.round(Double.valueOf(deductible_val));
                                    int real_pay_money = Integer.parseInt(setmeals.getString("expense"))-cast_val;
                                    LogUtils.LOGI("two_tv_pay_money",real_pay_money+"");
                                    need_pay1.setText("￥"+real_pay_money);
                                    LogUtils.LOGI("rotate_textview1",deductible_val+"元优惠券");
                                    rotate_textview1.setText(deductible_val+"元优惠券");
                                }
                                break;
                            case "季度会员":
                                aList.add(three_inflate);
                                three_cont1.setText(setmeals.getString("jobs_meanwhile"));
                                three_cont2.setText(setmeals.getString("download_resume"));
                                three_cont3.setText(setmeals.getString("set_points"));
                                three_cont4.setText(setmeals.getString("set_sms"));
                                three_cont5.setText(setmeals.getString("discount")+"折");
                                three_tv_pay_money.setText("￥"+setmeals.getString("expense"));
                                service_id2.setText(id);
                                // Same discount calculation for the quarterly plan.
                                if (!TextUtils.isEmpty(setmeal_name) && TextUtils.equals(setmeal_name,"季度会员")){
                                    //计算扣除优惠券后的实付金额
                                    int cast_val = (int) Math.round(Double.valueOf(deductible_val));
                                    int real_pay_money = Integer.parseInt(setmeals.getString("expense"))-cast_val;
                                    need_pay2.setText("￥"+real_pay_money);
                                    rotate_textview2.setText(deductible_val+"元优惠券");
                                }
                                break;
                            case "年度会员":
                                aList.add(four_inflate);
                                four_cont1.setText(setmeals.getString("jobs_meanwhile"));
                                four_cont2.setText(setmeals.getString("download_resume"));
                                four_cont3.setText(setmeals.getString("set_points"));
                                four_cont4.setText(setmeals.getString("set_sms"));
                                four_cont5.setText(setmeals.getString("discount")+"折");
                                four_tv_pay_money.setText("￥"+setmeals.getString("expense"));
                                service_id3.setText(id);
                                LogUtils.LOGI("four_tv_pay_money","four_tv_pay_money");
                                // Same discount calculation for the yearly plan; as the last case
                                // it needs no break.
                                if (!TextUtils.isEmpty(setmeal_name) && TextUtils.equals(setmeal_name,"年度会员")){
                                    //计算扣除优惠券后的实付金额
                                    int cast_val = (int) Math.round(Double.valueOf(deductible_val));
                                    int real_pay_money = Integer.parseInt(setmeals.getString("expense"))-cast_val;
                                    LogUtils.LOGI("four_tv_pay_money",""+real_pay_money);
                                    need_pay3.setText("￥"+real_pay_money);
                                    rotate_textview3.setText(deductible_val+"元优惠券");
                                }
                        }
                    }
                    // Runs once after the loop so the pager picks up every page added above in a
                    // single refresh.
                    mAdapter.notifyDataSetChanged();
                }
            }
            // Returning false lets the Handler's own handleMessage run as well; a plain Handler's
            // does nothing.
            return false;
        }
    });
    /**
     * 请求服务的支付链接
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        // Handles the order creation response. On status 1 it keeps oid as out_trade_no for the
        // later confirmation and requests service_pay with the order's id, reading the cookies
        // from DBHelper again; the result goes to handler3.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("setmeal_add", msg.obj.toString());
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if(status==1){
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String log_id = data.getString("id");
                    // Must be set before any payment result arrives, because both mHandler and
                    // onEventMainThread post this value.
                    out_trade_no = data.getString("oid");
                    NetParams netParams = new NetParams(BaseUrl + "index.php?m=Appapi&c=CompanyService&a=service_pay");
                    netParams.addParameter("id",log_id);
                    DBHelper instance = DBHelper.getInstance();
                    mLUser = instance.getLuser();
                    for (TUser userInfo:instance.getAppCookies()){
                        netParams.addHeader("Cookie",userInfo.getName()+"="+userInfo.getRole());
                    }
                    HttpUtil.HttpsPostX(handler3, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                }
            }
            return false;
        }
    });


    /**
     * 获取支付参数
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        // Handles the payment parameter response: on status 1 the data string is passed unchanged
        // to PayHelper, to wecahtPay with msgApi when PayType is 1 and to alipay with mHandler
        // otherwise, so that mHandler receives the Alipay result.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if(status==1){
                    LogUtils.LOGI("ResumeTopActivity-handler3", msg.obj.toString());
                    String url = JSON.parseObject(msg.obj.toString()).getString("data");
                    LogUtils.LOGI("ResumeTopActivity-data", url);
                    if (PayType == 1){
                        PayHelper.wecahtPay(SetMealActivity.this,url,msgApi);
                    }else{
                        //调用支付宝支付
                        PayHelper.alipay(SetMealActivity.this,url,mHandler);
                    }
                }
            }
            return false;
        }
    });

    /**
     * Handler passed to PayHelper.alipay; only messages with what 1 are handled, and their object
     * is cast to a Map of strings and wrapped in PayResult. Status "9000" confirms the order with
     * the server, "6001" shows a cancelled toast, and any other status shows a failed toast.
     */
    private Handler mHandler = new Handler(){
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    LogUtils.LOGI("resultInfo",resultInfo);
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”表示支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Confirms the Alipay payment with the order number saved in handler2;
                        // handler6 handles the reply, just as it does for WeChat.
                        NetParams netParams = new NetParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
                        netParams.addBodyParameter("out_trade_no",out_trade_no);
                        DBHelper instance = DBHelper.getInstance();
                        mLUser = instance.getLuser();
                        for (TUser userInfo:instance.getAppCookies()){
                            netParams.addHeader("Cookie",userInfo.getName()+"="+userInfo.getRole());
                        }
                        HttpUtil.HttpsPostX(handler6, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ConfigUtil.showToast(x.app(), "支付取消");
                    } else {
                        ConfigUtil.showToast(x.app(), "支付失败");
                    }
                }
            }
        };
    };

    /**
     * Final step for both payment methods: on status 1 it shows a success toast and opens
     * MyOrderActivity, while any other status shows a "404" toast. This activity stays open in
     * both cases.
     */
    private Handler handler6 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if(status==1) {
                    ConfigUtil.showToast(mContext,"支付成功");
                    Intent intent = new Intent(SetMealActivity.this,MyOrderActivity.class);
                    startActivity(intent);
                }else{
                    ConfigUtil.showToast(mContext,"404");
                }
            }
            return false;
        }
    });

    /**
     * 消息主動接收
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread( WxPayEvent event) {
        // EventBus calls this on the main thread for each WxPayEvent posted while the activity is
        // registered. Only a true pay type triggers the same service_pay_return confirmation used
        // on the Alipay path, using out_trade_no from handler2; false does nothing here.
        boolean payType = event.getPayType();
        if (payType == true){
            NetParams netParams = new NetParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
            netParams.addBodyParameter("out_trade_no",out_trade_no);
            DBHelper instance = DBHelper.getInstance();
            mLUser = instance.getLuser();
            for (TUser userInfo:instance.getAppCookies()){
                netParams.addHeader("Cookie",userInfo.getName()+"="+userInfo.getRole());
            }
            HttpUtil.HttpsPostX(handler6, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        }
    }

    /**
     * xUtils binds this method to clicks on iv_back and tv_more through the injection in onCreate;
     * back finishes the activity, and "more" opens the popup anchored under tv_more.
     */
    @Event({R.id.iv_back,R.id.tv_more})
    private void chatOnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                SetMealActivity.this.finish();
                break;
            case R.id.tv_more:
                initDialog(tv_more,mContext);
        }
    }

    /**
     * Shows a focusable, wrap-content popup below anchor with two buttons: btn_xixi opens
     * ExplainActivity, and btn_hehe opens SurplusMealActivity with com_name and logo_url, which
     * stay null until the plan list response has arrived. Each button dismisses the popup after
     * starting its activity.
     */
    public void initDialog(View anchor,Context context){
        View popView = LayoutInflater.from(context).inflate(R.layout.pup_box_two, null,false);
        Button btn_xixi = (Button) popView.findViewById(R.id.btn_xixi);
        Button btn_hehe = (Button) popView.findViewById(R.id.btn_hehe);

        final PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.anim.anim_pop);// 设置弹出和关闭的动画效果
        popWindow.setTouchable(true); // 可触摸
        // An interceptor that returns false leaves every touch to the popup's normal handling.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false; // 这里如果返回true的话,touch事件将被拦截
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popWindow.showAsDropDown(anchor, 0, 0);
        btn_xixi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ExplainActivity.class);
                startActivity(intent);
                popWindow.dismiss();
            }
        });
        btn_hehe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), SurplusMealActivity.class);
                intent.putExtra("com_name",com_name);
                intent.putExtra("logo_url",logo_url);
                startActivity(intent);
                popWindow.dismiss();
            }
        });

    }
    /**
     * Unregisters from EventBus to match the registration in onCreate, so WxPayEvent no longer
     * reaches a destroyed activity, and removes the activity from ActivityCollectorUtil, where
     * onCreate added it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ActivityCollectorUtil.removeActivity(this);
    }

}
