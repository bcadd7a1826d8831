/*
 * Shows live front and rear tire readings taken from Bluetooth LE advertisements and raises sound
 * and vibration alerts for out-of-range values. Each scan result is turned into a hex string,
 * filtered, and posted to a main-thread Handler, which matches a sensor ID against the saved
 * "tire1" or "tire2" and hands the record to setData. setData decodes pressure, temperature,
 * battery and leak fields, updates the views, saves the record, and rebuilds the shared alert list
 * mVoiceList. A self-reposting handler message plays one alert from that list every 2500 ms and
 * vibrates if enabled. The saved records are redrawn on resume, so unit or limit changes show
 * without a new scan.
 */
package com.seltevo.motortpms.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltevo.motortpms.R;
import com.seltevo.motortpms.activity.MainActivity;
import com.seltevo.motortpms.utils.LogUtil;
import com.seltevo.motortpms.utils.PreferencesUtil;
import com.seltevo.motortpms.utils.ToastUtil;
import com.seltevo.motortpms.view.TitleBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Implements Handler.Callback to receive messages on the handler's thread, and LeScanCallback so
 * the same object can be passed to both startLeScan and stopLeScan.
 */
public class ContentFragment extends Fragment implements Handler.Callback, View.OnClickListener, BluetoothAdapter.LeScanCallback {

    /**
     * Lets onActivityResult pick out the result of the enable-Bluetooth request.
     */
    private static final int REQUEST_CODE_BLUETOOTH_ON = 1313;
    private TextView mTvPressFront;
    private TextView mTvPressRear;
    private TextView mTvTemFront;
    private TextView mTvTemRear;
    private TextView mTvBatteryFront;
    private TextView mTvBatteryRear;
    private SeekBar mSbPressFront;
    private SeekBar mSbPressRear;
    private SeekBar mSbTemFront;
    private SeekBar mSbTemRear;
    private SeekBar mSbBatteryFront;
    private SeekBar mSbBatteryRear;

