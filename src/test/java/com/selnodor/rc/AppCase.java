package com.selnodor.rc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.NetParams;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import jobsite.JobSite;

/** Starts the job site's replacement server and resets the app's static state between tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected JobSite site;

    @Before
    public void startSite() throws Exception {
        site = JobSite.start();
        // The server is reset for each test so every test starts from the same data.
        site.reset();
    }

    @After
    public void resetApp() throws Exception {
        // This must run first, so that late answers are drained while the app state they touch
        // still exists.
        awaitRequests();
        // EventBus keeps its default instance in a static field. Clearing it drops the subscribers
        // left by this test's screens.
        setStatic(EventBus.class, "defaultInstance", null);
        // Otherwise this test's session cookies would carry into the next test.
        DbCookieStore.INSTANCE.removeAll();
        DbManager db = DBHelper.getInstance().getDbManager();
        if (db != null) {
            db.close();
        }
        // Clearing the stored Application lets the next test's Application be registered.
        setStatic(x.Ext.class, "app", null);
        // The cookie store's cached database is cleared so the next test opens a new one.
        Field cookieDb = DbCookieStore.class.getDeclaredField("db");
        cookieDb.setAccessible(true);
        cookieDb.set(DbCookieStore.INSTANCE, null);
    }

    /**
     * Lets the requests that the test sent answer within it: an answer that came in the next test would reach that test's
     * app (a refused session there logs its member out).
     */
    private static void awaitRequests() throws Exception {
        // xUtils runs HTTP requests on this private static pool. Its active and queued counts show
        // when this test's requests are done.
        Field executor = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = ((PriorityExecutor) executor.get(null)).getThreadPoolExecutor();
        // The wait lasts at most 15 s, after which the test ends even with requests left.
        long end = System.currentTimeMillis() + 15000;
        do {
            // Idling delivers finished answers, and their callbacks may start follow-up requests,
            // which the loop then also waits for.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        // This delivers answers that finished during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a member in as the password login does: LUser and the cookies saved. */
    protected static LUser loginAs(String username) throws Throwable {
        NetParams params = new NetParams("https://www.jobportal.example/index.php?m=Appapi&c=Members&a=login");
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", "123456");
        JSONObject answer = JSON.parseObject(x.http().postSync(params, String.class));
        // The login answer holds the user under data.info.
        LUser user = JSON.parseObject(answer.getJSONObject("data").getString("info"), LUser.class);
        DBHelper.getInstance().setUserInfo(user);
        List<TUser> tusers = new ArrayList<>();
        for (HttpCookie cookie : DbCookieStore.INSTANCE.getCookies()) {
            // Cookies get ids 1, 2, 3 and so on, in store order.
            tusers.add(new TUser(tusers.size() + 1, cookie.getName(), cookie.getValue()));
        }
        // Stored the way the password login stores them, so the app's requests carry the session.
        DBHelper.getInstance().setLoginInfo(tusers);
        return user;
    }

    /** Adds a copy of a row of the server's table, with the fields given as name, value, name, value… changed. */
    protected void copy(String table, int row, Object... fields) {
        // Serializing and parsing again gives a deep copy, so changing the copy leaves the
        // original row unchanged. The fields must come in pairs, and an odd count fails on the
        // missing value.
        JSONObject copy = JSON.parseObject(site.table(table).getJSONObject(row).toJSONString());
        for (int i = 0; i < fields.length; i += 2) {
            copy.put((String) fields[i], fields[i + 1]);
        }
        site.table(table).add(copy);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** xUtils' @Event drops a click that comes within 300 ms of the one before: a user's next tap comes later. */
    protected static void forgetLastClick() throws Exception {
        // The field is static, so one reset covers every @Event view.
        setStatic(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
    }

    /** Taps the view as a user does some time after the last tap. */
    protected static void tap(View view) throws Exception {
        forgetLastClick();
        view.performClick();
    }

    protected static void tap(Activity activity, int id) throws Exception {
        tap(activity.findViewById(id));
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // A null answer counts as false.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // The deadline is checked after the condition, so one last try runs at 15 s before the
            // test fails.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one and answers its intent. */
    protected static Intent waitForStart(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept in next for
        // the caller.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Every visible text under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views add nothing, and neither do their children. INVISIBLE and GONE are treated
        // alike.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped, so the lists compare only what a user sees.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The walk is depth-first in child order, so a row reads in layout order.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
