/*
 * Drives the job seeker's "me" tab of MainActivity under Robolectric against the test server
 * `site`. Tests seed or clear its tables, open the dashboard, tap dashboard views, menu rows and
 * list rows, and check the intents, toasts, list texts and server rows that follow. openDashboard
 * fills the shared field main, and menu reads it; menu and the dashboard taps give an intent that
 * start turns into the named screen. waitForRows polls that screen's list until a text appears,
 * and deleteFirst confirms a long-press deletion and waits for the server's toast. Some tests hold
 * `site`'s lock while the screen changes, so that the server's answers arrive late.
 */
package com.selnodor.rc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.activity.CatchEyeActivity;
import com.selnodor.rc.activity.CollectAndConcernActivity;
import com.selnodor.rc.activity.CookieWebActivity;
import com.selnodor.rc.activity.ExtensionActivity;
import com.selnodor.rc.activity.InterviewDetailActivity;
import com.selnodor.rc.activity.JobDetailsActivity;
import com.selnodor.rc.activity.JobWantedActivity;
import com.selnodor.rc.activity.LoginActivity;
import com.selnodor.rc.activity.PrivacySettingsActivity;
import com.selnodor.rc.activity.ResumeTopActivity;
import com.selnodor.rc.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** P1–P13: the job seeker's centre (PersonalFragment) and the screens it opens. */
public class SeekerCentreTest extends AppCase {
    /**
     * Set by openDashboard or directly by a test; menu, text lookups on the dashboard and the "me"
     * tab taps all read it, so it must be assigned before any of them runs.
     */
    private MainActivity main;

    /** Logs qiuzhi in and opens the "me" tab; waits for the dashboard to be filled from the server. */
    private void openDashboard(String fullname) throws Throwable {
        loginAs("qiuzhi");
        // The same change_role extra that the editor's bridge "personal" action and its back key
        // send when returning to MainActivity, so the screen is built as that return would build
        // it.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("change_role", true)).setup().get();
        // The name is read anew on each poll, so it only matches once the server's answer has been
        // drawn; the figure assertions that follow rely on this wait.
        waitFor(() -> fullname.equals(text(main, R.id.tv_personal)));
    }

