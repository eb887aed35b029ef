/*
 * Drives the order and payment screens under Robolectric, logged in either as the company member
 * ("qiye") or as the job seeker ("qiuzhi"), and checks each UI step against the rows it leaves in
 * the site's orders, companies, jobs and resumes tables. The helpers find views by type, read list
 * rows by drawing them through the adapter, pick the pay method in the latest dialog and drive the
 * order list's filter popup. Tests wait for a toast or for list contents before asserting. Many of
 * them read lastOrder() right after a pay attempt to inspect the order that attempt created.
 */
package com.selnodor.rc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.activity.CatchEyeActivity;
import com.selnodor.rc.activity.ComOdDetailActivity;
import com.selnodor.rc.activity.CouponActivity;
import com.selnodor.rc.activity.ExplainActivity;
import com.selnodor.rc.activity.MyOrderActivity;
import com.selnodor.rc.activity.PerOdDetailActivity;
import com.selnodor.rc.activity.PersonOrderActivity;
import com.selnodor.rc.activity.ResumePkgActivity;
import com.selnodor.rc.activity.ResumeTopActivity;
import com.selnodor.rc.activity.SetMealTwoActivity;
import com.selnodor.rc.activity.SurplusMealActivity;
import com.selnodor.rc.activity.ValueAddActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** O1–O8: packages, value-added services, coupons, resume promotion and both members' orders, paid through the pay SDKs. */
public class OrdersTest extends AppCase {

    /**
     * Checks first that the intent really names the expected activity, so a screen opened for the
     * wrong class fails here rather than in a later assertion; setup() then runs create, start and
     * resume. An intent without a component makes getComponent() return null and this line throw.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the list's rows as its adapter draws them. */
    private static List<String> rows(ListView list) {
        List<String> all = new ArrayList<>();
        // Counts only data rows by skipping header and footer views. Each row is drawn fresh with
        // a null convertView, and all of the strings texts() gives for it are added, so one row
        // can add several strings, such as a name followed by an order number.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            all.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return all;
    }

    /**
     * The list fills only after the server answers, so waiting for one known row text serves as
     * the readiness check before the returned list is used.
     */
    private static ListView waitForRow(Activity activity, int id, String text) throws Exception {
        ListView list = activity.findViewById(id);
        waitFor(() -> rows(list).contains(text));
        return list;
    }

    private JSONObject lastOrder() {
        // The newest order is taken as the last element of the table, so this only holds while new
        // orders are appended at the end.
        return site.table("orders").getJSONObject(site.table("orders").size() - 1);
    }

    /**
     * Depth-first search that checks the view itself before its children, and the children left to
     * right, so the first match in layout order wins; returns null when nothing matches.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition stops the loop at once for a plain view, which
        // has no children to search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks the pay method of the latest OptionCenterDialog (0 微信支付, 1 支付宝支付). */
    private static void choosePay(int position) {
        // Takes the first ListView in the dialog's window; the click is made by position, so no
        // row view is passed.
        ListView options = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        options.performItemClick(null, position, position);
    }

    @Test
    public void o1APackageBoughtWithAlipayIsPaidOnlyWhenTheSdkAnswersPaid() throws Throwable {
        loginAs("qiye");
        SetMealTwoActivity meal = start(SetMealTwoActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetMealTwoActivity.class));
        waitFor(() -> texts(meal.findViewById(R.id.vpager_one)).contains("年度会员"));
        assertTrue(texts(meal.getWindow().getDecorView()).contains("我的套餐：年度会员"));
        // The count is taken before any tap, so the first attempt must add exactly one order and
        // the second attempt one more.
        int before = site.table("orders").size();

        // The first attempt comes before PayTask.answerPaid(true), so it ends in 支付取消. The order
        // is still created, with is_paid 1 and payment "alipay".
        meal.findViewById(R.id.iv_sub).performClick();
        choosePay(1);
        waitForToast("支付取消");
        assertEquals(before + 1, site.table("orders").size());
        assertEquals(1, lastOrder().getIntValue("is_paid"));
        assertEquals("alipay", lastOrder().getString("payment"));

