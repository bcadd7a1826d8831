/*
 * Each test enables the Bluetooth adapter, saves two sensor ids as the front and rear tyre, and
 * opens the main screen. It then pushes hand-built advertisement records through the adapter's
 * scan callback. Results are checked in the views, the intents that were started, and two private
 * fields of ContentFragment read by reflection: its SoundPool and its voice code list. Timed
 * behaviour such as alarm turns, vibration and the drawer slide is stepped with Host.pass.
 */
package com.seltevo.motortpms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.SoundPool;
import android.support.v4.widget.DrawerLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltevo.motortpms.activity.AboutUsActivity;
import com.seltevo.motortpms.activity.BindActivity;
import com.seltevo.motortpms.activity.HelpActivity;
import com.seltevo.motortpms.activity.MainActivity;
import com.seltevo.motortpms.activity.SettingActivity;
import com.seltevo.motortpms.fragment.ContentFragment;
import com.seltevo.motortpms.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen (readings, alarms, voice, Bluetooth states, side menu, permissions), fed by
 * Robolectric's Bluetooth adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @After
    public void close() {
        Host.close();
    }

    /**
     * Six hex digits each; record() turns each pair into one byte, so a1b2c3 lands as 0xa1, 0xb2,
     * 0xc3 in bytes 14 to 16.
     */
    private static final String FRONT = "a1b2c3", REAR = "d4e5f6";
    private BluetoothAdapter adapter;
    private MainActivity main;

    /**
     * The adapter is enabled before launch so the screen scans instead of asking for Bluetooth.
     * The ids saved as tire1 and tire2 decide whether a record fills the front or the rear tyre
     * once a test opens the main screen.
     */
    @Before
    public void bind() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Host.launch();
        PreferencesUtil.put(Host.app(), "tire1", FRONT);
        PreferencesUtil.put(Host.app(), "tire2", REAR);
    }

    /** An advertisement record as the sensor sends it: pressure in 1/100000 bar, temperature in 1/100 ℃. */
    static byte[] record(String id, int flag, int pressure, int temperature, int battery, int leak) {
        // Layout is 31 bytes, little-endian: flag at byte 7, the marker 1 at byte 10, id at 14 to
        // 16, pressure and temperature as 4-byte ints at 17 and 21, battery at 25, leak at 26.
        // Every other byte stays 0.
        ByteBuffer b = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
        b.put(7, (byte) flag).put(10, (byte) 1);
        for (int i = 0; i < 3; i++) {
            b.put(14 + i, (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16));
        }
        // For example, a pressure of 250000 is 2.5 bar, shown as 250.0Kpa, and a temperature of
        // 2500 is 25 ℃.
        b.putInt(17, pressure).putInt(21, temperature).put(25, (byte) battery).put(26, (byte) leak);
        return b.array();
    }

    private void feed(byte[] record) {
        // Hands the record to the scan callback the screen registered, with a fixed device address
        // and an RSSI of -60. The pass(0) that follows lets the screen's reaction run before the
        // test asserts.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, record);
        Host.pass(0);
    }

    private String text(int id) {
        return Host.text(main, id);
    }

    private ContentFragment content() {
        return (ContentFragment) main.getSupportFragmentManager().findFragmentByTag("ContentFragment");
    }

    /**
     * The shadow of the fragment's own SoundPool reports which raw resources were played and when.
     */
    private ShadowSoundPool sounds() {
        return shadowOf((SoundPool) ReflectionHelpers.getField(content(), "mSoundPool"));
    }

    /**
     * One code is added per active alarm condition, in the order the tests compare.
     */
    private List<Integer> voiceCodes() {
        return ReflectionHelpers.getField(content(), "mVoiceList");
    }

    @Test
    public void readingsGoToTheTyreWithThatIdAndShowAgainOnTheNextStart() {
        main = Host.main();
        // 250000 becomes 250.0Kpa, 2500 becomes 25℃ and battery 80 becomes 80%. The rear stays
        // empty until a record with the rear id arrives.
        feed(record(FRONT, 0, 250000, 2500, 80, 0));
        assertEquals("250.0Kpa", text(R.id.tv_front_voltage_content_fragment));
        assertEquals("25℃", text(R.id.tv_front_tem_content_fragment));
        assertEquals("80%", text(R.id.tv_front_battery_content_fragment));
        assertEquals(12, ((SeekBar) main.findViewById(R.id.sb_front_voltage_content_fragment)).getProgress());
        assertEquals(37, ((SeekBar) main.findViewById(R.id.sb_front_tem_content_fragment)).getProgress());
        assertEquals("", text(R.id.tv_rear_voltage_content_fragment));

        feed(record(REAR, 0, 200000, 3000, 90, 0));
        assertEquals("200.0Kpa", text(R.id.tv_rear_voltage_content_fragment));

        // Three records that must be ignored, each carrying 300000: an id bound to neither tyre, a
        // record one byte short (30 instead of 31), and one whose byte 10 is 2 instead of 1. The
        // front staying at 250.0Kpa proves none was taken.
        feed(record("0000aa", 0, 300000, 3000, 90, 0));
        feed(Arrays.copyOf(record(FRONT, 0, 300000, 3000, 90, 0), 30));
        byte[] noMarker = record(FRONT, 0, 300000, 3000, 90, 0);
        noMarker[10] = 2;
        feed(noMarker);
        assertEquals("250.0Kpa", text(R.id.tv_front_voltage_content_fragment));

        // A fresh main screen shows the last readings again: the front from the first record and
        // the rear battery of 90 from the second.
        main = Host.main();
        assertEquals("250.0Kpa", text(R.id.tv_front_voltage_content_fragment));
        assertEquals("90%", text(R.id.tv_rear_battery_content_fragment));
    }

    @Test
    public void readingsAndSettingsShowBeforeAnyLimitIsSaved() {
        // Every key but tire1 is removed and MainActivity is started directly, not through launch,
        // so no limit is saved. The reading must still show without a pressure error, and the
        // settings screen still offers 320.0.
        Host.app().getSharedPreferences("motortpms", 0).edit().clear().putString("tire1", FRONT).commit();
        main = (MainActivity) Host.start(new Intent(Host.app(), MainActivity.class));
        feed(record(FRONT, 0, 250000, 2500, 80, 0));
        assertEquals("250.0Kpa", text(R.id.tv_front_voltage_content_fragment));
        assertFalse(Host.shown(main.findViewById(R.id.tv_front_error_voltage_content_fragment)));
        assertEquals("320.0", Host.text(Host.open(main, R.id.ll_setting_left_fragment), R.id.tv_press_upper));
    }

    @Test
    public void readingsShowInTheChosenUnits() {
        // 250 kPa is about 36.26 psi, shown with one decimal as 36.3Psi. 2550 is 25.5 ℃, and 25.5
        // × 1.8 + 32 = 77.9 ℉, which shows as 77℉ with the fraction dropped.
        PreferencesUtil.put(Host.app(), "press_unit", "Psi");
        PreferencesUtil.put(Host.app(), "temp_unit", "f");
        main = Host.main();
        feed(record(FRONT, 0, 250000, 2550, 80, 0));
        assertEquals("36.3Psi", text(R.id.tv_front_voltage_content_fragment));
        assertEquals("77℉", text(R.id.tv_front_tem_content_fragment));
    }

    @Test
    public void alarmsShowRedPlayInTurnVibrateAndClear() {
        PreferencesUtil.put(Host.app(), "vibrate", true);
        main = Host.main();
        // Measured against the default limits (320 and 160 kPa, 75 ℃, battery 20), the front's 400
        // kPa, 90 ℃ and battery 10 each raise an alarm, and the rear's 100 kPa is low.
        feed(record(FRONT, 0, 400000, 9000, 10, 0));
        feed(record(REAR, 0, 100000, 2500, 80, 0));
        TextView pressure = main.findViewById(R.id.tv_front_voltage_content_fragment);
        assertEquals(Host.app().getColor(R.color.dy_red), pressure.getCurrentTextColor());
        assertEquals("Pressure high", text(R.id.tv_front_error_voltage_content_fragment));
        assertEquals("Pressure low", text(R.id.tv_rear_error_voltage_content_fragment));
        // layer_sb_bg2 is the alarm look of the bar; layer_sb_bg, checked later, is the normal
        // one.
        assertEquals(R.drawable.layer_sb_bg2, Host.resId(((SeekBar) main.findViewById(R.id.sb_front_voltage_content_fragment)).getProgressDrawable()));
        assertTrue(Host.shown(main.findViewById(R.id.tv_front_error_tem_content_fragment)));
        assertTrue(Host.shown(main.findViewById(R.id.tv_front_error_battery_content_fragment)));

        // By 2500 ms exactly one of the three alarm sounds has played, so they take turns instead
        // of playing together. By 7500 ms each has had its turn, and the vibrate setting has run
        // the vibrator for 1000 ms.
        Host.pass(2500);
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.front_wheel_pressure_high).size()
                + sounds().getResourcePlaybacks(R.raw.front_wheel_temperature_high).size()
                + sounds().getResourcePlaybacks(R.raw.rear_wheel_pressure_low).size());
        Host.pass(5000);
        assertTrue(sounds().wasResourcePlayed(R.raw.front_wheel_pressure_high));
        assertTrue(sounds().wasResourcePlayed(R.raw.front_wheel_temperature_high));
        assertTrue(sounds().wasResourcePlayed(R.raw.rear_wheel_pressure_low));
        assertEquals(1000, shadowOf(main.getSystemService(android.os.Vibrator.class)).getMilliseconds());

        // Readings back inside the limits clear the red colour, the error text and the bar
        // drawable. With the played list cleared, a further 5000 ms plays no alarm.
        feed(record(FRONT, 0, 250000, 2500, 80, 0));
        feed(record(REAR, 0, 250000, 2500, 80, 0));
        assertFalse(Host.shown(main.findViewById(R.id.tv_front_error_voltage_content_fragment)));
        assertEquals(Host.app().getColor(R.color.dy_white), pressure.getCurrentTextColor());
        assertEquals(R.drawable.layer_sb_bg, Host.resId(((SeekBar) main.findViewById(R.id.sb_front_voltage_content_fragment)).getProgressDrawable()));
        sounds().clearPlayed();
        Host.pass(5000);
        assertFalse(sounds().wasResourcePlayed(R.raw.front_wheel_pressure_high));
    }

    @Test
    public void leakNeedsFlag13AndALeakByteAndReplacesTheLowPressureCode() {
        main = Host.main();
        // Flag 0x13 with leak byte 0, and leak byte 5 with flag 0x12, both show no leak and add no
        // voice code. Only flag 0x13 together with a non-zero leak byte does.
        feed(record(FRONT, 0x13, 250000, 2500, 80, 0));
        feed(record(REAR, 0x12, 250000, 2500, 80, 5));
        assertFalse(Host.shown(main.findViewById(R.id.tv_front_error_leak_content_fragment)));
        assertEquals(Arrays.asList(), voiceCodes());

        feed(record(FRONT, 0x13, 250000, 2500, 80, 5));
        assertTrue(Host.shown(main.findViewById(R.id.tv_front_error_leak_content_fragment)));
        assertEquals(Arrays.asList(2), voiceCodes());
        feed(record(REAR, 0x13, 100000, 9000, 80, 5));
        // The rear record adds its two codes after the front's, so the list keeps the front code
        // first.
        assertEquals(Arrays.asList(2, 6, 10), voiceCodes());
        // A front reading of 500 kPa replaces the front code 2 with 3 in the same position, and
        // the rear codes stay as they were.
        feed(record(FRONT, 0, 500000, 2500, 80, 0));
        assertEquals(Arrays.asList(3, 6, 10), voiceCodes());
    }

    @Test
    public void voiceButtonTogglesIconSettingAndAlarmSound() {
        main = Host.main();
        feed(record(FRONT, 0, 400000, 2500, 80, 0));
        // Turning voice off swaps the icon, saves voice as false and keeps the active 400 kPa
        // front alarm silent for 5000 ms. Turning it back on plays that alarm within 2500 ms.
        Host.click(main, R.id.rightImage);
        assertEquals(R.mipmap.home_voice_off, Host.resId(((android.widget.ImageButton) main.findViewById(R.id.rightImage)).getDrawable()));
        assertEquals(false, Host.pref("voice", true));
        sounds().clearPlayed();
        Host.pass(5000);
        assertFalse(sounds().wasResourcePlayed(R.raw.front_wheel_pressure_high));

        Host.click(main, R.id.rightImage);
        assertEquals(R.mipmap.home_voice, Host.resId(((android.widget.ImageButton) main.findViewById(R.id.rightImage)).getDrawable()));
        assertEquals(true, Host.pref("voice", false));
        Host.pass(2500);
        assertTrue(sounds().wasResourcePlayed(R.raw.front_wheel_pressure_high));
    }

    @Test
    public void bluetoothOffAsksToEnableCancelClosesOkScans() {
        // With the adapter off, start-up asks to enable Bluetooth and registers no scan. An OK
        // result, with the adapter now on, registers exactly one scan callback.
        shadowOf(adapter).setEnabled(false);
        main = Host.main();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(adapter).setEnabled(true);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        // A later STATE_OFF broadcast asks again, and cancelling that request finishes the screen.
        shadowOf(adapter).setEnabled(false);
        Host.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Host.pass(0);
        ask = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bluetoothOnShowsVoiceButtonAndNoAdapterToasts() {
        main = Host.main();
        // The voice button is hidden by hand so the test can see the STATE_ON broadcast show it
        // again.
        main.findViewById(R.id.rightImage).setVisibility(android.view.View.GONE);
        Host.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Host.pass(0);
        assertTrue(Host.shown(main.findViewById(R.id.rightImage)));

        // With Bluetooth reported as unsupported, a new main screen only toasts
        // ac_main_toast_mac_err3.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        main = Host.main();
        assertEquals(Host.app().getString(R.string.ac_main_toast_mac_err3), ShadowToast.getTextOfLatestToast());
    }

    /** The frames that the host draws while the drawer slides. */
    private static void frames(DrawerLayout drawer) {
        // Sixty 16 ms steps give about 960 ms of clock time. computeScroll advances the drawer's
        // slide one step each time.
        for (int i = 0; i < 60; i++) {
            Host.pass(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void sideMenuOpensAndItsEntriesOpenTheirScreens() {
        main = Host.main();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The same left button opens the drawer and, clicked again, closes it.
        Host.click(main, R.id.leftImage);
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.left_drawer)));
        Host.click(main, R.id.leftImage);
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(main.findViewById(R.id.left_drawer)));

        // The two arrays are paired by index: each side menu entry must start the screen at the
        // same position.
        int[] entries = {R.id.ll_bind_left_fragment, R.id.ll_setting_left_fragment, R.id.ll_aboutus_left_fragment, R.id.ll_help_left_fragment};
        Class<?>[] screens = {BindActivity.class, SettingActivity.class, AboutUsActivity.class, HelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            Host.click(main, entries[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        Host.click(main, R.id.ll_update_left_fragment);
        assertEquals(Host.app().getString(R.string.check_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startRequestsTheListedPermissionsNotYetGranted() {
        // Three of the five permissions the screen asks for are granted beforehand. The request
        // with code 123 then lists only the other two, in this order.
        shadowOf((android.app.Application) Host.app()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Host.main();
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }
}
