/*
 * Runs the sign-up screen, which supports two routes: phone number plus SMS code, or third-party
 * login whose result arrives as a ResultSet event. The SMS route first needs a picture code (shown
 * in get_imgcode) before reg_send_sms is posted; a successful reply starts a 60-second resend
 * countdown. The register button posts to the login endpoint, and handler2 copies the returned
 * cookies into DBHelper. The third-party route posts oauth_check, and registerHandler either
 * stores the user and opens MainActivity or passes the profile to ResetRgActivity to bind a phone
 * number. Each network reply reaches the UI through one of three Handlers chosen when the request
 * is sent.
 */
package com.selnodor.rc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.listener.ResultSet;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.ImageViewAsyncTask;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.ShareUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends MyBaseActivity {
    @ViewInject(R.id.phone_num)
    private EditText phone_num;
    @ViewInject(R.id.get_imgcode)
    private ImageView get_imgcode;
    @ViewInject(R.id.imgcode)
    private EditText imgcode;
    @ViewInject(R.id.code)
    private EditText code;
    @ViewInject(R.id.get_code)
    private TextView get_code;
    @ViewInject(R.id.zhuce)
    private Button zhuce;
    @ViewInject(R.id.tv_save)
    private TextView tv_save;
    @ViewInject(R.id.iv_bacjwhite)
    private ImageView iv_bacjwhite;
    @ViewInject(R.id.cb_agree)
    private CheckBox cb_agree;
    @ViewInject(R.id.privacytwo)
    private TextView privacytwo;
    /**
     * Holds the most recent third-party login result; registerHandler reads its icon, name and
     * type when the account is not bound, so it must be set before that reply arrives.
     */
    private ResultSet res;
    /**
     * Static and assigned in onCreate; every request URL and web page in this activity is built by
     * appending a query string to it.
     */
    private static String BaseUrl;
    private String code_num;
    private MyApp app;
    /**
     * Built in onCreate, started by handler only when the SMS reply has status 1, and cancelled in
     * onDestroy so ticks stop touching get_code.
     */
    private CountDownTimer mTimer;
    private DBHelper dbHelper;

    /**
     * EventBus calls this on the main thread after onCreate has registered the activity, so
     * BaseUrl and app are already set; the reply goes to registerHandler rather than the SMS or
     * phone-login handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void registerEvent(ResultSet result) {
        res = result;
        String access_token = result.getAccess_token();
        String expires_in = result.getExpires_in();
        String iconurl = result.getIconurl();
        String name = result.getName();
        String openid = result.getOpenid();
        String type = result.getType();
        String uid = result.getUid();
        String unionid = result.getUnionid();

        // access_token is added with addBodyParameter while the remaining fields use addParameter.
        NetParams netParams = new NetParams(BaseUrl + "index.php?m=Appapi&c=members&a=oauth_check");
        netParams.addBodyParameter("access_token", access_token);
        netParams.addParameter("expires_in", expires_in);
        // For type "sina" the uid field is sent as openid; every other type sends its own openid.
        if (TextUtils.equals(type, "sina")) {
            netParams.addParameter("openid", uid);
        } else {
            netParams.addParameter("openid", openid);
        }

        netParams.addParameter("iconurl", iconurl);
        netParams.addParameter("name", name);
        netParams.addParameter("type", type);
        netParams.addParameter("unionid", unionid);
        netParams.addParameter("terminal", "android");
        // The push registration id from MyApp is sent with the OAuth check.
        netParams.addParameter("registration_id", app.getRegistrationID());


        HttpUtil.HttpsPostX(registerHandler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
    }

    /**
     * Receives the reply to reg_send_sms. The toast shows the server's msg whether or not the send
     * succeeded, but only status 1 locks the button through the countdown.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int status = message.what;
            switch (status) {
                case ConfigUtil.successCode:
                    JSONObject object = JSON.parseObject(message.obj.toString());

                    String msg = object.getString("msg");
                    int f = object.getIntValue("status");
                    if (f == 1) {
                        mTimer.start();
                    }
                    Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
                    break;
                // Any other what value, including the failure code given to HttpsPostX, only shows
                // a busy toast.
                default:
                    Toast.makeText(x.app(), "网络忙", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    /**
     * Receives the reply to the phone-number login sent by the register button; on status 1 it
     * saves the session cookies and opens SelectTypeActivity.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int status = message.what;
            switch (status) {
                case ConfigUtil.successCode:
                    JSONObject jsonObject = JSON.parseObject(message.obj.toString());
                    int status1 = jsonObject.getInteger("status");
                    if (status1 == 1) {
                        LogUtils.LOGI("RegisterActivity", message.obj.toString());
                        DBHelper dbHelper = DBHelper.getInstance();
                        //验证登录状态,已登录
                        List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                        LogUtils.LOGI("PhoneLoginFragment-HttpCookie", cookies.toString());
                        List<TUser> tUserList = new ArrayList<TUser>();
                        // Each stored cookie becomes a TUser numbered from 1, so three cookies
                        // give ids 1, 2 and 3 in store order.
                        for (int i = 0; i < cookies.size(); i++) {
                            tUserList.add(new TUser(i + 1, cookies.get(i).getName(), cookies.get(i).getValue()));
                        }
                        boolean login = dbHelper.setLoginInfo(tUserList);

                        // If DBHelper reports the cookies were not saved, nothing happens and the
                        // user stays on this screen without a message.
                        if (login) {
                            Intent i = new Intent(getApplication(), SelectTypeActivity.class);
                            startActivity(i);
                        }
                    } else {
                        // Non-1 statuses show the server's own msg text.
                        ConfigUtil.showToast(x.app(), jsonObject.getString("msg"));
                    }
                    break;
                default:
                    Toast.makeText(x.app(), "网络忙", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The register button starts disabled and only the agreement checkbox turns it on.
        zhuce.setEnabled(false);
        zhuce.setClickable(false);
        privacytwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, UmengPrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box enables the button and switches to the active background;
                // unchecking restores both, so the button state always follows the checkbox.
                if (isChecked == true) {
                    zhuce.setEnabled(true);

                    zhuce.setClickable(true);
                    zhuce.setBackgroundResource(R.drawable.buttonstyle2);
                } else {
                    zhuce.setEnabled(false);
                    zhuce.setClickable(false);
                    zhuce.setBackgroundResource(R.drawable.buttonstyle2two);
                }
            }
        });
        // Must be set before the first image-code load below and before any click or event builds
        // a URL.
        BaseUrl = "https://www.recruit-portal.example/";
        ActivityCollectorUtil.addActivity(this);
        // Pairs with unregister in onDestroy; without it registerEvent would never receive
        // ResultSet posts.
        EventBus.getDefault().register(this);
        app = (MyApp) getApplicationContext();
        dbHelper = DBHelper.getInstance();

        // 60 s total with 1 s ticks. With 45300 ms left, the integer division gives 45, so the
        // label shows 45 in parentheses.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                get_code.setEnabled(false);
                get_code.setText("重新获取（" + millisUntilFinished / 1000 + "）");
            }

            @Override
            public void onFinish() {
                //恢复原样
                get_code.setEnabled(true);
                get_code.setText("重新获取");
            }
        };
        // The picture code is fetched once at startup; exceptions are only printed, leaving the
        // image empty until the user taps it.
        try {
            new ImageViewAsyncTask().getImageCode(BaseUrl, get_imgcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * xUtils routes clicks from all listed view ids to this single method; privacytwo gets its own
     * listener in onCreate.
     */
    @Event(value = {R.id.zhuce, R.id.get_code, R.id.get_imgcode, R.id.weixin, R.id.qqtupian, R.id.weibo, R.id.privacy, R.id.agreement, R.id.tv_save, R.id.iv_bacjwhite})
    private void registerOnCilick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                finish();
                break;
            case R.id.iv_bacjwhite:
                finish();
                break;
            case R.id.get_code://获取验证码
                // The phone number is trimmed, but the picture code is only checked for being
                // empty and is sent exactly as typed.
                String phoneNum = phone_num.getText().toString().trim();
                if ("".equals(phoneNum)) {
                    ConfigUtil.showToast(x.app(), "手机号不能为空");
                    return;
                }
                if (imgcode.getText().toString().isEmpty()) {
                    ConfigUtil.showToast(x.app(), "请输入图片验证码");
                    return;
                }
                // Sends sms_type reg together with the picture code; the reply goes to handler,
                // which starts the countdown.
                NetParams netParams = new NetParams(BaseUrl + "index.php?m=Appapi&c=Members&a=reg_send_sms");
                netParams.addBodyParameter("mobile", phoneNum);
                netParams.addParameter("sms_type", "reg");
                netParams.addParameter("verify", imgcode.getText().toString());
                HttpUtil.HttpsPostX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case R.id.zhuce:
                String phoneNum1 = phone_num.getText().toString().trim();
                String vCode = code.getText().toString().trim();
                if ("".equals(phoneNum1)) {
                    ConfigUtil.showToast(x.app(), "手机号不能为空");
                    return;
                }

                // Registration posts to the login endpoint with mobile and mobile_vcode; the phone
                // check runs first, then the code check.
                NetParams netParams2 = new NetParams(BaseUrl + "index.php?m=Appapi&c=Members&a=login");
                // An empty SMS code stops the request with a toast.
                if (!vCode.equals("")) {
                    netParams2.addBodyParameter("mobile", phoneNum1);
                    netParams2.addParameter("mobile_vcode", vCode);

                } else {
                    Toast.makeText(x.app(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                HttpUtil.HttpsPostX(handler2, netParams2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case R.id.get_imgcode:
                try {
                    new ImageViewAsyncTask().getImageCode(BaseUrl, get_imgcode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Each social button passes its SHARE_MEDIA platform and a type tag; "sina" is the tag
            // that registerEvent maps to uid.
            case R.id.weixin:
                ShareUtil.shareLoginUmeng(RegisterActivity.this, SHARE_MEDIA.WEIXIN, "weixin");
                break;
            case R.id.qqtupian:
                ShareUtil.shareLoginUmeng(RegisterActivity.this, SHARE_MEDIA.QQ, "qq");
                break;
            case R.id.weibo:
                ShareUtil.shareLoginUmeng(RegisterActivity.this, SHARE_MEDIA.SINA, "sina");
                break;

            case R.id.privacy:
                // The privacy and agreement pages open in TestWebActivity, which receives its
                // address in the weburl extra.
                Intent intent3 = new Intent(this, TestWebActivity.class);
                intent3.putExtra("weburl", BaseUrl + "index.php?m=Appapi&c=members&a=members_conceal");
                startActivity(intent3);
                break;
            case R.id.agreement:
                Intent intent4 = new Intent(this, TestWebActivity.class);
                intent4.putExtra("weburl", BaseUrl + "index.php?m=Appapi&c=members&a=members_agreement");
                startActivity(intent4);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI so the authorization screen it opened can report
        // back.
        UMShareAPI.get(RegisterActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the oauth_check reply. On status 1, data.is_bind decides between logging in directly
     * and binding a phone number.
     */
    private Handler registerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ConfigUtil.successCode:
                    LogUtils.LOGI("LoginActivity", message.obj.toString());
                    int state = JSON.parseObject(message.obj.toString()).getIntValue("status");
                    if (state == 1) {
                        //登录成功，判断是否绑定手机号
                        JSONObject obj = JSON.parseObject(message.obj.toString()).getJSONObject("data");
                        int is_bind = obj.getIntValue("is_bind");

                        if (is_bind == 1) {
                            //已绑定
                            JSONObject userobj = obj.getJSONObject("user");
                            // The user record is read from data.user.info and mapped to LUser.
                            LUser user = JSON.parseObject(userobj.getJSONObject("info").toString(), LUser.class);
                            Boolean isUser = dbHelper.setUserInfo(user);
                            List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                            LogUtils.LOGI("PasswordLoginFragment-HttpCookie", cookies.toString());
                            List<TUser> tUserList = new ArrayList<TUser>();
                            for (int i = 0; i < cookies.size(); i++) {
                                tUserList.add(new TUser(i + 1, cookies.get(i).getName(), cookies.get(i).getValue()));
                            }
                            Boolean login = dbHelper.setLoginInfo(tUserList);

                            // Both the user record and the cookies must be saved. MainActivity
                            // then receives fromLogin and the user's utype, and finishAllActivity
                            // closes every activity registered with the collector.
                            if (isUser && login) {
                                LogUtils.LOGI("PasswordLoginFragment", "成功");
                                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                intent.putExtra("fromLogin", true);
                                intent.putExtra("identity", user.getUtype());
                                startActivity(intent);
                                ActivityCollectorUtil.finishAllActivity();
                            }
                        } else {
                            //跳转至绑定手机号页面
                            Intent intent = new Intent(RegisterActivity.this, ResetRgActivity.class);
                            // Sends the third-party profile from res so ResetRgActivity can show
                            // the avatar, name and platform.
                            intent.putExtra("iconurl", res.getIconurl());
                            intent.putExtra("name", res.getName());
                            intent.putExtra("type", res.getType());
                            startActivity(intent);

                        }
                    } else {
                        ConfigUtil.showToast(x.app(), JSON.parseObject(message.obj.toString()).getString("msg"));
                    }
                    break;
                default:
                    Toast.makeText(x.app(), "网络忙", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from the collector, stops event delivery and cancels the timer, so
        // no tick updates a destroyed view.
        ActivityCollectorUtil.removeActivity(this);
        EventBus.getDefault().unregister(this);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }


}
