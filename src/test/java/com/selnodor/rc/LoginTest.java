/*
 * Drives the login, registration, social sign-in, phone binding and account-type screens against
 * the test site. It checks toasts, the intents of started screens, the locally saved user and
 * cookies, and the rows written to the members and member_binds tables. SMS flows go through
 * sendSms, which waits for the captcha image, types a captcha the site has stored and waits until
 * the site has recorded an SMS code; smsCode reads that code back. waitForStart gives the intent
 * of the next screen, and some tests build that screen from it. Social sign-in sets the platform
 * user with UMShareAPI.testUser before a platform icon is tapped.
 */
package com.selnodor.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.activity.CookieWebActivity;
import com.selnodor.rc.activity.LoginActivity;
import com.selnodor.rc.activity.RegisterActivity;
import com.selnodor.rc.activity.ResetRgActivity;
import com.selnodor.rc.activity.SelectTypeActivity;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.fragment.PasswordLoginFragment;
import com.selnodor.rc.fragment.PhoneLoginFragment;
import com.selnodor.rc.utils.DBHelper;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xutils.http.cookie.DbCookieStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jobsite.Request;

/** L1–L6: password and SMS login, registration, social login, binding a phone, choosing the account type. */
public class LoginTest extends AppCase {

    /**
     * The login button stays disabled until the agreement box is checked. A wrong password shows a
     * toast, and the right one opens MainActivity.
     */
    @Test
    public void passwordLoginSavesTheUserAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = fragment(login, PasswordLoginFragment.class);
        assertFalse(form.findViewById(R.id.lijidenglu).isEnabled());
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        assertTrue(form.findViewById(R.id.lijidenglu).isEnabled());
        type(form, R.id.username, "qiuzhi");
        type(form, R.id.password, "654321");
        tap(form.findViewById(R.id.lijidenglu));
        waitForToast("用户名或密码错误");

        type(form, R.id.password, "123456");
        tap(form.findViewById(R.id.lijidenglu));
        Intent main = waitForStart(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Opening main with fromLogin and identity "2" marks qiuzhi's login as a job seeker; the
        // QS_auth cookie has to be saved as well.
        assertTrue(main.getBooleanExtra("fromLogin", false));
        assertEquals("2", main.getStringExtra("identity"));
        assertEquals("2", DBHelper.getInstance().getLuser().getUid());
        assertTrue(cookieNames().contains("QS_auth"));
    }

