/*
 * Every test opens the settings screen from the main screen's side menu and drives its seek bars,
 * vibrate toggle, unit buttons, defaults dialog and language list. It checks the shown text, the
 * saved preferences and, after reopening, what is read back. Pressure bars map progress to bar as
 * 6.4 × progress / 100, saved as a string and shown in kPa or psi. The temperature and battery
 * bars save their progress as it is.
 */
package com.seltevo.motortpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.seltevo.motortpms.activity.MainActivity;
import com.seltevo.motortpms.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Settings, restore defaults and language. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @After
    public void close() {
        Host.close();
    }

    private MainActivity main;
    private Activity setting;

    @Before
    public void openFromSideMenu() {
        main = Host.main();
        setting = Host.open(main, R.id.ll_setting_left_fragment);
    }

    private String text(int id) {
        return Host.text(setting, id);
    }

    private SeekBar bar(int id) {
        return setting.findViewById(id);
    }

    @Test
    public void barsSaveTheirValuesAndTheScreenShowsThemAgain() {
        // The defaults seeded at first launch: 3.2 and 1.6 bar, 75 ℃ and battery 20.
        assertEquals("320.0", text(R.id.tv_press_upper));
        assertEquals("160.0", text(R.id.tv_press_lower));
        assertEquals("75", text(R.id.tv_temp_upper));
        assertEquals("20", text(R.id.tv_power_lower));
        // Progress 60 gives 6.4 × 0.6 = 3.84 bar, shown as 384.0 kPa. The temperature bar's value
        // is saved under the key temp_lower.
        bar(R.id.sb_press_upper).setProgress(60);
        bar(R.id.sb_temp_upper).setProgress(80);
        bar(R.id.sb_power_lower).setProgress(30);
        ((ToggleButton) setting.findViewById(R.id.tb_vibrate)).setChecked(true);
        assertEquals("384.0", text(R.id.tv_press_upper));
        assertEquals("3.84", Host.pref("press_upper", ""));
        assertEquals("80", Host.pref("temp_lower", ""));
        assertEquals("30", Host.pref("power_lower", ""));
        assertEquals(true, Host.pref("vibrate", false));

        // Reopening reads back the saved bar, the temperature progress and the toggle state.
        setting = Host.open(main, R.id.ll_setting_left_fragment);
        assertEquals("384.0", text(R.id.tv_press_upper));
        assertEquals(80, bar(R.id.sb_temp_upper).getProgress());
        assertTrue(((ToggleButton) setting.findViewById(R.id.tb_vibrate)).isChecked());
    }

    @Test
    public void upperPressureStaysAboveLowerAndLowerBelowUpper() {
        // The lower bar sits at 25 (1.6 bar). Asking the upper bar for 10 therefore gives 26, one
        // above it, saved as 6.4 × 0.26. Asking the lower bar for 90 stops at 25, one below the
        // upper 26.
        bar(R.id.sb_press_upper).setProgress(10);
        assertEquals(26, bar(R.id.sb_press_upper).getProgress());
        assertEquals(String.valueOf(6.4 * 0.26), Host.pref("press_upper", ""));
        bar(R.id.sb_press_lower).setProgress(90);
        assertEquals(25, bar(R.id.sb_press_lower).getProgress());
    }

    @Test
    public void unitButtonsConvertWhatIsShownAndSaveTheUnit() {
        // 320 kPa shows as 46.4 psi and 160 kPa as 23.2 psi; 75 ℃ is 75 × 1.8 + 32 = 167 ℉. Lower
        // progress 30 is 1.92 bar, or 192 kPa, shown as 27.8 psi.
        Host.click(setting, R.id.bt_psi);
        assertEquals("46.4", text(R.id.tv_press_upper));
        assertEquals("23.2", text(R.id.tv_press_lower));
        assertEquals("Psi", Host.pref("press_unit", ""));
        assertTrue(setting.findViewById(R.id.bt_psi).isSelected());
        Host.click(setting, R.id.bt_f);
        assertEquals("167", text(R.id.tv_temp_upper));
        assertEquals("f", Host.pref("temp_unit", ""));
        bar(R.id.sb_press_lower).setProgress(30);
        assertEquals("27.8", text(R.id.tv_press_lower));
    }

    @Test
    public void defaultsComeBackOnlyOnConfirm() {
        // Cancelling the dialog keeps the saved 3.84 and the psi choice. Confirming restores 3.2
        // bar and Kpa, moves the bar to 50 (3.2 / 6.4), and selects the kPa button.
        bar(R.id.sb_press_upper).setProgress(60);
        Host.click(setting, R.id.bt_psi);
        Host.click(setting, R.id.bt_default);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Host.app().getString(R.string.ac_set_dialog_msg),
                ((TextView) dialog.findViewById(R.id.tv_content_common_dialog)).getText().toString());
        dialog.findViewById(R.id.btn_cancel_common_dialog).performClick();
        assertEquals("3.84", Host.pref("press_upper", ""));

        Host.click(setting, R.id.bt_default);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_common_dialog).performClick();
        assertEquals("3.2", Host.pref("press_upper", ""));
        assertEquals("Kpa", Host.pref("press_unit", ""));
        assertEquals("320.0", text(R.id.tv_press_upper));
        assertEquals(50, bar(R.id.sb_press_upper).getProgress());
        assertTrue(setting.findViewById(R.id.bt_kpa).isSelected());
    }

    private static String label(Activity activity, int row) {
        // Reads the first child of a menu row, which holds the row's visible label.
        return ((TextView) ((ViewGroup) activity.findViewById(row)).getChildAt(0)).getText().toString();
    }

    /** The instance that the host made when the activity recreated itself. */
    private static Activity rebuilt(Activity activity) {
        // Reaches into Robolectric's shadow for its private controller, whose current instance is
        // the recreated activity.
        return ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(activity), "controller")).get();
    }

    @Test
    public void chosenLanguageIsSavedAndRebuildsTheOpenScreensInIt() {
        Host.click(setting, R.id.rl_language_setting_activity);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_language_dialog);
        // The list shows ten languages; row 2 is 繁體中文 and is not yet marked as chosen.
        shadowOf(list).populateItems();
        assertEquals(10, list.getChildCount());
        assertEquals("繁體中文", ((TextView) list.getChildAt(2).findViewById(R.id.tv_language)).getText().toString());
        assertEquals(R.mipmap.language_btn_not_selected, Host.resId(((ImageView) list.getChildAt(2).findViewById(R.id.iv_language)).getDrawable()));

        // Choosing row 2 saves zh-rTW. Both the settings screen and the main screen underneath are
        // recreated with their labels in that language.
        shadowOf(list).performItemClick(2);
        Host.pass(0);
        assertEquals("zh-rTW", Host.pref("language", ""));
        Activity rebuilt = rebuilt(setting);
        assertNotSame(setting, rebuilt);
        assertEquals("語言", label(rebuilt, R.id.rl_language_setting_activity));
        assertEquals("設定", label(rebuilt(main), R.id.ll_setting_left_fragment));
        Host.click(rebuilt, R.id.rl_language_setting_activity);
        list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_language_dialog);
        shadowOf(list).populateItems();
        // The reopened list marks the saved language, row 2, as selected.
        assertEquals(R.mipmap.language_btn_select, Host.resId(((ImageView) list.getChildAt(2).findViewById(R.id.iv_language)).getDrawable()));
    }
}
