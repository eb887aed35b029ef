/*
 * Lets the signed-in user set a new password. The two entries must match before they are posted,
 * together with the stored session cookies and the user's uid. On a success status the stored
 * cookies are replaced with those now held in the xUtils cookie store, and the screen closes. The
 * click handler starts the request and the Handler reads the reply, so both rely on the dbHelper
 * and mLUser loaded in onCreate.
 */
package com.selnodor.rc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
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

@ContentView(R.layout.activity_update_pwd)
public class UpdatePwdActivity extends MyBaseActivity {

    @ViewInject(R.id.new_password)
    private EditText new_password;

    @ViewInject(R.id.again_password)
    private EditText again_password;

    /**
     * Loaded once in onCreate; only its uid is sent with the request.
     */
    private LUser mLUser;

    private String BaseUrl;
    private DBHelper dbHelper;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);

        BaseUrl = "https://www.recruit.example/";
        dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
    }

    @Event({R.id.tv_buleback, R.id.sure})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.sure:
                String newpassword = new_password.getText().toString().trim();
                String againpassword = again_password.getText().toString().trim();
                // Both entries are trimmed first, so "abc " and "abc" count as equal; an empty
                // first entry is rejected even when the second is also empty, and any rejection
                // clears both fields.
                if (newpassword.isEmpty() || !newpassword.equals(againpassword)) {
                    ConfigUtil.showToast(x.app(), "请重新输入密码");
                    new_password.setText("");
                    again_password.setText("");
                } else {
                    pwd = newpassword;
                    List<TUser> tUsers = dbHelper.getAppCookies();
                    String mURl = BaseUrl + "index.php?m=appapi&c=members&a=edit_password";
                    NetParams require = new NetParams(mURl);
                    // Each stored TUser row becomes its own Cookie header in name=role form; the
                    // success branch in handler fills these rows from cookie name and value pairs.
                    for (TUser user : tUsers) {
                        require.addHeader("Cookie", user.getName() + "=" + user.getRole());
                    }

                    require.addParameter("uid", mLUser.getUid());
                    require.addParameter("password", pwd);

                    // The reply is taken up in handler, which acts only on messages whose what
                    // equals successCode.
                    HttpUtil.HttpsPostX(handler, require, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                }
                break;
            default:
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Messages with any other what value are ignored; returning false leaves the Message
            // to the Handler's own handleMessage as well.
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("uppwd-msg", msg.obj.toString());
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                // Only status 1 counts as a completed change; any other status shows the server's
                // msg and keeps the screen open.
                if (status == 1) {
                    String msg2 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(), msg2);
                    // Old cookie rows are deleted before the current cookies are saved; if
                    // deletion fails nothing is saved and the screen stays open. Example: three
                    // cookies in the store become rows with ids 1, 2 and 3.
                    if (dbHelper.delCookies()) {
                        List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                        LogUtils.LOGI("PhoneLoginFragment-HttpCookie", String.valueOf(cookies.size()));
                        List<TUser> tUsers = new ArrayList<>();
                        for (int i = 0; i < cookies.size(); i++) {
                            tUsers.add(new TUser(i + 1, cookies.get(i).getName(), cookies.get(i).getValue()));
                        }

                        // The second toast and finish happen only when the new rows are written.
                        if (dbHelper.setLoginInfo(tUsers)) {
                            ConfigUtil.showToast(x.app(), "修改成功");
                            finish();
                        }
                    }
                } else {
                    String msg2 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(), msg2);
                }
            }
            return false;
        }
    });


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
