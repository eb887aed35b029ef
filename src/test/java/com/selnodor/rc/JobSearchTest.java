/*
 * Drives the job and company list screens and the detail web page through Robolectric against the
 * test site's tables, and checks row order, paging, toasts and started screens. Each list test
 * seeds extra rows with copy, opens a screen and waits for the first page of five. It then calls
 * onLoad for the next page and changes a filter, keyword or distance, checking that paging starts
 * again from page 1 and keeps the new criteria. Nearby tests set a fixed GPS fix and clear
 * GPSUtils' singleton first. Detail tests check the WebView's URL, headers and cookies and the
 * favourite star against the server rows, and drive the page bridge through encoded links.
 */
package com.selnodor.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.activity.ComOdDetailActivity;
import com.selnodor.rc.activity.FactorPosActivity;
import com.selnodor.rc.activity.JobDetailsActivity;
import com.selnodor.rc.activity.PositionActivity;
import com.selnodor.rc.activity.RecommendActivity;
import com.selnodor.rc.activity.Recruitment;
import com.selnodor.rc.activity.SetMealTwoActivity;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.fragment.PositionFragment;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.GPSUtils;
import com.selnodor.rc.webdao.MyJavascriptInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jobsite.Request;

/** J1–J6 job search, nearby jobs, famous companies, recommendations, the job and company pages; W3 the page bridge. */
public class JobSearchTest extends AppCase {
    /**
     * Passed as second_url; the job page loads the site base, then this path, then the id, as the
     * loaded-URL assertion in the job page test shows.
     */
    private static final String JOB = "index.php?m=appapi&c=jobs&a=job_show&id=";
    /**
     * The company counterpart of JOB, loaded the same way with com_show in place of job_show.
     */
    private static final String COMPANY = "index.php?m=appapi&c=jobs&a=com_show&id=";

