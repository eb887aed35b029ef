/*
 * Robolectric tests that drive MainActivity's home page, its consent dialog, the publish popup and
 * the app's web screens against the fake site that AppCase exposes as `site`, whose tables each
 * test edits before building the screen. Each test builds the activity through home() or
 * Robolectric directly, taps a view, then reads the next started Intent through waitForStart,
 * started or opens and checks its class or extras. Static fields on HomePageFragment, MyFragment
 * and MainActivity, the "firstCilcked" preference and the user stored by DBHelper are shared
 * across screens, and the app reads them when a view is tapped, so tests set them just before the
 * tap. member() clears the stored user and cookies, so one test can log in again with another
 * role.
 */
package com.selnodor.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.activity.CookieWebActivity;
import com.selnodor.rc.activity.JobDetailsActivity;
import com.selnodor.rc.activity.SimWebActivity;
import com.selnodor.rc.fragment.HomePageFragment;
import com.selnodor.rc.fragment.MyFragment;
import com.selnodor.rc.fragment.StartFragment;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.SPUtils;
import com.selnodor.rc.utils.UsualDialogger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.net.URLEncoder;
import java.util.Arrays;

/** H1-H6 the home page, S3 its consent dialog, W2 the generic web page with its bridge, X2 the publish popup. */
public class HomeTest extends AppCase {
    /**
     * Exact texts passed to waitForToast by the publish checks in h4 and x2; they must equal the
     * app's messages character for character.
     */
    private static final String UNVERIFIED = "您的企业未认证或认证失败，请认证通过后发布职位！";
    private static final String FREE_LIMIT = "您当前是免费会员，发布中的职位数已达到最大限制，升级VIP会员后可继续发布职位，建议您立即升级VIP会员!";
    private static final String PAID_LIMIT = "当前显示的职位已达到最大限制，建议您立即升级服务套餐或将暂时不招聘的职位设为关闭！";

    /** MainActivity on its home tab (consent given), once the home page's requests have answered. */
    private MainActivity home() throws Exception {
        // Stores the same flag that the consent dialog's confirm button sets in s3, so the dialog
        // is skipped and the home page goes on to load.
        SPUtils.put(x.app(), "firstCilcked", true);
        // -1 is the marker the wait below watches: for a logged-in member the home page counts as
        // ready only once skipnav holds another value.
        HomePageFragment.skipnav = -1;
        // Read before the activity is built, because the login state decides whether the wait must
        // also watch skipnav.
        final boolean member = DBHelper.getInstance().getLuser() != null;
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ready means the latest-jobs list has rows and the site name is filled in, and for a
        // member that skipnav has also moved off -1.
        waitFor(() -> ((AbsListView) main.findViewById(R.id.ls_new_job)).getCount() > 0
                && ((TextView) main.findViewById(R.id.tv_webname)).length() > 0 && (!member || HomePageFragment.skipnav != -1));
        Thread.sleep(300); // MainActivity's own company/index, asked before the home page's requests
        // A condition that already holds, so this only gives the late answer named above one more
        // turn of the waiting loop before the activity is returned.
        waitFor(() -> true);
        return main;
    }

    private static void member(String username) throws Throwable {
        // Both the user and the cookies are removed first, so the previous account's session is
        // not carried into loginAs.
        DBHelper.getInstance().delUser();
        DBHelper.getInstance().delCookies();
        loginAs(username);
    }

