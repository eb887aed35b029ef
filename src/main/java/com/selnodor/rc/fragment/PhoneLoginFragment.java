/*
 * Phone-number login screen: it injects its views with xUtils, loads an image captcha, and lets
 * the user request an SMS code and then log in with the phone number plus that code. Both requests
 * go through HttpUtil.HttpsPostX, which answers through two Handlers on this fragment. handler
 * starts a 60-second resend countdown when the SMS send reports status 1, and handler2 processes
 * the login reply. On a successful login, the cookies held in DbCookieStore are saved through
 * DBHelper as TUser rows; utype 0 then opens SelectTypeActivity, while any other utype also saves
 * the returned user info and opens MainActivity.
 */
package com.selnodor.rc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.activity.RegisterActivity;
import com.selnodor.rc.activity.SelectTypeActivity;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.ImageViewAsyncTask;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_phone_login)
public class PhoneLoginFragment extends MyBaseFragment {

    private MyApp app;
    @ViewInject(R.id.phone_num)
    private EditText phone_num;
    @ViewInject(R.id.code)
    private EditText code;
    @ViewInject(R.id.lijizhuce)
    private Button lijizhuce;
    @ViewInject(R.id.lijidenglu)
    private Button lijidenglu;
    @ViewInject(R.id.get_code)
    private TextView get_code;
    @ViewInject(R.id.imgcode)
    private EditText imgcode;
    @ViewInject(R.id.get_imgcode)
    private ImageView get_imgcode;

    private String code_num;
    /**
     * Read only in onViewCreated, so changing it after the view exists has no effect on the
     * button; isClick changes the button directly instead.
     */
    public boolean fla=false;//登录按钮初始是否可用

