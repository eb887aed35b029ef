/*
 * Exercises the company member's resume search: the talent tab of MainActivity, the separate
 * ResumeActivity search and CompanyRecActivity's recommendations, plus the favourite star on a
 * resume's page. Lists are driven as a user drives them: touch drags to page, popup rows picked by
 * their text, and results read by drawing each adapter row and collecting its tv_username. Tests
 * edit the resumes table before opening a screen, so the server's answers reflect the edit.
 * talentTab() builds a fresh activity each time, so each filter starts from the unfiltered list.
 */
package com.selnodor.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnodor.rc.activity.CompanyRecActivity;
import com.selnodor.rc.activity.JobDetailsActivity;
import com.selnodor.rc.activity.ResumeActivity;
import com.selnodor.rc.beans.Resume;
import com.selnodor.rc.fragment.ResumeFragment;
import com.selnodor.rc.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jobsite.Request;

/** R1 search and filter resumes, R2 recommended resumes, R3 a resume's page and its favourite. */
public class ResumeSearchTest extends AppCase {

    @Test
    public void keywordAndEachFilterNarrowTheTalentList() throws Throwable {
        loginAs("qiye");
        MainActivity tab = talentTab();
        ListView list = tab.findViewById(R.id.mlv_position);
        // A pull past the end loads page two, giving five names. A second pull finds nothing more,
        // and after two seconds of looper time the end toast is the latest one.
        pullUp(list);
        waitForNames(tab, "张三", "李明", "陈刚", "王芳", "刘洋");
        pullUp(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已经没有数据了", ShadowToast.getTextOfLatestToast());

        // Resumes 4 and 5 get an 工程师 intention, so the keyword matches four resumes, one more than
        // a page of three.
        Request.find(site.table("resumes"), "id", "4").put("intention_jobs", "机械设计工程师");
        Request.find(site.table("resumes"), "id", "5").put("intention_jobs", "财务工程师");
        tab = talentTab();
        EditText key = tab.findViewById(R.id.et_key);
        key.setText("工程师"); // four resumes: the next page keeps the keyword
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForNames(tab, "李明", "陈刚", "王芳");
        pullUp(tab.findViewById(R.id.mlv_position));
        waitForNames(tab, "李明", "陈刚", "王芳", "刘洋");
        // The home-screen search path passes the keyword in the intent. It must return the same
        // two pages.
        Intent fromHome = new Intent(tab, ResumeActivity.class).putExtra("fromStartFragment2", true).putExtra("key", "工程师");
        ResumeActivity search = Robolectric.buildActivity(ResumeActivity.class, fromHome).setup().get();
        waitForNames(search, "李明", "陈刚", "王芳");
        search.onLoad();
        waitForNames(search, "李明", "陈刚", "王芳", "刘洋");

        tab = talentTab();
        tap(tab.findViewById(R.id.sex));
        // A first pick replaces the popup with a second level, so popup() is read again for the
        // district.
        pick(popup(), "南宁");
        pick(popup(), "青秀区");
        waitForNames(tab, "李明", "刘洋");
        tab = talentTab();
        tap(tab.findViewById(R.id.nation));
        pick(popup(), "无经验");
        waitForNames(tab, "张三");
        tab = talentTab();
        tap(tab.findViewById(R.id.country));
        pick(popup(), "大专");
        waitForNames(tab, "张三", "陈刚");

        // Resume 3 is set to one day old, so the 3天内 filter in the last row has exactly one match.
        Request.find(site.table("resumes"), "id", "3").put("refreshtime", System.currentTimeMillis() / 1000 - 86400);
        // Each row holds the category in the more-popup, then its value, then the names expected
        // after confirming.
        String[][] more = {{"性别", "男", "李明", "陈刚", "刘洋"}, {"年龄", "18-25岁", "张三", "陈刚"}, {"专业", "机械", "王芳", "陈刚"},
                {"期望薪资", "8000以上", "王芳"}, {"简历标签", "能加班", "王芳"}, {"更新时间", "3天内", "王芳"}};
        for (String[] filter : more) {
            tab = talentTab();
            View popup = morePopup(tab);
            pick(popup, filter[0]);
            // Picking a category opens a second popup with its values. are_sure applies the
            // choice.
            pick(popup(), filter[1]);
            popup.findViewById(R.id.are_sure).performClick();
            waitForNames(tab, Arrays.copyOfRange(filter, 2, filter.length));
        }
        // 重置 drops the choices not yet confirmed
        tab = talentTab();
        View popup = morePopup(tab);
        pick(popup, "性别");
        pick(popup(), "男");
        popup.findViewById(R.id.are_reset).performClick();
        pick(popup, "年龄");
        pick(popup(), "18-25岁");
        popup.findViewById(R.id.are_sure).performClick();
        // Only the age choice was confirmed, so the result matches the 18-25岁 row above.
        waitForNames(tab, "张三", "陈刚");
    }

    @Test
    public void recommendedResumesEndWithShowMoreOpeningTheSearch() throws Throwable {
        loginAs("qiye");
        for (int id = 6; id <= 7; id++) { // two more from 南宁, refreshed long ago: two pages
            copy("resumes", 0, "id", String.valueOf(id), "refreshtime", 1);
        }
        CompanyRecActivity rec = Robolectric.buildActivity(CompanyRecActivity.class).setup().get();
        ListView list = rec.findViewById(R.id.mlv_position);
        // Page one holds five: the four originals, then the first copy, shown as 李明. Page two
        // brings the second copy.
        waitForNames(rec, "李明", "王芳", "陈刚", "刘洋", "李明");
        pullUp(list);
        waitForNames(rec, "李明", "王芳", "陈刚", "刘洋", "李明", "李明");
        pullUp(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已经没有数据了", ShadowToast.getTextOfLatestToast());
        // A third pull shows 显示更多 in the footer. Tapping it opens ResumeActivity with no keyword,
        // which lists the first page of all resumes.
        pullUp(list);
        TextView more = rec.findViewById(R.id.rlv_footer_tv_tip);
        assertEquals("显示更多", more.getText().toString());
        more.performClick();
        Intent intent = shadowOf(rec).getNextStartedActivity();
        assertEquals(ResumeActivity.class.getName(), intent.getComponent().getClassName());
        ResumeActivity search = Robolectric.buildActivity(ResumeActivity.class, intent).setup().get();
        waitForNames(search, "张三", "李明", "陈刚");
    }

    @Test
    public void enterpriseMemberTogglesTheFavouriteJobSeekerIsSentAway() throws Throwable {
        loginAs("qiye");
        MainActivity tab = talentTab();
        ListView list = tab.findViewById(R.id.mlv_position);
        list.performItemClick(list.getChildAt(2), 2, 2); // 李明, below the list's header
        Intent intent = shadowOf(tab).getNextStartedActivity();
        JobDetailsActivity page = Robolectric.buildActivity(JobDetailsActivity.class, intent).setup().get();
        assertEquals("https://www.jobsite.example/index.php?m=appapi&c=resume&a=show&id=1",
                shadowOf((WebView) page.findViewById(R.id.wv_job_details)).getLastLoadedUrl());
        View star = page.findViewById(R.id.tv_phone);
        tap(star);
        waitForToast("收藏成功！");
        // The star switches to the selected drawable, and a resume_favorites row for resume 1
        // exists until the second tap removes it.
        assertEquals(R.mipmap.shoucangselected, shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());
        assertNotNull(Request.find(site.table("resume_favorites"), "resume_id", "1"));
        tap(star);
        waitForToast("已取消收藏！");
        assertNull(Request.find(site.table("resume_favorites"), "resume_id", "1"));

        // The stored user is deleted before logging in as the seeker. Tapping the star on the same
        // page then only shows the switch-member toast.
        DBHelper.getInstance().delUser();
        loginAs("qiuzhi");
        page = Robolectric.buildActivity(JobDetailsActivity.class, intent).setup().get();
        tap(page.findViewById(R.id.tv_phone));
        assertEquals("请切换企业会员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadMoreBeforeTheFirstAnswerDoesNotCrash() throws Throwable {
        loginAs("qiye");
        // onLoad right after create(), before any page has arrived, must not throw.
        Robolectric.buildActivity(ResumeActivity.class).create().get().onLoad();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_list).performClick();
        ((ResumeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content)).onLoad();
        waitFor(() -> names(main.findViewById(R.id.mlv_position)).size() == 5); // page 1 and the page 2 asked before it came
    }

    @Test
    public void onlyStrongTaggedNamesAreOrangeInRecycledRows() throws Throwable {
        loginAs("qiye");
        Request.find(site.table("resumes"), "id", "1").put("strong_tag", "能加班"); // one of the recommended too
        MainActivity tab = talentTab();
        assertOrangeOnlyForTags(tab.findViewById(R.id.mlv_position));
        ResumeActivity search = Robolectric.buildActivity(ResumeActivity.class).setup().get();
        waitForNames(search, "张三", "李明", "陈刚");
        assertOrangeOnlyForTags(search.findViewById(R.id.mlv_position));
        CompanyRecActivity rec = Robolectric.buildActivity(CompanyRecActivity.class).setup().get();
        waitForNames(rec, "李明", "王芳", "陈刚", "刘洋");
        assertOrangeOnlyForTags(rec.findViewById(R.id.mlv_position));
    }

    /** Draws each row into the one recycled row view: the name is orange for a resume with a strong tag only. */
    private static void assertOrangeOnlyForTags(ListView list) {
        // Passing the same row back as convertView makes the adapter reuse it. An untagged resume
        // drawn after a tagged one must have its colour reset, not keep the previous row's colour.
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Resume resume = (Resume) list.getAdapter().getItem(i);
            // Items that are null are skipped and drawn nowhere.
            if (resume != null) {
                row = list.getAdapter().getView(i, row, list);
                int colour = ((TextView) row.findViewById(R.id.tv_username)).getCurrentTextColor();
                // The message is the resume's name. The colour must equal this exact value when
                // strong_tag is non-empty, and must differ from it when strong_tag is empty.
                assertEquals(resume.getFullname_(), !TextUtils.isEmpty(resume.getStrong_tag()), colour == 0xffffaf24);
            }
        }
    }

    /** An enterprise member's MainActivity on its talent tab, with the first page of resumes shown and the filters loaded. */
    private MainActivity talentTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_list).performClick();
        Object fragment = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // Reads the fragment's private field named map by reflection. A non-null value means the
        // filter options have arrived, so the popups have rows to pick.
        Field filters = fragment.getClass().getDeclaredField("map");
        filters.setAccessible(true);
        // Three names means the first page is shown.
        waitFor(() -> names(main.findViewById(R.id.mlv_position)).size() == 3 && filters.get(fragment) != null);
        return main;
    }

    private static View morePopup(MainActivity tab) throws Exception {
        tap(tab.findViewById(R.id.culture));
        return popup();
    }
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the row of the popup's list that shows the text. */
    private static void pick(View popup, String text) {
        ListView list = firstList(popup);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                // Clicks by adapter position and passes the drawn row as the clicked view. It
                // returns at the first row whose texts contain the text.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // No row shows the text, so the test fails with that text named.
        fail("no row " + text);
    }

    /**
     * Depth-first like OrdersTest.first: the view itself first, then its children in order;
     * returns null when there is no ListView.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = firstList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Scrolls to the list's end and pulls past it. */
    private static void pullUp(ListView list) throws Exception {
        // Drags until the last item is visible. One more drag past the end then triggers the
        // load-more.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            drag(list);
        }
        drag(list);
    }

    /** A finger drawn upwards over the list; then the list settles. */
    private static void drag(ListView list) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Five points from y 300 up to 100, 300 ms apart: down, three moves, then up at the last
        // move's position.
        float[] ys = {300, 280, 200, 100, 100};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, action, 100, ys[i], 0));
        }
        // Half a second of looper time lets scrolling, and any load the drag started, settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void waitForNames(Activity screen, String... names) throws Exception {
        waitFor(() -> names(screen.findViewById(R.id.mlv_position)).equals(Arrays.asList(names)));
    }

    /** The names of the list's resumes, each row drawn as the list draws it. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Null items have no resume and are skipped, so only real resumes add a name.
            if (list.getAdapter().getItem(i) != null) {
                names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_username)).getText().toString());
            }
        }
        return names;
    }
}