    /** The screen that the activity opens next. */
    private static String started(Activity activity) throws Exception {
        // Keeps the text after the last dot, e.g. ".activity.LoginActivity" becomes
        // "LoginActivity", so callers compare bare class names.
        return waitForStart(activity).getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Taps the view and answers the screen it opens. */
    private static String opens(Activity activity, View view) throws Exception {
        tap(view);
        return started(activity);
    }

    private static String opens(Activity activity, int id) throws Exception {
        return opens(activity, activity.findViewById(id));
    }

    private static View popup(int id) {
        // Reads whichever popup the application showed last, so the caller must first tap the view
        // that opens it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    /** The role-switch dialog is showing. */
    private static boolean switchOffered() {
        // Both checks are needed: a dialog that was dismissed stays the latest dialog but no
        // longer shows.
        return ShadowDialog.getLatestDialog() instanceof UsualDialogger && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void h1HomeShowsTheLatestJobsAndCompanies() throws Throwable {
        // Gives the seventh job row a late refresh time; the member part below then expects the
        // list's first row to open job id 7.
        site.table("jobs").getJSONObject(6).put("refreshtime", "1765400000");
        MainActivity main = home();
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("南宁人才网", "关于春季招聘会的通知",
                "发布职位", "南宁星辰科技有限公司", "3", "机械设计师", "8000以上")));
        ((AbsListView) main.findViewById(R.id.ls_new_job)).performItemClick(null, 0, 0);
        // A guest tapping a job is sent to the login screen instead of the job.
        assertEquals("LoginActivity", started(main));

        // qiuzhi is the personal account, as h6's switch dialog shows; as a member the same tap
        // opens details.
        member("qiuzhi");
        main = home();
        ((AbsListView) main.findViewById(R.id.ls_new_job)).performItemClick(null, 0, 0);
        Intent intent = waitForStart(main);
        assertEquals("job", intent.getStringExtra("it_type"));
        assertEquals("7", intent.getStringExtra("id"));
        ((AbsListView) main.findViewById(R.id.grid_photo)).performItemClick(null, 1, 1);
        intent = waitForStart(main);
        assertEquals("company", intent.getStringExtra("it_type"));
        assertEquals("2", intent.getStringExtra("id"));
    }

    @Test
    public void h2BannerAndNoticeOpenTheirPages() throws Throwable {
        member("qiuzhi");
        MainActivity main = home();
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mLoopViewPagerLayout)).getChildAt(0);
        // Every page the pager holds is clicked; the check after the first start proves only one
        // of them opened anything.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        Intent intent = waitForStart(main);
        assertEquals(SimWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.jobsite.example/index.php?m=Appapi&c=Jobfair&a=show&id=1", intent.getStringExtra("weburl"));
        assertNull(shadowOf(main).getNextStartedActivity()); // the ad without a link opens nothing

        main.findViewById(R.id.noticeitem).performClick();
        intent = waitForStart(main);
        assertEquals("notice", intent.getStringExtra("it_type"));
        assertEquals("1", intent.getStringExtra("id"));
    }

    @Test
    public void h3KeywordSearchByRole() throws Throwable {
        member("qiuzhi");
        MainActivity main = home();
        EditText key = (EditText) main.findViewById(R.id.et_key);
        key.setText("Android");
        // The search runs from the keyboard's search action, not a button; the target depends on
        // the member's role.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = waitForStart(main);
        assertEquals("com.selnodor.rc.activity.PositionActivity", intent.getComponent().getClassName());
        assertEquals("Android", intent.getStringExtra("key"));
        assertTrue(intent.getBooleanExtra("fromStartFragment", false));

        // The enterprise account (qiye) searching the same way is sent to resumes instead of jobs,
        // flagged with fromStartFragment2.
        member("qiye");
        main = home();
        key = (EditText) main.findViewById(R.id.et_key);
        key.setText("李明");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        intent = waitForStart(main);
        assertEquals("com.selnodor.rc.activity.ResumeActivity", intent.getComponent().getClassName());
        assertEquals("李明", intent.getStringExtra("key"));
        assertTrue(intent.getBooleanExtra("fromStartFragment2", false));
    }

    @Test
    public void h4EnterprisePublishChecksEachMessage() throws Throwable {
        member("qiye");
        MainActivity main = home();
        // The publish slot checks the flags in this order: company_audit 0 gives UNVERIFIED; with
        // audit 1 and upper_limit false, is_free "1" gives FREE_LIMIT and "0" gives PAID_LIMIT;
        // only upper_limit true opens IssueActivity.
        MyFragment.company_audit = 0;
        tap(main, R.id.tv_mingqizhaopin);
        waitForToast(UNVERIFIED);
        MyFragment.company_audit = 1;
        MainActivity.upper_limit = false;
        MainActivity.is_free = "1";
        tap(main, R.id.tv_mingqizhaopin);
        waitForToast(FREE_LIMIT);
        MainActivity.is_free = "0";
        tap(main, R.id.tv_mingqizhaopin);
        waitForToast(PAID_LIMIT);
        MainActivity.upper_limit = true;
        assertEquals("IssueActivity", opens(main, R.id.tv_mingqizhaopin));
        tap(main, R.id.tv_fujinzhiwei); // a job seeker's slot: switch role first
        assertTrue(switchOffered());
    }