    private static String text(Activity activity, int id) {
        // Casts without a check: an id that names no TextView fails with a ClassCastException, and
        // a missing view fails with a NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row of the dashboard's menu and answers the screen it starts. */
    private Intent menu(int row) throws Exception {
        ((ListView) main.findViewById(R.id.ls_personal)).performItemClick(null, row, row);
        // Row 0 opens a popup rather than a screen, so tests tap it directly; here the tests use
        // rows 1 to 4, which start privacy settings, promotion, JobWantedActivity and
        // CollectAndConcernActivity.
        return waitForStart(main);
    }
    /** Presses a button of the latest dialog (its click is handled on the main looper). */
    private static void press(int button) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Without running the queued work, the toast, request or screen that the button starts
        // would not yet exist when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen an intent names (some screens click an xUtils view as they start). */
    private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        forgetLastClick();
        // A wrong row or view fails here as a class mismatch, instead of later as a missing view
        // or a failed cast inside the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the list's rows (between its header and footer) as its adapter draws them. */
    private static List<String> rows(ListView list) {
        // Each row may add several strings, so the result is flat: with one header and one footer
        // around three rows, positions 1 to 3 are drawn and get(0) is the first row's first text.
        List<String> all = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // A null convertView makes the adapter build a fresh view, so the texts reflect the
            // adapter's current data rather than a recycled view.
            all.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return all;
    }

    private static ListView waitForRows(Activity activity, String text) throws Exception {
        // A one-element array lets the lambda store the list it found, so it can be returned after
        // the wait.
        ListView[] list = new ListView[1];
        // Both JobWantedActivity and CollectAndConcernActivity are read through R.id.ls_collect,
        // and the view is looked up again on each poll.
        waitFor(() -> rows(list[0] = activity.findViewById(R.id.ls_collect)).contains(text));
        return list[0];
    }

    /** Taps a row of the list and answers the page it opens. */
    private static String tap(Activity activity, ListView list, int position) throws Exception {
        // Positions count the header: position 1 is the first data row, as the tests' expected ids
        // show, for example position 1 in the viewers list opening company 1.
        list.performItemClick(null, position, 0);
        Intent intent = waitForStart(activity);
        assertEquals(JobDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // second_url ends in "id=", so joining it with the id extra gives, for example,
        // "index.php?m=appapi&c=jobs&a=job_show&id=" + "4".
        return intent.getStringExtra("second_url") + intent.getStringExtra("id");
    }

    /** Long-presses the list's first row and confirms the deletion: the row goes with the server's answer. */
    private static void deleteFirst(ListView list, String text) throws Exception {
        // Position 1 is the first data row below the header, and the view argument may be null
        // because the listener is called directly.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // The row only goes once the server's answer arrives, so checking before the toast would
        // race with that answer.
        waitForToast("删除成功");
        assertFalse(rows(list).contains(text));
    }

    /** Runs the main looper, then scrolls the list of the screen's tab to its end (the list asks for its next page). */
    private static void loadMore(FragmentActivity screen, int container) {
        // Lets work queued by the screen's start or by the last tab click finish before the
        // container's fragment is looked up; the cast fails if that fragment is no LoadListener.
        shadowOf(Looper.getMainLooper()).idle();
        ((MyListViewUtils.LoadListener) screen.getSupportFragmentManager().findFragmentById(container)).onLoad();
    }

    @Test
    public void dashboardShowsTheServersFiguresAndAnExpiredSessionGoesToLogin() throws Throwable {
        openDashboard("李明");
        // These figures come from the seeded server tables, so changing the seed data changes
        // these expected values.
        assertEquals("100%", text(main, R.id.complete_percent));
        assertEquals("1", text(main, R.id.tv_num1));
        assertEquals("2", text(main, R.id.tv_num2));
        assertEquals("1", text(main, R.id.tv_num3));
        // The resume id is kept in the application object; the preview test later expects this
        // same id 1 in its URL.
        assertEquals("1", ((MyApp) RuntimeEnvironment.getApplication()).getResume_id());

        // Per the other tests' comments, this reset stands for an expired session: the rebuilt
        // dashboard must send the user to login and drop the stored user.
        site.reset();
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("change_role", true)).setup().get();
        assertEquals(LoginActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        assertNull(DBHelper.getInstance().getLuser());
    }

    @Test
    public void withoutAResumeEachResumeEntryAsksForOne() throws Throwable {
        // Removing the first resume row leaves the member without a resume, which makes each
        // resume entry answer with a toast instead of a screen.
        site.table("resumes").remove(0);
        openDashboard("qiuzhi");
        int[] views = {R.id.preview_resume, R.id.ll_pkg5, R.id.ll_pkg6, R.id.ll_pkg7};
        for (int id : views) {
            ShadowToast.reset();
            tap(main.findViewById(id));
            assertEquals("请先填写简历", ShadowToast.getTextOfLatestToast());
        }
        // Rows 1 and 5 are left out of this loop, so nothing is checked about them here.
        for (int row : new int[]{0, 2, 3, 4, 6}) {
            ShadowToast.reset();
            ((ListView) main.findViewById(R.id.ls_personal)).performItemClick(null, row, row);
            assertEquals("请先填写简历", ShadowToast.getTextOfLatestToast());
        }
        // Null means that no tap in either loop started a screen, because each started intent
        // stays queued until it is read.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void editResumeOpensTheEditorWithTheMembersCookiesAndItsFileChooser() throws Throwable {
        openDashboard("李明");
        tap(main.findViewById(R.id.edit_resume));
        CookieWebActivity web = start(CookieWebActivity.class, shadowOf(main).getNextStartedActivity());
        WebView webView = web.findViewById(R.id.wv_tianqi);
        String url = "https://www.selnodor.cn/Appapi/personal/resume_edit";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The token is the first stored app cookie's getRole value, and the web view's cookie for
        // the editor URL must carry it after "=".
        String token = DBHelper.getInstance().getAppCookies().get(0).getRole();
        assertTrue(CookieManager.getInstance().getCookie(url).contains("=" + token));

        // The callback writes into this array so that the test can read the URIs handed back to
        // the web page.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        // This dialog is a support AlertDialog, which press cannot cast, so its button is clicked
        // here and the looper is run by hand.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A RESULT_OK result with one data URI must reach the web page's callback as a one-element
        // array.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen[0]);
    }

    @Test
    public void theEditorsBridgeActionsAndBackKey() throws Throwable {
        loginAs("qiuzhi");
        // A relative weburl is opened on the site's host, as the full URL loaded by the editor
        // test shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookieWebActivity.class).putExtra("weburl", "Appapi/personal/resume_edit");
        CookieWebActivity web = Robolectric.buildActivity(CookieWebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.wv_tianqi);
        // Bridge calls are URLs made of this prefix plus URL-encoded JSON, which
        // shouldOverrideUrlLoading reads.
        String bridge = "https://www.selnodor.cn/74cms_imzwf?data=";

        // With history present and a return_url given, resume_edit loads the return_url on the
        // same host.
        shadowOf(webView).setCanGoBack(true);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                bridge + URLEncoder.encode("{\"action\":\"resume_edit\",\"return_url\":\"Appapi/personal/index\"}", "UTF-8"));
        assertEquals("https://www.selnodor.cn/Appapi/personal/index", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).setCanGoBack(false);
        // With no history and no return_url, the same action finishes the screen.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, bridge + URLEncoder.encode("{\"action\":\"resume_edit\"}", "UTF-8"));
        assertTrue(web.isFinishing());

        // A fresh screen is built because the previous one is finishing.
        web = Robolectric.buildActivity(CookieWebActivity.class, intent).setup().get();
        webView = web.findViewById(R.id.wv_tianqi);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, bridge + URLEncoder.encode("{\"action\":\"personal\"}", "UTF-8"));
        Intent back = shadowOf(web).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("change_role", false));

