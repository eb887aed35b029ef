/*
 * Lets the user buy a promotion service for their resume and pay for it by WeChat or Alipay. On
 * start it fetches the service options, shown as radio buttons, and the tag options, shown as a
 * grid. Tapping a payment row starts a chain of POST requests whose replies arrive in separate
 * handlers: create order (handler2), fetch payment data (handler3), launch the payment SDK, then
 * confirm the payment with the server (handler6). Alipay reports its result back through mHandler
 * and WeChat through an EventBus WxPayEvent. Both end in the same confirmation request, which uses
 * the order number kept in out_trade_no.
 */
package com.selnodor.rc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.adapter.TqGridAdapter;
import com.selnodor.rc.beans.EyeSign;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.PayResult;
import com.selnodor.rc.beans.ResumeTop;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.beans.ValueAdd;
import com.selnodor.rc.design.MultiGridView;
import com.selnodor.rc.design.MultiListView;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_catch_eye)
public class CatchEyeActivity extends MyBaseActivity {
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.lv_collect)
    private MultiListView lv_collect;
    /**
     * Backs the two-row payment list; the clicked row position becomes PayType.
     */
    private TqAdapter<ValueAdd> tqAdapter;
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI msgApi;
    private String BaseUrl;
    private List<ValueAdd> mValueAdd;
    private List<TUser> appCookies;
    private MyApp app;
    private LUser mLUser;
    /**
     * out_trade_no is set from the order reply and read again when the payment is confirmed.
     * service_id and tag_id hold the user's latest radio and grid choices and are sent when a
     * payment row is tapped.
     */
    private String out_trade_no,service_id,tag_id;
    private List<EyeSign> mEyeSign;
    /**
     * 0 means WeChat, any other value means Alipay; set before the order request so handler3 can
     * pick the SDK.
     */
    private int PayType;
    private TqGridAdapter<EyeSign> tqAdapter2;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radgroup;
    @ViewInject(R.id.eye_grid)
    private MultiGridView eye_grid;
    /**
     * Handles the resume_tag reply. Its "data" object holds a "service" array, which becomes radio
     * buttons, and a "tag" array, which is appended to the grid. Replies whose code is not
     * successCode, or whose status is not 1, leave the screen unchanged.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                int staus = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (staus == 1) {
                    JSONObject data=JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String service= data.getJSONArray("service").toJSONString();
                    String tag= data.getJSONArray("tag").toJSONString();
                    List<ResumeTop> resume= JSONObject.parseArray(service, ResumeTop.class);
                    List<EyeSign> eyeSigns= JSONObject.parseArray(tag, EyeSign.class);
                    addview(resume);
                    mEyeSign.addAll(eyeSigns);
                    tqAdapter2.notifyDataSetChanged();
                }
            }
            return false;
        }
    });
    /**
     * Receives the Alipay result that PayHelper.alipay posts here. Only what == 1 is handled. On
     * success it sends the same service_pay_return confirmation as the WeChat path. Status "6001"
     * shows a cancellation toast, and any other status shows a failure toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    LogUtils.LOGI("resultInfo", payResult.getResult());// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
                        params.addBodyParameter("out_trade_no", out_trade_no);
                        HttpUtil.HttpsPostX(handler6, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ConfigUtil.showToast(CatchEyeActivity.this,"支付取消");

                    } else {
                        ConfigUtil.showToast(CatchEyeActivity.this,"支付失败");

                    }
                    break;
                }

            }
        }
    };
    /**
     * Handles the order-creation reply. On status 1 it keeps "oid" as out_trade_no for the later
     * confirmation, then requests payment data for the order "id" with the same cookies. Any other
     * status shows the server's "msg" as a toast.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                int staus = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (staus == 1) {
                    LogUtils.LOGI("ResumeTopActivity", msg.obj.toString());
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String id = data.getString("id");
                    out_trade_no = data.getString("oid");
                    NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=service_pay");
                    // Each stored cookie entry is sent as its own Cookie header in name=role form.
                    for (TUser user : appCookies) {
                        params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                    }
                    params.addParameter("id", id);
                    HttpUtil.HttpsPostX(handler3, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                } else {
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(), msg1);
                }
            }
            return false;
        }
    });
    /**
     * Final step of both payment paths. A status of 1 opens PersonOrderActivity. Any other status
     * only shows a toast.
     */
    private Handler handler6 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                int staus = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (staus == 1) {
                    ConfigUtil.showToast(x.app(),"支付成功");
                    Intent intent = new Intent(CatchEyeActivity.this, PersonOrderActivity.class);
                    startActivity(intent);
                } else {
                    ConfigUtil.showToast(x.app(),"404");
                }
            }
            return false;
        }
    });
    /**
     * Hands the "data" string unparsed to the payment SDK chosen by PayType. A non-success status
     * produces no message to the user.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                int staus = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (staus == 1) {
                    LogUtils.LOGI("ResumeTopActivity-handler3", msg.obj.toString());

                    String data = JSON.parseObject(msg.obj.toString()).getString("data");
                    LogUtils.LOGI("ResumeTopActivity-data", data);
                    // 调起微信支付或支付宝
                    if(PayType==0){
                        PayHelper.wecahtPay(CatchEyeActivity.this,data,msgApi);
                    }else {
                        PayHelper.alipay(CatchEyeActivity.this,data,mHandler);
                    }

                }
            }
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        BaseUrl="https://www.talent.example/";
        ActivityCollectorUtil.addActivity(this);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        // Registration must come before any payment starts, so the WeChat result event can reach
        // onEventMainThread; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * Loads stored cookies, builds the payment list and its click handler, fires the option
     * request, and wires the radio group and the tag grid. The grid list and adapter are created
     * after the request is sent, and the response handler relies on them existing when it runs.
     */
    private void initView() {
        app=(MyApp)getApplicationContext();
        DBHelper mysql = DBHelper.getInstance();
        appCookies = mysql.getAppCookies();
        mValueAdd=new ArrayList<ValueAdd>();
        mValueAdd.add(new ValueAdd(R.mipmap.wechatpay,"微信支付", R.mipmap.back2));
        mValueAdd.add(new ValueAdd(R.mipmap.zhifubaopay,"支付宝支付", R.mipmap.back2));
        // The list is cast to ArrayList because that is the type this adapter's constructor takes.
        tqAdapter = new TqAdapter<ValueAdd>((ArrayList<ValueAdd>) mValueAdd, R.layout.item_value_added) {
            @Override
            public void bindView(ViewHolder holder, ValueAdd obj) {
                holder.setImageResource(R.id.iv_icon, obj.getIv_icon());
                holder.setText(R.id.tv_name, obj.getTv_name());
                holder.setImageResource(R.id.iv_xiala, obj.getIv_xiala());
                // Padding is cleared on every bind, so recycled rows never keep padding from the
                // item layout.
                holder.getItemView().setPadding(0,0,0,0);
            }
        };
        lv_collect.setAdapter(tqAdapter);
        lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=service_tag");
                for (TUser user : appCookies) {
                    params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                }
                // Row 0 is WeChat and row 1 is Alipay, matching the insertion order above. The
                // position decides both the "payment" value sent here and the SDK chosen later in
                // handler3.
                PayType=position;
                String payment=position==0?"wxpay":"alipay";
                params.addBodyParameter("payment", payment);
                params.addParameter("resume_id", app.getResume_id());
                params.addParameter("service_id", service_id);
                params.addParameter("tag_id", tag_id);
                HttpUtil.HttpsPostX(handler2, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            }
        });
        mLUser = mysql.getLuser();
        NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=resume_tag");
        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        radgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) CatchEyeActivity.this.findViewById(checkedId);
                // Each radio's view id was set to the server's service id in addview, so reading
                // it back gives that id as text. For example, a service with id "3" yields
                // service_id "3".
                service_id  = String.valueOf(rb.getId());

            }
        });
        mEyeSign = new ArrayList<EyeSign>();
        tqAdapter2 = new TqGridAdapter<EyeSign>((ArrayList<EyeSign>) mEyeSign, R.layout.item_adapter_grid) {
            @Override
            public void bindView(ViewHolder holder, EyeSign obj) {
                holder.setText(R.id.name, obj.getName());
            }
        };
        eye_grid.setAdapter(tqAdapter2);
        eye_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Records the chosen index on the adapter and redraws so the highlight moves, then
                // stores the tapped tag's id.
                tqAdapter2.setSelectPosition(i);
                tqAdapter2.notifyDataSetChanged();
                EyeSign item = (EyeSign)adapterView.getItemAtPosition(i);
                tag_id=item.getId();
            }
        });
    }

    /**
     * Adds one radio button per service option, labelled with days and price. For example, 30 days
     * at 99 gives "30天         99元". The server id becomes the view id. Integer.parseInt throws
     * NumberFormatException for a non-numeric id.
     */
    private void addview(List<ResumeTop> mResumeTop) {
        Iterator it = mResumeTop.iterator();
        while (it.hasNext()) {
            ResumeTop bean = (ResumeTop) it.next();
            RadioButton radio = new RadioButton(this);
            radio.setText(bean.getDays() + "天         " + bean.getPrice() + "元");
            radio.setId(Integer.parseInt(bean.getId()));
            radio.setTextColor(0xff999999);
            radio.setTextSize(14f);
            radio.setButtonDrawable(R.drawable.tab_menu_radio);
            radio.setPadding(10, 16, 0, 16);
            radgroup.addView(radio, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * Runs on the main thread when the WeChat payment result is posted. Only a true result sends
     * the confirmation; a false result does nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WxPayEvent event) {
        boolean result = event.getPayType();
        if (result) {
            NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
            params.addBodyParameter("out_trade_no", out_trade_no);
            HttpUtil.HttpsPostX(handler6, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        }
    }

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
        // Unregistering keeps EventBus from holding on to this finished activity, and it matches
        // the registration in onCreate.
        EventBus.getDefault().unregister(this);
        ActivityCollectorUtil.removeActivity(this);
    }
}