    @Test
    public void h4NavButtonsFollowTheMembersState() throws Throwable {
        member("qiye");
        assertEquals("CompanyRecActivity", opens(home(), R.id.tv_zhaorencai)); // company with jobs: resumes for it
        // Drops every job row whose uid is "1", which the next tap treats as the member's own
        // jobs, so none are left.
        site.table("jobs").removeIf(job -> "1".equals(((JSONObject) job).getString("uid")));
        assertEquals("IssueActivity", opens(home(), R.id.tv_zhaorencai)); // without jobs: post one
        // Removing the first company row leaves the member without a company profile.
        site.table("companies").remove(0);
        MainActivity main = home();
        // Set only once the home page has loaded, just before the taps that read it.
        MyFragment.company_audit = 1;
        assertEquals("EnterpriseEditorActivity", opens(main, R.id.tv_zhaorencai)); // without its profile: fill it in
        assertEquals("EnterpriseEditorActivity", opens(main, R.id.tv_mingqizhaopin));

        member("qiuzhi");
        main = home();
        assertEquals("RecommendActivity", opens(main, R.id.tv_zhaorencai)); // with a resume: jobs for it
        assertEquals("CookieWebActivity", opens(main, R.id.tv_fujinzhiwei));
        assertEquals("PositionActivity", opens(main, R.id.tv_zhaogongzuo));
        assertEquals("PositionActivity", opens(main, R.id.tv_zxzw));
        assertEquals("Recruitment", opens(main, R.id.tv_mqzp));
        assertEquals("ResumeActivity", opens(main, R.id.tv_node));
        assertEquals("JobFairActivity", opens(main, R.id.tv_zhaopinhui));
        // This slot's next screen is checked by its extras: type "range" with num "10".
        tap(main, R.id.tv_dontkonw);
        Intent intent = waitForStart(main);
        assertEquals("range", intent.getStringExtra("type"));
        assertEquals("10", intent.getStringExtra("num"));
        // Without a resume row the same slot that opened RecommendActivity sends the member to
        // write one.
        site.table("resumes").remove(0);
        assertEquals("CookieWebActivity", opens(home(), R.id.tv_zhaorencai)); // without: write one
    }

    @Test
    public void h5ChosenSubSiteIsSentAfterwards() throws Throwable {
        member("qiuzhi");
        MainActivity main = home();
        assertEquals("南宁人才网", ((TextView) main.findViewById(R.id.tv_webname)).getText().toString());
        // The site name opens a popup list; item 1 picks another sub-site, which restarts
        // MainActivity and finishes this one.
        tap(main, R.id.tv_siteweb);
        ((AbsListView) popup(R.id.listview)).performItemClick(null, 1, 1);
        assertEquals("MainActivity", started(main));
        assertTrue(main.isFinishing());
        // A fresh home must be built, because the finished activity keeps the old name.
        final MainActivity next = home();
        // the server names the sub-site that the request's 74CMSSUBSITE header carries
        assertEquals("柳州站", ((TextView) next.findViewById(R.id.tv_webname)).getText().toString());
        assertEquals("柳州站", ((TextView) next.findViewById(R.id.tv_siteweb)).getText().toString());
    }

    @Test
    public void h6RoleSwitchFromHome() throws Throwable {
        member("qiuzhi");
        MainActivity main = home();
        // A personal member tapping an enterprise slot gets the switch dialog instead of the
        // screen.
        tap(main, R.id.tv_mingqizhaopin); // an enterprise's slot
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您当前为“个人账号”，本次操作需要为“企业账号”，是否切换企业账号",
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // Confirming switches the role and restarts MainActivity; utype becomes "1" both in the
        // stored user and in the server's member row for uid "2".
        assertEquals("MainActivity", opens(main, dialog.findViewById(R.id.btn_confirm)));
        assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", DBHelper.getInstance().getLuser().getUtype());
        assertEquals("1", jobsite.Request.find(site.table("members"), "uid", "2").getString("utype"));

        main = home();
        // After the reset the switch request fails with the server's login message and the stored
        // user keeps utype "1" from the first switch.
        site.reset(); // the session is gone: the server's message
        tap(main, R.id.tv_fujinzhiwei);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitForToast("请先登录");
        assertEquals("1", DBHelper.getInstance().getLuser().getUtype());
    }