        // A newly built web view has no history, so the back key leaves the editor for
        // MainActivity with change_role set.
        web = Robolectric.buildActivity(CookieWebActivity.class, intent).setup().get();
        web.onBackPressed();
        assertTrue(shadowOf(web).getNextStartedActivity().getBooleanExtra("change_role", false));
    }

    @Test
    public void previewOpensTheResumePage() throws Throwable {
        openDashboard("李明");
        tap(main.findViewById(R.id.preview_resume));
        CookieWebActivity web = start(CookieWebActivity.class, shadowOf(main).getNextStartedActivity());
        // The id at the end of the URL matches the resume id 1 that the dashboard stored.
        assertEquals("https://www.selnodor.cn/Appapi/resume/show/id/1", shadowOf((WebView) web.findViewById(R.id.wv_tianqi)).getLastLoadedUrl());
    }

    @Test
    public void refreshShowsTheServersMessageAndReloadsTheDashboard() throws Throwable {
        openDashboard("李明");
        // A new application row raises the applications figure from 2 to 3, which shows that the
        // refresh reloaded the dashboard.
        site.table("applications").add(JSON.parseObject("{did:'3',jobs_id:'6',resume_id:'1',personal_uid:'2',company_uid:'0',is_reply:0}"));
        tap(main.findViewById(R.id.flush_resume));
        waitForToast("刷新成功");
        waitFor(() -> "3".equals(text(main, R.id.tv_num2)));

        // A second refresh in the same session is refused with the server's message.
        tap(main.findViewById(R.id.flush_resume));
        waitForToast("今天已经刷新过简历了，明天再来吧");
    }

    @Test
    public void privacyPopupMakesTheResumeSecretAndBack() throws Throwable {
        openDashboard("李明");
        ListView menu = main.findViewById(R.id.ls_personal);
        menu.performItemClick(null, 0, 0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The seeded resume starts public; choosing secrecy and pressing btn5 must store display
        // "0" on the server.
        assertTrue(((RadioButton) popup.findViewById(R.id.resume_public)).isChecked());
        ((RadioButton) popup.findViewById(R.id.resume_secrecy)).setChecked(true);
        popup.findViewById(R.id.btn5).performClick();
        waitForToast("简历已保密");
        assertEquals("0", site.table("resumes").getJSONObject(0).getString("display"));

        // the dashboard reloads: the popup now starts from the secret state
        waitFor(() -> {
            menu.performItemClick(null, 0, 0);
            return ((RadioButton) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.resume_secrecy)).isChecked();
        });
    }

    @Test
    public void privacySettingsBlockACompany() throws Throwable {
        openDashboard("李明");
        PrivacySettingsActivity privacy = start(PrivacySettingsActivity.class, menu(1));
        tap(privacy.findViewById(R.id.tv_shield));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.sure).performClick();
        // Empty input is rejected on the device with a toast, and no request is sent.
        assertEquals("不能输入空", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.username)).setText("华信");
        popup.findViewById(R.id.sure).performClick();
        waitForToast("屏蔽成功");
        assertEquals("华信", site.table("shield_companies").getJSONObject(0).getString("comkeyword"));
        // The row takes uid "2", the member uid the tests seed as personal_uid and uid.
        assertEquals("2", site.table("shield_companies").getJSONObject(0).getString("uid"));
    }

    @Test
    public void interviewInvitationsShowTheirDetailAndDelete() throws Throwable {
        // A second invitation is added on top of the seeded one; its row is the one that is
        // deleted below.
        site.table("interviews").add(JSON.parseObject("{did:'2',jobs_id:'4',resume_id:'1',personal_uid:'2',company_uid:'3',"
                + "interview_time:'1765497600',address:'大学路8号',contact:'刘',telephone:'1',notes:''}"));
        openDashboard("李明");
        // The intent is kept so that the same screen can be reopened after the deletion and read
        // from the server again.
        Intent intent = menu(3);
        JobWantedActivity wanted = start(JobWantedActivity.class, intent);
        ListView list = waitForRows(wanted, "面试时间：2025-12-11 08:00");
        assertEquals("华信金融服务有限公司", rows(list).get(0));
        assertTrue(rows(list).containsAll(Arrays.asList("理财顾问", "5000-8000", "面试时间：2025-12-12 08:00", "大学路8号", "Android开发工程师")));

        // Position 2 is the second data row, the seeded invitation, whose detail page shows the
        // server's interviewer, place and note.
        list.performItemClick(null, 2, 0);
        InterviewDetailActivity detail = start(InterviewDetailActivity.class, waitForStart(wanted));
        ListView lines = detail.findViewById(R.id.lv_interview);
        waitFor(() -> rows(lines).contains("王经理"));
        assertTrue(rows(lines).containsAll(Arrays.asList("面试职位", "Android开发工程师", "面试地点", "南宁市青秀区民族大道100号", "13900000000")));
        assertEquals("李明", text(detail, R.id.user_id));
        assertEquals("请带简历", text(detail, R.id.note));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        // Cancelling only shows a toast; the row is still there for the deletion that follows.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("取消", ShadowToast.getTextOfLatestToast());
        deleteFirst(list, "理财顾问");
        // Reopening fetches the list again, so the deletion must have reached the server and not
        // only the adapter.
        assertFalse(rows(waitForRows(start(JobWantedActivity.class, intent), "Android开发工程师")).contains("理财顾问"));
    }

    @Test
    public void applicationsListTheJobsAndDelete() throws Throwable {
        // An application whose jobs_id 99 matches no seeded job; its row shows the list's
        // missing-job text and comes first.
        site.table("applications").add(JSON.parseObject("{did:'3',jobs_id:'99',resume_id:'1',personal_uid:'2',company_uid:'1',is_reply:0}"));
        openDashboard("李明");
        tap(main.findViewById(R.id.ll_pkg6));
        Intent intent = waitForStart(main);
        JobWantedActivity wanted = start(JobWantedActivity.class, intent);
        ListView list = waitForRows(wanted, "该职位不存在或已删除");
        assertEquals("该职位不存在或已删除", rows(list).get(0));
        assertTrue(rows(list).containsAll(Arrays.asList("理财顾问", "南宁/西乡塘区", "华信金融服务有限公司", "企业已查看", "企业未查看")));

        // Position 2 is the second data row, the application for job 4.
        assertEquals("index.php?m=appapi&c=jobs&a=job_show&id=4", tap(wanted, list, 2));
        deleteFirst(list, "该职位不存在或已删除");
        assertFalse(rows(waitForRows(start(JobWantedActivity.class, intent), "理财顾问")).contains("该职位不存在或已删除"));
    }

    @Test
    public void companiesThatViewedMeOpenAndDelete() throws Throwable {
        // A second viewer row for company 1, which comes first and is opened at position 1.
        site.table("resume_views").add(JSON.parseObject("{id:'2',company_uid:'1',resume_id:'1',addtime:'1765320000'}"));
        openDashboard("李明");
        tap(main.findViewById(R.id.ll_pkg5));
        Intent intent = waitForStart(main);
        JobWantedActivity wanted = start(JobWantedActivity.class, intent);
        ListView list = waitForRows(wanted, "华信金融服务有限公司");
        assertEquals("南宁星辰科技有限公司", rows(list).get(0));
        assertTrue(rows(list).containsAll(Arrays.asList("20-99人  |  民营  |  计算机软件", "已下载", "未下载")));

        assertEquals("index.php?m=appapi&c=jobs&a=com_show&id=1", tap(wanted, list, 1));
        deleteFirst(list, "南宁星辰科技有限公司");
        assertFalse(rows(waitForRows(start(JobWantedActivity.class, intent), "华信金融服务有限公司")).contains("南宁星辰科技有限公司"));
    }

    @Test
    public void browsingHistoryOpensTheJobAndDeletes() throws Throwable {
        site.table("jobs_views").add(JSON.parseObject("{id:'2',uid:'2',jobs_id:'7',addtime:'1765323000'}"));
        openDashboard("李明");
        Intent intent = menu(3);
        JobWantedActivity wanted = start(JobWantedActivity.class, intent);
        // This tab holds the browsing history; a reopened screen starts on another tab, so the tab
        // is clicked again after the deletion.
        wanted.findViewById(R.id.tv_jw4).performClick();
        ListView list = waitForRows(wanted, "柜员");
        assertEquals("机械设计师", rows(list).get(0));
        assertTrue(rows(list).containsAll(Arrays.asList("柳州重工机械厂", "柳州/城中区 | 5年以上 | 本科", "8000以上")));

        assertEquals("index.php?m=appapi&c=jobs&a=job_show&id=7", tap(wanted, list, 1));
        deleteFirst(list, "机械设计师");
        wanted = start(JobWantedActivity.class, intent);
        wanted.findViewById(R.id.tv_jw4).performClick();
        assertFalse(rows(waitForRows(wanted, "柜员")).contains("机械设计师"));
    }

    @Test
    public void favouriteJobsOpenAndDelete() throws Throwable {
        site.table("jobs_favorites").add(JSON.parseObject("{did:'2',personal_uid:'2',jobs_id:'3',addtime:'1765321000'}"));
        openDashboard("李明");
        // The collect screen opens on favourite jobs; followed companies need the tv_concern tab.
        Intent intent = menu(4);
        CollectAndConcernActivity collect = start(CollectAndConcernActivity.class, intent);
        ListView list = waitForRows(collect, "Java后端工程师");
        assertEquals("软件测试实习生", rows(list).get(0));
        assertTrue(rows(list).containsAll(Arrays.asList("南宁星辰科技有限公司", "南宁/青秀区 | 无经验 | 大专", "3000以下")));

        assertEquals("index.php?m=appapi&c=jobs&a=job_show&id=3", tap(collect, list, 1));
        deleteFirst(list, "软件测试实习生");
        assertFalse(rows(waitForRows(start(CollectAndConcernActivity.class, intent), "Java后端工程师")).contains("软件测试实习生"));
    }

    @Test
    public void followedCompaniesOpenAndDelete() throws Throwable {
        site.table("company_focus").add(JSON.parseObject("{id:'2',uid:'2',company_id:'3',addtime:'1765321000'}"));
        openDashboard("李明");
        Intent intent = menu(4);
        CollectAndConcernActivity collect = start(CollectAndConcernActivity.class, intent);
        tap(collect.findViewById(R.id.tv_concern));
        ListView list = waitForRows(collect, "华信金融服务有限公司");
        assertEquals("柳州重工机械厂", rows(list).get(0));
        assertTrue(rows(list).containsAll(Arrays.asList("柳州市城中区工业路5号", "100-499人  | 国企  | 柳州/城中区")));

        assertEquals("index.php?m=appapi&c=jobs&a=com_show&id=3", tap(collect, list, 1));
        deleteFirst(list, "柳州重工机械厂");
        collect = start(CollectAndConcernActivity.class, intent);
        tap(collect.findViewById(R.id.tv_concern));
        assertFalse(rows(waitForRows(collect, "华信金融服务有限公司")).contains("柳州重工机械厂"));
    }

    @Test
    public void promotionMenuListsTheServicesAndOpensThem() throws Throwable {
        openDashboard("李明");
        ExtensionActivity extension = start(ExtensionActivity.class, menu(2));
        ListView list = extension.findViewById(R.id.lv_collect);
        // The exact list and order matter: position 0 starts ResumeTopActivity and position 1
        // starts CatchEyeActivity.
        waitFor(() -> rows(list).equals(Arrays.asList("简历置顶", "醒目标签")));
        list.performItemClick(null, 0, 0);
        assertEquals(ResumeTopActivity.class.getName(), shadowOf(extension).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        assertEquals(CatchEyeActivity.class.getName(), shadowOf(extension).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachListLoadsMoreBeforeItsFirstPageHasCome() throws Throwable {
        openDashboard("李明");
        Intent wanted = menu(3);
        // Both intents are taken before the lock is held, because waitForStart needs the
        // dashboard's menu to answer.
        Intent collect = menu(4);
        CollectAndConcernActivity both;
        synchronized (site) { // while the test holds the server's lock it answers nothing: no list has its first page yet
            JobWantedActivity jobs = start(JobWantedActivity.class, wanted);
            // Asks for a next page on each of the four JobWantedActivity tabs and on both collect
            // tabs while no first page has come; the test passes if nothing throws and the list
            // still fills afterwards.
            loadMore(jobs, R.id.ly_job_wanted);
            for (int tab : new int[]{R.id.tv_jw2, R.id.tv_jw3, R.id.tv_jw4}) {
                jobs.findViewById(tab).performClick();
                loadMore(jobs, R.id.ly_job_wanted);
            }
            both = start(CollectAndConcernActivity.class, collect);
            loadMore(both, R.id.ly_collect_concern);
            tap(both.findViewById(R.id.tv_concern));
            loadMore(both, R.id.ly_collect_concern);
        }
        // Once the lock is released, the pending answers must still fill the followed-companies
        // list.
        waitForRows(both, "华信金融服务有限公司");
    }

    @Test
    public void aDeletionTheServerRefusesLeavesTheRow() throws Throwable {
        openDashboard("李明");
        // Six lists are opened: browsing history, followed companies, applications, viewers,
        // interviews and favourite jobs; each is waited on until it holds rows.
        JobWantedActivity browse = start(JobWantedActivity.class, menu(3));
        browse.findViewById(R.id.tv_jw4).performClick();
        CollectAndConcernActivity concern = start(CollectAndConcernActivity.class, menu(4));
        tap(concern.findViewById(R.id.tv_concern));
        tap(main.findViewById(R.id.ll_pkg6));
        JobWantedActivity apply = start(JobWantedActivity.class, waitForStart(main));
        tap(main.findViewById(R.id.ll_pkg5));
        JobWantedActivity follow = start(JobWantedActivity.class, waitForStart(main));
        ListView[] lists = {waitForRows(start(JobWantedActivity.class, menu(3)), "Android开发工程师"), waitForRows(apply, "理财顾问"),
                waitForRows(follow, "华信金融服务有限公司"), waitForRows(browse, "柜员"),
                waitForRows(start(CollectAndConcernActivity.class, menu(4)), "Java后端工程师"), waitForRows(concern, "华信金融服务有限公司")};

        site.reset(); // the session has expired: the server refuses each deletion
        List<List<String>> before = new ArrayList<>();
        for (ListView list : lists) {
            before.add(rows(list));
            // Each list gets a confirmed long-press on its first data row while the server refuses
            // it.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // A refusal shows no toast to wait for, so the test waits a fixed second for the answers
        // to arrive.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        for (int i = 0; i < lists.length; i++) {
            assertEquals(before.get(i), rows(lists[i]));
        }
    }

    @Test
    public void answersThatComeAfterTheUserLeftTheMeTab() throws Throwable {
        loginAs("qiuzhi");
        site.reset(); // the session has expired
        synchronized (site) { // the server's lock holds the dashboard's answer back until the user is on the home tab
            main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("change_role", true)).setup().get();
            // The home tab is selected before the lock is released, so the expired-session answer
            // arrives while the "me" tab is not shown.
            main.findViewById(R.id.rb_home).performClick();
        }
        // The stored user must still be dropped even though the dashboard is no longer visible.
        waitFor(() -> DBHelper.getInstance().getLuser() == null);

        openDashboard("李明");
        synchronized (site) { // and the role switch's answer
            // The role switch is tapped and the user leaves the tab before its answer arrives; the
            // stored user's utype must still change to "1".
            tap(main.findViewById(R.id.change_role));
            main.findViewById(R.id.rb_home).performClick();
        }
        waitFor(() -> "1".equals(DBHelper.getInstance().getLuser().getUtype()));
    }
}
