/*
 * Shows one personal service order, fetched by the id passed in the intent, and lets the user pay
 * for it or cancel it. initView sets up two label/value lists and sends an order_detail GET; its
 * reply, handled by handler, fills the header, the status and both lists, and stores the order
 * fields that later requests need. The pay button posts service_pay and passes the returned
 * payload to WeChat or Alipay, depending on the stored payment type. A WeChat result arrives
 * through EventBus and an Alipay result through mHandler; both confirm the payment with
 * service_pay_return, whose reply goes to handler6.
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

/**
 * @Description: 个人订单详情
 */
@ContentView(R.layout.activity_perod_detail)
public class PerOdDetailActivity extends MyBaseActivity {

    /**
     * ls1 holds the amount rows and ls2 the time rows; each list is the backing list of its
     * adapter, so rows added here show after notifyDataSetChanged.
     */
    private List<Boring> ls1, ls2;
    private TqAdapter<Boring> tq1, tq2;
    @ViewInject(R.id.tianqi_listviewone)
    private ListView lv_first;
    @ViewInject(R.id.tianqi_listvietwo)
    private ListView lv_second;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.tv_dingdanhao)
    private TextView tv_dingdanhao;
    @ViewInject(R.id.perod)
    private TextView perod;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;
    @ViewInject(R.id.lijidenglu)
    private Button pay;
    /**
     * Indexed directly by the numeric is_paid value, so that value must be 0 to 3.
     */
    int[] colorSelect = {0xffcc00ff, 0xffff0000, 0xff000000, 0xff999999};
    /**
     * out_trade_no, order_id and payment stay null until the detail reply arrives; paying,
     * cancelling and confirming all read them.
     */
    private String BaseUrl, out_trade_no, order_id, payment;
    private IWXAPI msgApi;
    /**
     * Handles the order_detail reply. It is built as a field, before onCreate runs, but only fires
     * after initView has created ls1, ls2 and the adapters. Failure codes fall through and nothing
     * happens.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    LogUtils.LOGI("PerOdDetailActivity", msg.obj.toString());
                    // Any status other than 1 leaves the screen empty and the order fields null.
                    int status_code = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status_code == 1) {
                        JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        String amount = data.getString("amount");
                        String pay_points = data.getString("pay_points");
                        String pay_amount = data.getString("pay_amount");
                        // The oid is the trade number shown to the user and sent for payment
                        // confirmation; id is the key used by the pay and cancel requests.
                        out_trade_no = data.getString("oid");
                        order_id = data.getString("id");
                        payment = data.getString("payment");
                        String is_paid_cn = data.getString("is_paid_cn");
                        String is_paid = data.getString("is_paid");
                        String service_name = data.getString("service_name");
                        String addtime = data.getString("addtime");
                        String payment_time = data.getString("payment_time");
                        String days = data.getString("days");
                        String ico = data.getString("ico");
                        // getIntValue gives 0 when expire_time is absent, so the string is then
                        // "0".
                        String expire_time = String.valueOf(data.getIntValue("expire_time"));

                        tv_dingdanhao.setText("订单号：" + out_trade_no);
                        tv_status.setText(is_paid_cn);
                        // parseInt throws if is_paid or payment_time is missing or not numeric, so
                        // the reply must carry both as integer strings.
                        int status = Integer.parseInt(is_paid);
                        int pay_time = Integer.parseInt(payment_time);
                        tv_status.setTextColor(colorSelect[status]);
                        perod.setText(service_name);
                        // The pay button is hidden only when is_paid equals 2; every other value
                        // leaves it clickable.
                        pay.setVisibility(status != 2 ? View.VISIBLE : View.GONE);
                        ShowImageUtil.displaydDfault2(iv_txtdraw, ico);
                        // Rows are appended, not replaced, so a second reply would duplicate them;
                        // only one detail request is sent per onCreate.
                        ls1.add(new Boring("商品总额", amount + "元"));
                        ls1.add(new Boring("积分抵扣", pay_points + "分"));
                        ls1.add(new Boring("实付金额", pay_amount + "元"));
                        tq1.notifyDataSetChanged();
                        // Time fields are parsed as longs and formatted by ConfigUtil.stringToTime
                        // with mode 1.
                        ls2.add(new Boring("创建时间", ConfigUtil.stringToTime(Long.parseLong(addtime), 1)));
                        // A payment_time of 0 or less shows an empty value instead of a formatted
                        // date.
                        ls2.add(new Boring("支付时间", pay_time > 0 ? ConfigUtil.stringToTime(Long.parseLong(payment_time), 1) : ""));
                        // When is_paid is 2 the expiry date is shown; otherwise the raw days
                        // string is shown in its place.
                        ls2.add(new Boring("到期时间", status == 2 ? ConfigUtil.stringToTime(Long.parseLong(expire_time), 1) : days));
                        tq2.notifyDataSetChanged();
                    }
                    break;
            }
            return false;
        }
    });
    @ViewInject(R.id.iv_txtdraw)
    private ImageView iv_txtdraw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before initView, because initView sets adapters on the injected
        // list views.
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.jobsite.example/";
        msgApi = WXAPIFactory.createWXAPI(PerOdDetailActivity.this, "YOUR_WX_APP_ID", false);
        msgApi.registerApp("YOUR_WX_APP_ID");
        // Registered here and unregistered in onDestroy, so onEventMainThread only receives
        // WxPayEvent while this activity exists.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        String id = getIntent().getStringExtra("id");
        List<TUser> cookie = DBHelper.getInstance().getAppCookies();
        ls1 = new ArrayList<>();
        // Both adapters use the same row layout: title comes from getLog_value, content from
        // getLog_addtime, and the right drawable is cleared.
        tq1 = new TqAdapter<Boring>((ArrayList<Boring>) ls1, R.layout.item_account) {
            @Override
            public void bindView(ViewHolder holder, Boring obj) {
                holder.setText(R.id.title, obj.getLog_value());
                holder.setText(R.id.content, obj.getLog_addtime());
                holder.setRightDrawable(R.id.content, 0);
            }
        };
        lv_first.setAdapter(tq1);
        ls2 = new ArrayList<>();
        tq2 = new TqAdapter<Boring>((ArrayList<Boring>) ls2, R.layout.item_account) {
            @Override
            public void bindView(ViewHolder holder, Boring obj) {
                holder.setText(R.id.title, obj.getLog_value());
                holder.setText(R.id.content, obj.getLog_addtime());
                holder.setRightDrawable(R.id.content, 0);
            }
        };
        lv_second.setAdapter(tq2);

        NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=order_detail");
        // Each stored cookie becomes its own Cookie header in name=role form; if the list is
        // empty, the request goes without cookies.
        for (TUser user : cookie) {
            params.addHeader("Cookie", user.getName() + "=" + user.getRole());
        }
        params.addParameter("id", id);
        // The reply is delivered to handler with successCode or failCode as msg.what.
        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
    }

    //微信
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WxPayEvent event) {
        // Only a true pay type triggers confirmation, using the out_trade_no stored from the
        // detail reply.
        if (event.getPayType()) {
            NetParams params1 = new NetParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
            params1.addBodyParameter("out_trade_no", out_trade_no);
            HttpUtil.HttpsPostX(handler6, params1, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        }
    }

    /**
     * Back, pay and cancel all use order_id, so pay and cancel send null if they are tapped before
     * the detail reply has arrived.
     */
    @Event({R.id.tv_buleback, R.id.lijidenglu, R.id.cancel_order})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.lijidenglu:
                // The service_pay reply goes to handler3, which starts the payment SDK.
                NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=service_pay");
                params.addParameter("id", order_id);
                HttpUtil.HttpsPostX(handler3, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case R.id.cancel_order:
                // The cancel reply goes to handler5.
                NetParams params1 = new NetParams(BaseUrl + "index.php?m=Appapi&c=AjaxCommon&a=order_cancel");
                params1.addParameter("order_id", order_id);
                HttpUtil.TqGetX(handler5, params1, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
        }
    }

    /**
     * Chooses the payment SDK from the payment field of the detail reply.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    int status_code = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status_code == 1) {
                        LogUtils.LOGI("ResumeTopActivity-handler3", msg.obj.toString());
                        String data = JSON.parseObject(msg.obj.toString()).getString("data");
                        LogUtils.LOGI("ResumeTopActivity-data", data);
                        // Any payment value other than "wxpay", including null, goes to Alipay,
                        // whose result is posted to mHandler.
                        if (TextUtils.equals(payment, "wxpay")) {
                            PayHelper.wecahtPay(PerOdDetailActivity.this, data, msgApi);
                        } else {
                            PayHelper.alipay(PerOdDetailActivity.this, data, mHandler);
                        }
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * On success the screen closes; otherwise the server's msg text is shown as a toast.
     */
    private Handler handler5 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status == 1) {
                        LogUtils.LOGI("oddetail", "cancel_order");
                        finish();
                    } else {
                        String info = JSON.parseObject(msg.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(), info);
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Shared by both payment routes to handle the service_pay_return confirmation.
     */
    private Handler handler6 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status == 1) {
                        ConfigUtil.showToast(x.app(), "支付成功");
                        // Opens the order list on top of this screen without finishing this
                        // activity.
                        Intent intent = new Intent(PerOdDetailActivity.this, PersonOrderActivity.class);
                        startActivity(intent);
                    } else {
                        ConfigUtil.showToast(x.app(), "404");
                    }
                    break;
            }
            return false;
        }
    });

    //支付宝
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only messages with what equal to 1 are handled. Their obj is cast unchecked to a
                // string map and wrapped in PayResult to read the status.
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    LogUtils.LOGI("resultInfo", payResult.getResult());
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //提交支付验证
                        NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
                        params.addBodyParameter("out_trade_no", out_trade_no);
                        HttpUtil.HttpsPostX(handler6, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    } else {
                        // "6001" 代表用户取消，其余视为支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ConfigUtil.showToast(PerOdDetailActivity.this, "支付取消");
                        } else {
                            ConfigUtil.showToast(PerOdDetailActivity.this, "支付失败");
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy stops later WeChat pay events from reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        ActivityCollectorUtil.removeActivity(this);
    }
}
