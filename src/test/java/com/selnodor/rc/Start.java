package com.selnodor.rc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selnodor.rc.activity.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): launches LaunchActivity under Robolectric as Android would, against the stubs/ server,
 * follows the screens that the app opens by itself and prints the one it reaches with its visible texts.
 */
public class Start extends AppCase {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The run ends after 5 seconds with no new screen; each new screen starts the count again.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // The condition holds at once, so this is called only for what waitFor does besides
            // polling.
            waitFor(() -> true);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // The next screen is built from the class the intent names, with its extras.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                end = System.currentTimeMillis() + 5000;
            }
            // Keeps the loop from spinning between checks.
            Thread.sleep(50);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