    @Test
    public void s3ConsentDialogOnTheHomePage() throws Exception {
        // No flag is preset here, so the consent dialog opens on launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each link in the dialog opens a web page by its weburl extra while the dialog stays up
        // for the next tap.
        dialog.findViewById(R.id.tv_agree).performClick();
        assertEquals("https://www.recruit-portal.example/index.php?m=Appapi&c=members&a=members_agreement",
                waitForStart(main).getStringExtra("weburl"));
        dialog.findViewById(R.id.tv_privacy).performClick();
        assertEquals("https://www.recruit-portal.example/index.php?m=Appapi&c=members&a=members_conceal",
                waitForStart(main).getStringExtra("weburl"));
        assertEquals("UmengPrivacyPolicyActivity", opens(main, dialog.findViewById(R.id.privacytwo)));
        // Cancelling closes the dialog without storing consent, so the next launch shows it again.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse((Boolean) SPUtils.get(x.app(), "firstCilcked", false));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        // Confirming stores the consent flag and asks for permissions through the RxPermissions
        // helper fragment.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue((Boolean) SPUtils.get(x.app(), "firstCilcked", false));
        assertTrue(main.getFragmentManager().findFragmentByTag("RxPermissions") != null); // the permissions asked
    }

    @Test
    public void w2BridgeUrlsAreHandled() throws Exception {
        String page = "https://www.jobsite.example/index.php?m=Appapi&c=Jobfair&a=show&id=1";
        SimWebActivity web = Robolectric.buildActivity(SimWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SimWebActivity.class).putExtra("weburl", page)).setup().get();
        WebView view = (WebView) web.findViewById(R.id.wv_job_details);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        String other = "https://www.jobsite.example/index.php?m=Appapi&c=Jobfair&a=comlist&id=1";
        // A link on the same site is loaded in the same view rather than started as a new screen.
        client.shouldOverrideUrlLoading(view, other);
        assertEquals(other, shadowOf(view).getLastLoadedUrl());

