/*
 * Lets the user switch account type between job seeker (utype 2) and employer (utype 1) by calling
 * switch_utype with the stored session cookies. On status 1, the stored cookies are replaced by
 * the xUtils cookie store's current contents and the returned user info is saved. Every tracked
 * activity is then closed, and the app opens resume editing for personal users or the main screen
 * for others. If either write fails, only a toast appears.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.R;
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

@ContentView(R.layout.activity_select_type)
public class SelectTypeActivity extends MyBaseActivity {
    private Context mContext;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.company_type)
    private TextView company_type;
    @ViewInject(R.id.personal_type)
    private TextView personal_type;
    private DBHelper dbHelper;
    private List<TUser> appCookies;
    private String BaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        mContext = this;
        BaseUrl = "https://www.jobsite.example/";
        initView();
    }

    private void initView() {
        // Cookies are read once when the screen is created and used for both switch requests.
        dbHelper = DBHelper.getInstance();
        appCookies = dbHelper.getAppCookies();
    }

    @Event({R.id.tv_buleback, R.id.personal_type, R.id.company_type})
    private void getEvent(View view) {
        // Clears both highlights first so that only the tapped option stays selected; a back tap
        // also clears them.
        setSelected();
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.personal_type:
                //我要找工作
                personal_type.setSelected(true);
                NetParams params1 = new NetParams(BaseUrl +  "index.php?m=Appapi&c=Members&a=switch_utype");
                // Enables xUtils cookie handling, and the stored cookies are also sent explicitly
                // as headers.
                params1.setUseCookie(true);
                for (TUser tu : appCookies) {
                    params1.addHeader("Cookie", tu.getName() + "=" + tu.getRole());
                }
                // "2" is sent for the job-seeker option and "1" for the employer option below.
                params1.addBodyParameter("utype", "2");
                HttpUtil.HttpsPostX(handler, params1, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case R.id.company_type:
                company_type.setSelected(true);
                //我要招人
                NetParams params = new NetParams(BaseUrl +  "index.php?m=Appapi&c=Members&a=switch_utype");
                params.setUseCookie(true);
                for (TUser tu : appCookies) {
                    params.addHeader("Cookie", tu.getName() + "=" + tu.getRole());
                }
                params.addBodyParameter("utype", "1");
                HttpUtil.HttpsPostX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                LogUtils.LOGI("SelectTypeActivity", msg.obj.toString());
                if (status == 1) {
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    JSONObject info = data.getJSONObject("info");
                    LUser lUser = JSON.parseObject(info.toString(), LUser.class);
                    // Old stored cookies are deleted before the store's cookies are written, so
                    // the stored set mirrors the store after the switch.
                    dbHelper.delCookies();
                    List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                    LogUtils.LOGI("PhoneLoginFragment-HttpCookie", String.valueOf(cookies.size()));
                    List<TUser> mTUser = new ArrayList<>();
                    for (int i = 0; i < cookies.size(); i++) {
                        // Ids start at 1; three cookies become ids 1, 2 and 3. The cookie value
                        // goes into the field later read through getRole.
                        mTUser.add(new TUser(i + 1, cookies.get(i).getName(), cookies.get(i).getValue()));
                    }
                    Boolean cookie = dbHelper.setLoginInfo(mTUser);
                    Boolean userInfo = dbHelper.setUserInfo(lUser);
                    LogUtils.LOGD("SelectTypeActivity",userInfo + ">>>><<<<" + cookie);
                    LogUtils.LOGD("SelectTypeActivity",lUser.getUtype() );
                    // Navigation happens only when both writes return true.
                    if (userInfo && cookie) {
                        // Closes every tracked activity, this one included, before the next screen
                        // starts.
                        ActivityCollectorUtil.finishAllActivity();
                        // utype arrives as a string and is parsed, so a non-numeric value throws
                        // NumberFormatException.
                        int utype = Integer.parseInt(lUser.getUtype());
                        if (utype == ConfigUtil.personalUsers) {
                        //这里跳转到记录都完整就好了
                            Intent resume_intent = new Intent(mContext, CookieWebActivity.class);
                            // Relative page path handed to CookieWebActivity.
                            resume_intent.putExtra("weburl", "Appapi/personal/resume_edit");
                            startActivity(resume_intent);
                        } else {
                            Intent intent5 = new Intent(getApplication(), MainActivity.class);
                            // Tells MainActivity that it was opened from the login flow and which
                            // identity is now active.
                            intent5.putExtra("fromLogin", true);
                            intent5.putExtra("identity", lUser.getUtype());
                            startActivity(intent5);
                        }
                    } else {
                        Toast.makeText(mContext, "写入失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            return false;
        }
    });

    private void setSelected() {
        company_type.setSelected(false);
        personal_type.setSelected(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
