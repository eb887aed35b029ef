/*
 * Covers the app's start path under Robolectric. LaunchActivity opens the consent screen
 * PowerActivity until the "firstCilcked" preference is true, and MainActivity after that. An
 * app_config version from the server that differs from the app's own opens LaunchActivity's update
 * popup. Further tests check agreeing, disagreeing, the agreement page, and a finished update
 * download when the app may not install packages. Tests set the server data, preferences or
 * permissions before building the screen, since the screen reads them as it starts.
 */
package com.selnodor.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.selnodor.rc.activity.LaunchActivity;
import com.selnodor.rc.activity.PowerActivity;
import com.selnodor.rc.activity.TestWebActivity;
import com.selnodor.rc.server.DownloadService;
import com.selnodor.rc.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

/** S1 start, version check and update download, S2 first-start consent, W1 the agreement page. */
public class StartTest extends AppCase {

    @Test
    public void launchGoesToConsentFirstThenToMain() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(PowerActivity.class.getName(), waitForStart(launch).getComponent().getClassName());

        // Stores the flag that agreeing saves, so the second launch skips consent.
        SPUtils.put(x.app(), "firstCilcked", true);
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), waitForStart(launch).getComponent().getClassName());
    }

    @Test
    public void anotherVersionOffersTheUpdate() throws Exception {
        // Version "7" is set on the server's config before launch, so the update popup opens.
        site.data().getJSONObject("app_config").put("app_version_no", "7");
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The popup opens only after the server answers, so the test polls LaunchActivity's
        // popupwindow field.
        waitFor(() -> launch.popupwindow != null && launch.popupwindow.isShowing());
        View content = launch.popupwindow.getContentView();
        // The title ends with the server's version number, here "7".
        assertEquals("升级提醒7", ((TextView) content.findViewById(R.id.tv_edition)).getText().toString());
        assertEquals(View.VISIBLE, content.findViewById(R.id.btn_noEscalation).getVisibility());
    }

    @Test
    public void agreeingSavesConsentAndOpensMain() throws Exception {
        // All five permissions are granted before the screen is built, so agreeing is checked with
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PowerActivity power = Robolectric.buildActivity(PowerActivity.class).setup().get();
        power.findViewById(R.id.btn_agree).performClick();
        // The preference must be true after agreeing; launchGoesToConsentFirstThenToMain shows
        // this flag sends later launches to MainActivity.
        assertTrue((Boolean) SPUtils.get(RuntimeEnvironment.getApplication(), "firstCilcked", false));
        assertEquals(MainActivity.class.getName(), waitForStart(power).getComponent().getClassName());
    }

    @Test
    public void disagreeingOffersToExit() throws Exception {
        PowerActivity power = Robolectric.buildActivity(PowerActivity.class).setup().get();
        power.findViewById(R.id.btn_disagree).performClick();
        View exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_eixt);
        exit.performClick();
        assertTrue(power.isFinishing());
    }

    @Test
    public void agreementLinkOpensItsPage() throws Exception {
        PowerActivity power = Robolectric.buildActivity(PowerActivity.class).setup().get();
        power.findViewById(R.id.tv_agreement).performClick();
        Intent intent = shadowOf(power).getNextStartedActivity();
        assertEquals(TestWebActivity.class.getName(), intent.getComponent().getClassName());
        TestWebActivity web = Robolectric.buildActivity(TestWebActivity.class, intent).setup().get();
        assertEquals("https://www.jobsite.example/index.php?m=Appapi&c=members&a=members_agreement",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_simple_details)).getLastLoadedUrl());
    }

    @Test
    public void aDownloadedUpdateWithoutInstallRightOpensOnlyItsSettings() throws Exception {
        site.data().getJSONObject("app_config").put("app_version_no", "7");
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Makes the app's bindService to DownloadService receive this service's binder, so the
        // popup's update button reaches a real service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> launch.popupwindow != null && launch.popupwindow.isShowing());
        tap(launch.popupwindow.getContentView().findViewById(R.id.btn_toUpdate));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Runs the main looper so the download-complete broadcast is delivered before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The first screen started must be the unknown-sources settings, and the null that follows
        // shows that no other screen, such as an installer, was started.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("需要打开允许来自此来源，请开启此权限", ShadowToast.getTextOfLatestToast());
    }
}
