/*
 * Lets a signed-in user pick one paid package of the service named by the "type" extra and pay for
 * it through WeChat Pay or Alipay. On start it requests that service's packages and shows each one
 * as a radio button; checking a button stores the package id in service_id. Tapping a payment row
 * creates an order, handler2 then asks for payment data, and handler3 hands that data to the
 * WeChat or Alipay SDK through PayHelper. The Alipay result returns through mHandler and the
 * WeChat result through an EventBus WxPayEvent; on success, either path confirms the order by
 * out_trade_no and then opens MyOrderActivity. Every request sends the locally stored cookies as
 * headers.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.Need;
import com.selnodor.rc.beans.PayResult;
import com.selnodor.rc.beans.PkgRadio;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.beans.ValueAdd;
import com.selnodor.rc.design.MultiListView;
import com.selnodor.rc.listener.PayHelper;
import com.selnodor.rc.listener.WxPayEvent;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.DisplayUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.PupUtil;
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

@ContentView(R.layout.activity_resume_pkg)
public class ResumePkgActivity extends MyBaseActivity {

    /**
     * Root for every endpoint below. It is assigned in onCreate before initView runs, so each
     * request built afterwards sees it set.
     */
    private String BaseUrl;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radgroup;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    /**
     * Holds the two payment-method rows built in initView; clicking a row starts payment.
     */
    @ViewInject(R.id.mlv_paytype)
    private MultiListView lv_collect;
    /**
     * Shows the "endtime" value from the package-list reply.
     */
    @ViewInject(R.id.tv_warning1)
    private TextView tv_warning1;
    private List<ValueAdd> mValueAdd;
    private TqAdapter<ValueAdd> tqAdapter;

    @ViewInject(R.id.rl_job)
    private RelativeLayout rl_job;
    @ViewInject(R.id.select_job)
    private TextView select_job;
    /**
     * Used as storage rather than display: it holds the chosen job's id, which pay() sends as
     * jobs_id. It is filled from the "click_id" extra or through the job popup.
     */
    @ViewInject(R.id.job_id)
    private TextView job_id;
    /**
     * Job choices for the popup, rebuilt from each service_jobs_list reply.
     */
    private List<Need> mNeed;
    private int popWidth;
    /**
     * Service category taken from the intent. It is sent as "cat", it decides whether the job row
     * shows, and it picks the order endpoint in pay().
     */
    private String type;
    /**
     * Order number from the order-creation reply. The confirmation request sends it back after the
     * SDK reports success, so it is empty until handler2 has run.
     */
    private String out_trade_no;
    /**
     * Id of the checked radio button, which addview sets to the package id. It stays 0 until the
     * user checks a package.
     */
    private int service_id;
    private LUser mLUser;
    private Context mContext;
    /**
     * 1 means WeChat Pay and 2 means Alipay; handler3 reads it to choose the SDK.
     */
    private int PayType;

    /**
     * Receives the package-list reply. It fills tv_warning1 and adds one radio button per package,
     * but only when status is 1.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("pkg-msg", msg.obj.toString());
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    JSONObject lobject = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    // The "increment" array is turned back into text so fastjson can bind it to
                    // PkgRadio objects.
                    String increment =  lobject.getJSONArray("increment").toJSONString();
                    String endtime = lobject.getString("endtime");
                    tv_warning1.setText(endtime);
                    List<PkgRadio> lpkgRadios = JSONObject.parseArray(increment, PkgRadio.class);
                    addview(lpkgRadios);
                }
            }
            // Returning false lets the Handler's own handleMessage run after the callback; it does
            // nothing here.
            return false;
        }
    });

    /**
     * Receives the Alipay SDK result that PayHelper.alipay posts with what == 1 and a result map
     * as obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                LogUtils.LOGI("resultInfo",resultInfo);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 通知服务端确认该笔订单
                    NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
                    // out_trade_no was saved by handler2 when the order was created, so the server
                    // can match this confirmation to it.
                    params.addBodyParameter("out_trade_no",out_trade_no);
                    DBHelper lDBHelper = DBHelper.getInstance();
                    mLUser = lDBHelper.getLuser();
                    List<TUser> mAppCookies = lDBHelper.getAppCookies();
                    for(TUser tuser: mAppCookies){
                        params.addHeader("Cookie",tuser.getName()+"="+tuser.getRole());
                    }
                    // The server's answer goes to handler6, which reports success and opens the
                    // order list.
                    HttpUtil.HttpsPostX(handler6, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                } else {
                    // “6001”为用户取消，其余视为支付失败
                    if (TextUtils.equals(resultStatus, "6001")) {
                        ConfigUtil.showToast(x.app(),"支付取消");
                    } else {
                        ConfigUtil.showToast(x.app(),"支付失败");
                    }
                }
            }
        }
    };
    /**
     * Handles the order-creation reply from pay(). On status 1 it saves the order number and
     * requests payment data for the order id; otherwise it shows the server's "msg".
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("pkgpay-msg", msg.obj.toString());
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    JSONObject lobject = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String id = lobject.getString("id");
                    out_trade_no = lobject.getString("oid");
                    // The "id" sent here is the order id from data, not the package id.
                    NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=CompanyService&a=service_pay");
                    params.addParameter("id", id);
                    DBHelper lDBHelper = DBHelper.getInstance();
                    mLUser = lDBHelper.getLuser();
                    List<TUser> mAppCookies = lDBHelper.getAppCookies();
                    for(TUser tuser: mAppCookies){
                        params.addHeader("Cookie",tuser.getName()+"="+tuser.getRole());
                    }
                    HttpUtil.HttpsPostX(handler3, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                } else {
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(mContext, msg1);
                }
            }
            return false;
        }
    });
    /**
     * Receives the payment data for the order and passes it, unparsed, to the SDK picked by
     * PayType.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    LogUtils.LOGI("ResumeTopActivity-handler3", msg.obj.toString());
                    String data = JSON.parseObject(msg.obj.toString()).getString("data");
                    LogUtils.LOGI("ResumeTopActivity-data", data);
                    // PayType was set in the row click just after pay() began, and it is read only
                    // here, two replies later.
                    if (PayType == 1) {
                        PayHelper.wecahtPay(ResumePkgActivity.this, data, msgApi);
                    } else { /*支付宝支付*/
                        // mHandler is passed so the Alipay result returns to this activity.
                        PayHelper.alipay(ResumePkgActivity.this, data, mHandler);
                    }
                }
            }
            return false;
        }
    });
    /**
     * Created and registered in onCreate; handler3 needs it for WeChat payments.
     */
    private IWXAPI msgApi;
    /**
     * Handles the job-list reply for the "select_job" tap and opens the multi-choice popup from
     * it.
     */
    private Handler handler4 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    LogUtils.LOGI("ResumePkgActivity-handler4", msg.obj.toString());
                    JSONArray jsonArray = JSON.parseObject(msg.obj.toString()).getJSONArray("data");
                    // The list is cleared first, so tapping "select_job" again does not add the
                    // same jobs twice.
                    mNeed.clear();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonobj = jsonArray.getJSONObject(i);
                        // The job id arrives as a string; Integer.parseInt throws if it is not
                        // numeric.
                        mNeed.add(new Need(Integer.parseInt(jsonobj.getString("id")), jsonobj.getString("jobs_name")));
                    }
                    // The popup gets mNeed together with select_job and job_id, the views that
                    // hold the chosen job's name and id.
                    PupUtil.initPopWindow(select_job, R.layout.pup_mul_list, mContext, popWidth, mNeed, select_job, job_id);
                } else {
                    ConfigUtil.showToast(mContext, "404");
                }
            }
            return false;
        }
    });
    /**
     * Handles the confirmation reply. On status 1 it shows a success toast and opens
     * MyOrderActivity, and this activity stays open behind it.
     */
    private Handler handler6 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    ConfigUtil.showToast(mContext, "支付成功");
                    Intent intent = new Intent(ResumePkgActivity.this, MyOrderActivity.class);
                    startActivity(intent);
                } else {
                    ConfigUtil.showToast(mContext, "404");
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout and every @ViewInject field. No view field may be used
        // before this call.
        x.view().inject(this);
        // Registers the activity with the app-wide collector; onDestroy removes it.
        ActivityCollectorUtil.addActivity(this);
        this.BaseUrl = "https://www.recruit-portal.example/";
        mContext = this;

        // The same app id is used to create the API and to register it. PayHelper.wecahtPay needs
        // this registered instance.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        // Needed so WeChat results can reach onEventMainThread. It is paired with unregister in
        // onDestroy, which stops events reaching a destroyed activity.
        EventBus.getDefault().register(this);
        // Runs last because it needs BaseUrl, the injected views and msgApi's setup to be in
        // place.
        initView();
    }

    public void initView() {
        // The popup is 80% of the value DisplayUtil returns: for 1080 that gives (int) 864.0 =
        // 864.
        popWidth = (int) ((DisplayUtil.getScreenRelatedInformation(getApplicationContext()) * 0.8));
        mNeed = new ArrayList<>();
        //获取启动Activity的intent
        Intent intent = getIntent();
        //获取传递的值
        type = intent.getStringExtra("type");
        String title = intent.getStringExtra("title");
        // When fromMg is true, the job is already chosen by the caller and both job views are
        // pre-filled.
        boolean fromMg = intent.getBooleanExtra("fromMg", false);
        if (fromMg) {
            String click_id = intent.getStringExtra("click_id");
            String click_name = intent.getStringExtra("click_name");
            select_job.setText(click_name);
            job_id.setText(click_id);
        }

        tv_domy.setText(title);

        DBHelper lDBHelper = DBHelper.getInstance();
        mLUser = lDBHelper.getLuser();
        List<TUser> mAppCookies = lDBHelper.getAppCookies();
        // Requests the packages for this service; handler adds the radio buttons when the reply
        // arrives.
        NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=CompanyService&a=service");
        for(TUser tuser: mAppCookies){
            params.addHeader("Cookie",tuser.getName()+"="+tuser.getRole());
        }
        params.addQueryStringParameter("cat", type);
        HttpUtil.HttpsPostX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

        radgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // addview gives each button its package id as view id. So checkedId is itself the
                // package id, and service_id ends up equal to it.
                RadioButton rb = findViewById(checkedId);
                service_id = rb.getId();
                LogUtils.LOGI("service_id", service_id + "");
            }
        });

        // "download_resume" and "sms" orders send no jobs_id, so the job picker row is hidden for
        // them. Every other type shows it.
        switch (type) {
            case "download_resume":
            case "sms":
                rl_job.setVisibility(View.GONE);
                break;
            default:
                rl_job.setVisibility(View.VISIBLE);
        }
        mValueAdd = new ArrayList<>();
        mValueAdd.add(new ValueAdd(R.mipmap.wechatpay, "微信支付", R.mipmap.back2));
        mValueAdd.add(new ValueAdd(R.mipmap.zhifubaopay, "支付宝支付", R.mipmap.back2));
        // The cast holds because mValueAdd was just created as an ArrayList. Row order matters:
        // the click listener treats position 0 as WeChat and position 1 as Alipay.
        tqAdapter = new TqAdapter<ValueAdd>((ArrayList<ValueAdd>) mValueAdd, R.layout.item_value_added) {
            @Override
            public void bindView(ViewHolder holder, ValueAdd obj) {
                holder.setImageResource(R.id.iv_icon, obj.getIv_icon());
                holder.setText(R.id.tv_name, obj.getTv_name());
                holder.setImageResource(R.id.iv_xiala, obj.getIv_xiala());
                holder.getItemView().setPadding(0, 0, 0, 0);
            }
        };
        lv_collect.setAdapter(tqAdapter);
        // A row tap sends the order request at once, using whatever service_id and job_id hold at
        // that moment.
        lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        pay("wxpay");
                        // pay() only sends the request; PayType is still set before handler3 reads
                        // it on a later reply.
                        PayType = 1;
                        break;
                    case 1:
                        pay("alipay");
                        PayType = 2;
                        break;
                }
            }
        });
    }


    /**
     * Appends one radio button per package to radgroup and never removes existing ones. Each label
     * has the form name，price元（VIP最低价：vip_price元）, for example "A，10元（VIP最低价：8元）".
     */
    private void addview(List<PkgRadio> lpkgRadios) {

        for (PkgRadio pkg : lpkgRadios) {
            RadioButton item = new RadioButton(this);
            item.setText(pkg.getName() + "，" + pkg.getPrice() + "元（VIP最低价：" + pkg.getVip_price() + "元）");
            // The package id becomes the view id, which onCheckedChanged depends on. A non-numeric
            // id throws NumberFormatException.
            item.setId(Integer.parseInt(pkg.getId()));
            item.setTextColor(0xff999999);
            item.setTextSize(14f);
            item.setButtonDrawable(R.drawable.tab_menu_radio);
            item.setPadding(10, 16, 0, 16);
            radgroup.addView(item, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Sends the order-creation request for the current type, package and payment method; handler2
     * always handles the reply.
     */
    private void pay(String payWay) {
        // A type with no case below leaves i at -1, so no branch of the second switch runs and no
        // request is sent.
        int i = -1;
        switch (type) {
            case "download_resume":
                i = 0;
                break;
            case "sms":
                i = 1;
                break;
            case "auto_refresh_jobs":
                i = 2;
                break;
            case "stick":
                i = 3;
                break;
            case "emergency":
                i = 4;
                break;
        }
        switch (i) {
            case 0:
                NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=CompanyService&a=service_resume");
                // The payment method goes in the body and service_id as a parameter; all five
                // branches use this same pattern.
                params.addBodyParameter("payment", payWay);
                params.addParameter("service_id", service_id);
                DBHelper lDBHelper = DBHelper.getInstance();
                mLUser = lDBHelper.getLuser();
                List<TUser> mAppCookies = lDBHelper.getAppCookies();
                for(TUser tuser: mAppCookies){
                    params.addHeader("Cookie",tuser.getName()+"="+tuser.getRole());
                }
                HttpUtil.HttpsPostX(handler2, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case 1:
                NetParams params1 = new NetParams(BaseUrl + "index.php?m=appapi&c=CompanyService&a=service_sms");
                params1.addBodyParameter("payment", payWay);
                params1.addParameter("service_id", service_id);
                DBHelper lDBHelper1 = DBHelper.getInstance();
                mLUser = lDBHelper1.getLuser();
                List<TUser> mAppCookies1 = lDBHelper1.getAppCookies();
                for(TUser tuser: mAppCookies1){
                    params1.addHeader("Cookie",tuser.getName()+"="+tuser.getRole());
                }
                HttpUtil.HttpsPostX(handler2, params1, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case 2:
                NetParams params2 = new NetParams(BaseUrl + "index.php?m=appapi&c=CompanyService&a=service_refresh");
                params2.addBodyParameter("payment", payWay);
                params2.addParameter("service_id", service_id);
                // Types that need a job send job_id's text. It is an empty string if no job was
                // chosen or pre-filled.
                params2.addParameter("jobs_id", job_id.getText().toString());
                DBHelper lDBHelper2 = DBHelper.getInstance();
                mLUser = lDBHelper2.getLuser();
                List<TUser> mAppCookies2 = lDBHelper2.getAppCookies();
                for(TUser tuser: mAppCookies2){
                    params2.addHeader("Cookie",tuser.getName()+"="+tuser.getRole());
                }
                HttpUtil.HttpsPostX(handler2, params2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case 3:
                NetParams params3 = new NetParams(BaseUrl + "index.php?m=appapi&c=CompanyService&a=service_stick");
                params3.addBodyParameter("payment", payWay);
                params3.addParameter("service_id", service_id);
                params3.addParameter("jobs_id", job_id.getText().toString());
                DBHelper lDBHelper3 = DBHelper.getInstance();
                mLUser = lDBHelper3.getLuser();
                List<TUser> mAppCookies3 = lDBHelper3.getAppCookies();
                for(TUser tuser: mAppCookies3){
                    params3.addHeader("Cookie",tuser.getName()+"="+tuser.getRole());
                }
                HttpUtil.HttpsPostX(handler2, params3, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case 4:
                NetParams params4 = new NetParams(BaseUrl + "index.php?m=appapi&c=CompanyService&a=service_emergency");
                params4.addBodyParameter("payment", payWay);
                params4.addParameter("service_id", service_id);
                params4.addParameter("jobs_id", job_id.getText().toString());
                DBHelper lDBHelper4 = DBHelper.getInstance();
                mLUser = lDBHelper4.getLuser();
                List<TUser> mAppCookies4 = lDBHelper4.getAppCookies();
                for(TUser tuser: mAppCookies4){
                    params4.addHeader("Cookie",tuser.getName()+"="+tuser.getRole());
                }
                HttpUtil.HttpsPostX(handler2, params4, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
        }

    }

    /**
     * Called on the main thread when a WxPayEvent is posted, which is how WeChat Pay results reach
     * this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WxPayEvent wx) {
        boolean payType = wx.getPayType();
        // Only a true result sends the confirmation; false does nothing here.
        if (payType) {
            NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
            params.addBodyParameter("out_trade_no",out_trade_no);
            DBHelper lDBHelper = DBHelper.getInstance();
            mLUser = lDBHelper.getLuser();
            List<TUser> mAppCookies = lDBHelper.getAppCookies();
            for(TUser tuser: mAppCookies){
                params.addHeader("Cookie",tuser.getName()+"="+tuser.getRole());
            }
            HttpUtil.HttpsPostX(handler6, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        }
    }

    /**
     * xUtils routes clicks on the back icon and on "select_job" here.
     */
    @Event(value = {R.id.tv_buleback, R.id.select_job})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.select_job:
                // This endpoint uses a path-style URL and is fetched with TqGetX; every other
                // request in this activity is a POST.
                NetParams params = new NetParams(BaseUrl + "Appapi/CompanyService/service_jobs_list");
                DBHelper lDBHelper = DBHelper.getInstance();
                mLUser = lDBHelper.getLuser();
                List<TUser> mAppCookies = lDBHelper.getAppCookies();
                for(TUser tuser: mAppCookies){
                    params.addHeader("Cookie",tuser.getName()+"="+tuser.getRole());
                }
                HttpUtil.TqGetX(handler4, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
        }
    }

    /**
     * Undoes the EventBus and collector registrations made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ActivityCollectorUtil.removeActivity(this);
    }
}
