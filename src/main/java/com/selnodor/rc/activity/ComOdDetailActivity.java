/*
 * Shows one service order fetched by the id extra and lets the user pay for it or cancel it.
 * onCreate registers the WeChat API and the EventBus subscriber, then initView sends the
 * order_detail request. Its reply, handled in handler, fills the header views and the two list
 * adapters, and sets the shared fields out_trade_no, order_id, payment and order_type. The pay
 * button posts service_pay with order_id, and handler3 passes the returned data to the WeChat or
 * Alipay helper depending on payment. A WeChat result arrives as a WxPayEvent and an Alipay result
 * through mHandler; both confirm by posting out_trade_no to service_pay_return, which handler6
 * answers, while cancelling goes through order_cancel and handler5.
 */
package com.selnodor.rc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Boring;
import com.selnodor.rc.beans.PayResult;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.listener.PayHelper;
import com.selnodor.rc.listener.WxPayEvent;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public class ComOdDetailActivity extends MyBaseActivity implements View.OnClickListener{

    private ImageView tv_buleback;
    private ImageView iv_txtdraw;
    private TextView tv_dingdanhao;
    private TextView tv_status,perod;
    private Button lijidenglu,cancel_order;
    private ListView tianqi_listviewone,tianqi_listvietwo;
    private List<Boring> ls1,ls2;
    private TqAdapter<Boring> tq1,tq2;
    /**
     * Text colors for the status label, indexed by the numeric is_paid value of the order detail,
     * so is_paid must be 0 to 3; for example is_paid "1" picks the second entry.
     */
    int[] colorSelect = new int[]{0xffcc00ff,0xffFF0000,0xFF000000,0xFF999999};
    /**
     * Header images indexed by order_type, which must fall in 0 to 14; for example order_type "3"
     * shows tqimg2, and several types share one image.
     */
    int[] icon = new int []{R.mipmap.tqimg4,R.mipmap.tqimg4,R.mipmap.tqimg5,R.mipmap.tqimg2,R.mipmap.tqimg3,R.mipmap.tqimg6,R.mipmap.tqimg6,R.mipmap.tqimg1,R.mipmap.tqimg8,
            R.mipmap.tqimg7,R.mipmap.tqimg8,R.mipmap.tqimg8,R.mipmap.tqimg9,R.mipmap.tqimg9,R.mipmap.tqimg9};
    private String BaseUrl;
    /**
     * Order number (oid) from the detail reply, shown in the header and sent back as out_trade_no
     * when a payment result is confirmed.
     */
    private String out_trade_no;
    /**
     * Payment method of the order; the value wxpay selects WeChat Pay in handler3, and any other
     * value selects Alipay.
     */
    private String payment;
    /**
     * Order id from the detail reply, used by both the pay request and the cancel request; it
     * stays null until handler has processed a successful detail reply.
     */
    private String order_id;
    /**
     * WeChat API instance, created and registered in onCreate, that is handed to PayHelper when
     * the order is paid through WeChat.
     */
    private IWXAPI msgApi;
    private String order_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perod_detail);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.recruit-portal.example/";
        // The same app id is used to create the API and to register it below.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        // Subscribes onEventMainThread to WxPayEvent; the matching unregister is in onDestroy, and
        // EventBus throws if the same instance registers twice.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        tv_buleback = (ImageView)findViewById(R.id.tv_buleback);
        iv_txtdraw = (ImageView)findViewById(R.id.iv_txtdraw);
        tv_dingdanhao = (TextView)findViewById(R.id.tv_dingdanhao);
        tv_status = (TextView)findViewById(R.id.tv_status);
        perod = (TextView)findViewById(R.id.perod);
        lijidenglu = (Button)findViewById(R.id.lijidenglu);
        tianqi_listviewone = (ListView)findViewById(R.id.tianqi_listviewone);
        tianqi_listvietwo = (ListView)findViewById(R.id.tianqi_listvietwo);
        cancel_order = (Button)findViewById(R.id.cancel_order);
        tv_buleback.setOnClickListener(this);
        lijidenglu.setOnClickListener(this);
        cancel_order.setOnClickListener(this);
        // Id of the order to show, sent as the id parameter of the detail request.
        String id = getIntent().getStringExtra("id");
        List<TUser> appCookies = DBHelper.getInstance().getAppCookies();

        ls1 = new ArrayList<>();
        // Price rows: each Boring renders getLog_value in the title view and getLog_addtime in the
        // content view, with no right drawable.
        tq1 = new TqAdapter<Boring>((ArrayList<Boring>) ls1, R.layout.item_account) {
            @Override
            public void bindView(ViewHolder viewHolder, Boring boring) {
                viewHolder.setText(R.id.title,boring.getLog_value());
                viewHolder.setText(R.id.content,boring.getLog_addtime());
                viewHolder.setRightDrawable(R.id.content,0);
            }
        };
        tianqi_listviewone.setAdapter(tq1);

        ls2 = new ArrayList<>();
        // Time rows, bound the same way as the price rows.
        tq2 = new TqAdapter<Boring>((ArrayList<Boring>) ls2, R.layout.item_account) {
            @Override
            public void bindView(ViewHolder viewHolder, Boring boring) {
                viewHolder.setText(R.id.title,boring.getLog_value());
                viewHolder.setText(R.id.content,boring.getLog_addtime());
                viewHolder.setRightDrawable(R.id.content,0);
            }
        };
        tianqi_listvietwo.setAdapter(tq2);

        NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=CompanyService&a=order_detail");
        // Adds one Cookie header per locally stored cookie, each formed as name=role from a TUser.
        for (TUser user : appCookies) {
            params.addHeader("Cookie", user.getName() + "=" + user.getRole());
        }
        params.addParameter("id", id);
        // Asynchronous GET; the reply reaches handler with successCode or failCode, and only the
        // success case is acted on.
        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.lijidenglu:
                // Requests the payment parameters for this order; handler3 hands them to
                // PayHelper.
                NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=CompanyService&a=service_pay");
                params.addParameter("id",order_id);
                HttpUtil.HttpsPostX(handler3,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
                break;
            case R.id.cancel_order:
                // Cancels the order; handler5 closes the screen on success or shows the server's
                // msg.
                NetParams params1 = new NetParams(BaseUrl + "index.php?m=Appapi&c=AjaxCommon&a=order_cancel");
                params1.addParameter("order_id",order_id);
                HttpUtil.TqGetX(handler5,params1,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
                break;
        }
    }

    /**
     * Fills the screen from the detail reply when status is 1. Numeric fields arrive as strings
     * and are parsed here: is_paid picks the status color and decides the pay button, order_type
     * picks the header image, and payment_time decides whether a payment time is shown.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ConfigUtil.successCode:
                    LogUtils.LOGI("PerOdDetailActivity",msg.obj.toString());
                    JSONObject resultJSON = JSON.parseObject(msg.obj.toString());
                    int status = resultJSON.getIntValue("status");
                    if(status==1){
                        JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        String amount = data.getString("amount");
                        String pays_point = data.getString("pay_points");
                        String pay_amount = data.getString("pay_amount");
                        out_trade_no = data.getString("oid");
                        order_id = data.getString("id");
                        payment = data.getString("payment");
                        order_type = data.getString("order_type");
                        String is_paid_cn = data.getString("is_paid_cn");
                        String is_paid = data.getString("is_paid");
                        String service_name = data.getString("service_name");
                        String addtime = data.getString("addtime");
                        String payment_time = data.getString("payment_time");
                        String days = data.getString("days");
                        // expire_time is read as an int and turned back into a string so that it
                        // can be parsed as a long further down.
                        String expire_time = String.valueOf(data.getIntValue("expire_time"));
                        tv_dingdanhao.setText("订单号："+out_trade_no);
                        tv_status.setText(is_paid_cn);
                        int position = Integer.parseInt(is_paid);
                        int paid_pos = Integer.parseInt(payment_time);
                        tv_status.setTextColor(colorSelect[position]);
                        perod.setText(service_name);
                        // is_paid 2 hides the pay button; every other state leaves it visible.
                        lijidenglu.setVisibility(position==2?View.GONE:View.VISIBLE);
                        int i = Integer.parseInt(order_type);
                        iv_txtdraw.setImageResource(icon[i]);
                        // Price rows get units appended: 元 for amounts and 分 for the points
                        // deduction.
                        ls1.add(new Boring("商品总额",amount+"元"));
                        ls1.add(new Boring("积分抵扣",pays_point+"分"));
                        ls1.add(new Boring("实付金额",pay_amount+"元"));
                        tq1.notifyDataSetChanged();
                        // Timestamps are parsed as longs and formatted by ConfigUtil.stringToTime
                        // with style 1.
                        ls2.add(new Boring("创建时间",ConfigUtil.stringToTime(Long.parseLong(addtime), 1)));
                        // A payment_time of 0 means no payment yet, so for example payment_time
                        // "0" gives paid_pos 0 and the row shows an empty value.
                        ls2.add(new Boring("支付时间",paid_pos>0? ConfigUtil.stringToTime(Long.parseLong(payment_time), 1):""));
                        // When is_paid is 2 the expiry row shows the formatted expire_time;
                        // otherwise it shows the days value exactly as sent.
                        ls2.add(new Boring("到期时间",position==2?ConfigUtil.stringToTime(Long.parseLong(expire_time), 1):days));
                        tq2.notifyDataSetChanged();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which is not
            // overridden for these callback handlers.
            return false;
        }
    });

    /**
     * Delivered on the main thread with a WeChat payment result; only getPayType true triggers the
     * server confirmation, and other results are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WxPayEvent event){
        boolean type = event.getPayType();
        if(type){
            NetParams netParams = new NetParams(BaseUrl+"index.php?m=Appapi&c=Pay&a=service_pay_return");
            netParams.addBodyParameter("out_trade_no",out_trade_no);
            HttpUtil.HttpsPostX(handler6,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
        }
    }

    /**
     * Handles the service_pay reply: on status 1 the data value is taken as a raw string and
     * passed to PayHelper as is.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ConfigUtil.successCode:
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    int status = jsonObject.getIntValue("status");
                    if(status==1){
                        LogUtils.LOGI("ResumeTopActivity-handler3",msg.obj.toString());
                        JSONObject dataObject = JSON.parseObject(msg.obj.toString());
                        String data = dataObject.getString("data");
                        LogUtils.LOGI("ResumeTopActivity-data",data);
                        // TextUtils.equals accepts a null payment, which then falls into the
                        // Alipay branch.
                        if(TextUtils.equals(payment,"wxpay")){
                            PayHelper.wecahtPay(ComOdDetailActivity.this,data,msgApi);
                        }else{
                            // The Alipay outcome comes back through mHandler rather than through
                            // EventBus.
                            PayHelper.alipay(ComOdDetailActivity.this, data, mHandler);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Handles the cancel reply: status 1 closes the screen, and any other status shows the
     * server's msg as a toast.
     */
    private Handler handler5 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ConfigUtil.successCode:
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    int status = jsonObject.getIntValue("status");
                    if(status==1){
                        LogUtils.LOGI("oddetail","cancel_order");
                        finish();
                    }else{
                        String error = JSON.parseObject(msg.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(),error);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Handles the reply from service_pay_return: status 1 shows a success toast and opens
     * MyOrderActivity without finishing this screen, and other statuses show a fixed toast.
     */
    private Handler handler6 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ConfigUtil.successCode:
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    int status = jsonObject.getIntValue("status");
                    if(status==1){
                        ConfigUtil.showToast(x.app(),"支付成功");
                        Intent intent = new Intent(ComOdDetailActivity.this, MyOrderActivity.class);
                        startActivity(intent);
                    }else{
                        ConfigUtil.showToast(x.app(),"404");
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Handler given to PayHelper.alipay; messages with what 1 carry the result as a Map that
     * PayResult wraps.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                LogUtils.LOGI("resultInfo", payResult.getResult());
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 通知服务端确认该笔订单的支付结果
                    NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
                    params.addBodyParameter("out_trade_no", out_trade_no);
                    // Confirmation uses the same endpoint and the same handler6 as a successful
                    // WeChat payment.
                    HttpUtil.HttpsPostX(handler6, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    // “6001”代表被用户手动取消
                    ConfigUtil.showToast(x.app(), "支付取消");
                } else {
                    // 其他值就可以判断为支付失败
                    ConfigUtil.showToast(x.app(), "支付失败");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops WxPayEvent delivery to this destroyed instance; removeActivity drops
        // it from the shared activity list it joined in onCreate.
        EventBus.getDefault().unregister(this);
        ActivityCollectorUtil.removeActivity(this);
    }
}
