/*
 * Checks that the app-open ad appears at launch, goes away when its button is clicked, and appears
 * again after the activity is stopped and started. Launcher.launch starts the app as a device
 * would, and the ad is looked for by its Ad text in the activity's window.
 */
package com.lanvotro.esploader;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    @Test
    public void adShowsEachTimeTheAppComesToTheForeground() throws Exception {
        ActivityController<Activity> controller = Launcher.launch();
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        assertTrue(Screen.shows(decor, "Ad"));

        // The ad view is taken as the decor view's last child, and its first Button is clicked to
        // close it.
        View ad = decor.getChildAt(decor.getChildCount() - 1);
        Screen.find(ad, Button.class).performClick();
        assertFalse(Screen.shows(decor, "Ad"));

        controller.pause().stop();
        // ProcessLifecycleOwner posts its ON_STOP with a delay, so the looper must run past it;
        // without that the restart would not count as a return to the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.start().resume();
        assertTrue(Screen.shows(decor, "Ad"));
    }
}