    /**
     * Created in onViewCreated, started by handler when an SMS send reports status 1, and
     * cancelled in onDestroy.
     */
    private CountDownTimer mTimer;
    /**
     * Stays null until onViewCreated sets it, and every request URL and captcha load is built from
     * it, so clicks depend on the view having been created.
     */
    private String BaseUrl=null;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout named in @ContentView, fills the @ViewInject fields and binds the
        // @Event click method.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the initial enabled state and matching background for the login button, the same
        // two states isClick sets later.
        if (fla==true){
            lijidenglu.setEnabled(true);
            lijidenglu.setClickable(true);
            lijidenglu.setBackgroundResource(R.drawable.buttonstyle2);
        }else if (fla==false){
            lijidenglu.setEnabled(false);
            lijidenglu.setClickable(false);
            lijidenglu.setBackgroundResource(R.drawable.buttonstyle2two);
        }
        BaseUrl = "https://www.talentportal.example/";
        // Kept for the push registration ID that is sent with each login request.
        app=(MyApp)getActivity().getApplicationContext();
        // Counts down 60000 ms in 1000 ms ticks; onTick receives the remaining milliseconds, e.g.
        // l = 42500 shows 42 because integer division truncates.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                get_code.setEnabled(false);
                get_code.setText("重新获取（"+(l/1000)+"）");
            }

            @Override
            public void onFinish() {
                // Re-enables get_code so another SMS can be requested once the minute has passed.
                get_code.setEnabled(true);
                get_code.setText("重新获取");
            }
        };
        try {
            // A failure here is only printed, which leaves the captcha image empty until the user
            // taps it to retry.
            new ImageViewAsyncTask().getImageCode(BaseUrl,get_imgcode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * xUtils routes clicks of these four views to this private method.
     */
    @Event({R.id.lijidenglu, R.id.get_code, R.id.lijizhuce, R.id.get_imgcode})
    private void phoneLoginOnClick(View view) {
        Intent intent;

        switch (view.getId()) {

            case R.id.lijidenglu:
                String phone_numb = phone_num.getText().toString().trim();
                String codes = code.getText().toString().trim();
                // Only the phone number is checked here; an empty SMS code is still sent as is.
                if ("".equals(phone_numb)) {
                    ConfigUtil.showToast(x.app(), "手机号不能为空");
                } else {
                    NetParams plurl = new NetParams(BaseUrl + "index.php?m=Appapi&c=Members&a=login");
                    plurl.addBodyParameter("mobile", phone_numb);
                    plurl.addParameter("mobile_vcode", codes);
                    plurl.addParameter("terminal", "android");
                    plurl.addParameter("registration_id", app.getRegistrationID());
                    LogUtils.LOGI("registrationID", app.getRegistrationID());
                    // The button stays disabled until handler2 re-enables it on any reply, which
                    // blocks a second login while one is pending.
                    lijidenglu.setEnabled(false);
                    lijidenglu.setClickable(false);
                    // The reply arrives in handler2, with msg.what set to successCode or failCode.
                    HttpUtil.HttpsPostX(handler2, plurl, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    hintKeyBoard();
                }
                break;
            case R.id.get_code:
                String phoneNum = phone_num.getText().toString().trim();
                if ("".equals(phoneNum)) {
                    ConfigUtil.showToast(x.app(), "手机号不能为空");
                } else {
                    // The captcha text is not trimmed, so input made only of spaces counts as
                    // entered and is sent unchanged.
                    if (imgcode.getText().toString().isEmpty()){
                        ConfigUtil.showToast(x.app(),"请输入图片验证码");
                    }else {
                        NetParams param = new NetParams(BaseUrl + "index.php?m=Appapi&c=Members&a=reg_send_sms");
                        LogUtils.LOGI("plurl",param.toString());
                        param.addBodyParameter("mobile", phoneNum);
                        param.addBodyParameter("sms_type", "login");
                        param.addParameter("verify", imgcode.getText().toString());
                        LogUtils.LOGI("devlog-param", param.getParams("verify").toString());
                        // The reply arrives in handler, which decides whether the countdown
                        // starts.
                        HttpUtil.HttpsPostX(handler, param, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    }
                }
                break;
            case R.id.lijizhuce:
                intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.get_imgcode://刷新验证码
                LogUtils.LOGI("devlog","刷新");
                try {
                    // Each tap starts a new task that fetches a fresh captcha into the same
                    // ImageView.
                    new ImageViewAsyncTask().getImageCode(BaseUrl,get_imgcode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTimer is null if the fragment is destroyed before onViewCreated ran.
        if (null != mTimer) {
            mTimer.cancel();
        }
    }
    /**
     * Handles the SMS-send reply: every success reply shows the server's msg, but the countdown
     * starts only on status 1; getIntValue yields 0 when status is absent, so a missing status
     * starts no countdown.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    String message = JSON.parseObject(msg.obj.toString()).getString("msg");
                    Log.d("devlog", msg.obj.toString());
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status==1){
                        mTimer.start();
                    }
                    Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
                    break;
                //错误提示
                case ConfigUtil.failCode:
                    Toast.makeText(x.app(), "404", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Toast.makeText(x.app(), "网络忙", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    /**
     * Handles the login reply; status 1 is the only value treated as a successful login, and any
     * other status shows the server's msg.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Done before any branch so the user can retry after every kind of reply, failures
            // included.
            lijidenglu.setEnabled(true);
            lijidenglu.setClickable(true);
            switch (msg.what) {
                case ConfigUtil.successCode:
                    int Status = JSON.parseObject(msg.obj.toString()).getInteger("status");
                    if (Status == 1) {
                        //登陆成功读取数据
                        DBHelper dbHelper = DBHelper.getInstance();
                        // utype arrives as a string inside data.info and is parsed, e.g. "0" takes
                        // the cookie-only path and "1" takes the full user path.
                        int idt = Integer.parseInt(JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONObject("info").getString("utype"));
                        List<HttpCookie> mHttpCookie;
                        // For utype 0 no user info is stored; only the session cookies are saved
                        // before moving on to SelectTypeActivity.
                        if (idt == 0) {
                            mHttpCookie = DbCookieStore.INSTANCE.getCookies();
                            LogUtils.LOGI("PhoneLoginFragment-HttpCookie", String.valueOf(mHttpCookie.size()));
                            List<TUser> tUserList = new ArrayList<>();
                            for (int i = 0; i < mHttpCookie.size(); i++) {
                                // Rows are numbered from 1 in cookie order, e.g. three cookies
                                // become ids 1, 2 and 3 holding each cookie's name and value.
                                tUserList.add(new TUser(i + 1, mHttpCookie.get(i).getName(), mHttpCookie.get(i).getValue()));
                            }
                            // If the write fails, nothing is shown and the user stays on this
                            // screen.
                            if (dbHelper.setLoginInfo(tUserList)) {
                                Intent intent = new Intent(getActivity(), SelectTypeActivity.class);
                                startActivity(intent);
                            }

                        } else {
                            // Re-serializes data.info and maps it onto LUser so its fields can be
                            // stored by setUserInfo.
                            LUser user = JSON.parseObject(JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONObject("info").toString(), LUser.class);
                            Boolean isUser = dbHelper.setUserInfo(user);
                            LogUtils.LOGD("isUser", "" + isUser);
                            LogUtils.LOGD("identity", user.getUtype());
                            mHttpCookie = DbCookieStore.INSTANCE.getCookies();
                            LogUtils.LOGI("PhoneLoginFragment-HttpCookie", String.valueOf(mHttpCookie.size()));
                            List<TUser> tUserList = new ArrayList<>();
                            for (int i = 0; i < mHttpCookie.size(); i++) {
                                tUserList.add(new TUser(i + 1, mHttpCookie.get(i).getName(), mHttpCookie.get(i).getValue()));
                            }
                            Boolean isCookie = dbHelper.setLoginInfo(tUserList);
                            // MainActivity opens only when both the user row and the cookie rows
                            // were written; otherwise a write-failure toast is shown.
                            if (isUser && isCookie) {
                                // Finishes every activity recorded by ActivityCollectorUtil before
                                // MainActivity starts, so the login screens are closed.
                                ActivityCollectorUtil.finishAllActivity();//关闭活动
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                // MainActivity receives fromLogin and the user's utype as
                                // identity.
                                intent.putExtra("fromLogin", true);
                                intent.putExtra("identity", user.getUtype());
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), "写入失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        String msgResult4 = JSON.parseObject(msg.obj.toString()).getString("msg");
                        Toast.makeText(x.app(), msgResult4, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Unlike handler, failCode lands here too and shows the same network-busy toast as
                // any other code.
                default:
                    Toast.makeText(x.app(), "网络忙", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });
    /**
     * Sets the login button's enabled, clickable and background state together; it needs the
     * injected view, so call it only after onViewCreated.
     */
    public void isClick(boolean enabled){
        if (enabled){
            lijidenglu.setEnabled(true);
            lijidenglu.setClickable(true);
            lijidenglu.setBackgroundResource(R.drawable.buttonstyle2);
        }else{
            lijidenglu.setEnabled(false);
            lijidenglu.setClickable(false);
            lijidenglu.setBackgroundResource(R.drawable.buttonstyle2two);
        }
    }

    /**
     * Hides the soft keyboard only when the input method is active and the activity has a focused
     * view with a window token, so calling it with nothing focused does nothing.
     */
    public void hintKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        //拿到InputMethodManager
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            //如果开启
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
