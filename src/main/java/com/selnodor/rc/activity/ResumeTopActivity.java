/*
 * Sells a résumé pinning service and runs the whole payment for it. Pinning options come from the
 * server as radio buttons, and a list offers two payment methods. Tapping a method chains three
 * asynchronous steps: service_stick creates the order (handler2), service_pay fetches payment data
 * (handler3), and a PayHelper call pays by WeChat or Alipay. The result returns through the
 * EventBus for WeChat or through mHandler for Alipay, and both paths confirm with
 * service_pay_return (handler6). The fields PayType, service_id and out_trade_no carry values
 * between these callbacks.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.PayResult;
import com.selnodor.rc.beans.ResumeTop;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.beans.ValueAdd;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * //置顶纳职网
 */
@ContentView(R.layout.activity_resume_top)
public class ResumeTopActivity extends MyBaseActivity {
    /**
     * Rows follow the insertion order in initView: position 0 is WeChat, position 1 is Alipay.
     */
    @ViewInject(R.id.lv_collect)
    private ListView lv_collect;

    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    /**
     * Its buttons are added at runtime by addview, and the checked button's id doubles as the
     * service id for the order.
     */
    @ViewInject(R.id.radioGroup)
    private RadioGroup radgroup;
    private List<ValueAdd> mValueAdd;
    private LUser mLUser;
    private TqAdapter<ValueAdd> tqAdapter;
    private Context mContext;
    private String BaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.jobsite.example/";
        mContext = this;
        // The same app id string is passed here and to registerApp below; msgApi is later handed
        // to PayHelper.wecahtPay in handler3.
        msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID", false);
        //将应用的appId注册到微信
        msgApi.registerApp("WX_APP_ID");
        // Registering lets onEventMainThread receive WxPayEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // Runs last because initView uses the injected views, BaseUrl and msgApi set up above.
        initView();
    }

    /**
     * Order number taken from the service_stick reply in handler2 and sent back with
     * service_pay_return; it is null until an order has been created.
     */
    private String out_trade_no;
    private IWXAPI msgApi;
    /**
     * Index of the tapped payment row, either 0 or 1, which handler3 reads to choose the payment
     * path.
     */
    private int PayType;
    /**
     * Server id of the checked duration option; it stays 0 until a radio button is checked.
     */
    private int service_id;
    private MyApp app;
    /**
     * Session cookies read once here; each one becomes a Cookie header on the service_stick and
     * service_pay requests.
     */
    private List<TUser> appCookies;

    private void initView() {
        mValueAdd = new ArrayList<>();
        app = (MyApp) getApplicationContext();
        DBHelper dbHelper = DBHelper.getInstance();
        appCookies = dbHelper.getAppCookies();
        // Insertion order matters: positions 0 and 1 map to "wxpay" and "alipay" in the click
        // handler and to PayType in handler3.
        mValueAdd.add(new ValueAdd(R.mipmap.wechatpay, "微信支付", R.mipmap.back2));
        mValueAdd.add(new ValueAdd(R.mipmap.zhifubaopay, "支付宝支付", R.mipmap.back2));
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
        lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // First step of the purchase chain; the reply goes to handler2.
                NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=service_stick");
                for (TUser user : appCookies) {
                    String CookieName = user.getName();
                    String CookieValue = user.getRole();
                    String cookie = CookieName + "=" + CookieValue;
                    // Adds one Cookie header per stored cookie, built as getName()=getRole().
                    params.addHeader("Cookie", cookie);
                }
                ResumeTopActivity.this.PayType = position;
                // Position 0 sends "wxpay" and any other position sends "alipay".
                params.addBodyParameter("payment", position == 0 ? "wxpay" : "alipay");
                params.addParameter("resume_id", app.getResume_id());
                // Sends whatever the radio listener last stored; tapping a row with nothing
                // checked sends 0.
                params.addParameter("service_id", service_id);
                HttpUtil.HttpsPostX(handler2, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            }
        });
        mLUser = dbHelper.getLuser();
        // Option list request, sent without cookies; handler turns the reply into radio buttons.
        NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=resume_stick");
        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        radgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // addview set each button's id to its service id, so the checked id is the service
                // id itself.
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                ResumeTopActivity.this.service_id = radioButton.getId();
            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                // Buttons are built only for status 1; other statuses and failure messages are
                // ignored.
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    // The service array is serialised again so that fastjson can map each element
                    // to ResumeTop.
                    String s = data.getJSONArray("service").toJSONString();
                    List<ResumeTop> resumeTops = JSONObject.parseArray(s, ResumeTop.class);
                    addview(resumeTops);
                }
            }
            return false;
        }
    });


    private void addview(List<ResumeTop> resumeTops) {
        for (ResumeTop resumeTop : resumeTops) {
            // For days 7 and price 30, the label reads "7天         30元". The id is parsed from the
            // string id, so a non-numeric id throws NumberFormatException.
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(resumeTop.getDays() + "天" + "         " + resumeTop.getPrice() + "元");
            radioButton.setId(Integer.parseInt(resumeTop.getId()));
            radioButton.setTextColor(Color.parseColor("#999999"));
            radioButton.setTextSize(14);
            radioButton.setButtonDrawable(R.drawable.tab_menu_radio);
            radioButton.setPadding(10, 16, 0, 16);
            radgroup.addView(radioButton, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }


    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                // Reply to service_stick. Status 1 keeps oid as out_trade_no and asks service_pay
                // for payment data using the order id; any other status shows the server's msg.
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    LogUtils.LOGI("ResumeTopActivity", msg.obj.toString());
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String id = data.getString("id");
                    ResumeTopActivity.this.out_trade_no = data.getString("oid");

                    NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=service_pay");
                    for (TUser user : appCookies) {
                        String CookieName = user.getName();
                        String CookieValue = user.getRole();
                        String cookie = CookieName + "=" + CookieValue;
                        params.addHeader("Cookie", cookie);
                    }
                    params.addParameter("id", id);
                    // The reply goes to handler3.
                    HttpUtil.HttpsPostX(handler3, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                } else {
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(), msg1);
                }
            }
            return false;
        }
    });

    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtils.LOGI("ResumeTopActivity-handler3", msg.toString());
            if (msg.what == ConfigUtil.successCode) {
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    LogUtils.LOGI("ResumeTopActivity-handler3", msg.obj.toString());
                    // data is kept as a raw string and passed unchanged to the payment helper.
                    String data = JSON.parseObject(msg.obj.toString()).getString("data");
                    LogUtils.LOGI("ResumeTopActivity-data", data);
                    // PayType 0 (the first row) pays by WeChat; any other value pays by Alipay,
                    // whose result comes back through mHandler.
                    if (ResumeTopActivity.this.PayType == 0) {
                        PayHelper.wecahtPay(ResumeTopActivity.this, data, msgApi);
                    } else {
                        PayHelper.alipay(ResumeTopActivity.this, data, mHandler);
                    }
                }
            }
            return false;
        }
    });


    /**
     * Handles the WeChat outcome on the main thread. Only a true getPayType() triggers the
     * confirmation request; false does nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WxPayEvent WxPayEvent) {
        if (WxPayEvent.getPayType()) {
            NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
            params.addBodyParameter("out_trade_no", out_trade_no);
            HttpUtil.HttpsPostX(handler6, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        }

    }


    /**
     * 支付宝 异步消息处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is processed, and obj is cast to the result map that PayHelper.alipay
            // posts.
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // "9000" is treated as success and confirmed with the same out_trade_no as the
                    // WeChat path; "6001" shows a cancel toast and any other status shows a
                    // failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
                        params.addBodyParameter("out_trade_no", out_trade_no);
                        HttpUtil.HttpsPostX(handler6, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {// 说明是用户没有支付
                            ConfigUtil.showToast(ResumeTopActivity.this, "支付取消");
                        } else {
                            // 其他值就可以判断为支付失败
                            ConfigUtil.showToast(ResumeTopActivity.this, "支付失败");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Reply to service_pay_return, shared by both payment paths. Status 1 opens
     * PersonOrderActivity, another status shows "404", and a failure code shows nothing.
     */
    private Handler handler6 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    ConfigUtil.showToast(x.app(), "支付成功");
                    Intent intent = new Intent(ResumeTopActivity.this, PersonOrderActivity.class);
                    startActivity(intent);
                } else {
                    ConfigUtil.showToast(x.app(), "404");
                }

            }
            return false;
        }
    });

    @Event(R.id.tv_buleback)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);//注销事件
        ActivityCollectorUtil.removeActivity(this);
    }
}
