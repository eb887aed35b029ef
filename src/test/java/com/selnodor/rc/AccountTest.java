/*
 * Exercises the member's account and settings screens under Robolectric against the JobSite test
 * server, checking each result both on screen and in the server's tables. Every test logs a member
 * in with AppCase.loginAs, builds screens with Robolectric, taps through AppCase.tap so xUtils'
 * 300 ms click filter never drops a tap, and waits with waitFor or waitForToast for answers that
 * arrive on xUtils' threads. Afterwards the private login helper asks the server which credentials
 * it now accepts, while sms and site.data supply the codes the server generated.
 */
package com.selnodor.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.activity.AccountMgActivity;
import com.selnodor.rc.activity.FeedbackActivity;
import com.selnodor.rc.activity.LoginActivity;
import com.selnodor.rc.activity.LogoutActivity;
import com.selnodor.rc.activity.PersonalOption;
import com.selnodor.rc.activity.UpdateNameActivity;
import com.selnodor.rc.activity.UpdatePhoneActivity;
import com.selnodor.rc.activity.UpdatePwdActivity;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.NetParams;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A1–A10: account info and social binds, username, password and phone changes, cancellation, the settings screen. */
public class AccountTest extends AppCase {

    /**
     * Posts a password login synchronously and returns the parsed answer; the tests read its
     * status, 1 when the server accepts the pair and 0 when it refuses it.
     */
    private static JSONObject login(String username, String password) throws Throwable {
        NetParams params = new NetParams("https://www.jobportal.example/index.php?m=Appapi&c=Members&a=login");
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);
        return JSON.parseObject(x.http().postSync(params, String.class));
    }
    /** Taps a row of a list of the activity and starts the activity it opens. */
    private static <T extends Activity> T open(Activity from, int list, int row, Class<T> type) {
        ((AdapterView<?>) from.findViewById(list)).performItemClick(null, row, row);
        // performItemClick only records the start in the shadow, so the intent is taken from there
        // and checked to target the expected class before the screen is built from it, keeping its
        // extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() drives the new screen through create, start and resume, so its views and first
        // requests exist before the caller uses them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The SMS code the server keeps for the phone. */
    private String sms(String mobile) {
        // The server keeps the last code sent per phone number under sms_codes, so a test can type
        // the real code without receiving an SMS.
        return site.data().getJSONObject("sms_codes").getString(mobile);
    }

    private static AccountMgActivity account() {
        return Robolectric.buildActivity(AccountMgActivity.class).setup().get();
    }

    private static PersonalOption option() {
        return Robolectric.buildActivity(PersonalOption.class).setup().get();
    }

    /**
     * qiuzhi starts bound to WeChat only; a bound row reads 解绑 and an unbound one 未绑定, and each
     * tap is checked both on screen and in member_binds.
     */
    @Test
    public void socialRowsShowBindsThatUnbindAndBind() throws Throwable {
        loginAs("qiuzhi");
        AccountMgActivity account = account();
        final AdapterView<?> rows = account.findViewById(R.id.mls_bind);
        waitFor(() -> texts(rows).equals(Arrays.asList("微信号", "解绑", "腾讯QQ", "未绑定")));
        // Unbinding asks for confirmation first; only the positive button sends the request.
        rows.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("解绑成功");
        waitFor(() -> texts(rows).equals(Arrays.asList("微信号", "未绑定", "腾讯QQ", "未绑定")));
        assertTrue(site.table("member_binds").isEmpty());

        rows.performItemClick(null, 1, 1);
        // Without a test user set on UMShareAPI the QQ authorisation fails at once, so the toast
        // is checked without waiting.
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        Map<String, String> qq = new HashMap<>();
        qq.put("openid", "qq-qiuzhi");
        qq.put("access_token", "at-qq");
        qq.put("name", "小王");
        // With this user supplied, the next authorisation succeeds and its openid ends up in the
        // server's member_binds row.
        UMShareAPI.testUser(qq);
        rows.performItemClick(null, 1, 1);
        waitForToast("绑定成功");
        waitFor(() -> texts(rows).equals(Arrays.asList("微信号", "未绑定", "腾讯QQ", "解绑")));
        JSONObject bind = site.table("member_binds").getJSONObject(0);
        // uid 2 is qiuzhi's member id on the test server, the same uid the phone and feedback
        // tests check.
        assertEquals("2", bind.getString("uid"));
        assertEquals("qq-qiuzhi", bind.getString("openid"));
    }

    /**
     * The username field starts with the current name; a taken name is refused, and an accepted
     * one sends the member back to login with the saved user cleared.
     */
    @Test
    public void changedUsernameIsTheOneThatLogsIn() throws Throwable {
        loginAs("qiuzhi");
        UpdateNameActivity name = open(account(), R.id.mls_com, 0, UpdateNameActivity.class);
        EditText field = name.findViewById(R.id.new_password);
        assertEquals("qiuzhi", field.getText().toString());
        field.setText("zhangsan");
        tap(name, R.id.sure);
        waitForToast("用户名已存在");
        field.setText("qiuzhi2");
        tap(name, R.id.sure);
        assertEquals(LoginActivity.class.getName(), waitForStart(name).getComponent().getClassName());
        assertNull(DBHelper.getInstance().getLuser());
        // The server now refuses the old name and accepts the new one with the unchanged password.
        assertEquals(0, login("qiuzhi", "123456").getIntValue("status"));
        assertEquals(1, login("qiuzhi2", "123456").getIntValue("status"));
    }

    /**
     * A mismatched pair is refused on the device: the toast comes without waiting and both fields
     * are emptied, so the second attempt has to fill them again.
     */
    @Test
    public void passwordChangeNeedsTheSameTwiceThenLogsIn() throws Throwable {
        loginAs("qiuzhi");
        final UpdatePwdActivity pwd = open(account(), R.id.mls_com, 1, UpdatePwdActivity.class);
        EditText first = pwd.findViewById(R.id.new_password);
        EditText again = pwd.findViewById(R.id.again_password);
        first.setText("654321");
        again.setText("654320");
        tap(pwd, R.id.sure);
        assertEquals("请重新输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals("", first.getText().toString());
        assertEquals("", again.getText().toString());
        first.setText("654321");
        again.setText("654321");
        // Filled by the ResponseCache below with one "METHOD url" entry per request the connection
        // layer looks up.
        final List<String> sent = new ArrayList<>();
        ResponseCache.setDefault(new ResponseCache() { // sees the method and URL of each request
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                sent.add(method + " " + uri);
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        try {
            tap(pwd, R.id.sure);
            waitForToast("修改成功");
        } finally {
            // Clearing the default in finally keeps the hook from seeing requests of later tests
            // even when the wait fails.
            ResponseCache.setDefault(null);
        }
        // sent.toString() is the failure message, so a miss lists every request that was made.
        assertTrue(sent.toString(), sent.contains("POST https://www.recruit.example/index.php?m=appapi&c=members&a=edit_password"));
        // On success the screen closes itself.
        assertTrue(pwd.isFinishing());
        assertEquals(0, login("qiuzhi", "123456").getIntValue("status"));
        assertEquals(1, login("qiuzhi", "654321").getIntValue("status"));
    }

    /**
     * Changing the number needs the image code, then the SMS code, then the save; each missing
     * input is refused with an immediate toast.
     */
    @Test
    public void changedPhoneNeedsBothCodesThenLogsIn() throws Throwable {
        loginAs("qiuzhi");
        UpdatePhoneActivity phone = open(account(), R.id.mls_com, 2, UpdatePhoneActivity.class);
        EditText mobile = phone.findViewById(R.id.new_password);
        EditText imgcode = phone.findViewById(R.id.imgcode);
        assertEquals("13800000002", mobile.getText().toString());
        mobile.setText("");
        tap(phone, R.id.get_code);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        mobile.setText("13900000009");
        tap(phone, R.id.get_code);
        assertEquals("请输入图片验证码", ShadowToast.getTextOfLatestToast());

        final JSONObject captchas = site.data().getJSONObject("captchas");
        // Opening the screen makes the server draw one image code into captchas; waiting for
        // exactly one entry makes its single value the code shown on screen.
        waitFor(() -> captchas.size() == 1);
        imgcode.setText((String) captchas.values().iterator().next());
        tap(phone, R.id.get_code);
        waitForToast("验证码已发送，请注意查收");
        EditText code = phone.findViewById(R.id.new_code);
        // A wrong code is refused by the server, hence the wait for its toast.
        code.setText("0");
        tap(phone, R.id.sure);
        waitForToast("手机验证码错误");
        code.setText(sms("13900000009"));
        tap(phone, R.id.sure);
        // After saving, the app opens MainActivity and clears the saved user, so the member must
        // log in again.
        assertEquals(MainActivity.class.getName(), waitForStart(phone).getComponent().getClassName());
        assertNull(DBHelper.getInstance().getLuser());

        // The test sets the server's SMS code for the new number so it can log in with a known
        // code.
        site.data().getJSONObject("sms_codes").put("13900000009", "123456");
        NetParams params = new NetParams("https://www.talentportal.example/index.php?m=Appapi&c=Members&a=login");
        params.addBodyParameter("mobile", "13900000009");
        params.addBodyParameter("mobile_vcode", "123456");
        JSONObject answer = JSON.parseObject(x.http().postSync(params, String.class));
        // Logging in with the new number returns uid 2, the same member as before the change.
        assertEquals("2", answer.getJSONObject("data").getJSONObject("info").getString("uid"));
    }

    /**
     * qiye is the company member, uid 1 with utype 1; the cancellation request is recorded once
     * and a second attempt only reports that it is under review.
     */
    @Test
    public void cancellationRequestIsRecordedAndUnderReview() throws Throwable {
        loginAs("qiye");
        AccountMgActivity account = account();
        assertEquals(Arrays.asList("注销账号"), texts(account.findViewById(R.id.rl_logout)));
        tap(account, R.id.rl_logout);
        Intent intent = shadowOf(account).getNextStartedActivity();
        // LogoutActivity is started with isLogout 2 and the member's utype 1, and is rebuilt below
        // from this same intent.
        assertEquals(2, intent.getIntExtra("isLogout", 0));
        assertEquals(1, intent.getIntExtra("utype", 0));
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, intent).setup().get();
        tap(logout, R.id.btn_logout);
        waitForToast("注销申请已提交，请等待审核");
        assertEquals("审核中", ((TextView) logout.findViewById(R.id.tv_state)).getText().toString());
        assertEquals(1, site.table("cancellations").getJSONObject(0).getIntValue("uid"));

        // A fresh screen with the same intent stands for the member coming back later; the server
        // finds the pending request and adds no second row.
        logout = Robolectric.buildActivity(LogoutActivity.class, intent).setup().get();
        tap(logout, R.id.btn_logout);
        waitForToast("注销申请审核中");
        assertEquals(1, site.table("cancellations").size());
    }

    @Test
    public void clearingTheCacheDeletesItsFiles() throws Throwable {
        loginAs("qiuzhi");
        // A file put in the app's cache directory is what the first settings row must delete.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.tmp");
        assertTrue(file.createNewFile());
        ((AdapterView<?>) option().findViewById(R.id.lv_collect)).performItemClick(null, 0, 0);
        // The deletion and its toast happen during the tap itself, so nothing is awaited.
        assertFalse(file.exists());
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The second settings row checks for updates; against the test server the answer, shown at
     * once, is that the app is already current.
     */
    @Test
    public void checkingForUpdatesSaysItIsTheLatest() throws Throwable {
        loginAs("qiuzhi");
        ((AdapterView<?>) option().findViewById(R.id.lv_collect)).performItemClick(null, 1, 1);
        assertEquals("已经是最新了", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The feedback screen refuses with the same toast when the phone is empty and when type and
     * content are missing, then the server keeps one row for a complete entry.
     */
    @Test
    public void feedbackNeedsSomethingThenTheServerKeepsIt() throws Throwable {
        loginAs("qiuzhi");
        FeedbackActivity feedback = open(option(), R.id.lv_collect, 2, FeedbackActivity.class);
        EditText phone = feedback.findViewById(R.id.phone);
        EditText content = feedback.findViewById(R.id.content);
        // The phone field starts with the member's own number.
        assertEquals("13800000002", phone.getText().toString());
        phone.setText("");
        tap(feedback, R.id.upload_save);
        assertEquals("请详细填写内容", ShadowToast.getTextOfLatestToast());

        phone.setText("13800000002");
        // Resetting the toast record makes the next assertion see a toast raised by this tap, not
        // the one left from the previous tap.
        ShadowToast.reset();
        tap(feedback, R.id.upload_save);
        assertEquals("请详细填写内容", ShadowToast.getTextOfLatestToast()); // neither type nor content: nothing is sent
        // The type button opens a popup; its list row at position 2 is stored by the server as
        // infotype 3.
        tap(feedback, R.id.type);
        ((AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview)).performItemClick(null, 2, 2);
        content.setText("无法上传头像");
        tap(feedback, R.id.upload_save);
        waitForToast("感谢您的反馈");
        JSONObject row = site.table("feedback").getJSONObject(0);
        assertEquals("2", row.getString("uid"));
        assertEquals("3", row.getString("infotype"));
        assertEquals("13800000002", row.getString("tel"));
        assertEquals("无法上传头像", row.getString("feedback"));
        // A kept feedback empties the content field for the next one.
        assertEquals("", content.getText().toString());
    }

    /**
     * The fourth settings row calls the service number only with CALL_PHONE; the denial is
     * delivered straight to the RxPermissions fragment, as the system would after its dialog.
     */
    @Test
    public void callingServiceNeedsThePhonePermission() throws Throwable {
        loginAs("qiuzhi");
        PersonalOption option = option();
        AdapterView<?> rows = option.findViewById(R.id.lv_collect);
        rows.performItemClick(null, 3, 3);
        ((RxPermissions.RequestFragment) option.getFragmentManager().findFragmentByTag("RxPermissions"))
                .onRequestPermissionsResult(42, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请开启app拨打电话权限", ShadowToast.getTextOfLatestToast());
        // The permission request itself was recorded as a started activity with the system's
        // request-permissions action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(option).getNextStartedActivity().getAction());

        // With the permission granted, the next tap calls at once without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        rows.performItemClick(null, 3, 3);
        Intent call = shadowOf(option).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000000", call.getDataString());
    }

    /**
     * Logging out must clear the saved user and the cookies, close the settings screen and open
     * login.
     */
    @Test
    public void logoutForgetsUserAndCookies() throws Throwable {
        loginAs("qiuzhi");
        PersonalOption option = option();
        tap(option, R.id.logout);
        assertNull(DBHelper.getInstance().getLuser());
        // Either no cookie list or an empty one counts as cleared.
        assertTrue(DBHelper.getInstance().getAppCookies() == null || DBHelper.getInstance().getAppCookies().isEmpty());
        assertTrue(option.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(option).getNextStartedActivity().getComponent().getClassName());
    }
}
