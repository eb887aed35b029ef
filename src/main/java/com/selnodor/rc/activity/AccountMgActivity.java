/*
 * Shows the signed-in account's username, password row, phone number and social-login bindings,
 * and lets the user edit them, bind or unbind WeChat/QQ, or open the logout screen. initView reads
 * the stored user and cookies from DBHelper, fills two lists and sends two GET requests:
 * bind_info, answered by handler, and cancellation, answered by handler3. Tapping a bound row
 * confirms and calls unBind(type, 1). Tapping an unbound row starts a social login whose
 * ResultSetTwo event reaches accountEvent, which posts oauth_check to bindHandler; that handler
 * calls unBind(btn_type, 0), and handler2 then refreshes bind status. The shared fields btn_type
 * and res carry state between these asynchronous steps.
 */
package com.selnodor.rc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.longsh.optionframelibrary.OptionMaterialDialog;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.design.MultiListView;
import com.selnodor.rc.listener.ResultSetTwo;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.ShareUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 账号管理界面
 */

@ContentView(R.layout.activity_account_mg)
   public class AccountMgActivity extends MyBaseActivity {
    @ViewInject(R.id.rl_logout)
    private RelativeLayout rl_logout;
    @ViewInject(R.id.mls_com)
    private MultiListView mls_com;
    @ViewInject(R.id.mls_bind)
    private MultiListView mls_bind;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.content)
    private TextView content;
    /**
     * ls1 backs the account rows and ls2 the binding rows; click handlers switch on row position,
     * so the order items are added must match the switch cases.
     */
    private List<Category> ls1;
    private List<Category> ls2;
    private TqAdapter<Category> tq1;
    private TqAdapter<Category> tq2;
    private LUser mLUser;
    /**
     * Binding flags are 1 when bound, as read from bind_info by handler; they start at 0, so rows
     * act as unbound until that response arrives.
     */
    private int sina_bind;//新浪绑定
    private int weixin_bind;//微信绑定
    private int qq_bind;//QQ绑定
    private String BaseUrl;
    /**
     * Platform of the last tapped binding row ("weixin", "qq" or "sina"); read later by the dialog
     * buttons, bindHandler and handler2, so a new tap changes the type sent by any step still
     * pending.
     */
    private String btn_type;
    /**
     * Stored cookies, each sent as a Cookie header with getName as the cookie name and getRole as
     * its value.
     */
    private List<TUser> appCookies;
    private MyApp app;
    /**
     * Cancellation status from handler3; 2 shows an empty label and any other value shows "审核中".
     * It is passed to LogoutActivity and stays 2 if no answer has arrived.
     */
    private int isLogout = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which uses the injected views.
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.jobsite.example/";
        // Registered before any login can start so accountEvent receives its result; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        app = (MyApp) getApplicationContext();
        initView();
    }

    /**
     * Builds both lists and their click handlers, then sends the two status requests whose replies
     * update the binding rows and the cancellation label.
     */
    private void initView() {
        DBHelper dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        // mLUser is kept in a field because uid and utype are reused by later requests and by the
        // logout screen.
        String phone = mLUser.getMobile();

        ls1 = new ArrayList<>();
        ls1.add(new Category("用户名", mLUser.getUsername()));
        ls1.add(new Category("密码", ""));
        ls1.add(new Category("手机号", phone));
        // Each Category's id is shown as the row title and its name as the row value; the list is
        // passed as a raw ArrayList to fit TqAdapter's constructor.
        tq1 = new TqAdapter<Category>((ArrayList) ls1, R.layout.item_account) {
            @Override
            public void bindView(ViewHolder holder, Category obj) {
                holder.setText(R.id.title, obj.getId());
                holder.setText(R.id.content, obj.getName());
            }
        };
        mls_com.setAdapter(tq1);

        // Positions follow ls1: 0 opens the username editor, 1 the password editor, 2 the phone
        // editor.
        mls_com.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(getApplicationContext(), UpdateNameActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent1 = new Intent(getApplicationContext(), UpdatePwdActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(getApplicationContext(), UpdatePhoneActivity.class);
                        startActivity(intent2);
                        break;
                }
            }
        });

        // Both rows start as "未绑定"; handler rewrites their values once bind_info returns.
        ls2 = new ArrayList<>();
        ls2.add(new Category("微信号", "未绑定"));
        ls2.add(new Category("腾讯QQ", "未绑定"));
        tq2 = new TqAdapter<Category>((ArrayList) ls2, R.layout.item_account) {
            @Override
            public void bindView(ViewHolder holder, Category obj) {
                holder.setText(R.id.title, obj.getId());
                holder.setText(R.id.content, obj.getName());
            }
        };
        mls_bind.setAdapter(tq2);

        mls_bind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For each platform: if its flag is 1, a confirm dialog leads to unBind(type, 1);
                // otherwise a social login starts and its result comes back through accountEvent.
                switch (position) {
                    case 0:
                        btn_type = "weixin";
                        if (weixin_bind == 1) {
                            final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(
                                    AccountMgActivity.this);
                            mMaterialDialog.setTitle("解绑")
                                    .setMessage("是否确认解绑")
                                    .setPositiveButton("确定",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // btn_type is read when the button is pressed, so it
                                                    // holds whatever row was tapped last.
                                                    unBind(btn_type, 1);
                                                    mMaterialDialog.dismiss();
                                                }
                                            })
                                    .setNegativeButton("取消",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mMaterialDialog.dismiss();
                                                }
                                            })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnDismissListener(
                                            new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {

                                                }
                                            }).show();
                        } else {
                            // The login result is delivered as a ResultSetTwo event to
                            // accountEvent, which remembers it in res.
                            ShareUtil.shareLogin(AccountMgActivity.this, SHARE_MEDIA.WEIXIN,btn_type);
                        }
                        break;
                    case 1:
                        btn_type = "qq";
                        if (qq_bind == 1) {
                            final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(
                                    AccountMgActivity.this);
                            mMaterialDialog.setTitle("解绑")
                                    .setMessage("是否确认解绑")
                                    .setPositiveButton("确定",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    unBind(btn_type,1);
                                                    mMaterialDialog.dismiss();
                                                }
                                            })
                                    .setNegativeButton("取消",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mMaterialDialog.dismiss();
                                                }
                                            })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnDismissListener(
                                            new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {

                                                }
                                            }).show();
                        } else {
                            ShareUtil.shareLogin(AccountMgActivity.this, SHARE_MEDIA.QQ,btn_type);
                        }
                        break;
                    // Same confirm-or-login flow as the other rows, for the "sina" type.
                    case 2:
                        btn_type = "sina";
                        if (sina_bind == 1) {
                            final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(
                                    AccountMgActivity.this);
                            mMaterialDialog.setTitle("解绑")
                                    .setMessage("是否确认解绑")
                                    .setPositiveButton("确定",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    unBind(btn_type,1);
                                                    mMaterialDialog.dismiss();
                                                }
                                            })
                                    .setNegativeButton("取消",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mMaterialDialog.dismiss();
                                                }
                                            })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnDismissListener(
                                            new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {

                                                }
                                            }).show();
                        } else {
                            ShareUtil.shareLogin(AccountMgActivity.this, SHARE_MEDIA.SINA,btn_type);
                        }
                        break;
                }
            }
        });
        // Loaded once here and reused by unBind for its Cookie headers.
        appCookies = dbHelper.getAppCookies();
        // Sends every stored cookie plus uid; handler reads the reply and updates the binding
        // rows.
        NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=members&a=bind_info");
        for (TUser tu : appCookies) {
            params.addHeader("Cookie", tu.getName() + "=" + tu.getRole());
        }
        params.addParameter("uid", mLUser.getUid());
        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        // Uses setUseCookie instead of explicit Cookie headers; handler3 reads the reply.
        NetParams params2 = new NetParams(BaseUrl + "index.php?m=Appapi&c=Company&a=cancellation");
        params2.setUseCookie(true);
        HttpUtil.TqGetX(handler3, params2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
    }

    /**
     * Posts oauth_check with type and uid. With unbind_code 1 it adds only unbind=1; with any
     * other value it adds the login profile from res. Example: bindHandler calls unBind("qq", 0),
     * which sends access_token, openid and the rest, and no unbind flag. The reply goes to
     * handler2.
     */
    private void unBind(String type,int unbind_code) {
        NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=members&a=oauth_check");
        for (TUser tu : appCookies) {
            params.addHeader("Cookie", tu.getName() + "=" + tu.getRole());
        }
        params.addBodyParameter("type", type);
        params.addParameter("uid", mLUser.getUid());
        LogUtils.LOGI("LoginActivity", mLUser.getUid());

        // res is set only by accountEvent, so this branch depends on a login result having arrived
        // first.
        if (unbind_code != 1) {
            params.addBodyParameter("access_token", res.getAccess_token());
            params.addParameter("expires_in", res.getExpires_in());
            params.addParameter("iconurl", res.getIconurl());
            params.addParameter("name", res.getName());

            // For sina the provider's uid is sent as openid; other types send their openid.
            if (TextUtils.equals(res.getType(), "sina")) {
                params.addParameter("openid", res.getUid());
            } else {
                params.addParameter("openid", res.getOpenid());
            }

            params.addParameter("type", res.getType());
            params.addParameter("unionid", res.getUnionid());
            params.addParameter("terminal", "android");
            params.addParameter("registration_id", app.getRegistrationID());
        }

        if (unbind_code == 1) {
            params.addParameter("unbind", unbind_code);
        }

        HttpUtil.HttpsPostX(handler2, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
    }

    /**
     * Reads data as an integer cancellation status when status is 1; other replies leave isLogout
     * and the label unchanged. Returning false passes the message on to the Handler's own
     * handleMessage, which is not overridden here.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        isLogout = JSON.parseObject(msg.obj.toString()).getIntValue("data");
                        if (isLogout == 2) {
                            content.setText("");
                        }else{
                            content.setText("审核中");
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * When status is 1, stores data.sina, data.qq and data.weixin as flags. Example:
     * {"qq":1,"weixin":0} sets row 1 to "解绑" and row 0 to "未绑定". The sina flag is stored but
     * updates no row.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        LogUtils.LOGI("AccountMgActivity", msg.obj.toString());
                        JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        sina_bind = data.getIntValue("sina");
                        qq_bind = data.getIntValue("qq");
                        weixin_bind = data.getIntValue("weixin");
                        ls2.get(1).setName(qq_bind == 1 ? "解绑" : "未绑定");
                        ls2.get(0).setName(weixin_bind == 1 ? "解绑" : "未绑定");
                        // Needed because setName changes the list items in place, and the adapter
                        // does not otherwise redraw.
                        tq2.notifyDataSetChanged();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * After oauth_check succeeds, shows the server's msg text and asks for bind_info again so the
     * rows show the new state. This follow-up request sends uid without explicit Cookie headers.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    LogUtils.LOGI("LoginActivity-handler2" + btn_type, msg.obj.toString());
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        String info = JSON.parseObject(msg.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(), info);
                        NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=members&a=bind_info");
                        params.addParameter("uid", mLUser.getUid());
                        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Second step of binding: once the login data posted by accountEvent is accepted (status 1),
     * calls unBind with code 0 to send the full profile. Other replies end the flow without a
     * message.
     */
    private Handler bindHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    LogUtils.LOGI("LoginActivity-bindHandler", msg.obj.toString());
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        unBind(btn_type,0);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so the social login started by ShareUtil can finish
        // and post its event.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Last login result, kept so unBind can resend the same profile fields.
     */
    private ResultSetTwo res;
    /**
     * Runs on the main thread when a login result is posted. It saves the result in res, then
     * posts its fields to oauth_check for bindHandler. This request carries no explicit Cookie
     * headers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accountEvent(ResultSetTwo res) {
        this.res = res;
        String access_token = res.getAccess_token();
        String expires_in = res.getExpires_in();
        String iconurl = res.getIconurl();
        String name = res.getName();
        String openid = res.getOpenid();
        String type = res.getType();
        String uid = res.getUid();
        String unionid = res.getUnionid();
        NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=members&a=oauth_check");
        params.addBodyParameter("access_token", access_token);
        params.addParameter("expires_in", expires_in);
        params.addParameter("iconurl", iconurl);
        params.addParameter("name", name);

        // Same openid rule as in unBind: sina sends uid, other types send openid.
        if (TextUtils.equals(type, "sina")) {
            params.addParameter("openid", uid);
        } else {
            params.addParameter("openid", openid);
        }

        params.addParameter("type", type);
        params.addParameter("unionid", unionid);
        params.addParameter("terminal", "android");
        params.addParameter("registration_id", app.getRegistrationID());
        LogUtils.LOGI("LoginActivity", type);
        HttpUtil.HttpsPostX(bindHandler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
    }

    /**
     * Back finishes the screen. Logout opens LogoutActivity with isLogout and the numeric utype;
     * Integer.parseInt throws NumberFormatException if the stored utype is not a number.
     */
    @Event(value = {R.id.tv_buleback, R.id.rl_logout})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_buleback:
                finish();
                break;

            case R.id.rl_logout:
                Intent intent=new Intent(this,LogoutActivity.class);
                intent.putExtra("isLogout",isLogout);
                intent.putExtra("utype",Integer.parseInt(mLUser.getUtype()));
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the register calls in onCreate, so destroyed screens stay out of the collector
        // and receive no more events.
        ActivityCollectorUtil.removeActivity(this);
        EventBus.getDefault().unregister(this);
    }
}
