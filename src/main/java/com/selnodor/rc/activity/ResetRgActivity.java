/*
 * Binds a phone number to an account after a third-party login, using the icon, name and type
 * extras sent by RegisterActivity. The flow matches registration: a picture code allows an SMS
 * request, and a successful send starts a 60-second countdown. The login post then carries
 * org=bind, and handler2 parses data.info.utype to choose what to save and where to go. With utype
 * 0 only cookies are stored and SelectTypeActivity opens; with any other utype the user record and
 * cookies are stored and MainActivity opens after the collected activities are finished.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.ImageViewAsyncTask;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.ShowImageUtil;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Views are injected in onCreate before initView reads them.
 */
@ContentView(R.layout.activity_two_resiger)
public class ResetRgActivity extends MyBaseActivity {

    private String BaseUrl;
    private MyApp app;
    @ViewInject(R.id.logo_url)
    private ImageView logo_url;
    @ViewInject(R.id.uname)
    private TextView uname;
    @ViewInject(R.id.login_type)
    private TextView login_type;
    @ViewInject(R.id.get_imgcode)
    private ImageView get_imgcode;
    @ViewInject(R.id.imgcode)
    private EditText imgcode;
    @ViewInject(R.id.phone_num)
    private EditText phone_num;
    @ViewInject(R.id.code)
    private EditText code;
    @ViewInject(R.id.get_code)
    private TextView get_code;
    /**
     * Created in initView, started by handler on a status-1 SMS reply, and cancelled in onDestroy.
     */
    private CountDownTimer mTimer;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int status = message.what;
            switch (status) {
                // The failure code passed to HttpsPostX gets its own "404" toast here; any other
                // unexpected code falls to the busy toast.
                case ConfigUtil.failCode:
                    Toast.makeText(x.app(), "404", Toast.LENGTH_SHORT).show();
                    break;
                case ConfigUtil.successCode:
                    JSONObject object = JSON.parseObject(message.obj.toString());
                    String msg = object.getString("msg");
                    // As in registration, the server msg is always shown, and only status 1 starts
                    // the resend countdown.
                    if (object.getIntValue("status") == 1) {
                        mTimer.start();
                    }
                    Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(x.app(), "网络忙", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    /**
     * Handles the bind-login reply. Only status 1 is read further; any other status shows the
     * generic busy toast instead of the server message.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ConfigUtil.successCode:
                    LogUtils.LOGI("LoginActivity", message.obj.toString());
                    int state = JSON.parseObject(message.obj.toString()).getInteger("status");
                    if (state == 1) {
                        DBHelper dbHelper = DBHelper.getInstance();
                        JSONObject obj = JSON.parseObject(message.obj.toString()).getJSONObject("data");
                        JSONObject obj2 = obj.getJSONObject("info");
                        // utype comes back as a string under data.info. If it is missing or not
                        // numeric, Integer.parseInt throws NumberFormatException.
                        int utype = Integer.parseInt(obj2.getString("utype"));
                        // utype 0 saves only the session cookies, numbered from 1 in store order,
                        // and opens SelectTypeActivity when the save succeeds.
                        if (utype == 0) {
                            //验证登录状态,已登录
                            List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                            LogUtils.LOGI("PhoneLoginFragment-HttpCookie", cookies.toString());
                            List<TUser> tUserList = new ArrayList<TUser>();
                            for (int i = 0; i < cookies.size(); i++) {
                                tUserList.add(new TUser(i + 1, cookies.get(i).getName(), cookies.get(i).getValue()));
                            }
                            boolean login = dbHelper.setLoginInfo(tUserList);

                            if (login) {
                                Intent i = new Intent(ResetRgActivity.this, SelectTypeActivity.class);
                                startActivity(i);
                            }

                        } else {

                            // Any non-zero utype maps the same data.info object to LUser and saves
                            // it along with the cookies.
                            JSONObject userobj = obj.getJSONObject("info");
                            LUser user = JSON.parseObject(userobj.toString(), LUser.class);
                            Boolean isUser = dbHelper.setUserInfo(user);
                            LogUtils.LOGD("isUser", isUser + "");
                            LogUtils.LOGD("identity", user.getUtype());

                            List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                            LogUtils.LOGI("PhoneLoginFragment-HttpCookie", cookies.toString());
                            List<TUser> tUserList = new ArrayList<TUser>();
                            for (int i = 0; i < cookies.size(); i++) {
                                tUserList.add(new TUser(i + 1, cookies.get(i).getName(), cookies.get(i).getValue()));
                            }
                            Boolean login = dbHelper.setLoginInfo(tUserList);

                            // Collected activities are finished first, then MainActivity starts
                            // with fromLogin and the user's utype.
                            if (isUser && login) {
                                ActivityCollectorUtil.finishAllActivity();
                                Intent intent = new Intent(ResetRgActivity.this, MainActivity.class);
                                intent.putExtra("fromLogin", true);
                                intent.putExtra("identity", user.getUtype());
                                startActivity(intent);
                            } else {
                                // Shown when either the user record or the cookie list fails to
                                // save.
                                Toast.makeText(ResetRgActivity.this, "写入失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(x.app(), "网络忙", Toast.LENGTH_SHORT).show();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.recruit-portal.example/";
        app = (MyApp) getApplicationContext();
        initView();
    }

    private void initView() {
        Intent mIntent = getIntent();
        // These extras are filled by RegisterActivity from the ResultSet. If they are absent, the
        // text fields show null.
        String logo_urlStr = mIntent.getStringExtra("iconurl");
        String unameStr = mIntent.getStringExtra("name");
        String typeStr = mIntent.getStringExtra("type");

        ShowImageUtil.displayRoundness(logo_url, logo_urlStr);
        uname.setText(unameStr);
        // The platform tag (for example "qq") is placed inside the signed-in label.
        login_type.setText("您已登录" + typeStr + "账号");

        // Same 60 s countdown at 1 s ticks as registration. With 9999 ms left, the label shows 9.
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
        try {

            // Loads the picture code once when the screen opens; a failure is only printed.
            new ImageViewAsyncTask().getImageCode(BaseUrl, get_imgcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles back, picture-code refresh, SMS request and login clicks from the listed ids.
     */
    @Event(value = {R.id.tv_buleback, R.id.get_imgcode, R.id.lijidenglu, R.id.get_code})
    private void getEvent(View view) {

        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.get_code://获取验证码
                String phoneNum = phone_num.getText().toString().trim();
                if ("".equals(phoneNum)) {
                    ConfigUtil.showToast(x.app(), "手机号不能为空");
                    return;
                }
                if (imgcode.getText().toString().isEmpty()) {
                    ConfigUtil.showToast(x.app(), "请输入图片验证码");
                    return;
                }
                NetParams netParams = new NetParams(BaseUrl + "index.php?m=Appapi&c=Members&a=reg_send_sms");
                netParams.addBodyParameter("mobile", phoneNum);
                // Unlike registration, sms_type is login, and both mobile and sms_type go as body
                // parameters.
                netParams.addBodyParameter("sms_type", "login");
                netParams.addParameter("verify", imgcode.getText().toString());
                LogUtils.LOGI("plurl-param", netParams.getParams("mobile").toString());
                HttpUtil.HttpsPostX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

                break;

            case R.id.get_imgcode:
                try {
                    new ImageViewAsyncTask().getImageCode(BaseUrl, get_imgcode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            // No empty checks are made here; the phone and code are sent even when blank.
            case R.id.lijidenglu:
                String num = phone_num.getText().toString().trim();
                String cod = code.getText().toString().trim();

                NetParams netParams2 = new NetParams(BaseUrl + "index.php?m=Appapi&c=Members&a=login");
                netParams2.addBodyParameter("mobile", num);
                netParams2.addParameter("mobile_vcode", cod);
                // org=bind, the terminal and the push registration id tell the login endpoint this
                // is a binding login from an Android client.
                netParams2.addParameter("org", "bind");
                netParams2.addParameter("terminal", "android");
                netParams2.addParameter("registration_id", app.getRegistrationID());

                HttpUtil.HttpsPostX(handler2, netParams2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                // The keyboard is hidden right after the request is queued, before any reply
                // arrives.
                hintKeyBoard();
                break;
        }
    }

    /**
     * Hides the soft keyboard only when the input method is active and a focused view with a
     * window token exists; otherwise it does nothing.
     */
    public void hintKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //拿到InputMethodManager
        if (imm.isActive()
                && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            //如果window上view获取焦点 && view不为空
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken()
                    , InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the collector and cancels the countdown. This activity never registers with
        // EventBus, so there is nothing to unregister.
        ActivityCollectorUtil.removeActivity(this);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

}
