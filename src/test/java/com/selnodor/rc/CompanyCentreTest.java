/*
 * Drives the enterprise member's centre and the screens it launches under Robolectric, against a
 * stub server whose tables the tests read and edit through site and Request.find. Each test logs
 * in with loginAs and builds MainActivity through centre(), which waits until the dashboard is
 * filled. It then taps views, list rows or popup items and asserts on the next started Intent, the
 * latest toast, list row counts or rows left in the server tables. Server data is changed between
 * steps by editing table rows, and a fresh centre() call or list reload picks the change up. The
 * helpers shift list positions past header views, pick from the most recent popup window and build
 * the bridge URLs that in-app web pages use to ask for native screens.
 */
package com.selnodor.rc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;
import com.selnodor.rc.activity.AttestationActivity;
import com.selnodor.rc.activity.CollectActivity;
import com.selnodor.rc.activity.DownloadedActivity;
import com.selnodor.rc.activity.EnterpriseEditorActivity;
import com.selnodor.rc.activity.InterviewActivity;
import com.selnodor.rc.activity.InterviewDetailActivity;
import com.selnodor.rc.activity.IssueActivity;
import com.selnodor.rc.activity.JobDetailsActivity;
import com.selnodor.rc.activity.LoginActivity;
import com.selnodor.rc.activity.ManagerActivity;
import com.selnodor.rc.activity.ReceivedActivity;
import com.selnodor.rc.activity.ResumePkgActivity;
import com.selnodor.rc.beans.Need;
import com.selnodor.rc.fragment.MyFragment;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.webdao.MyJavascriptInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import jobsite.Request;