    /**
     * recreate() stands in for a rotation. Two fragments afterwards means the restored password
     * and phone forms were kept, not added a second time.
     */
    @Test
    public void rotatedLoginScreenKeepsOneFormOfEach() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().recreate().get();
        assertEquals(2, login.getSupportFragmentManager().getFragments().size());
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        assertTrue(fragment(login, PasswordLoginFragment.class).findViewById(R.id.lijidenglu).isEnabled());
    }

    /**
     * Phone login with an empty phone is refused. After a real code is sent, the send button shows
     * a countdown, and the code logs in the member that owns that phone, uid "1".
     */
    @Test
    public void smsLoginOfAMemberOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.rb_phone).performClick();
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        View form = fragment(login, PhoneLoginFragment.class);
        tap(form.findViewById(R.id.lijidenglu));
        waitForToast("手机号不能为空");

        sendSms(form, "13800000001");
        assertTrue(((TextView) form.findViewById(R.id.get_code)).getText().toString().startsWith("重新获取（"));
        type(form, R.id.code, smsCode("13800000001"));
        tap(form.findViewById(R.id.lijidenglu));
        Intent main = waitForStart(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", main.getStringExtra("identity"));
        assertEquals("1", DBHelper.getInstance().getLuser().getUid());
    }

    /**
     * The button stays off until the agreement box is checked. Each policy link opens its page, a
     * wrong SMS code is refused, and the right one creates the member and asks for the account
     * type.
     */
    @Test
    public void registeringANewPhoneAsksForTheAccountType() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertFalse(register.findViewById(R.id.zhuce).isEnabled());
        assertEquals(Arrays.asList("我已阅读并同意", "《用户服务协议》", "《隐私政策》", "《友盟隐私政策》"),
                texts((View) register.findViewById(R.id.agreement).getParent()));
        // Each entry holds the link text and a piece expected in the class name or the weburl
        // extra of the screen it opens.
        String[][] pages = {{"《用户服务协议》", "a=members_agreement"}, {"《隐私政策》", "a=members_conceal"}, {"《友盟隐私政策》", "UmengPrivacyPolicyActivity"}};
        int[] ids = {R.id.agreement, R.id.privacy, R.id.privacytwo};
        for (int i = 0; i < ids.length; i++) { // each link names the page it opens
            TextView link = register.findViewById(ids[i]);
            tap(link);
            Intent page = shadowOf(register).getNextStartedActivity();
            assertEquals(pages[i][0], link.getText().toString());
            // Class name and weburl are joined because a link may open a web screen with a weburl
            // or a separate activity, and either must contain the expected piece.
            assertTrue((page.getComponent().getClassName() + page.getStringExtra("weburl")).contains(pages[i][1]));
        }
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        View form = register.getWindow().getDecorView();
        sendSms(form, "13900000001");
        type(form, R.id.code, "000000");
        tap(form.findViewById(R.id.zhuce));
        waitForToast("手机验证码错误");
        type(form, R.id.code, smsCode("13900000001"));
        tap(form.findViewById(R.id.zhuce));
        assertEquals(SelectTypeActivity.class.getName(), waitForStart(register).getComponent().getClassName());
        // A new member has utype "0" until an account type is chosen.
        assertEquals("0", Request.find(site.table("members"), "mobile", "13900000001").getString("utype"));
    }

    /**
     * With no platform user set, sign-in fails. An empty openid counts as incomplete. A bound
     * openid logs in as qiuzhi, and an unbound one goes on to phone binding with the platform
     * name.
     */
    @Test
    public void socialLoginOfABoundAccountOpensMainAndOfANewOneAsksForAPhone() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        tap(register.findViewById(R.id.weixin));
        waitForToast("授权失败");

        UMShareAPI.testUser(socialUser("", "求职小王")); // the platform gave no openid
        tap(register.findViewById(R.id.weixin));
        waitForToast("授权信息不完整");
        UMShareAPI.testUser(socialUser("wx-qiuzhi", "求职小王"));
        tap(register.findViewById(R.id.weixin));
        Intent main = waitForStart(register);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("2", main.getStringExtra("identity"));
        assertEquals("2", DBHelper.getInstance().getLuser().getUid());

        UMShareAPI.testUser(socialUser("qq-new", "新朋友"));
        tap(register.findViewById(R.id.qqtupian));
        Intent bind = waitForStart(register);
        assertEquals(ResetRgActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("新朋友", bind.getStringExtra("name"));
    }

    @Test
    public void bindingAPhoneAfterSocialLoginKeepsTheBind() throws Exception {
        // The intent comes from a real unbound QQ sign-in, so the screen gets the social extras it
        // expects.
        ResetRgActivity reset = Robolectric.buildActivity(ResetRgActivity.class, newSocialLogin("qq-new", "新朋友")).setup().get();
        View form = reset.getWindow().getDecorView();
        assertTrue(texts(form).contains("您已登录qq账号"));
        sendSms(form, "13900000002");
        type(form, R.id.code, smsCode("13900000002"));
        tap(form.findViewById(R.id.lijidenglu));
        assertEquals(SelectTypeActivity.class.getName(), waitForStart(reset).getComponent().getClassName());
        // The bind row links the QQ openid to the uid of the member just created for the phone.
        String uid = Request.find(site.table("members"), "mobile", "13900000002").getString("uid");
        JSONObject bind = Request.find(site.table("member_binds"), "openid", "qq-new");
        assertEquals(uid, bind.getString("uid"));
        assertEquals("qq", bind.getString("type"));
    }

    /**
     * A new phone that picks the personal type goes on to resume editing with utype "2"; one that
     * picks the company type opens MainActivity with identity "1".
     */
    @Test
    public void choosingTheAccountTypeSavesTheUser() throws Exception {
        Activity select = selectTypeFor("13900000003");
        tap(select.findViewById(R.id.personal_type));
        Intent resume = waitForStart(select);
        assertEquals(CookieWebActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("Appapi/personal/resume_edit", resume.getStringExtra("weburl"));
        assertEquals("2", DBHelper.getInstance().getLuser().getUtype());
        // another new phone on a fresh install: no user, no cookies
        DBHelper.getInstance().delUser();
        DBHelper.getInstance().delCookies();
        DbCookieStore.INSTANCE.removeAll();

        select = selectTypeFor("13900000004");
        tap(select.findViewById(R.id.company_type));
        Intent main = waitForStart(select);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", main.getStringExtra("identity"));
        assertEquals("1", Request.find(site.table("members"), "mobile", "13900000004").getString("utype"));
    }

    /**
     * Asking for an SMS code needs an image code, and a wrong one sends no code and starts no
     * countdown, so the button stays enabled. A wrong SMS code then saves no user.
     */
    @Test
    public void smsCodesNeedTheRightImageCodeAndLoginTheRightSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.rb_phone).performClick();
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        View form = fragment(login, PhoneLoginFragment.class);
        type(form, R.id.phone_num, "13800000002");
        tap(form.findViewById(R.id.get_code));
        waitForToast("请输入图片验证码");
        type(form, R.id.imgcode, "abcd");
        tap(form.findViewById(R.id.get_code));
        waitForToast("图片验证码错误");
        assertNull(smsCode("13800000002"));
        assertTrue(form.findViewById(R.id.get_code).isEnabled());

        type(form, R.id.code, "000000");
        tap(form.findViewById(R.id.lijidenglu));
        waitForToast("手机验证码错误");
        assertNull(DBHelper.getInstance().getLuser());
    }

    /**
     * A phone that is already registered gets no SMS code, and registering without a code is
     * refused. Binding on ResetRgActivity with no social sign-in before it fails with the
     * network-busy toast and creates no member.
     */
    @Test
    public void registeringAKnownPhoneAndBindingWithoutSocialSignInAreRefused() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        View form = register.getWindow().getDecorView();
        type(form, R.id.phone_num, "13800000002");
        final ImageView image = form.findViewById(R.id.get_imgcode);
        waitFor(() -> image.getDrawable() != null);
        // Any captcha the site has drawn is typed here.
        type(form, R.id.imgcode, (String) site.data().getJSONObject("captchas").values().iterator().next());
        tap(form.findViewById(R.id.get_code));
        waitForToast("该手机号已注册");
        tap(form.findViewById(R.id.zhuce));
        waitForToast("请输入验证码");

        // The extras mimic a social sign-in but no sign-in took place, so the binding request is
        // refused.
        Intent intent = new Intent().putExtra("iconurl", "").putExtra("name", "新朋友").putExtra("type", "qq");
        ResetRgActivity reset = Robolectric.buildActivity(ResetRgActivity.class, intent).setup().get();
        type(reset.getWindow().getDecorView(), R.id.phone_num, "13900000005");
        type(reset.getWindow().getDecorView(), R.id.code, "123456");
        tap(reset.findViewById(R.id.lijidenglu));
        waitForToast("网络忙");
        assertNull(Request.find(site.table("members"), "mobile", "13900000005"));
    }

    /**
     * A guest who taps the mine tab is sent to LoginActivity.
     */
    @Test
    public void aGuestTappingMineIsSentToLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStart(main).getComponent().getClassName());
    }

    /** The SMS login of a new phone, up to the SelectTypeActivity that it opens. */
    private Activity selectTypeFor(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.rb_phone).performClick();
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        View form = fragment(login, PhoneLoginFragment.class);
        sendSms(form, phone);
        type(form, R.id.code, smsCode(phone));
        tap(form.findViewById(R.id.lijidenglu));
        // Robolectric does not launch the started screen, so SelectTypeActivity is built from the
        // captured intent.
        return Robolectric.buildActivity(SelectTypeActivity.class, waitForStart(login)).setup().get();
    }

    /** A social sign-in of an unbound account on RegisterActivity, up to the ResetRgActivity that it opens. */
    private Intent newSocialLogin(String openid, String name) throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        UMShareAPI.testUser(socialUser(openid, name));
        tap(register.findViewById(R.id.qqtupian));
        return waitForStart(register);
    }

    /** Types the phone and the image code that the server drew once the screen shows it, and asks for the SMS code. */
    private void sendSms(View form, String phone) throws Exception {
        type(form, R.id.phone_num, phone);
        final ImageView image = form.findViewById(R.id.get_imgcode);
        waitFor(() -> image.getDrawable() != null);
        JSONObject captchas = site.data().getJSONObject("captchas");
        // Types the value last in the captchas map's iteration order as the image code.
        type(form, R.id.imgcode, (String) new ArrayList<>(captchas.values()).get(captchas.size() - 1));
        tap(form.findViewById(R.id.get_code));
        // The site must have recorded a code for this phone before the sent toast is checked.
        waitFor(() -> site.data().getJSONObject("sms_codes").containsKey(phone));
        waitForToast("验证码已发送，请注意查收");
    }

    /**
     * Returns null when no code was sent for the phone.
     */
    private String smsCode(String phone) {
        return site.data().getJSONObject("sms_codes").getString(phone);
    }

    /**
     * uid is the openid; unionid and access_token are the openid with a prefix. An empty openid
     * makes the sign-in incomplete.
     */
    private static Map<String, String> socialUser(String openid, String name) {
        Map<String, String> user = new HashMap<>();
        user.put("openid", openid);
        user.put("uid", openid);
        user.put("unionid", "un-" + openid);
        user.put("access_token", "at-" + openid);
        user.put("expires_in", "7200");
        user.put("name", name);
        user.put("iconurl", "https://www.jobsite.example/data/avatar/new.png");
        return user;
    }

    /**
     * Returns the view of the first fragment of the given type, or null if the activity has none.
     */
    private static View fragment(LoginActivity login, Class<? extends Fragment> type) {
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }
    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Names of the cookies the app has stored in its database.
     */
    private static List<String> cookieNames() {
        List<String> names = new ArrayList<>();
        for (TUser cookie : DBHelper.getInstance().getAppCookies()) {
            names.add(cookie.getName());
        }
        return names;
    }
}