        // From here the pay call answers paid, so the second purchase adds a second order with
        // is_paid 2 and then moves on to MyOrderActivity.
        PayTask.answerPaid(true);
        meal.findViewById(R.id.iv_sub).performClick();
        choosePay(1);
        waitForToast("支付成功");
        assertEquals(MyOrderActivity.class.getName(), shadowOf(meal).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, lastOrder().getIntValue("is_paid"));
        assertEquals(before + 2, site.table("orders").size());
        // the package runs its 365 days from the payment
        assertEquals(lastOrder().getLongValue("payment_time") + 365 * 86400L, site.table("companies").getJSONObject(0).getLongValue("setmeal_endtime"));
    }

    @Test
    public void o2ThePackagesLogAndWhatIsLeftOfIt() throws Throwable {
        loginAs("qiye");
        SetMealTwoActivity meal = start(SetMealTwoActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetMealTwoActivity.class));
        waitFor(() -> texts(meal.findViewById(R.id.vpager_one)).contains("年度会员"));
        // tv_more opens a PopupWindow. Its btn_xixi leads to the log screen (ExplainActivity), and
        // btn_hehe, used below, leads to the remaining-quota screen (SurplusMealActivity).
        tap(meal.findViewById(R.id.tv_more));
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.btn_xixi).performClick();
        ExplainActivity log = start(ExplainActivity.class, shadowOf(meal).getNextStartedActivity());
        ListView logRows = waitForRow(log, R.id.mlv_extend, "下载简历：李明");
        // Index 4 pins the position of the purchase entry in the log, counted after the rows drawn
        // above it.
        assertEquals("购买年度会员", rows(logRows).get(4));

        tap(meal.findViewById(R.id.tv_more));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_hehe).performClick();
        SurplusMealActivity surplus = start(SurplusMealActivity.class, shadowOf(meal).getNextStartedActivity());
        // 年度会员: 10 jobs less the 3 shown, 300 downloads less the one made, 100 SMS
        waitFor(() -> texts(surplus.findViewById(R.id.vpager_one)).containsAll(asList("7", "299", "3000", "100", "9折")));
        // The company's name from the seed data must also appear on the remaining-quota screen.
        assertTrue(texts(surplus.getWindow().getDecorView()).contains("南宁星辰科技有限公司"));
    }

    @Test
    public void o3AValueAddedServiceNeedsAnOptionAndForJobsAJobThenIsPaid() throws Throwable {
        loginAs("qiye");
        ValueAddActivity menu = Robolectric.buildActivity(ValueAddActivity.class).setup().get();
        ListView services = menu.findViewById(R.id.lv_collect);
        // Position 5 of the value-added menu must open ResumePkgActivity, which start() checks.
        services.performItemClick(null, 5, 5);
        ResumePkgActivity stick = start(ResumePkgActivity.class, shadowOf(menu).getNextStartedActivity());
        RadioGroup options = stick.findViewById(R.id.radioGroup);
        // Waiting for the one option to appear waits for the server's answer about the package.
        waitFor(() -> options.getChildCount() == 1);
        assertEquals("职位置顶7天，50元（VIP最低价：45元）", texts(options).get(0));
        ListView pay = stick.findViewById(R.id.mlv_paytype);
        // Row 1 of the pay list is tried twice before payment can go through: first with no option
        // checked, then with no job chosen. Each attempt ends in its own toast.
        pay.performItemClick(null, 1, 1);
        waitForToast("请选择服务");
        options.getChildAt(0).performClick();
        pay.performItemClick(null, 1, 1);
        waitForToast("请选择职位");

        tap(stick.findViewById(R.id.select_job));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The job picker is a popup. Its list shows the company's three jobs in this order.
        ListView jobs = first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        assertEquals(asList("Android开发工程师", "Java后端工程师", "软件测试实习生"), rows(jobs));
        // Row 1 picks the second job. The order's service_name then carries that job's title, and
        // jobs row 1 gets stick "1".
        jobs.performItemClick(null, 1, 1);
        PayTask.answerPaid(true);
        pay.performItemClick(null, 1, 1);
        waitForToast("支付成功");
        assertEquals(MyOrderActivity.class.getName(), shadowOf(stick).getNextStartedActivity().getComponent().getClassName());
        assertEquals("职位置顶7天（Java后端工程师）", lastOrder().getString("service_name"));
        // The charge is 45, the VIP price named in the option text, not the 50 list price.
        assertEquals("45", lastOrder().getString("pay_amount"));
        assertEquals(2, lastOrder().getIntValue("is_paid"));
        assertEquals("1", site.table("jobs").getJSONObject(1).getString("stick"));
    }

    @Test
    public void o4ACouponOnlyGoesToItsPackageAndTakesItsValueOffThePrice() throws Throwable {
        loginAs("qiye");
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ListView list = waitForRow(coupons, R.id.lv_collect, "开年优惠券");
        // A coupon row shows its restriction, its number and its value.
        assertTrue(rows(list).containsAll(asList("限条件：仅限购买年度会员套餐", "卷编号：YH202601010001", "￥500")));
        // Row 1 is the used coupon, so its pay2 button only shows a toast. Row 0 is usable, and
        // tapping it starts a screen whose intent carries gift_id "1".
        list.getAdapter().getView(1, null, list).findViewById(R.id.pay2).performClick();
        waitForToast("该优惠券已使用");
        list.getAdapter().getView(0, null, list).findViewById(R.id.pay2).performClick();
        Intent use = shadowOf(coupons).getNextStartedActivity();
        assertEquals("1", use.getStringExtra("gift_id"));

        // The coupon's intent opens the package screen directly, and that screen shows the coupon
        // and the reduced price.
        SetMealTwoActivity meal = start(SetMealTwoActivity.class, use);
        waitFor(() -> texts(meal.findViewById(R.id.vpager_one)).contains("500元优惠券"));
        assertTrue(texts(meal.findViewById(R.id.vpager_one)).contains("￥2480"));
        meal.findViewById(R.id.iv_sub).performClick();
        choosePay(1);
        waitForToast("支付取消");
        // Worked numbers: amount 2980 less the 500 coupon gives pay_amount 2480. The cancelled
        // order still keeps the coupon's gift_id.
        assertEquals("2980", lastOrder().getString("amount"));
        assertEquals("2480", lastOrder().getString("pay_amount"));
        assertEquals("1", lastOrder().getString("gift_id"));
    }

    /** Taps the list's row (after its header views) and answers the screen it starts. */
    private static Intent open(Activity activity, ListView list, int row) {
        // The position passed to the click includes the header views, while the id is the data
        // row. Returns the intent the click started, which is null if it started nothing.
        list.performItemClick(null, list.getHeaderViewsCount() + row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks an entry of the order list's filter menu (the DropDownMenu popup). */
    private static void filter(Activity activity, int tab, String entry) throws Exception {
        tap(activity.findViewById(tab));
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        // The index comes from the menu's rows as drawn, so the entry is found by its text and not
        // by a fixed position.
        int row = rows(menu).indexOf(entry);
        menu.performItemClick(null, row, row);
    }

    @Test
    public void o5TheCompanysOrdersFilterOpenCancelAndPayByWeChatWithoutWeChat() throws Throwable {
        loginAs("qiye");
        ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
        MyOrderActivity orders = controller.get();
        // Newest first: the unpaid SMS package heads the list with its order number, above the
        // paid annual package.
        ListView list = waitForRow(orders, R.id.mlv_position, "年度会员");
        assertEquals(asList("短信包100条", "订单号：QS1765000000002"), rows(list).subList(0, 2));
        assertTrue(rows(list).containsAll(asList("待付款", "10元", "已付款", "2980元")));
        // On this screen the view with id sex holds the payment-status menu. 未支付 keeps only unpaid
        // orders.
        filter(orders, R.id.sex, "未支付");
        waitFor(() -> !rows(list).contains("年度会员") && rows(list).contains("短信包100条"));

        // Order id 1 is already paid. Its pay button is hidden, and cancelling it is refused with
        // a toast.
        ComOdDetailActivity paid = start(ComOdDetailActivity.class, new Intent(orders, ComOdDetailActivity.class).putExtra("id", "1"));
        waitFor(() -> "已付款".equals(((TextView) paid.findViewById(R.id.tv_status)).getText().toString()));
        assertEquals(View.GONE, paid.findViewById(R.id.lijidenglu).getVisibility());
        paid.findViewById(R.id.cancel_order).performClick();
        waitForToast("该订单不能取消");

        ComOdDetailActivity detail = start(ComOdDetailActivity.class, open(orders, list, 0));
        waitFor(() -> texts(detail.findViewById(R.id.tianqi_listviewone)).contains("10元"));
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(asList("短信包100条", "待付款", "立即支付")));
        detail.findViewById(R.id.lijidenglu).performClick();
        // WeChat pay on a device without WeChat stops at the install toast.
        waitForToast("请先安装微信");
        detail.findViewById(R.id.cancel_order).performClick();
        // Cancelling the unpaid order finishes the detail screen.
        waitFor(detail::isFinishing);
        // Pausing and resuming runs the list's onResume again, which sends the list request anew
        // (see the note in bothOrderListsLoadMoreBeforeTheirFirstAnswer), so the cancelled status
        // can then be filtered.
        controller.pause().resume();
        filter(orders, R.id.sex, "已取消");
        waitFor(() -> rows(list).contains("已取消"));
    }

    @Test
    public void o6ResumeTopPlacementNeedsAnOptionAndOncePaidPutsTheResumeOnTop() throws Throwable {
        loginAs("qiuzhi");
        ((MyApp) RuntimeEnvironment.getApplication()).setResume_id("1"); // as the dashboard (P1) sets it
        ResumeTopActivity top = Robolectric.buildActivity(ResumeTopActivity.class).setup().get();
        RadioGroup options = top.findViewById(R.id.radioGroup);
        // The two options arrive from the server. Child 1 is the 30-day option, picked below.
        waitFor(() -> options.getChildCount() == 2);
        assertEquals("30天         30元", texts(options).get(1));
        ListView pay = top.findViewById(R.id.lv_collect);
        pay.performItemClick(null, 1, 1);
        waitForToast("请选择服务");
        options.getChildAt(1).performClick();
        // Once paid, the app moves on to PersonOrderActivity, and resumes row 0 gets stick 1.
        PayTask.answerPaid(true);
        pay.performItemClick(null, 1, 1);
        waitForToast("支付成功");
        assertEquals(PersonOrderActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        assertEquals("简历置顶30天", lastOrder().getString("service_name"));
        assertEquals(2, lastOrder().getIntValue("is_paid"));
        assertEquals(1, site.table("resumes").getJSONObject(0).getIntValue("stick"));
    }

    @Test
    public void o7AnEyeCatchingTagNeedsATagAndOncePaidMarksTheResume() throws Throwable {
        loginAs("qiuzhi");
        ((MyApp) RuntimeEnvironment.getApplication()).setResume_id("1");
        CatchEyeActivity eye = Robolectric.buildActivity(CatchEyeActivity.class).setup().get();
        RadioGroup options = eye.findViewById(R.id.radioGroup);
        GridView tags = eye.findViewById(R.id.eye_grid);
        // Waits for both the duration options and the three tags to arrive.
        waitFor(() -> options.getChildCount() == 2 && tags.getAdapter().getCount() == 3);
        options.getChildAt(0).performClick();
        ListView pay = eye.findViewById(R.id.lv_collect);
        pay.performItemClick(null, 1, 1);
        // A duration alone is not enough: paying without a tag stops at the 请选择标签 toast.
        waitForToast("请选择标签");
        // Tag 1 ends up both in the order's service_name and as the resume's strong_tag.
        tags.performItemClick(null, 1, 1);
        PayTask.answerPaid(true);
        pay.performItemClick(null, 1, 1);
        waitForToast("支付成功");
        assertEquals(PersonOrderActivity.class.getName(), shadowOf(eye).getNextStartedActivity().getComponent().getClassName());
        assertEquals("醒目标签7天（能出差）", lastOrder().getString("service_name"));
        assertEquals("能出差", site.table("resumes").getJSONObject(0).getString("strong_tag"));
    }

    @Test
    public void o8TheSeekersOrdersFilterByTheServersTypesAndAnUnpaidOneIsCancelled() throws Throwable {
        loginAs("qiuzhi");
        ActivityController<PersonOrderActivity> controller = Robolectric.buildActivity(PersonOrderActivity.class).setup();
        PersonOrderActivity orders = controller.get();
        ListView list = waitForRow(orders, R.id.mlv_position, "简历置顶7天");
        // Newest first: the tag order and its number lead the seeker's list.
        assertEquals(asList("醒目标签7天（可立即上岗）", "订单号：QS1765100000004"), rows(list).subList(0, 2));

        PerOdDetailActivity detail = start(PerOdDetailActivity.class, open(orders, list, 0));
        waitFor(() -> texts(detail.findViewById(R.id.tianqi_listviewone)).contains("5元"));
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(asList("待付款", "7天", "立即支付")));
        // The pay attempt ends cancelled, and orders row 3, the order opened here, stays at
        // is_paid 1.
        tap(detail.findViewById(R.id.lijidenglu));
        waitForToast("支付取消");
        assertEquals(1, site.table("orders").getJSONObject(3).getIntValue("is_paid"));
        tap(detail.findViewById(R.id.cancel_order));
        waitFor(detail::isFinishing);
        controller.pause().resume();
        waitFor(() -> rows(list).contains("已取消"));

        // The nation tab filters by service type. Choosing 简历置顶 hides the cancelled tag order and
        // sets the tab's label.
        filter(orders, R.id.nation, "简历置顶");
        waitFor(() -> rows(list).contains("简历置顶7天") && !rows(list).contains("已取消"));
        assertEquals("简历置顶", ((TextView) orders.findViewById(R.id.nation_text)).getText().toString());
    }

    @Test
    public void bothOrderListsLoadMoreBeforeTheirFirstAnswer() throws Throwable {
        loginAs("qiye");
        // the first request goes out in onResume: load-more comes before the looper runs its answer
        MyOrderActivity company = Robolectric.buildActivity(MyOrderActivity.class).create().start().resume().get();
        // onLoad is called while the first page is still unanswered. The list must still fill with
        // the first page afterwards.
        company.onLoad();
        waitForRow(company, R.id.mlv_position, "年度会员");
        loginAs("qiuzhi");
        PersonOrderActivity seeker = Robolectric.buildActivity(PersonOrderActivity.class).create().start().resume().get();
        seeker.onLoad();
        waitForRow(seeker, R.id.mlv_position, "简历置顶7天");
    }

    /**
     * With 14 more orders of the row's type and, newest, one of another type: page two, a type filter, its page two,
     * then back from a detail screen and page two again; every page is the filter's own next one.
     */
    private <T extends Activity & MyListViewUtils.LoadListener> void pagesFollowTheFilter(Class<T> type, int row, int other,
            String filterEntry, String oldest) throws Exception {
        // Fourteen copies of one order, named 订单1 to 订单14 in copy order, followed by one order of
        // the other type, named 最新订单. The test relies on later copies being newer.
        for (int i = 1; i <= 14; i++) {
            copy("orders", row, "service_name", "订单" + i);
        }
        copy("orders", other, "service_name", "最新订单");
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        T orders = controller.get();
        // Newest first, page one runs from 最新订单 through 订单14 to 订单6, ten orders, so 订单6 marks the
        // end of that page. The next load reaches the oldest order.
        ListView list = waitForRow(orders, R.id.mlv_position, "订单6");
        orders.onLoad();
        waitFor(() -> rows(list).contains(oldest));
        filter(orders, R.id.nation, filterEntry);
        // Under the filter, 最新订单 drops out, so page one reaches one further, to 订单5, and page two
        // brings 订单4 to 订单1.
        waitFor(() -> rows(list).contains("订单5"));
        orders.onLoad();
        waitFor(() -> rows(list).contains("订单1"));
        // Returning to the screen queries from page one again with the filter kept: 订单5 shows, 订单4
        // does not yet, and 最新订单 stays out.
        controller.pause().resume();
        waitFor(() -> rows(list).contains("订单5") && !rows(list).contains("订单4"));
        assertFalse(rows(list).contains("最新订单"));
        // The next load must continue the filtered paging, not the unfiltered one.
        orders.onLoad();
        waitFor(() -> rows(list).contains("订单1"));
        assertFalse(rows(list).contains("最新订单"));
    }

    @Test
    public void theCompanysOrdersPageWithinTheChosenType() throws Throwable {
        loginAs("qiye");
        // Company side: orders row 1 supplies the copies and row 0 the other type. 年度会员 is the
        // oldest order, seen once page two is in.
        pagesFollowTheFilter(MyOrderActivity.class, 1, 0, "增值服务", "年度会员");
    }

    @Test
    public void theSeekersOrdersPageWithinTheChosenType() throws Throwable {
        loginAs("qiuzhi");
        // Seeker side: orders row 2 supplies the copies and row 3 the other type. The tag order is
        // the oldest row after page two.
        pagesFollowTheFilter(PersonOrderActivity.class, 2, 3, "简历置顶", "醒目标签7天（可立即上岗）");
    }
}