    /**
     * With only the seeded data, the tab shows five jobs on page 1 and seven after one onLoad, so
     * a third page has nothing to add.
     */
    @Test
    public void jobTabSearchesFiltersAndLoadsMore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_list).performClick();
        ListView list = main.findViewById(R.id.mlv_position);
        // The list fills asynchronously, so every row check polls with waitFor instead of
        // asserting once.
        waitFor(() -> rows(list, "jobs_name").size() == 5);
        PositionFragment tab = (PositionFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        tab.onLoad();
        waitFor(() -> rows(list, "jobs_name").size() == 7);
        tab.onLoad();
        // The third load brings no rows; the main looper is moved on two seconds before the "no
        // more data" toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForToast("已经没有数据了");

        addEngineers();
        search(main, "工程师"); // a new search starts from page 1 again, and the next page keeps the keyword
        waitFor(() -> rows(list, "jobs_name").size() == 5);
        tab.onLoad();
        // Six jobs match the keyword: five on page 1 and one more on page 2, with the four copies
        // from addEngineers last.
        waitFor(() -> rows(list, "jobs_name").equals(Arrays.asList("Android开发工程师", "Java后端工程师", "机械工程师", "机械工程师", "机械工程师", "机械工程师")));
        pick(main.findViewById(R.id.nation), 3); // 期望薪资 8000以上, with the keyword
        waitFor(() -> rows(list, "jobs_name").equals(Arrays.asList("Java后端工程师", "机械工程师", "机械工程师", "机械工程师", "机械工程师")));
        // The area popup fills asynchronously, so the tab is tapped again until the district list
        // has arrived with its three rows.
        waitFor(() -> {
            tap(main.findViewById(R.id.sex)); // 地区: 南宁 -> 青秀区
            return popup().findViewById(R.id.ls_district) != null && ((ListView) popup().findViewById(R.id.ls_district)).getCount() == 3;
        });
        ((ListView) popup().findViewById(R.id.ls_district)).performItemClick(null, 1, 0);
        ((ListView) popup().findViewById(R.id.ls_district)).performItemClick(null, 0, 0);
        waitFor(() -> rows(list, "jobs_name").equals(Arrays.asList("Java后端工程师")));

        // A keyword with no match shows the toast and also clears the list, so old rows do not
        // stay behind.
        search(main, "无此职位");
        waitForToast("没有找到符合条件的职位");
        waitFor(() -> rows(list, "jobs_name").isEmpty());
    }

    /**
     * Same keyword paging as the job tab, but the keyword comes in through the fromStartFragment
     * and key extras instead of the search field.
     */
    @Test
    public void keywordFromHomeListsOnlyItsJobsOnEveryPage() throws Exception {
        addEngineers();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PositionActivity.class).putExtra("fromStartFragment", true).putExtra("key", "工程师");
        PositionActivity search = Robolectric.buildActivity(PositionActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.mlv_position);
        waitFor(() -> rows(list, "jobs_name").size() == 5);
        search.onLoad();
        // Page 2 must still filter by the keyword, or jobs that do not match would follow the
        // first five.
        waitFor(() -> rows(list, "jobs_name").equals(Arrays.asList("Android开发工程师", "Java后端工程师", "机械工程师", "机械工程师", "机械工程师", "机械工程师")));
    }

    /**
     * Page 1 is five jobs within 10 km of the fixed spot and page 2 is the sixth, which copy adds
     * at that spot.
     */
    @Test
    public void nearbyJobsNeedAKeywordAndFilterByDistance() throws Throwable {
        loginAs("qiuzhi");
        copy("jobs", 0); // a sixth job within 10 km: the next page, from this spot too
        ActivityController<FactorPosActivity> screen = nearby("10");
        FactorPosActivity nearby = screen.get();
        ListView list = nearby.findViewById(R.id.mlv_position);
        waitFor(() -> rows(list, "jobs_name").size() == 5);
        nearby.onLoad();
        waitFor(() -> rows(list, "jobs_name").size() == 6);

        // An empty keyword is refused with a toast before any request, and the list keeps its
        // rows.
        search(nearby, "");
        waitForToast("输入内容不能为空！");
        pick(nearby.findViewById(R.id.sex), 3); // 工作范围 5公里: the jobs of the company at this spot
        // Within 5 km only the four jobs at the spot remain, this time on one page.
        waitFor(() -> rows(list, "jobs_name").equals(Arrays.asList("Android开发工程师", "Java后端工程师", "软件测试实习生", "Android开发工程师")));
        pick(nearby.findViewById(R.id.sex), 4); // 10公里 reaches the company 8 km away
        waitFor(() -> rows(list, "jobs_name").size() == 5);
        pick(nearby.findViewById(R.id.nation), 3); // and 8000以上, still within 10 km
        waitFor(() -> rows(list, "jobs_name").equals(Arrays.asList("Java后端工程师")));

        // While the screen is up it holds one location listener; after destroy the list must be
        // empty again.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        screen.pause().stop().destroy(); // leaving the screen stops the location updates
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Each distance change or new keyword must restart at page 1, so the rows that onLoad appends
     * belong to the new query.
     */
    @Test
    public void nearbyJobsComeFromTheSpotAndANewSearchPagesFromItsStart() throws Throwable {
        loginAs("qiuzhi");
        addEngineers();
        // Four copies of row 2, one per loop turn, make the 5 km list run over one page.
        for (int i = 0; i < 4; i++) {
            copy("jobs", 2); // 软件测试实习生 at the spot: seven jobs within 5 km, nine within 10 km
        }
        FactorPosActivity nearby = nearby("5").get();
        ListView list = nearby.findViewById(R.id.mlv_position);
        waitFor(() -> rows(list, "jobs_name").size() == 5);
        // Row order follows the site's answer: the seeded jobs at the spot first, then the copies.
        assertEquals(Arrays.asList("Android开发工程师", "Java后端工程师", "软件测试实习生", "软件测试实习生", "软件测试实习生"), rows(list, "jobs_name"));
        nearby.onLoad();
        waitFor(() -> rows(list, "jobs_name").size() == 7);
        pick(nearby.findViewById(R.id.sex), 4); // 10公里: its page 2 next
        waitFor(() -> rows(list, "jobs_name").size() == 5);
        nearby.onLoad();
        // Nine rows: five from page 1 of the 10 km query and four from its page 2.
        waitFor(() -> rows(list, "jobs_name").equals(Arrays.asList("Android开发工程师", "Java后端工程师", "软件测试实习生", "理财顾问", "柜员",
                "软件测试实习生", "软件测试实习生", "软件测试实习生", "软件测试实习生")));
        search(nearby, "工程师"); // the next page keeps the keyword
        waitFor(() -> rows(list, "jobs_name").size() == 5);
        nearby.onLoad();
        waitFor(() -> rows(list, "jobs_name").equals(Arrays.asList("Android开发工程师", "Java后端工程师", "机械工程师", "机械工程师", "机械工程师", "机械工程师")));
    }

    /**
     * Seeds five extra companies of the same size, each with one job. The full list then runs to
     * three pages, and the size filter and the keyword each run to two.
     */
    @Test
    public void famousCompaniesPageANewFilterAndKeywordFromTheirStart() throws Throwable {
        loginAs("qiuzhi");
        for (int id = 4; id <= 8; id++) { // five branches of 华信 (100-499人) with a job each: three pages
            copy("companies", 1, "id", String.valueOf(id), "companyname", "华信分公司" + id);
            copy("jobs", 3, "company_id", String.valueOf(id));
        }
        Recruitment companies = Robolectric.buildActivity(Recruitment.class).setup().get();
        ListView list = companies.findViewById(R.id.mlv_position);
        // Eight companies in all: five on page 1 and three on page 2.
        waitFor(() -> rows(list, "companyname").size() == 5);
        companies.onLoad();
        waitFor(() -> rows(list, "companyname").size() == 8);
        pick(companies.findViewById(R.id.nation), 2); // 100-499人: seven, its page 2 next
        waitFor(() -> rows(list, "companyname").size() == 5);
        companies.onLoad();
        waitFor(() -> rows(list, "companyname").equals(Arrays.asList("华信金融服务有限公司", "柳州重工机械厂",
                "华信分公司4", "华信分公司5", "华信分公司6", "华信分公司7", "华信分公司8")));
        search(companies, "华信"); // six: the next page keeps the keyword
        waitFor(() -> rows(list, "companyname").size() == 5);
        companies.onLoad();
        waitFor(() -> rows(list, "companyname").equals(Arrays.asList("华信金融服务有限公司",
                "华信分公司4", "华信分公司5", "华信分公司6", "华信分公司7", "华信分公司8")));
    }

    /**
     * Both tables are emptied, so every list's first request fails. onLoad is then called on each
     * paging screen before any page has arrived. The test has no asserts: it passes as long as
     * nothing throws.
     */
    @Test
    public void loadMoreBeforeTheFirstListAnswerDoesNotCrash() throws Throwable {
        loginAs("qiuzhi");
        site.table("jobs").clear(); // every list's first answer a failure, without isfull
        site.table("companies").clear();
        Robolectric.buildActivity(PositionActivity.class).setup().get().onLoad();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FactorPosActivity.class).putExtra("type", "range").putExtra("num", "10");
        Robolectric.buildActivity(FactorPosActivity.class, intent).setup().get().onLoad();
        Robolectric.buildActivity(Recruitment.class).setup().get().onLoad();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_list).performClick();
        ((PositionFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content)).onLoad();
    }

    /**
     * Checks that resetting the other-filters popup and confirming it removes the degree filter
     * from the next request.
     */
    @Test
    public void jobTabDropsTheGridFiltersThatWereReset() throws Throwable {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_list).performClick();
        ListView list = main.findViewById(R.id.mlv_position);
        waitFor(() -> rows(list, "jobs_name").size() == 5);
        View more = main.findViewById(R.id.culture);
        // The other-filters popup builds its category grid asynchronously, so the tab is tapped
        // again until the grid exists.
        waitFor(() -> {
            tap(more); // 其他筛选, once its categories have come
            return popup().findViewById(R.id.xueliyaoqiu) != null;
        });
        ((AdapterView<?>) popup().findViewById(R.id.xueliyaoqiu)).performItemClick(null, 2, 2); // 本科
        popup().findViewById(R.id.sure).performClick();
        // The degree filter leaves four jobs.
        waitFor(() -> rows(list, "jobs_name").equals(Arrays.asList("Android开发工程师", "Java后端工程师", "理财顾问", "机械设计师")));
        tap(more);
        // Resetting and confirming must bring back the unfiltered first page of five.
        popup().findViewById(R.id.restart).performClick();
        popup().findViewById(R.id.sure).performClick();
        waitFor(() -> rows(list, "jobs_name").size() == 5);
    }

    /**
     * Three extra companies, each with one job, make six companies over two pages.
     */
    @Test
    public void famousCompaniesFilterAndOpenForJobSeekersOnly() throws Throwable {
        loginAs("qiuzhi");
        for (int id = 4; id <= 6; id++) { // three more companies with a job each: two pages
            copy("companies", 0, "id", String.valueOf(id), "companyname", "企业" + id);
            copy("jobs", 0, "company_id", String.valueOf(id));
        }
        Recruitment companies = Robolectric.buildActivity(Recruitment.class).setup().get();
        ListView list = companies.findViewById(R.id.mlv_position);
        waitFor(() -> rows(list, "companyname").size() == 5);
        companies.onLoad();
        // jobs_num per company across both pages, with the seeded companies' counts first and the
        // three new companies at 1 each.
        waitFor(() -> rows(list, "jobs_num").equals(Arrays.asList("3", "2", "2", "1", "1", "1")));

        pick(companies.findViewById(R.id.nation), 2); // 企业规模 100-499人
        waitFor(() -> rows(list, "companyname").equals(Arrays.asList("华信金融服务有限公司", "柳州重工机械厂")));
        search(companies, "华信");
        waitFor(() -> rows(list, "companyname").equals(Arrays.asList("华信金融服务有限公司")));
        // Position 1 opens company 2, the single row left. The started intent carries the same id
        // and it_type extras that details() passes.
        list.performItemClick(null, 1, 0);
        Intent page = shadowOf(companies).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("2", page.getStringExtra("id"));
        assertEquals("company", page.getStringExtra("it_type"));
        search(companies, "无此企业");
        waitForToast("暂无名企");
    }

    /**
     * Logged in as the enterprise member qiye, the list still shows the three seeded companies.
     * Opening a company and the star on both detail pages are refused with a toast that asks for a
     * personal account.
     */
    @Test
    public void enterpriseMembersAreSentToTheJobSeekerRole() throws Throwable {
        loginAs("qiye");
        Recruitment companies = Robolectric.buildActivity(Recruitment.class).setup().get();
        ListView list = companies.findViewById(R.id.mlv_position);
        waitFor(() -> rows(list, "companyname").size() == 3);
        list.performItemClick(null, 1, 0);
        waitForToast("请登录个人会员");
        // No screen is started after the refusal.
        assertNull(shadowOf(companies).getNextStartedActivity());

        tap(details("job", JOB, "1").findViewById(R.id.tv_phone));
        waitForToast("请切换个人会员");
        tap(details("company", COMPANY, "1").findViewById(R.id.tv_phone));
        waitForToast("请切换个人会员");
    }

    /**
     * Six jobs in the resume's city run to two pages, and none of the rows carries the other city
     * in district_cn.
     */
    @Test
    public void recommendationsComeFromTheResumesCity() throws Throwable {
        loginAs("qiuzhi");
        copy("jobs", 0); // a sixth job in 南宁: two pages
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        ListView list = recommend.findViewById(R.id.mlv_position);
        waitFor(() -> rows(list, "jobs_name").size() == 5);
        recommend.onLoad();
        waitFor(() -> rows(list, "jobs_name").size() == 6);
        assertFalse(rows(list, "district_cn").toString().contains("柳州"));
        list.performItemClick(null, 1, 0);
        Intent page = shadowOf(recommend).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("id"));
        // navigator opens the full job search screen.
        recommend.navigator();
        assertEquals(PositionActivity.class.getName(), shadowOf(recommend).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Covers the job page end to end: URL, headers and cookies, the favourite toggle against the
     * server table, sharing with and without permissions, then each bridge action.
     */
    @Test
    public void jobPageLoadsWithCookiesTogglesFavouriteAndRunsBridgeActions() throws Throwable {
        loginAs("qiuzhi");
        JobDetailsActivity job = details("job", JOB, "2");
        // ShareUrl is private and is only filled once the job data has arrived, so waiting for it
        // means the page has loaded.
        Field share = JobDetailsActivity.class.getDeclaredField("ShareUrl");
        share.setAccessible(true);
        waitFor(() -> "https://m.jobsite.example/job/2.html".equals(share.get(job)));
        WebView web = job.findViewById(R.id.wv_job_details);
        String url = "https://www.jobsite.example/index.php?m=appapi&c=jobs&a=job_show&id=2";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("App", shadowOf(web).getLastAdditionalHttpHeaders().get("74cmsSource"));
        assertEquals("www.jobsite.example/", shadowOf(web).getLastAdditionalHttpHeaders().get("74CMSSUBSITE"));
        // Each cookie the app stored has to reach the WebView's CookieManager for the page URL as
        // name=role.
        for (TUser cookie : DBHelper.getInstance().getAppCookies()) {
            assertTrue(CookieManager.getInstance().getCookie(url).contains(cookie.getName() + "=" + cookie.getRole()));
        }
        ImageView star = job.findViewById(R.id.tv_phone);
        // qiuzhi already has job 2 in the favourites table, so the star starts out selected.
        waitFor(() -> icon(star) == R.mipmap.shoucangselected); // already a favourite
        tap(star);
        waitForToast("已取消收藏！");
        assertEquals(R.mipmap.shoucang, icon(star));
        // The server row is removed when the favourite is cancelled and written again when it is
        // added back.
        assertNull(saved("jobs_favorites", "personal_uid", "jobs_id", "2"));
        tap(star);
        waitForToast("收藏成功！");
        assertEquals(R.mipmap.shoucangselected, icon(star));
        assertNotNull(saved("jobs_favorites", "personal_uid", "jobs_id", "2"));

        // Sharing first fails the runtime permission check. After storage and phone permissions
        // are granted, it gets further but still ends with the share-failed toast.
        tap(job.findViewById(R.id.tv_more));
        waitForToast("没有权限");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        tap(job.findViewById(R.id.tv_more));
        waitForToast("分享失败");

        assertEquals(SetMealTwoActivity.class.getName(), bridge(job, "{\"action\":\"setmeal_add\"}").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), bridge(job, "{\"action\":\"history\"}").getComponent().getClassName());
        Intent pay = bridge(job, "{\"action\":\"service_pay\",\"params\":{\"order_id\":\"9\"}}");
        assertEquals(ComOdDetailActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("9", pay.getStringExtra("id"));
        Intent call = bridge(job, "{\"action\":\"call\",\"params\":{\"phone_number\":\"13800000001\"}}");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
        // The im action starts no screen and only shows the unsupported toast.
        assertNull(bridge(job, "{\"action\":\"im\"}"));
        waitForToast("暂不支持此功能");
        // switch_utype changes utype to "1" both in the local user and in the server's members
        // row, and reloads the WebView exactly once.
        bridge(job, "{\"action\":\"switch_utype\"}");
        waitForToast("切换成功");
        waitFor(() -> shadowOf(web).getReloadInvocations() == 1);
        assertEquals("1", DBHelper.getInstance().getLuser().getUtype());
        assertEquals("1", Request.find(site.table("members"), "uid", "2").getString("utype"));
        // Back from the detail page opens MainActivity.
        job.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(job).getNextStartedActivity().getComponent().getClassName());
        // go_top_page finishes the activity.
        bridge(job, "{\"action\":\"go_top_page\"}");
        assertTrue(job.isFinishing());
    }

    /**
     * Same toggle as the job page, checked against the company_focus table with its uid and
     * company_id keys.
     */
    @Test
    public void companyPageTogglesFollow() throws Throwable {
        loginAs("qiuzhi");
        JobDetailsActivity company = details("company", COMPANY, "2");
        assertEquals("https://www.jobsite.example/index.php?m=appapi&c=jobs&a=com_show&id=2",
                shadowOf((WebView) company.findViewById(R.id.wv_job_details)).getLastLoadedUrl());
        ImageView star = company.findViewById(R.id.tv_phone);
        waitFor(() -> icon(star) == R.mipmap.shoucangselected); // already followed
        tap(star);
        waitForToast("已取消收藏！");
        assertEquals(R.mipmap.shoucang, icon(star));
        assertNull(saved("company_focus", "uid", "company_id", "2"));
        tap(star);
        waitForToast("收藏成功！");
        assertEquals(R.mipmap.shoucangselected, icon(star));
        assertNotNull(saved("company_focus", "uid", "company_id", "2"));
    }

    /**
     * A notice page hides the star (GONE) and the share button (INVISIBLE). It still registers its
     * bridge under the name android and shows the title from the chrome client in the tv_domy
     * header.
     */
    @Test
    public void detailPageAddsItsBridgeAndLoadsLinksInPlace() throws Throwable {
        loginAs("qiuzhi");
        JobDetailsActivity notice = details("notice", "index.php?m=Appapi&c=notice&a=show&id=", "3");
        WebView web = notice.findViewById(R.id.wv_job_details);
        assertTrue(shadowOf(web).getJavascriptInterface("android") instanceof MyJavascriptInterface);
        assertEquals(View.GONE, notice.findViewById(R.id.tv_phone).getVisibility());
        assertEquals(View.INVISIBLE, notice.findViewById(R.id.tv_more).getVisibility());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "公告详情");
        assertEquals(Arrays.asList("公告详情"), texts(notice.findViewById(R.id.tv_domy)));
        String link = "https://www.jobsite.example/index.php?m=appapi&c=notice&a=show&id=4";
        // A plain site link is consumed (true), and the WebView loads it itself with the same App
        // source header.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertEquals("App", shadowOf(web).getLastAdditionalHttpHeaders().get("74cmsSource"));
    }

    /** FactorPosActivity's nearby jobs within num km, the location allowed and known: at 南宁星辰科技. */
    private static ActivityController<FactorPosActivity> nearby(String num) throws Exception {
        // The singleton is cleared so the screen builds a new GPSUtils that sees this test's
        // permissions and provider state.
        setStatic(GPSUtils.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix is set as the GPS provider's last known location, so the screen can use it
        // without waiting for an update.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.8170);
        here.setLongitude(108.3665);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The type extra "range" selects the distance mode, and num gives the kilometres as a
        // string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FactorPosActivity.class).putExtra("type", "range").putExtra("num", num);
        return Robolectric.buildActivity(FactorPosActivity.class, intent).setup();
    }

    /** Four more 机械工程师 (8000以上) in 柳州: six jobs match 工程师. */
    private void addEngineers() {
        // Ids 8 to 11 follow the seven seeded jobs, so each copy of row 6 gets its own id.
        for (int id = 8; id <= 11; id++) {
            copy("jobs", 6, "id", String.valueOf(id), "jobs_name", "机械工程师");
        }
    }

    /** The job seeker qiuzhi's row for the item in a favourites table, or null. */
    private Object saved(String table, String uidKey, String idKey, String id) {
        // Uid "2" is qiuzhi's uid, the one the login tests see after qiuzhi logs in.
        for (int i = 0; i < site.table(table).size(); i++) {
            JSONObject row = site.table(table).getJSONObject(i);
            if ("2".equals(row.getString(uidKey)) && id.equals(row.getString(idKey))) {
                return row;
            }
        }
        return null;
    }

    /** The detail page as the lists open it. */
    private static JobDetailsActivity details(String type, String secondUrl, String id) {
        // The extras match the ones the list screens put on the intent when they open a job or
        // company.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailsActivity.class)
                .putExtra("second_url", secondUrl).putExtra("id", id).putExtra("it_type", type);
        return Robolectric.buildActivity(JobDetailsActivity.class, intent).setup().get();
    }

    /** Feeds a 74cms_imzwf link to the page's WebViewClient and answers the activity it starts, if any. */
    private static Intent bridge(Activity activity, String data) throws Exception {
        WebView web = activity.findViewById(R.id.wv_job_details);
        // The action JSON is URL-encoded into the data parameter of a link on the site. The main
        // looper is then idled so the work the client posts runs before the started screen is
        // read.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://www.jobsite.example/74cms_imzwf?data=" + URLEncoder.encode(data, "UTF-8"));
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the action starts no screen, as with im.
        return shadowOf(activity).getNextStartedActivity();
    }
    /**
     * Returns the resource id the star's drawable was built from, or 0 when the view has no
     * drawable, so tests can compare it with mipmap ids.
     */
    private static int icon(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Sets the text and fires the search editor action, as the keyboard's search key does.
     */
    private static void search(Activity activity, String key) {
        EditText field = activity.findViewById(R.id.et_key);
        field.setText(key);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens a filter tab (again, until its categories have come) and picks a row of its list. */
    private static void pick(View tab, int row) throws Exception {
        // getCount() > row makes sure the position to click exists before clicking it.
        waitFor(() -> {
            tap(tab);
            return popupList().getAdapter().getCount() > row;
        });
        popupList().performItemClick(null, row, 0);
    }

    /**
     * The filter popups show their choices in a ListView with this id.
     */
    private static ListView popupList() {
        return popup().findViewById(R.id.listview);
    }

    /**
     * Content of the most recently shown popup window, which is the filter that was just tapped.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** One field of every row the list holds. */
    private static List<String> rows(ListView list, String field) {
        // The list's adapter wraps the data adapter, and it is unwrapped so only data rows are
        // counted.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is turned into JSON and parsed back, so the named field can be read from
            // any bean type; a field the item lacks gives null.
            values.add(JSON.parseObject(JSON.toJSONString(adapter.getItem(i))).getString(field));
        }
        return values;
    }
}
