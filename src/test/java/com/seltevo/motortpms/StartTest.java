/*
 * Launching the app shows the splash screen, which seeds default preferences on the first launch
 * only. It moves on to the main screen either when Skip is tapped or when its 2000 ms timer ends.
 * The tests check the seeded values, the bundled splash image, that skipping finishes the splash
 * and stops the timer, and that a later launch leaves saved settings alone.
 */
package com.seltevo.motortpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.seltevo.motortpms.activity.MainActivity;
import com.seltevo.motortpms.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: defaults, splash image and the way on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void close() {
        Host.close();
    }


    @Test
    public void firstLaunchSeedsDefaultsShowsBundledSplashAndOpensMainOnSkip() {
        // Defaults are seeded and is_first is set to false during the launch itself.
        Activity splash = Host.launch();
        assertEquals("Kpa", Host.pref("press_unit", ""));
        assertEquals("3.2", Host.pref("press_upper", ""));
        assertEquals(false, Host.pref("is_first", true));
        assertEquals(R.mipmap.splash, Host.resId(((ImageView) splash.findViewById(R.id.iv_splash_activity)).getDrawable()));

        Host.click(splash, R.id.tv_skip_splash);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // 3000 ms is past the timer's 2000 ms, so a second MainActivity start would show up here.
        Host.pass(3000);
        assertNull("skip cancels the timer", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashOpensMainAfterTwoSecondsAndLaterLaunchesKeepSettings() {
        Activity splash = Host.launch();
        // Nothing starts at 1900 ms; the next 100 ms reaches 2000 ms and opens the main screen.
        Host.pass(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.pass(100);
        assertTrue(Host.next(splash) instanceof MainActivity);

        // A setting changed after the first launch must survive the next launch, since is_first is
        // already false.
        PreferencesUtil.put(Host.app(), "press_unit", "Psi");
        Host.launch();
        assertEquals("a later launch seeds nothing", "Psi", Host.pref("press_unit", ""));
    }
}
