/*
 * Each test reaches its screen by launching the app, letting the splash pass and tapping a
 * side-menu entry. It then closes the screen with the title bar's left image, and @After destroys
 * whatever was opened. The help test checks the seven pages, the indicator dots, the first page's
 * drawable and size, and that the indicator follows a swipe to the last page. The about test
 * checks the version line and the app name.
 */
package com.seltevo.motortpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.seltevo.motortpms.activity.AboutUsActivity;
import com.seltevo.motortpms.activity.HelpActivity;
import com.seltevo.motortpms.utils.DisplayUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The help guide and about screen, each opened from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {
    @After
    public void close() {
        Host.close();
    }

    @Test
    public void helpShowsSevenGuidePagesAndTheDotFollowsTheSwipe() {
        HelpActivity help = (HelpActivity) Host.open(Host.main(), R.id.ll_help_left_fragment);
        ViewPager pager = help.findViewById(R.id.vp_help_activity);
        Object indicator = help.findViewById(R.id.pagerIndicator_help_activity);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(7, ((android.view.ViewGroup) indicator).getChildCount());
        // While page 0 is current, the pager's first child is page 0's view.
        ImageView first = (ImageView) pager.getChildAt(0);
        assertEquals(R.drawable.guide1, Host.resId(first.getDrawable()));
        // The page is as wide as the screen minus 60dp, and its height keeps a 644 to 984
        // width-to-height ratio. A width of 600, for example, gives 600 * 984 / 644 = 916 after
        // integer division.
        int width = DisplayUtil.getScreenWidth(help) - (int) help.getResources().getDimension(R.dimen.common_measure_60dp);
        assertEquals(width, first.getLayoutParams().width);
        assertEquals(width * 984 / 644, first.getLayoutParams().height);

        // Moving one page at a time without animation reports each page change in turn.
        for (int page = 1; page < 7; page++) {
            pager.setCurrentItem(page, false);
        }
        // Runs the main-thread work that is already due without moving the clock, so posted
        // indicator updates take effect.
        Host.pass(0);
        // mSelected is read by reflection, and 6 is the index of the last of the seven pages.
        assertEquals(6, (int) ReflectionHelpers.getField(indicator, "mSelected"));
        Host.click(help, R.id.leftImage);
        assertTrue(help.isFinishing());
    }

    @Test
    public void aboutUsShowsNameAndVersionAndBackCloses() {
        Activity about = Host.open(Host.main(), R.id.ll_aboutus_left_fragment);
        assertTrue(about instanceof AboutUsActivity);
        // Expects the version_name format applied to the value from UpdateHelper to read Version
        // 1.0.0.
        assertEquals("Version 1.0.0", Host.text(about, R.id.tv_version_about_us_activity));
        // Host.text wraps each visible text as [text], so this finds the app name anywhere on the
        // screen.
        assertTrue(Host.text(about.getWindow().getDecorView()).contains("[Motor TPMS]"));
        Host.click(about, R.id.leftImage);
        assertTrue(about.isFinishing());
    }
}