    /**
     * Created in initData and released in onDestroy, so the alert loop must be stopped before or
     * with that release.
     */
    private SoundPool mSoundPool;
    /**
     * Maps alert codes 1–10 to SoundPool sample IDs: 1–5 for the front tire and 6–10 for the rear,
     * so (which - 1) * 5 + k selects alert k for either tire.
     */
    private SparseIntArray mSoundMap;
    private MainActivity mActivity;
    private String mTemUnit;
    private String mPressUnit;
    private TextView mTvPressErrorFront;
    private TextView mTvPressErrorRear;
    private TextView mTvTemErrorFront;
    private TextView mTvTemErrorRear;
    private TextView mTvBatteryErrorFront;
    private TextView mTvBatteryErrorRear;
    private TitleBar mTitleBar;
    private Handler mHandler;
    private BluetoothAdapter mBtAdapter;
    private Vibrator mVibrator;
    /**
     * Mirrors the "voice" preference. playListVoice checks it before each sound.
     */
    private boolean mIsVoicePlaying;
    /**
     * Holds the distinct, ascending alert codes currently active for both tires. setData rebuilds
     * it, and playListVoice and setVibrate read it.
     */
    private List<Integer> mVoiceList = new ArrayList<>();
    /**
     * Round-robin index into mVoiceList. It wraps to 0 once it reaches the size, which also covers
     * a list that has shrunk.
     */
    private int mPosition;
    private TextView mTvLeakErrorFront;
    private TextView mTvLeakErrorRear;
    /**
     * Stream ID of the last sound played, kept so the voice toggle can pause it.
     */
    private int mPlayId;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The host must be a MainActivity, because onClick calls its toggle().
        mActivity = (MainActivity) getActivity();

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_content, container, false);

        // Must run before initData, which writes into these views and the title bar image.
        initView(view);

        initData();

        initReceiver();

        return view;

    }

    private BroadcastReceiver mReceiver;

    /**
     * Listens for adapter on/off changes on the activity. onDestroy unregisters the receiver.
     */
    private void initReceiver() {
        mReceiver = new BluetoothReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mActivity.registerReceiver(mReceiver, filter);
    }

    class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The default of 0 matches neither STATE_ON nor STATE_OFF, so a missing extra does
                // nothing. The turning-on and turning-off states are ignored as well.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        mTitleBar.rightImage.setVisibility(View.VISIBLE);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // The adapter is now disabled, so checkBluetooth asks the user to enable
                        // it again.
                        checkBluetooth();
                        break;
                }
            }

        }

    }

    /**
     * Fetches the default adapter lazily. A null adapter means the device has no Bluetooth, so it
     * shows a toast and stops. A disabled adapter triggers the enable request, and scanning then
     * starts from onActivityResult. An enabled adapter starts the scan right away.
     */
    public void checkBluetooth() {

        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (mBtAdapter == null) {
            ToastUtil.showToast(mActivity, R.string.ac_main_toast_mac_err3);
            return;
        }

        if (!mBtAdapter.isEnabled()) {
            turnOnBluetooth();
            return;
        }

        startSearch();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Declining the enable request finishes the whole activity, while accepting it starts the
        // scan.
        if (requestCode == REQUEST_CODE_BLUETOOTH_ON) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startSearch();
                    break;
                case Activity.RESULT_CANCELED:
                    mActivity.finish();
                    break;
            }
        }
    }

    /**
     * On API 23 and above it asks for coarse location when that permission is not yet granted. The
     * scan is then started in the same call, without waiting for the permission answer.
     */
    private void startSearch() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);
                }
            }
        }

        // The adapter is set by checkBluetooth on every path that reaches here.
        if (mBtAdapter != null) {
            mBtAdapter.startLeScan(this);
        }

    }

    /**
     * Opens the system enable-Bluetooth dialog. Its answer comes back to onActivityResult under
     * REQUEST_CODE_BLUETOOTH_ON.
     */
    private void turnOnBluetooth() {
        Intent requestBluetoothOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(requestBluetoothOn, REQUEST_CODE_BLUETOOTH_ON);
    }

    private void initData() {

        // The handler is built on the thread running onCreateView, with this class as its
        // callback, so scan results and the alert loop are handled there.
        mHandler = new Handler(this);
        // Allows up to 10 simultaneous streams on the system audio stream.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        mSoundMap = new SparseIntArray();
        // Within each tire the order is: leak with low pressure (+1), leak (+2), pressure high
        // (+3), pressure low (+4), temperature high (+5). These are the same offsets setData adds.
        mSoundMap.put(1, mSoundPool.load(mActivity, R.raw.front_leak_pressure_low, 1));
        mSoundMap.put(2, mSoundPool.load(mActivity, R.raw.front_wheel_leak, 1));
        mSoundMap.put(3, mSoundPool.load(mActivity, R.raw.front_wheel_pressure_high, 1));
        mSoundMap.put(4, mSoundPool.load(mActivity, R.raw.front_wheel_pressure_low, 1));
        mSoundMap.put(5, mSoundPool.load(mActivity, R.raw.front_wheel_temperature_high, 1));
        mSoundMap.put(6, mSoundPool.load(mActivity, R.raw.rear_leak_pressure_low, 1));
        mSoundMap.put(7, mSoundPool.load(mActivity, R.raw.rear_wheel_leak, 1));
        mSoundMap.put(8, mSoundPool.load(mActivity, R.raw.rear_wheel_pressure_high, 1));
        mSoundMap.put(9, mSoundPool.load(mActivity, R.raw.rear_wheel_pressure_low, 1));
        mSoundMap.put(10, mSoundPool.load(mActivity, R.raw.rear_wheel_temperature_high, 1));

        setTireData();

        // Voice alerts are on until the user turns them off.
        mIsVoicePlaying = (boolean) PreferencesUtil.get(mActivity, "voice", true);

        if (mIsVoicePlaying) {
            mTitleBar.rightImage.setImageResource(R.mipmap.home_voice);
        } else {
            mTitleBar.rightImage.setImageResource(R.mipmap.home_voice_off);
        }

        // Starts the alert loop. Message 2 reposts itself every 2500 ms until onDestroy removes
        // it.
        mHandler.sendEmptyMessage(2);

    }

    /**
     * Redraws the last saved front and rear records. An empty stored value skips that tire,
     * leaving its views unchanged.
     */
    private void setTireData() {

        String str1 = (String) PreferencesUtil.get(mActivity, "tire_data1", "");

        String str2 = (String) PreferencesUtil.get(mActivity, "tire_data2", "");

        if (!TextUtils.isEmpty(str1)) {//前胎
            setData(str1, 1);
        }

        if (!TextUtils.isEmpty(str2)) {//后胎
            setData(str2, 2);
        }

    }

    /**
     * which is 1 for the front tire and 2 for the rear. Only those two values save the record and
     * clear old alerts, while any value other than 1 draws into the rear views.
     */
    private void setData(String str, int which) {

        TextView press, tem, battery, tvPressError, tvLeakError, tvTemError, tvBatteryError;

        SeekBar sbPress, sbTem, sbBattery;

        if (which == 1) {
            press = mTvPressFront;
            tem = mTvTemFront;
            battery = mTvBatteryFront;
            sbPress = mSbPressFront;
            sbTem = mSbTemFront;
            sbBattery = mSbBatteryFront;
            tvPressError = mTvPressErrorFront;
            tvLeakError = mTvLeakErrorFront;
            tvTemError = mTvTemErrorFront;
            tvBatteryError = mTvBatteryErrorFront;
        } else {
            press = mTvPressRear;
            tem = mTvTemRear;
            battery = mTvBatteryRear;
            sbPress = mSbPressRear;
            sbTem = mSbTemRear;
            sbBattery = mSbBatteryRear;
            tvPressError = mTvPressErrorRear;
            tvLeakError = mTvLeakErrorRear;
            tvTemError = mTvTemErrorRear;
            tvBatteryError = mTvBatteryErrorRear;
        }

        // A TreeSet keeps codes unique and sorted. Removing this tire's five codes first means
        // only its current alerts are re-added, while the other tire's alerts stay untouched.
        TreeSet<Integer> tree = new TreeSet<>(mVoiceList);

        switch (which) {

            case 1:
                // The raw record is stored so setTireData can redraw it after a restart or a unit
                // change.
                PreferencesUtil.put(mActivity, "tire_data1", str);
                tree.remove(1);
                tree.remove(2);
                tree.remove(3);
                tree.remove(4);
                tree.remove(5);
                break;
            case 2:
                PreferencesUtil.put(mActivity, "tire_data2", str);
                tree.remove(6);
                tree.remove(7);
                tree.remove(8);
                tree.remove(9);
                tree.remove(10);
                break;

        }

        boolean pressUpper = false, pressLower = false, temUpper = false, batteryLower = false;
        boolean leak = false;
        String pressText;

        // Multi-byte fields in the hex record are stored low byte first
        String airLeakFlag = str.substring(14, 16);
        // Each field is two hex characters per byte. The last field ends at character 54, and
        // onLeScan only forwards strings longer than 60, so these substrings stay in range.
        String pressLowByte = str.substring(26 + 8, 28 + 8);
        String pressByte2 = str.substring(28 + 8, 30 + 8);
        String pressByte3 = str.substring(30 + 8, 32 + 8);
        String pressHighByte = str.substring(32 + 8, 34 + 8);
        String temLowByte = str.substring(34 + 8, 36 + 8);
        String temByte2 = str.substring(36 + 8, 38 + 8);
        String temByte3 = str.substring(38 + 8, 40 + 8);
        String temHighByte = str.substring(40 + 8, 42 + 8);
        String batteryLevel = str.substring(42 + 8, 44 + 8);
        String airLeakValue = str.substring(44 + 8, 46 + 8);

        // Units and limits are re-read on every record, so new settings apply to the next reading
        // or redraw.
        String unitPress = (String) PreferencesUtil.get(mActivity, "press_unit", "Kpa");
        String unitTem = (String) PreferencesUtil.get(mActivity, "temp_unit", "c");
        String highPress = (String) PreferencesUtil.get(mActivity, "press_upper", "3.2");
        String lowPress = (String) PreferencesUtil.get(mActivity, "press_lower", "1.6");
        String highTem = (String) PreferencesUtil.get(mActivity, "temp_lower", "75");
        String lowBattery = (String) PreferencesUtil.get(mActivity, "power_lower", "20");

        // The four pressure bytes arrive low byte first, so they are joined high to low before
        // parsing. Example: bytes a0 86 01 00 give "000186a0" = 100000, so pressValue = 1.0 and
        // the bar shows 1.0 * 100 / 20 = 5.
        String pressHex = pressHighByte + pressByte3 + pressByte2 + pressLowByte;
        // An eight-digit hex value at or above 80000000 is outside int range, so Integer.parseInt
        // throws for a pressure high byte of 80 or more.
        double pressValue = Integer.parseInt(pressHex, 16) / 100000.00;
        // The bar is the pressure times 5. For example, 2.4 becomes 12.
        sbPress.setProgress((int) (pressValue * 100 / 20D));

        // Both pressure limits are compared against the value before unit conversion, so
        // press_upper and press_lower must be stored in that unit and as numbers. Limits never
        // saved fall back to the defaults that PreferencesUtil.initData writes.
        if (Double.parseDouble(highPress) < Integer.parseInt(pressHighByte + pressByte3 + pressByte2 + pressLowByte, 16) / 100000.00) {
            // The check is strictly greater than. A value equal to the limit, such as 3.2 against
            // 3.2, raises no alert.
            pressUpper = true;
        }

        // The check is strictly less than. When both this and the upper check are true, the upper
        // alert wins below.
        if (Double.parseDouble(lowPress) > pressValue) {
            pressLower = true;
        }

        // Kpa and Psi are shown with one decimal and any other unit with two. Example: pressValue
        // 1.0 shows 100.0 in Kpa and 14.5 in Psi.
        if ("Kpa".equals(unitPress)) {
            pressValue = pressValue * 100;
            BigDecimal bigDecimal = new BigDecimal(pressValue);
            pressText = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        } else if ("Psi".equals(unitPress)) {
            pressValue = pressValue * 14.5;
            BigDecimal bigDecimal = new BigDecimal(pressValue);
            // For example, 2.5 × 14.5 = 36.25, which rounds half-up to "36.3".
            pressText = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        } else {
            BigDecimal bigDecimal = new BigDecimal(pressValue);
            // Any other unit keeps the decoded value with two decimals. For example, 2.5 shows as
            // "2.50".
            pressText = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }

        // The raw value is in hundredths, and integer division drops the fraction. For example,
        // 0x00000a28 = 2600 gives 26.
        int t = Integer.parseInt(temHighByte + temByte3 + temByte2 + temLowByte, 16) / 100;
        // Maps -20..100 onto 0..100. For example, 26 gives 46 * 100 / 120 = 38, and 100 gives 120
        // * 100 / 120 = 100.
        sbTem.setProgress((t + 20) * 100 / 120);

        // The limit is compared with the decoded value before any Fahrenheit conversion, and only
        // a strictly higher value alerts.
        if (Integer.parseInt(highTem) < t) {
            temUpper = true;
        }

        // Fahrenheit is recomputed from the raw hundredths to keep the fraction, then truncated.
        // For example, 2600 gives 32 + 1.8 × 26.00 = 78.8, shown as 78.
        if ("f".equals(unitTem)) {
            int rawTem = Integer.parseInt(temHighByte + temByte3 + temByte2 + temLowByte, 16);
            t = (int) (32 + 1.8 * (rawTem / 100.00));
        }

        // This single byte (0–255) is used directly as both the percentage text and the bar
        // progress.
        int power = Integer.parseInt(batteryLevel, 16);

        sbBattery.setProgress(power);

        // A leak is reported only when the flag byte is "13" and the leak byte is nonzero.
        if ("13".equals(airLeakFlag) && !"00".equals(airLeakValue)) {
            leak = true;
        }

        // Low battery uses a strict comparison. For example, a limit of 20 with power 20 raises no
        // warning.
        if (Integer.parseInt(lowBattery) > power) {
            batteryLower = true;
        }

        // mPressUnit and mTemUnit are filled in by setView.
        press.setText(pressText + mPressUnit);
        tem.setText(t + mTemUnit);
        battery.setText(power + "%");

        // The sound code is (which - 1) * 5 + 3, which gives 3 for the front tire and 8 for the
        // rear.
        if (pressUpper) {
            tvPressError.setVisibility(View.VISIBLE);
            tvPressError.setText(R.string.error_high_bait);
            press.setTextColor(ContextCompat.getColor(mActivity, R.color.dy_red));
            sbPress.setProgressDrawable(ContextCompat.getDrawable(mActivity, R.drawable.layer_sb_bg2));
            tree.add((which - 1) * 5 + 3);
        } else if (pressLower) {
            tvPressError.setText(R.string.error_low_bait);
            tvPressError.setVisibility(View.VISIBLE);
            press.setTextColor(ContextCompat.getColor(mActivity, R.color.dy_red));
            sbPress.setProgressDrawable(ContextCompat.getDrawable(mActivity, R.drawable.layer_sb_bg2));
            tree.add((which - 1) * 5 + 4);
        } else {
            tvPressError.setVisibility(View.GONE);
            press.setTextColor(ContextCompat.getColor(mActivity, R.color.dy_white));
            sbPress.setProgressDrawable(ContextCompat.getDrawable(mActivity, R.drawable.layer_sb_bg));
        }

        if (temUpper) {
            tvTemError.setVisibility(View.VISIBLE);
            tem.setTextColor(ContextCompat.getColor(mActivity, R.color.dy_red));
            sbTem.setProgressDrawable(ContextCompat.getDrawable(mActivity, R.drawable.layer_sb_bg2));
            tree.add((which - 1) * 5 + 5);
        } else {
            tvTemError.setVisibility(View.GONE);
            tem.setTextColor(ContextCompat.getColor(mActivity, R.color.dy_white));
            sbTem.setProgressDrawable(ContextCompat.getDrawable(mActivity, R.drawable.layer_sb_bg));
        }

        // Low battery changes only the views and adds no sound code, so on its own it causes no
        // voice or vibration.
        if (batteryLower) {
            tvBatteryError.setVisibility(View.VISIBLE);
            battery.setTextColor(ContextCompat.getColor(mActivity, R.color.dy_red));
            sbBattery.setProgressDrawable(ContextCompat.getDrawable(mActivity, R.drawable.layer_sb_bg2));
        } else {
            tvBatteryError.setVisibility(View.GONE);
            battery.setTextColor(ContextCompat.getColor(mActivity, R.color.dy_white));
            sbBattery.setProgressDrawable(ContextCompat.getDrawable(mActivity, R.drawable.layer_sb_bg));
        }

        // A leak also shows the pressure error view. It replaces the plain low-pressure sound with
        // the combined one: for example, a rear leak with low pressure adds 9, then adds 6 and
        // removes 9, leaving {6}.
        if (leak) {
            tvLeakError.setVisibility(View.VISIBLE);
            tvPressError.setVisibility(View.VISIBLE);
            if (pressLower) {
                tree.add((which - 1) * 5 + 1);
            } else {
                tree.add((which - 1) * 5 + 2);
            }
            tree.remove((which - 1) * 5 + 4);
        } else {
            tvLeakError.setVisibility(View.GONE);
        }

        // Publishes the new alerts in ascending order. mPosition is kept, so the next sound
        // continues from that index in the new list.
        mVoiceList.clear();
        mVoiceList.addAll(tree);

    }

    /**
     * Vibrates for one second on each loop tick while any alert exists and "vibrate" is on (it is
     * off until set).
     */
    private void setVibrate() {
        if (mVoiceList.size() > 0 && (boolean) PreferencesUtil.get(mActivity, "vibrate", false)) {
            mVibrator.vibrate(1000);
        }
    }

    /**
     * Plays one alert per 2500 ms tick. With three alerts, successive ticks play list items 0, 1,
     * 2, 0, and so on.
     */
    private void playListVoice() {
        if (mVoiceList.size() == 0||!mIsVoicePlaying) {
            return;
        }
        if (mPosition >= mVoiceList.size()) {
            mPosition = 0;
        }
        playSound(mVoiceList.get(mPosition));
        mPosition++;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                mActivity.toggle();
                break;

            case R.id.rightImage:
                // The saved preference, not mIsVoicePlaying, decides the toggle direction. Both
                // the preference and the field are then flipped together.
                if ((boolean) PreferencesUtil.get(mActivity, "voice", true)) {
                    mTitleBar.rightImage.setImageResource(R.mipmap.home_voice_off);
                    if (mVoiceList.size() != 0) {
                        // Only the most recently started stream is paused.
                        mSoundPool.pause(mPlayId);
                    }
                    mIsVoicePlaying = false;
                    PreferencesUtil.put(mActivity, "voice", false);
                } else {
                    mTitleBar.rightImage.setImageResource(R.mipmap.home_voice);
                    mIsVoicePlaying = true;
                    PreferencesUtil.put(mActivity, "voice", true);
                }
                break;
        }
    }

    private void playSound(int index) {
        LogUtil.e("playSound: " + index);
        // SparseIntArray.get returns 0 for a missing key, but codes here are always 1–10.
        int soundId = mSoundMap.get(index);
        // Plays at full left and right volume, with priority 0, no loop, and normal rate.
        mPlayId = mSoundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String str = (String) msg.obj;
                // Characters 28–34 (three bytes) hold the sensor ID. Records whose ID matches
                // neither saved tire are dropped.
                if (str.substring(28, 34).equals(PreferencesUtil.get(mActivity, "tire1", ""))) {
                    setData(str, 1);
                } else if (str.substring(28, 34).equals(PreferencesUtil.get(mActivity, "tire2", ""))) {
                    setData(str, 2);
                }
                break;

            case 2:
                // Any pending message 2 is removed before reposting, so repeated sends never start
                // a second loop.
                mHandler.removeMessages(2);
                playListVoice();
                setVibrate();
                mHandler.sendEmptyMessageDelayed(2, 2500);
                break;
        }
        // Returning false lets the Handler's own handleMessage run too, and that does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * Removing message 2 stops the alert loop, so no sound is played through the released
     * SoundPool afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.unregisterReceiver(mReceiver);
        mSoundPool.release();
        mVibrator.cancel();
        mIsVoicePlaying = false;
        mVoiceList.clear();
        mHandler.removeMessages(2);
    }

    /**
     * Each time the fragment resumes, it re-checks Bluetooth, restarts the scan, reloads the
     * units, and redraws the saved readings.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkBluetooth();
        setView();
    }

    /**
     * "c" maps to ℃, and any other stored value maps to ℉.
     */
    private void setView() {

        String unitPress = (String) PreferencesUtil.get(mActivity, "press_unit", "Kpa");
        mTemUnit = (String) PreferencesUtil.get(mActivity, "temp_unit", "c");

        if ("c".equals(mTemUnit)) {
            mTemUnit = "℃";
        } else {
            mTemUnit = "℉";
        }

        mPressUnit = unitPress;

        setTireData();

    }

    /**
     * Pairs with the scan started from onResume, so no scanning happens while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopSearch();
    }

    private void stopSearch() {
        if (mBtAdapter != null) {
            mBtAdapter.stopLeScan(this);
        }
    }

    /**
     * Turns each byte into two lowercase hex characters, so that string offsets are twice the byte
     * offsets. Null or empty input returns null.
     */
    public String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            String temp;
            for (int index = 0; index < bytes.length; index++) {
                // Masking with 0xFF turns a signed byte into 0–255. For example, -1 becomes "ff",
                // and 5 becomes "5", which is padded to "05".
                temp = Integer.toHexString(bytes[index] & 0xFF);
                if (temp.length() < 2) {
                    sb.append(0);
                }
                sb.append(temp);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Hands matching advertisements to the handler as message 1, so decoding and view updates run
     * on the handler's thread.
     */
    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {

        String str = bytesToHex(bytes);

        // The record must be longer than 30 bytes and have "0001" at hex characters 18–22, which
        // are bytes 9–10.
        if (str.length() > 60 && str.substring(18, 22).equals("0001")) {

            // Message.obtain takes a message from the global pool instead of allocating one.
            Message message = Message.obtain();
            message.what = 1;
            message.obj = str;
            mHandler.sendMessage(message);
        }
        LogUtil.e("蓝牙：" + str);

    }

    private void initView(View view) {
        mTitleBar = view.findViewById(R.id.title_main_activity);
        mTitleBar.leftImage.setOnClickListener(this);
        mTitleBar.rightImage.setOnClickListener(this);
        mTvPressFront = view.findViewById(R.id.tv_front_voltage_content_fragment);
        mTvPressRear = view.findViewById(R.id.tv_rear_voltage_content_fragment);
        mTvTemFront = view.findViewById(R.id.tv_front_tem_content_fragment);
        mTvTemRear = view.findViewById(R.id.tv_rear_tem_content_fragment);
        mTvBatteryFront = view.findViewById(R.id.tv_front_battery_content_fragment);
        mTvBatteryRear = view.findViewById(R.id.tv_rear_battery_content_fragment);
        mSbPressFront = view.findViewById(R.id.sb_front_voltage_content_fragment);
        mSbPressRear = view.findViewById(R.id.sb_rear_voltage_content_fragment);
        mSbTemFront = view.findViewById(R.id.sb_front_tem_content_fragment);
        mSbTemRear = view.findViewById(R.id.sb_rear_tem_content_fragment);
        mSbBatteryFront = view.findViewById(R.id.sb_front_battery_content_fragment);
        mSbBatteryRear = view.findViewById(R.id.sb_rear_battery_content_fragment);
        // Consuming every touch makes the seek bars display-only.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        mSbPressFront.setOnTouchListener(listener);
        mSbPressRear.setOnTouchListener(listener);
        mSbTemFront.setOnTouchListener(listener);
        mSbTemRear.setOnTouchListener(listener);
        mSbBatteryFront.setOnTouchListener(listener);
        mSbBatteryRear.setOnTouchListener(listener);

        mTvPressErrorFront = view.findViewById(R.id.tv_front_error_voltage_content_fragment);
        mTvPressErrorRear = view.findViewById(R.id.tv_rear_error_voltage_content_fragment);

        mTvLeakErrorFront = view.findViewById(R.id.tv_front_error_leak_content_fragment);
        mTvLeakErrorRear = view.findViewById(R.id.tv_rear_error_leak_content_fragment);

        mTvTemErrorFront = view.findViewById(R.id.tv_front_error_tem_content_fragment);
        mTvTemErrorRear = view.findViewById(R.id.tv_rear_error_tem_content_fragment);

        mTvBatteryErrorFront = view.findViewById(R.id.tv_front_error_battery_content_fragment);
        mTvBatteryErrorRear = view.findViewById(R.id.tv_rear_error_battery_content_fragment);

        View bar = view.findViewById(R.id.view_content_fragment);

        // On KitKat and above, the spacer view is given the height of the system status_bar_height
        // dimension.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int stateBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
            layoutParams.height = stateBarHeight;
            bar.setLayoutParams(layoutParams);
        }

    }

}
