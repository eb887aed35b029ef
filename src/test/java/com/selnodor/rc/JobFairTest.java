/*
 * Robolectric tests for the job-fair list in JobFairActivity and for SecondJobFairActivity, whose
 * two tabs, RecentJobFragment and RecordJobFragment, each put their list under the same id. Each
 * test waits until the adapter reaches an expected count, draws rows straight from the adapter to
 * read their texts, then clicks a row or button and reads the weburl extra of the next started
 * activity. Load-more is called directly through onLoad, once after the first page and once before
 * it, to check that pages are appended and that an empty page only shows a toast.
 */
package com.selnodor.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selnodor.rc.activity.JobFairActivity;
import com.selnodor.rc.activity.SecondJobFairActivity;
import com.selnodor.rc.fragment.RecentJobFragment;
import com.selnodor.rc.fragment.RecordJobFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** F1 browsing job fairs, F2 an enterprise's fairs and booth bookings. */
public class JobFairTest extends AppCase {
    /**
     * Fair links are this prefix plus "show&id=" for details or "comlist&id=" for the companies
     * taking part.
     */
    private static final String SITE = "https://www.jobsite.example/index.php?m=appapi&c=Jobfair&a=";

    /** Row i of the list (0 is the pull-to-refresh header), as its adapter draws it. */
    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row each time, so rows are read apart
        // from any list layout.
        return list.getAdapter().getView(i, null, list);
    }

    private static String opened(Activity activity) {
        // Reads the next start at once, without waiting, so it fits clicks that start an activity
        // straight away.
        return shadowOf(activity).getNextStartedActivity().getStringExtra("weburl");
    }

    @Test
    public void fairsShowTheFirstAsACardAndStampEndedOnes() throws Exception {
        JobFairActivity fairs = Robolectric.buildActivity(JobFairActivity.class).setup().get();
        ListView list = fairs.findViewById(R.id.mlv_extend);
        // The count of 7 includes row 0, the pull-to-refresh header.
        waitFor(() -> list.getAdapter().getCount() == 7);
        View card = row(list, 1);
        assertEquals(Arrays.asList("2030春季大型人才招聘会", "2030年03月15日  -  2030年03月16日", "南宁国际会展中心A馆"),
                texts(card).subList(0, 3));
        card.findViewById(R.id.show_detail).performClick();
        assertEquals(SITE + "show&id=6", opened(fairs));
        card.findViewById(R.id.show_company).performClick();
        assertEquals(SITE + "comlist&id=6", opened(fairs));

        // Row 2 carries no ended stamp while rows 3 and 4 show the oldfinish image.
        assertNull(((ImageView) row(list, 2).findViewById(R.id.oldfinish)).getDrawable());
        for (int i : new int[]{3, 4}) {
            ImageView stamp = row(list, i).findViewById(R.id.oldfinish);
            assertEquals(R.mipmap.oldfinish, shadowOf(stamp.getDrawable()).getCreatedFromResId());
        }
        // Clicking a row opens the same details link as its detail button: row 1 is fair 6, row 4
        // is fair 3.
        list.performItemClick(card, 1, 1);
        assertEquals(SITE + "show&id=6", opened(fairs));
        list.performItemClick(row(list, 4), 4, 4);
        assertEquals(SITE + "show&id=3", opened(fairs));
    }

    @Test
    public void loadingMoreAppendsTheNextPageUntilFull() throws Exception {
        JobFairActivity fairs = Robolectric.buildActivity(JobFairActivity.class).setup().get();
        ListView list = fairs.findViewById(R.id.mlv_extend);
        waitFor(() -> list.getAdapter().getCount() == 7);
        // The second page adds one row, taking the count from 7 to 8; a further load finds
        // nothing, shows the toast and leaves 8.
        fairs.onLoad();
        waitFor(() -> list.getAdapter().getCount() == 8);
        assertEquals("2030春季大型人才招聘会", texts(row(list, 1)).get(0));
        assertEquals("2025秋季高校毕业生双选会", texts(row(list, 6)).get(0));
        fairs.onLoad();
        // Lets the looper run for two seconds so the empty answer and its toast arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已经没有数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(8, list.getAdapter().getCount());
    }

    @Test
    public void companySeesTheFairsAndItsBookings() throws Throwable {
        loginAs("qiye");
        SecondJobFairActivity second = Robolectric.buildActivity(SecondJobFairActivity.class).setup().get();
        ListView recent = second.findViewById(R.id.ls_collect);
        waitFor(() -> recent.getAdapter().getCount() == 7);
        assertEquals("2030春季大型人才招聘会", texts(row(recent, 1)).get(0));
        recent.performItemClick(row(recent, 2), 2, 2);
        // The link comes from the fair's own data, so its host can differ from SITE.
        assertEquals("https://www.jobportal.example/index.php?m=appapi&c=Jobfair&a=show&id=5", opened(second));

        second.findViewById(R.id.tv_concern).performClick();
        // Runs the tab switch, after which the list is looked up again because the new fragment
        // has its own list under the same id.
        shadowOf(Looper.getMainLooper()).idle();
        ListView record = second.findViewById(R.id.ls_collect);
        waitFor(() -> record.getAdapter().getCount() == 5);
        // Column 3 of a booking row is its status, which differs per booking: rows 1, 2 and 3 each
        // show a different one.
        assertEquals(Arrays.asList("2030春季大型人才招聘会", "展位号：A08", "预定时间：2026年12月01日", "成功预定"), texts(row(record, 1)));
        assertEquals("等待审核", texts(row(record, 2)).get(3));
        assertEquals(Arrays.asList("2026春风行动招聘会", "展位号：C03", "预定时间：2026年02月10日", "审核未通过"), texts(row(record, 3)));
        record.performItemClick(row(record, 3), 3, 3);
        assertEquals("https://www.talentsite.example/index.php?m=appapi&c=Jobfair&a=show&id=2", opened(second));
    }

    @Test
    public void bookingsAreTheCompanyMembersOwn() throws Throwable {
        // Another company's member sees only its own booking: the header plus two rows.
        loginAs("huaxin");
        SecondJobFairActivity second = Robolectric.buildActivity(SecondJobFairActivity.class).setup().get();
        second.findViewById(R.id.tv_concern).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView record = second.findViewById(R.id.ls_collect);
        waitFor(() -> record.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("2030春季大型人才招聘会", "展位号：A09", "预定时间：2026年12月02日", "等待审核"), texts(row(record, 1)));
    }

    @Test
    public void fairListsLoadMoreBeforeTheirFirstAnswer() throws Throwable {
        // each list's first request goes out as its view is made: load-more comes before the looper runs the answer
        JobFairActivity fairs = Robolectric.buildActivity(JobFairActivity.class).create().get();
        // Called after create() only, before the first answer, yet the list still ends with both
        // pages: 8 rows.
        fairs.onLoad();
        ListView list = fairs.findViewById(R.id.mlv_extend);
        waitFor(() -> list.getAdapter().getCount() == 8);

        loginAs("qiye");
        SecondJobFairActivity second = Robolectric.buildActivity(SecondJobFairActivity.class).create().start().get();
        ((RecentJobFragment) second.getSupportFragmentManager().findFragmentById(R.id.ly_collect_concern)).onLoad();
        ListView recent = second.findViewById(R.id.ls_collect);
        waitFor(() -> recent.getAdapter().getCount() == 8);
        second.findViewById(R.id.tv_concern).performClick();
        // Commits the tab switch now so findFragmentById returns the record fragment.
        second.getSupportFragmentManager().executePendingTransactions();
        ((RecordJobFragment) second.getSupportFragmentManager().findFragmentById(R.id.ly_collect_concern)).onLoad();
        ListView record = second.findViewById(R.id.ls_collect);
        waitFor(() -> record.getAdapter().getCount() == 5);
    }
}