        // Granted first so the call action below reaches the dialer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Bridge calls carry URL-encoded JSON in the data parameter; the "action" field picks the
        // behaviour, here "call" with its phone number.
        client.shouldOverrideUrlLoading(view, "https://www.jobsite.example/74cms_imzwf?data="
                + URLEncoder.encode("{\"action\":\"call\",\"params\":{\"phone_number\":\"07715550100\"}}", "UTF-8"));
        Intent intent = waitForStart(web);
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:07715550100", intent.getDataString());
        client.shouldOverrideUrlLoading(view, "https://www.jobsite.example/74cms_imzwf?data="
                + URLEncoder.encode("{\"action\":\"history\"}", "UTF-8"));
        assertEquals(MainActivity.class.getName(), waitForStart(web).getComponent().getClassName());
    }

    @Test
    public void x2PublishPopupByRole() throws Throwable {
        // With no member logged in, publishing a job leads to the login screen.
        MainActivity main = home();
        main.findViewById(R.id.tv_publish).performClick();
        assertEquals("LoginActivity", opens(main, popup(R.id.rl_fabuzhaopin)));

        member("qiuzhi");
        main = home();
        main.findViewById(R.id.tv_publish).performClick();
        assertEquals("CookieWebActivity", opens(main, popup(R.id.rl_fabujianli)));
        main.findViewById(R.id.tv_publish).performClick();
        // The personal member's job slot offers the role switch, like the home slot in h6.
        popup(R.id.rl_fabuzhaopin).performClick();
        assertTrue(switchOffered());

        member("qiye");
        main = home();
        // The popup's job slot follows the same checks as the home slot: audit first, then the
        // limit and membership flags.
        MyFragment.company_audit = 0;
        main.findViewById(R.id.tv_publish).performClick();
        popup(R.id.rl_fabuzhaopin).performClick();
        waitForToast(UNVERIFIED);
        MyFragment.company_audit = 1;
        MainActivity.upper_limit = false;
        MainActivity.is_free = "1";
        main.findViewById(R.id.tv_publish).performClick();
        popup(R.id.rl_fabuzhaopin).performClick();
        waitForToast(FREE_LIMIT);
        // With upper_limit true the slot opens IssueActivity whatever is_free holds.
        MainActivity.upper_limit = true;
        main.findViewById(R.id.tv_publish).performClick();
        assertEquals("IssueActivity", opens(main, popup(R.id.rl_fabuzhaopin)));
        main.findViewById(R.id.tv_publish).performClick();
        // The close button dismisses the popup without starting anything.
        popup(R.id.iv_close).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void x1OlderHomeBeforeItsPageCameWithOneTagAndForAGuest() throws Throwable {
        JSONArray tags = site.data().getJSONObject("categories").getJSONArray("QS_jobtag");
        // Keeps only the first category, so the first tag image has a category and the second has
        // none.
        tags.subList(1, tags.size()).clear(); // one category for the two tag images
        SPUtils.put(x.app(), "firstCilcked", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is placed in the activity's content container by hand rather than through a
        // tab.
        StartFragment start = new StartFragment(); // hosted where MainActivity hosts its tabs
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, start).commitNow();
        View page = start.getView();
        tap(page.findViewById(R.id.tv_zxzw)); // both 换一批 and a tag image before the page's answer
        tap(page.findViewById(R.id.tv_mqzp));
        tap(page.findViewById(R.id.iv_zhoumosx));
        // Before the page's answer none of the three taps starts anything.
        assertNull(shadowOf(main).getNextStartedActivity());
        Intent[] next = new Intent[1];
        // Keeps tapping until the answer has arrived; the one-slot array carries the started
        // Intent out of the lambda, which may only capture effectively final locals.
        waitFor(() -> {
            tap(page.findViewById(R.id.iv_zhoumosx));
            return (next[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        assertEquals("jobtag", next[0].getStringExtra("type"));
        // The first tag image opens the jobtag list for the only kept category, number "1".
        assertEquals("1", next[0].getStringExtra("num"));
        tap(page.findViewById(R.id.iv_baochizhu));
        // The second tag image has no category left and opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        AbsListView jobs = page.findViewById(R.id.ls_new_job);
        // The row is drawn straight from the adapter so its chat button can be clicked outside a
        // laid-out list.
        jobs.getAdapter().getView(0, null, jobs).findViewById(R.id.communicate).performClick(); // a guest's chat
        assertEquals("请登录个人会员", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void webViewersOpenOtherSitesOutsideAndLetTheUserPlaceCalls() throws Exception {
        // Granted so the call bridge reaches the dialer in both web screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        String call = "https://www.jobsite.example/74cms_imzwf?data="
                + URLEncoder.encode("{\"action\":\"call\",\"params\":{\"phone_number\":\"07715550100\"}}", "UTF-8");
        String other = "https://www.othersite.example/page";
        int never = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
        Activity fair = Robolectric.buildActivity(SimWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), SimWebActivity.class)
                .putExtra("weburl", "https://www.jobsite.example/index.php?m=Appapi&c=Jobfair&a=show&id=1")).setup().get();
        Activity job = Robolectric.buildActivity(JobDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobDetailsActivity.class)
                .putExtra("second_url", "index.php?m=appapi&c=jobs&a=job_show&id=").putExtra("id", "2").putExtra("it_type", "job")).setup().get();
        // Both the job-fair page and the job details page must refuse mixed content and treat the
        // same two links alike.
        for (Activity page : new Activity[]{fair, job}) {
            WebView view = page.findViewById(R.id.wv_job_details);
            assertEquals(never, view.getSettings().getMixedContentMode());
            String shown = shadowOf(view).getLastLoadedUrl();
            // A link to another host leaves the page as it was and is handed to an outside viewer
            // through ACTION_VIEW.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, other);
            assertEquals(shown, shadowOf(view).getLastLoadedUrl());
            Intent browser = waitForStart(page); // another site opens outside the page that has the app's bridge
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(other, browser.getDataString());
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, call);
            Intent dial = waitForStart(page); // the dialer shows the number and the user places the call
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:07715550100", dial.getDataString());
        }
        tap(job.findViewById(R.id.tv_phone)); // a guest's favourite star asks for the login
        assertEquals("LoginActivity", started(job));
        Activity resume = Robolectric.buildActivity(CookieWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CookieWebActivity.class)
                .putExtra("weburl", "Appapi/personal/resume_edit")).setup().get(); // the publish popup's resume editor
        assertEquals(never, ((WebView) resume.findViewById(R.id.wv_tianqi)).getSettings().getMixedContentMode());
    }
}