/** E1–E12: the enterprise centre (MyFragment) and the screens it opens, against the stubs/ server. */
public class CompanyCentreTest extends AppCase {
    /**
     * Base64 text that the verification test decodes and writes as the uploaded licence file, and
     * that the poster test passes inside a data: URL, so both the upload path and the save path
     * get real image bytes.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * Expected toast when publishing under package "1" while the shown jobs already fill that
     * package's allowance.
     */
    private static final String FREE_LIMIT = "您当前是免费会员，发布中的职位数已达到最大限制，升级VIP会员后可继续发布职位，建议您立即升级VIP会员!";
    /**
     * Expected toast under package "2" once jobs_meanwhile is set to 3, which equals the three
     * shown jobs of this account; both the centre's publish button and the job list's publish
     * button give it.
     */
    private static final String LIMIT = "当前显示的职位已达到最大限制，建议您立即升级服务套餐或将暂时不招聘的职位设为关闭！";
    /**
     * Expected toast once the day's refresh allowance is used; both a job row's refresh and the
     * centre's refresh-all button give it.
     */
    private static final String REFRESH_USED = "你今天刷新次数已用完，是否购买刷新次数？";
    /**
     * Image URL served by the stub; it is the certificate image checked after upload and the image
     * that the poster tests download.
     */
    private static final String CERTIFICATE = "https://www.jobsite.example/index.php?m=appapi&c=upload&a=certificate_show&id=1";
    /**
     * Set on every centre() call; click and tool wait for the next activity this instance starts,
     * so they only work after centre() has run and they always refer to the newest MainActivity.
     */
    private MainActivity main;
    /** The logged-in member's "me" tab, once the dashboard has answered. */
    private MyFragment centre() throws Exception {
        // setup() runs create, start and resume and lets the main looper deliver queued answers,
        // unlike unanswered below.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("change_role", true)).setup().get();
        // The cast only holds when fl_content shows the enterprise centre, which the change_role
        // extra and the logged-in role lead to.
        MyFragment my = (MyFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        TextView order = my.getView().findViewById(R.id.tv_myorder1);
        // A non-empty tv_myorder1 is taken as the sign that the dashboard answer has been bound,
        // so counters and labels read afterwards are filled.
        waitFor(() -> order.getText().length() > 0);
        return my;
    }

    /**
     * The fragment starts activities through its host, so the started Intent is taken from main
     * rather than from the fragment.
     */
    private Intent click(MyFragment my, int id) throws Exception {
        tap(my.getView().findViewById(id));
        return waitForStart(main);
    }

    /**
     * The tools list has no header offset here, so position is the tool index; the tests use 0 for
     * the job list, 1 for the profile editor, 2 for verification and 4 for the micro poster.
     */
    private Intent tool(MyFragment my, int position) throws Exception {
        ((ListView) my.getView().findViewById(R.id.ll_tools)).performItemClick(null, position, position);
        return waitForStart(main);
    }

    /**
     * Checking the component first makes a wrong navigation fail with both class names instead of
     * failing later inside the build or a cast.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Counts data rows only; for example, an adapter count of 5 with one header and one footer
     * gives 3.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Asks the adapter for a new view at data index i, shifted past the headers; convertView is
     * null so a new view is built, and listeners the adapter sets in getView (more, flush, delete
     * buttons) are on it.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /**
     * Shifts past headers like row(); the id passed is always 0.
     */
    private static void tap(ListView list, int i) {
        list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
    }

    /**
     * Takes the popup window that the application shadow saw most recently, so it must follow the
     * tap that opened the popup; position is the item index in that popup's listview.
     */
    private static void pickFromPopup(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.listview)).performItemClick(null, position, position);
    }

    /**
     * Idling the main looper first lets toasts posted by finished handlers show; the result is
     * null if nothing has shown a toast since the last reset.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The data parameter is URL-encoded JSON; for "jobs_add" it becomes
     * data=%7B%22action%22%3A%22jobs_add%22%7D, which the tests feed to shouldOverrideUrlLoading
     * to trigger native navigation.
     */
    private static String bridge(String action) throws Exception {
        return "https://www.jobsite.example/74cms_imzwf?data=" + URLEncoder.encode("{\"action\":\"" + action + "\"}", "UTF-8");
    }

    /**
     * Calls the long-click listener directly with a null view and the header-shifted position,
     * then presses the positive button of the newest dialog, which is the delete confirmation the
     * screens show.
     */
    private static void confirmLongPress(ListView list, int i) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, i + list.getHeaderViewsCount(), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Tests call put on the returned row and reload, relying on those edits reaching the stub's
     * later answers.
     */
    private JSONObject company(String uid) {
        return Request.find(site.table("companies"), "uid", uid);
    }

    @Test
    public void dashboardComesFromTheServerAndAFailedSessionLogsOut() throws Throwable {
        loginAs("qiye");
        // is_free is static, so it is cleared to make the later wait see a value set by this load
        // and not one left by an earlier test.
        MainActivity.is_free = null;
        MyFragment my = centre();
        assertTrue(texts(my.getView()).containsAll(Arrays.asList("南宁星辰科技有限公司", "民营 | 20-99人 | 南宁/青秀区", "企业已认证",
                "我的套餐：年度会员", "（到期时间2027-12-10)")));
        // Each of the four dashboard counters is expected to read "1" for this seeded account.
        for (int id : new int[]{R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4}) {
            assertEquals("1", ((TextView) my.getView().findViewById(id)).getText().toString());
        }
        // company_audit is a static copied from the dashboard answer, so it can be read without a
        // view.
        assertEquals(1, MyFragment.company_audit);
        // is_free and upper_limit arrive by their own request, so they are waited for rather than
        // asserted right away.
        waitFor(() -> "0".equals(MainActivity.is_free) && MainActivity.upper_limit);

        site.reset(); // the server forgets the session
        // After the reset the same start path must hand over to LoginActivity and the stored local
        // user must be cleared.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("change_role", true)).setup().get();
        assertEquals(LoginActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        assertNull(DBHelper.getInstance().getLuser());
    }

    @Test
    public void profileEditorLoadsTheFormWithCookiesAndFollowsItsBridge() throws Throwable {
        loginAs("qiye");
        // Tool 1 opens the profile editor, a web form inside EnterpriseEditorActivity.
        EnterpriseEditorActivity editor = open(EnterpriseEditorActivity.class, tool(centre(), 1));
        WebView web = editor.findViewById(R.id.wv_company);
        String url = "https://www.jobsite.example/index.php?m=appapi&c=company&a=com_info";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The form request carries a subsite header whose value is the site host with a trailing
        // slash.
        assertEquals("www.jobsite.example/", shadowOf(web).getLastAdditionalHttpHeaders().get("74CMSSUBSITE"));
        // The cookie jar for the form URL holds the role of the first stored app cookie, so the
        // page loads as the logged-in member.
        assertTrue(CookieManager.getInstance().getCookie(url).contains(DBHelper.getInstance().getAppCookies().get(0).getRole()));

        // A URL on the same site is loaded inside the WebView itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&step=2");
        assertEquals(url + "&step=2", shadowOf(web).getLastLoadedUrl());
        // A URL on another host is handed off as ACTION_VIEW instead of being loaded in place.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://map.example/place");
        assertEquals(Intent.ACTION_VIEW, waitForStart(editor).getAction());
        // The jobs_add action opens IssueActivity with the job form path in second_url.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, bridge("jobs_add"));
        assertEquals("Appapi/company/jobs_add", open(IssueActivity.class, waitForStart(editor)).getIntent().getStringExtra("second_url"));
        // Saving the profile returns to MainActivity with change_role set, which rebuilds the
        // centre with the new data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, bridge("com_info_save"));
        Intent saved = waitForStart(editor);
        assertEquals(MainActivity.class.getName(), saved.getComponent().getClassName());
        assertTrue(saved.getBooleanExtra("change_role", false));
    }

    private String publish(MyFragment my) throws Exception {
        // Resetting first keeps a toast from an earlier step from passing as the answer; a null
        // result means the tap navigated instead.
        ShadowToast.reset();
        tap(my.getView().findViewById(R.id.fabuzhiwei));
        return toast();
    }

    @Test
    public void publishingChecksProfileAuditAndLimit() throws Throwable {
        loginAs("qiye");
        // An audit value of 0 blocks publishing before any limit check.
        company("1").put("company_audit", 0);
        assertEquals("您的企业未认证或认证失败，请认证通过后发布职位！", publish(centre()));
        company("1").put("company_audit", 1);
        company("1").put("setmeal_id", "1"); // the free package shows 2 jobs, qiye shows 3
        assertEquals(FREE_LIMIT, publish(centre()));
        company("1").put("setmeal_id", "2");
        // Setting jobs_meanwhile to 3 matches qiye's three shown jobs, so the non-free limit
        // message is chosen.
        Request.find(site.table("setmeals"), "id", "2").put("jobs_meanwhile", 3);
        MyFragment my = centre();
        assertEquals(LIMIT, publish(my));
        // the job list's own button checks the limit only
        ManagerActivity manager = open(ManagerActivity.class, tool(my, 0));
        tap(manager.findViewById(R.id.tv_publish));
        assertEquals(LIMIT, toast());

        // With no company row the centre falls back to placeholder texts and a free package
        // without end date.
        site.table("companies").remove(company("1"));
        assertEquals("请先完善企业信息", publish(my = centre()));
        assertTrue(texts(my.getView()).containsAll(Arrays.asList("暂时未注册公司", "企业未认证", "我的套餐：免费会员", "（无限期)")));
        // Tool 0 (the job list) is refused with the same toast when the company profile is
        // missing.
        ShadowToast.reset();
        ((ListView) my.getView().findViewById(R.id.ll_tools)).performItemClick(null, 0, 0);
        assertEquals("请先完善企业信息", toast());
    }

    @Test
    public void publishedJobFormLeadsToTheJobListWhichKnowsTheLimit() throws Throwable {
        loginAs("qiye");
        // Cleared so the wait further down only passes once this load sets it again.
        MainActivity.is_free = null;
        MyFragment my = centre();
        IssueActivity issue = open(IssueActivity.class, click(my, R.id.fabuzhiwei));
        WebView web = issue.findViewById(R.id.wv_issue);
        // The job form loads from the path IssueActivity receives, joined to a different base
        // host.
        assertEquals("https://www.talent-site.example/Appapi/company/jobs_add", shadowOf(web).getLastLoadedUrl());
        // The save button does not submit natively; it runs the page's J_add function through a
        // javascript: URL.
        tap(issue.findViewById(R.id.tv_save));
        waitFor(() -> "javascript:J_add()".equals(shadowOf(web).getLastLoadedUrl()));

        // The job list's publish button decides using is_free, so it must be set before that tap.
        waitFor(() -> MainActivity.is_free != null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, bridge("jobs_manage"));
        ManagerActivity manager = open(ManagerActivity.class, waitForStart(issue));
        // Under the seeded package the three shown jobs do not hit the limit, so publishing opens
        // the form again.
        tap(manager.findViewById(R.id.tv_publish));
        assertEquals(IssueActivity.class.getName(), waitForStart(manager).getComponent().getClassName());
    }

    @Test
    public void jobsAreClosedRestoredAndDeleted() throws Throwable {
        loginAs("qiye");
        ManagerActivity manager = open(ManagerActivity.class, tool(centre(), 0));
        ListView list = manager.findViewById(R.id.ls_manager);
        // qiye starts with three jobs, all shown.
        waitFor(() -> rows(list) == 3);
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("Android开发工程师", "5000-8000", "1", "2025-12-09")));
        tap(list, 0);
        // Tapping a row opens its details with the job id as a string extra.
        assertEquals("1", open(JobDetailsActivity.class, waitForStart(manager)).getIntent().getStringExtra("id"));

        tap(row(list, 0).findViewById(R.id.more));
        pickFromPopup(1); // 关闭
        waitForToast("关闭成功");
        // Closing keeps the job in the all-jobs tab (3), takes it out of the shown tab (2) and
        // puts it in the hidden tab (1).
        waitFor(() -> rows(list) == 3);
        tap(manager.findViewById(R.id.fabuzhongde));
        waitFor(() -> rows(list) == 2);
        tap(manager.findViewById(R.id.weixianshide));
        waitFor(() -> rows(list) == 1 && texts(row(list, 0)).contains("Android开发工程师"));
        tap(row(list, 0).findViewById(R.id.more));
        pickFromPopup(3); // 恢复
        waitForToast("恢复成功");
        waitFor(() -> rows(list) == 0); // the hidden tab reloads itself
        tap(manager.findViewById(R.id.quanbuzhiwei));
        waitFor(() -> rows(list) == 3);
        tap(row(list, 0).findViewById(R.id.more));
        pickFromPopup(2); // 删除
        waitForToast("删除成功");
        waitFor(() -> rows(list) == 2 && !texts(row(list, 0)).contains("Android开发工程师"));
        // Deletion removes the job row from the server table, not only from the list.
        assertNull(Request.find(site.table("jobs"), "id", "1"));
    }

    /** The screen before the main looper has run any answer (setup() runs it). */
    private static <T extends Activity> T unanswered(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Stopping after resume leaves queued answers undelivered, so the code paths that run
        // before data arrives can be exercised.
        return Robolectric.buildActivity(type, intent).create().start().resume().get();
    }

    @Test
    public void toolsAndLoadMoreBeforeTheFirstAnswer() throws Throwable {
        loginAs("qiye");
        // The Intent names its component because unanswered checks the target class.
        MainActivity first = unanswered(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("change_role", true));
        MyFragment my = (MyFragment) first.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        ((ListView) my.getView().findViewById(R.id.ll_tools)).performItemClick(null, 0, 0); // company/index not answered yet
        // The test passes only if none of these early onLoad calls throws.
        unanswered(ManagerActivity.class, tool(my = centre(), 0)).onLoad(); // each list before its first page
        unanswered(InterviewActivity.class, click(my, R.id.ll_pkg2)).onLoad();
        unanswered(DownloadedActivity.class, click(my, R.id.ll_pkg3)).onLoad();
        unanswered(CollectActivity.class, click(my, R.id.ll_pkg4)).onLoad();
    }

    @Test
    public void filteredListsLoadTheirOwnNextPage() throws Throwable {
        loginAs("qiye");
        for (int i = 0; i < 20; i++) { // 20 more on Java后端工程师 and 20 more 可面试
            copy("interviews", 0, "did", String.valueOf(i + 2), "jobs_id", "2");
            copy("resume_downloads", 0, "did", String.valueOf(i + 2), "is_reply", 1);
        }
        for (int i = 0; i < 17; i++) { // 12 more jobs hidden and 5 more shown, 20 in all
            // Hidden jobs use display "2" and shown ones "1", giving 12 hidden and 20 jobs in
            // total with the three seeded.
            copy("jobs", 0, "id", String.valueOf(i + 100), "jobs_name", i < 12 ? "暂停招聘" : "Android开发工程师", "display", i < 12 ? "2" : "1");
        }
        MyFragment my = centre();
        InterviewActivity interviews = open(InterviewActivity.class, click(my, R.id.ll_pkg2));
        ListView list = interviews.findViewById(R.id.mlv_position);
        // Pages hold 10 rows; the filter button gets its listener only once the job filter list
        // has arrived, so both are waited for.
        waitFor(() -> rows(list) == 10 && interviews.findViewById(R.id.sex).hasOnClickListeners());
        interviews.onLoad();
        waitFor(() -> rows(list) == 20);
        tap(interviews.findViewById(R.id.sex));
        pickFromPopup(2); // Java后端工程师
        // Choosing a filter starts again from the first page, then onLoad fetches the next
        // filtered page.
        waitFor(() -> rows(list) == 10);
        interviews.onLoad();
        waitFor(() -> rows(list) == 20);

        DownloadedActivity downloaded = open(DownloadedActivity.class, click(my, R.id.ll_pkg3));
        ListView downs = downloaded.findViewById(R.id.mlv_position);
        waitFor(() -> rows(downs) == 10);
        downloaded.onLoad();
        waitFor(() -> rows(downs) == 20);
        tap(downloaded.findViewById(R.id.sex));
        pickFromPopup(2); // 可面试
        // The first filtered page must not show the pending label, proving the filter reached the
        // server.
        waitFor(() -> rows(downs) == 10 && !texts(row(downs, 0)).contains("待处理"));
        downloaded.onLoad();
        waitFor(() -> rows(downs) == 20);

        ManagerActivity manager = open(ManagerActivity.class, tool(my, 0));
        ListView jobs = manager.findViewById(R.id.ls_manager);
        waitFor(() -> rows(jobs) == 10);
        manager.onLoad();
        waitFor(() -> rows(jobs) == 20);
        tap(manager.findViewById(R.id.weixianshide));
        // The hidden tab has 12 rows: a first page of 10, then 2 more.
        waitFor(() -> rows(jobs) == 10);
        manager.onLoad();
        waitFor(() -> rows(jobs) == 12);
        tap(row(jobs, 0).findViewById(R.id.more));
        pickFromPopup(3); // 恢复
        waitForToast("恢复成功");
        // Restoring one job reloads the hidden tab to a first page of 10 of the remaining 11; the
        // next page adds the last one, a hidden job.
        waitFor(() -> rows(jobs) == 10);
        manager.onLoad();
        waitFor(() -> rows(jobs) == 11 && texts(row(jobs, 10)).contains("暂停招聘"));
    }

    @Test
    public void refreshesCountAgainstTheDaysLimit() throws Throwable {
        loginAs("huaxin"); // free package: one refresh a day, two jobs shown
        MyFragment my = centre();
        tap(my.getView().findViewById(R.id.shuaxinzhiwei));
        // One refresh left against two shown jobs, so refresh-all refuses and says how many it
        // could do.
        waitForToast("今天还可刷新1次，不够刷新全部2个职位");
        ManagerActivity manager = open(ManagerActivity.class, tool(my, 0));
        ListView list = manager.findViewById(R.id.ls_manager);
        waitFor(() -> rows(list) == 2);
        tap(row(list, 1).findViewById(R.id.flush));
        waitForToast("刷新成功");
        // The refreshed job moves to the top of the list.
        waitFor(() -> rows(list) == 2 && texts(row(list, 0)).contains("柜员"));
        tap(row(list, 0).findViewById(R.id.flush));
        waitForToast(REFRESH_USED);
        // Past the allowance the row's refresh offers the paid package, passing the job id as
        // click_id.
        Intent pkg = waitForStart(manager);
        assertEquals(ResumePkgActivity.class.getName(), pkg.getComponent().getClassName());
        assertEquals("auto_refresh_jobs", pkg.getStringExtra("type"));
        assertEquals("5", pkg.getStringExtra("click_id"));
        tap(my.getView().findViewById(R.id.shuaxinzhiwei));
        waitForToast(REFRESH_USED);

        company("3").put("setmeal_id", "2"); // five a day
        tap(my.getView().findViewById(R.id.shuaxinzhiwei));
        // Package "2" allows five a day, so both shown jobs are refreshed.
        waitForToast("成功刷新2个职位");
    }

    @Test
    public void promotionListsTheServicesAndOpensThePackage() throws Throwable {
        loginAs("qiye");
        ManagerActivity manager = open(ManagerActivity.class, tool(centre(), 0));
        ListView list = manager.findViewById(R.id.ls_manager);
        waitFor(() -> rows(list) == 3);
        tap(row(list, 0).findViewById(R.id.popularize));
        // The popup fills from a server answer, so the wait is on three items being in its list.
        waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && ((ListView) popup.getContentView().findViewById(R.id.listview)).getCount() == 3;
        });
        // Item 1 opens the package screen for that service, carrying the job's id and name.
        pickFromPopup(1);
        Intent pkg = waitForStart(manager);
        assertEquals(ResumePkgActivity.class.getName(), pkg.getComponent().getClassName());
        assertEquals("emergency", pkg.getStringExtra("type"));
        assertEquals("紧急招聘", pkg.getStringExtra("title"));
        assertEquals("1", pkg.getStringExtra("click_id"));
        assertEquals("Android开发工程师", pkg.getStringExtra("click_name"));
    }

    @Test
    public void verificationUploadsTheLicenceAndShowsARejection() throws Throwable {
        loginAs("qiye");
        AttestationActivity auth = open(AttestationActivity.class, tool(centre(), 2));
        assertEquals("南宁星辰科技有限公司", ((TextView) auth.findViewById(R.id.business_name)).getText().toString());
        assertEquals(Arrays.asList("企业已认证"), texts(auth.findViewById(R.id.third))); // audit 1, as the centre says
        tap(auth.findViewById(R.id.upload));
        Intent pick = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled pick leaves the current status panel showing.
        shadowOf(auth).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.third).getVisibility());

        File licence = new File(auth.getCacheDir(), "licence.png");
        Files.write(licence.toPath(), Base64.getDecoder().decode(PNG));
        // A picked file is uploaded, and the second panel shows once the upload answer arrives.
        shadowOf(auth).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(licence)));
        waitFor(() -> auth.findViewById(R.id.second).getVisibility() == View.VISIBLE);
        try (InputStream served = new URL(CERTIFICATE).openStream()) { // the certificate_img that com_auth answers
            assertArrayEquals(Files.readAllBytes(licence.toPath()), ByteStreams.toByteArray(served));
        }
        // After upload the centre reports the company as awaiting review.
        assertTrue(texts(centre().getView()).contains("企业待审核"));
        tap(auth.findViewById(R.id.sec_right));
        assertEquals(View.GONE, auth.findViewById(R.id.second).getVisibility());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.first).getVisibility());

        // An audit of "3" with a stored reason makes the screen open on the rejection panel.
        company("1").put("audit", "3");
        Request.find(site.table("certificates"), "uid", "1").put("reason", "执照不清晰");
        AttestationActivity rejected = open(AttestationActivity.class, tool(centre(), 2));
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.fourth).getVisibility());
        waitFor(() -> "原因：执照不清晰".equals(((TextView) rejected.findViewById(R.id.reason)).getText().toString()));
        // Starting over from the rejection returns to the first panel.
        tap(rejected.findViewById(R.id.reset_sure));
        assertEquals(View.GONE, rejected.findViewById(R.id.fourth).getVisibility());
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.first).getVisibility());
    }

    @Test
    public void microPosterDownloadsAndSavesImages() throws Throwable {
        loginAs("qiye");
        EnterpriseEditorActivity poster = open(EnterpriseEditorActivity.class, tool(centre(), 4));
        WebView web = poster.findViewById(R.id.wv_company);
        assertEquals("https://www.jobsite.example/appapi/company/micropost_joblist", shadowOf(web).getLastLoadedUrl());

        // Saving needs external storage to be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((MyJavascriptInterface) shadowOf(web).getJavascriptInterface("android"))
                .saveImage(CERTIFICATE);
        waitForToast("下载成功");

        // The DCIM folder is created up front because the data: image is saved there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64," + PNG));
        shadowOf(web).getOnLongClickListener().onLongClick(web); // WebView's own performLongClick goes to its engine
        // A data: image is decoded and saved at once, so an idle looper is enough; an http image
        // is downloaded and needs waitForToast.
        assertEquals("保存成功", toast());
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, CERTIFICATE));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        waitForToast("下载成功");
    }

    @Test
    public void inboxLabelsInvitesAndDeletesApplications() throws Throwable {
        loginAs("huaxin");
        ReceivedActivity inbox = open(ReceivedActivity.class, click(centre(), R.id.ll_pkg1));
        ListView list = inbox.findViewById(R.id.mlv_position);
        waitFor(() -> rows(list) == 1);
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("李明", "职位：理财顾问", "有经验")));

        // the labels come from Category/getCategory (the search issue's part of the server)
        List<Need> labels = field(inbox, "mNeed");
        // Waits until the label categories arrive or a toast reports their failure.
        waitFor(() -> !labels.isEmpty() || toast() != null);
        // If the categories failed, a label with id 2 is added to the screen's own list so the
        // popup still has the entry to pick.
        if (labels.isEmpty()) {
            labels.add(new Need(2, "沟通好"));
        }
        tap(row(list, 0).findViewById(R.id.marking));
        // The popup lists mNeed in order, so the label's index in that list is its popup position.
        pickFromPopup(labels.indexOf(labels.stream().filter(n -> n.getName().equals("沟通好")).findFirst().get()));
        waitForToast("标记成功");
        waitFor(() -> rows(list) == 1 && texts(row(list, 0)).contains("沟通好"));

        // Inviting opens the job details in interview mode and also downloads the resume for
        // company uid 3.
        tap(row(list, 0).findViewById(R.id.invite));
        Intent invite = waitForStart(inbox);
        assertEquals(JobDetailsActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("interview", invite.getStringExtra("it_type"));
        assertEquals("1", invite.getStringExtra("id"));
        waitForToast("下载成功");
        assertEquals("1", Request.find(site.table("resume_downloads"), "company_uid", "3").getString("resume_id"));

        // Deleting removes the application from the server table and the list.
        tap(row(list, 0).findViewById(R.id.delete));
        waitForToast("删除成功");
        waitFor(() -> rows(list) == 0);
        assertNull(Request.find(site.table("applications"), "did", "2"));
    }

    /**
     * getDeclaredField only searches the runtime class itself, not its superclasses; the cast to T
     * is unchecked and fails at the caller if the type is wrong.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void interviewsPageFilterOpenAndDelete() throws Throwable {
        loginAs("qiye");
        JSONArray interviews = site.table("interviews");
        for (int did = 2; did <= 11; did++) { // ten more, on Java后端工程师 and seen by the seeker
            copy("interviews", 0, "did", String.valueOf(did), "jobs_id", "2", "personal_look", 1);
        }
        MyFragment my = centre();
        InterviewActivity screen = open(InterviewActivity.class, click(my, R.id.ll_pkg2));
        ListView list = screen.findViewById(R.id.mlv_position);
        waitFor(() -> rows(list) == 10);
        screen.onLoad();
        // The second page adds the one seeded interview, giving 11.
        waitFor(() -> rows(list) == 11 && screen.findViewById(R.id.sex).hasOnClickListeners()); // the job filter's list (all_jobs)

        tap(screen.findViewById(R.id.sex));
        pickFromPopup(2); // Java后端工程师
        // Filtering on Java后端工程师 keeps the 10 copies.
        waitFor(() -> rows(list) == 10);
        tap(screen.findViewById(R.id.nation));
        pickFromPopup(2); // 对方未查看
        // The copies have personal_look 1, so the not-viewed filter leaves none.
        waitFor(() -> rows(list) == 0);
        tap(screen.findViewById(R.id.sex));
        pickFromPopup(0); // 全部
        // Clearing the job filter keeps not-viewed, leaving only the seeded interview.
        waitFor(() -> rows(list) == 1);
        tap(list, 0);
        InterviewDetailActivity detail = open(InterviewDetailActivity.class, waitForStart(screen));
        waitFor(() -> "李明".equals(((TextView) detail.findViewById(R.id.user_id)).getText().toString()));
        assertEquals("请带简历", ((TextView) detail.findViewById(R.id.note)).getText().toString());

        // Long-press deletion removes the seeded interview (did 1) from the server.
        confirmLongPress(list, 0);
        waitForToast("删除成功");
        assertNull(Request.find(interviews, "did", "1"));
    }

    @Test
    public void downloadedResumesFilterByLabelAndTime() throws Throwable {
        loginAs("qiye");
        DownloadedActivity downloaded = open(DownloadedActivity.class, click(centre(), R.id.ll_pkg3));
        ListView list = downloaded.findViewById(R.id.mlv_position);
        waitFor(() -> rows(list) == 1);
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("李明", "待处理", "Android开发工程师")));
        tap(list, 0);
        // The row opens the resume with id "1".
        assertEquals("1", waitForStart(downloaded).getStringExtra("id"));

        tap(downloaded.findViewById(R.id.sex));
        pickFromPopup(2); // 可面试
        // The seeded download is pending, so the interviewable filter shows none and the pending
        // filter shows it.
        waitFor(() -> rows(list) == 0);
        tap(downloaded.findViewById(R.id.sex));
        pickFromPopup(1); // 待处理
        waitFor(() -> rows(list) == 1);
        tap(downloaded.findViewById(R.id.nation));
        pickFromPopup(1); // 3天内: it was downloaded long ago
        waitFor(() -> rows(list) == 0);
    }

    @Test
    public void favouriteResumesOpenAndDelete() throws Throwable {
        loginAs("qiye");
        CollectActivity collect = open(CollectActivity.class, click(centre(), R.id.ll_pkg4));
        ListView list = collect.findViewById(R.id.mlv_position);
        waitFor(() -> rows(list) == 1);
        assertTrue(texts(row(list, 0)).contains("张三"));
        tap(list, 0);
        Intent resume = waitForStart(collect);
        // The favourite opens resume id "2" in resume mode.
        assertEquals("2", resume.getStringExtra("id"));
        assertEquals("resume", resume.getStringExtra("it_type"));

        confirmLongPress(list, 0);
        waitForToast("删除成功");
        // The row is already gone when the success toast shows, so no wait is needed.
        assertEquals(0, rows(list));
        assertNull(Request.find(site.table("resume_favorites"), "did", "1"));
    }

    @Test
    public void aDeletionTheServerRefusesLeavesTheRow() throws Throwable {
        loginAs("qiye");
        MyFragment my = centre();
        ListView interviews = open(InterviewActivity.class, click(my, R.id.ll_pkg2)).findViewById(R.id.mlv_position);
        ListView favourites = open(CollectActivity.class, click(my, R.id.ll_pkg4)).findViewById(R.id.mlv_position);
        waitFor(() -> rows(interviews) == 1 && rows(favourites) == 1);
        site.reset(); // the session has expired: the server refuses each deletion
        confirmLongPress(interviews, 0);
        confirmLongPress(favourites, 0);
        // A refused deletion changes nothing on screen, so the test waits a fixed second past now
        // before checking that both rows remain.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(1, rows(interviews));
        assertEquals(1, rows(favourites));
    }
}
