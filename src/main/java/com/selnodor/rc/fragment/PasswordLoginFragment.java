/*
 * Logs a user in with a username and password, and opens registration from a second button. The
 * login button's enabled state is set from fla when the view is created and from isClick
 * afterwards. A tap posts the login request through HttpUtil and disables the button until handler
 * gets a reply. On status 1, the user info is stored through DBHelper along with every cookie
 * xUtils holds. Only when both stores succeed are all activities finished and MainActivity
 * started; otherwise a toast shows the store error, the server message or a busy notice.
 */
package com.selnodor.rc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.activity.RegisterActivity;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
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

/**
 * 功能描述：密码登录Fragment
 */
@ContentView(R.layout.fg_password_login)
public class PasswordLoginFragment extends MyBaseFragment {
    /**
     * Static and only assigned in onViewCreated, so the login click relies on the view having been
     * created before the URL is built.
     */
    private static String BaseUrl;
    /**
     * Read once in onViewCreated to pick the login button's first state, so it must be set before
     * the view is created; later changes go through isClick.
     */
    public boolean fla = false;
    @ViewInject(R.id.username)
    private EditText username;
    @ViewInject(R.id.password)
    private EditText password;
    @ViewInject(R.id.lijidenglu)
    private Button lijidenglu;
    @ViewInject(R.id.lijizhuce)
    private Button lijizhuce;
    private DBHelper dbHelper;
    private MyApp app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enabled pairs with the buttonstyle2 background and disabled with buttonstyle2two;
        // isClick keeps the same pairing.
        if (fla){
            lijidenglu.setEnabled(true);
            lijidenglu.setClickable(true);
            lijidenglu.setBackgroundResource(R.drawable.buttonstyle2);
        }else{
            lijidenglu.setEnabled(false);
            lijidenglu.setClickable(false);
            lijidenglu.setBackgroundResource(R.drawable.buttonstyle2two);
        }
        BaseUrl = "https://www.jobportal.example/";
        dbHelper = DBHelper.getInstance();
        // Kept so the login reply can read the push registration id sent with each login.
        app = (MyApp) getActivity().getApplicationContext();
    }

    @Event({R.id.lijizhuce, R.id.lijidenglu})
    private void phoneLoginOnClick(View v) {
        // Both buttons are routed here by the @Event annotation, and the view id decides the
        // action.
        switch (v.getId()) {
            case R.id.lijizhuce://立即注册
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
            case R.id.lijidenglu://密码登录
                NetParams passwordParams = new NetParams(BaseUrl + "index.php?m=Appapi&c=Members&a=login");
                // The login fields are added only when the trimmed username is non-empty; the
                // request is posted in either case.
                if (!username.getText().toString().trim().equals("")) {// 当手机号不为空
                    passwordParams.addBodyParameter("username", username.getText().toString());
                    passwordParams.addParameter("password", password.getText().toString());
                    passwordParams.addParameter("terminal","android");
                    passwordParams.addParameter("registration_id",app.getRegistrationID());
                }
                // Disabling blocks repeated taps while a request is in flight; handler turns the
                // button back on for any reply.
                lijidenglu.setEnabled(false);
                lijidenglu.setClickable(false);
                HttpUtil.HttpsPostX(handler, passwordParams, ConfigUtil.charsetName, ConfigUtil.successCode,ConfigUtil.failCode);
                /* 隐藏软键盘 */
                hintKeyBoard();
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Re-enabled before the reply is examined, so a failed login can be retried; the
            // background is left as it was.
            lijidenglu.setEnabled(true);
            lijidenglu.setClickable(true);
            if (msg.what == ConfigUtil.successCode) {//登录请求返回
                Integer code = JSON.parseObject(msg.obj.toString()).getInteger("status");
                LogUtils.LOGD("status", code + "");
                if (code == 1) {// 成功了！
                    com.alibaba.fastjson.JSONObject jsObject = JSON.parseObject(msg.obj.toString());
                    // The user record is nested at data.info in the reply.
                    jsObject = jsObject.getJSONObject("data");
                    jsObject = jsObject.getJSONObject("info");// 用户user的信息
                    // 解析jsObject并建立LUser对象
                    LUser user = JSON.parseObject(jsObject.toString(), LUser.class);
                    // 将user保存进数据库
                    Boolean isUser=dbHelper.setUserInfo(user);
                    LogUtils.LOGD("isUser", isUser+"");
                    LogUtils.LOGD("identity", user.getUtype());

                    // 将cookies存入数据库
                    List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                    // Each cookie becomes a TUser row numbered from 1 in list order; for example,
                    // two cookies give ids 1 and 2.
                    List<TUser> tusers = new ArrayList<>();
                    for (int i = 0; i < cookies.size(); i++) {
                        tusers.add(new TUser(i + 1, cookies.get(i).getName(), cookies.get(i).getValue()));
                    }
                    Boolean isLogin=dbHelper.setLoginInfo(tusers);

                    // Both writes must report true before the app moves on, so a failed user write
                    // or cookie write leaves the user on the login screen.
                    if (isUser&&isLogin){
                        LogUtils.LOGI("PasswordLoginFragment","成功");

                        //关闭所有Activity
                        ActivityCollectorUtil.finishAllActivity();
                        // fromLogin marks the launch as coming from login, and identity carries
                        // the user's utype to MainActivity.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("fromLogin", true);// true代表是从登录页面过去的
                        intent.putExtra("identity",user.getUtype());
                        startActivity(intent);
                    }else{
                        Toast.makeText(getActivity(), "写入失败", Toast.LENGTH_SHORT).show();
                    }

                } else {// 失败了！
                    // On any status other than 1, the server's msg text is shown as the toast.
                    String status = JSON.parseObject(msg.obj.toString()).getString("msg");
                    Toast.makeText(x.app(), status, Toast.LENGTH_SHORT).show();

                }
            } else {
                // Any reply whose what is not successCode gets the same generic busy toast.
                Toast.makeText(x.app(), "网络忙", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });

    /**
     * Lets other code switch the login button on or off after creation, using the same background
     * pairing as onViewCreated.
     */
    public void isClick(boolean enabled) {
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

   /*
    * 隐藏软键盘
    * */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
