/*
 * Edits the alarm thresholds, the display units and the vibrate switch, saving each change to
 * PreferencesUtil as soon as it happens. Pressure limits are kept as strings in bar and converted
 * only for display: times 100 for Kpa, times 14.5 for Psi, or bar with two decimals. The seek bars
 * map progress p to 6.4*p/100 bar. The temperature limit is kept in Celsius under "temp_lower" and
 * shown in Fahrenheit when mUseC is false. initView loads saved values through setProgress before
 * wiring the listeners, the two pressure bars clamp against each other so lower never passes
 * upper, and reset reloads the screen by running initView again.
 */
package com.seltevo.motortpms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.seltevo.motortpms.R;
import com.seltevo.motortpms.dialog.CommonDialog;
import com.seltevo.motortpms.dialog.LanguageDialog;
import com.seltevo.motortpms.event.CommonEvent;
import com.seltevo.motortpms.utils.PreferencesUtil;
import com.seltevo.motortpms.view.SimpleOnSeekBarChangeListener;
import com.seltevo.motortpms.view.TitleBar;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置界面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener
        , CompoundButton.OnCheckedChangeListener{
    /**
     * The selected state of these buttons, not the stored preference, decides which unit the
     * pressure listeners display.
     */
    private Button btPsi, btKpa, btBar;
    private Button btDefault;
    private Button btC, btF;
    private TextView tvPressUpper, tvTempUpper, tvPressLower, tvPowerLower;
    private SeekBar sbPressUpper, sbPressLower, sbTempUpper, sbPowerLower;
    /**
     * True while temperatures show in Celsius; the temperature seek-bar listener reads it on every
     * change.
     */
    private boolean mUseC;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // Balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommonEvent cEvent){
        switch (cEvent.getId()){
            case 1:
                // Id 1 rebuilds this screen, as MainActivity does for the same event.
                recreate();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_setting_activity);
        titleBar.leftImage.setOnClickListener(this);
        findViewById(R.id.rl_language_setting_activity).setOnClickListener(this);
        ToggleButton tbVibrate = findViewById(R.id.tb_vibrate);
        // The vibrate flag is stored as a boolean, matching the write in onCheckedChanged, so this
        // cast holds.
        boolean isChecked = (boolean) PreferencesUtil.get(this, "vibrate", false);
        tbVibrate.setChecked(isChecked);
        tbVibrate.setOnCheckedChangeListener(this);
        btDefault = findViewById(R.id.bt_default);
        btPsi = findViewById(R.id.bt_psi);
        btKpa = findViewById(R.id.bt_kpa);
        btBar = findViewById(R.id.bt_bar);
        btDefault.setOnClickListener(this);
        btPsi.setOnClickListener(this);
        btKpa.setOnClickListener(this);
        btBar.setOnClickListener(this);
        btC = findViewById(R.id.bt_c);
        btF = findViewById(R.id.bt_f);
        btC.setOnClickListener(this);
        btF.setOnClickListener(this);

        // Defaults to "c"; any other stored value is treated as Fahrenheit.
        String tempUnit = (String) PreferencesUtil.get(this, "temp_unit", "c");
        if("c".equals(tempUnit)) {
            btC.setSelected(true);
            btF.setSelected(false);
            mUseC = true;
        }else{
            btC.setSelected(false);
            btF.setSelected(true);
            mUseC = false;
        }

        sbPressUpper = findViewById(R.id.sb_press_upper);
        sbPressLower = findViewById(R.id.sb_press_lower);
        sbTempUpper = findViewById(R.id.sb_temp_upper);
        sbPowerLower = findViewById(R.id.sb_power_lower);
        tvPressUpper = findViewById(R.id.tv_press_upper);
        tvPressLower = findViewById(R.id.tv_press_lower);
        tvTempUpper = findViewById(R.id.tv_temp_upper);
        tvPowerLower = findViewById(R.id.tv_power_lower);

        // Defaults to "Kpa"; any value other than "Kpa" or "Psi" selects the Bar button.
        String pressUnit = (String) PreferencesUtil.get(this, "press_unit", "Kpa");
        if("Kpa".equals(pressUnit)){
            btPsi.setSelected(false);
            btKpa.setSelected(true);
            btBar.setSelected(false);
        }else if("Psi".equals(pressUnit)){
            btPsi.setSelected(true);
            btKpa.setSelected(false);
            btBar.setSelected(false);
        }else{
            btPsi.setSelected(false);
            btKpa.setSelected(false);
            btBar.setSelected(true);
        }

        // On first creation this runs before any seek-bar listener is attached, so loading the
        // saved positions does not write them back.
        setProgress(pressUnit, tempUnit);

        sbPressUpper.setOnSeekBarChangeListener(new SimpleOnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int lowerProgress = sbPressLower.getProgress();
                // If the user drags upper below lower, upper is pushed back above it. For example,
                // with lower at 30, dragging upper to 20 snaps it to 31; setProgress fires this
                // callback again with 31, which then saves 6.4 × 0.31. An equal value is allowed.
                if(lowerProgress > progress){
                    sbPressUpper.setProgress(lowerProgress+1);
                }else {
                    // Example: progress 50 stores 3.2, shown as 320.0 (×100, Kpa), 46.4 (×14.5,
                    // Psi) or 3.20.
                    double res = 6.4*(progress / 100.0);
                    PreferencesUtil.put(SettingActivity.this, "press_upper", String.valueOf(res));
                    String resToString;
                    if (btKpa.isSelected()) {
                        resToString = new BigDecimal(res * 100).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                    } else if (btPsi.isSelected()) {
                        resToString = new BigDecimal(res * 14.5).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                    } else {
                        resToString = new BigDecimal(res).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    }
                    tvPressUpper.setText(resToString);
                }
            }
        });
        sbPressLower.setOnSeekBarChangeListener(new SimpleOnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int upperProgress = sbPressUpper.getProgress();
                // Mirror clamp: with upper at 50, dragging lower to 60 snaps it to 49, and the
                // re-fired callback saves 6.4 × 0.49.
                if(upperProgress < progress){
                    sbPressLower.setProgress(sbPressUpper.getProgress()-1);
                }else {
                    // Same 6.4 scale as the upper bar: progress 25 stores 1.6, the default lower
                    // threshold.
                    double res = 6.4*(progress / 100.0);
                    PreferencesUtil.put(SettingActivity.this, "press_lower", String.valueOf(res));
                    String resToString;
                    if (btKpa.isSelected()) {
                        resToString = new BigDecimal(res * 100).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                    } else if (btPsi.isSelected()) {
                        resToString = new BigDecimal(res * 14.5).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                    } else {
                        resToString = new BigDecimal(res).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    }
                    tvPressLower.setText(resToString);
                }

            }
        });
        sbTempUpper.setOnSeekBarChangeListener(new SimpleOnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is taken as Celsius and saved unconverted; only the label changes unit.
                int res = progress;
                PreferencesUtil.put(SettingActivity.this, "temp_lower", String.valueOf(res));
                if(!mUseC){
                    // Example: 75 shows as (int)(75*1.8+32) = 167; the cast drops any fraction.
                    res = (int) (res*1.8+32);
                }
                tvTempUpper.setText(String.valueOf(res));
            }
        });
        sbPowerLower.setOnSeekBarChangeListener(new SimpleOnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shown and saved exactly as the progress value, with no unit conversion.
                tvPowerLower.setText(String.valueOf(progress));
                PreferencesUtil.put(SettingActivity.this, "power_lower", String.valueOf(progress));
            }
        });
    }

    private void setProgress(String pressUnit, String tempUnit) {
        // Each read falls back to the same default that the other readers in this class use.
        String pressUpper = (String) PreferencesUtil.get(this, "press_upper", "3.2");
        String pressLower = (String) PreferencesUtil.get(this, "press_lower", "1.6");
        String tempUpper = (String) PreferencesUtil.get(this, "temp_lower", "75");
        String powerLower = (String) PreferencesUtil.get(this, "power_lower", "20");

        // Inverse of the listeners' 6.4 scale: the default 1.6 gives 160/6.4 = 25, and the cast
        // drops any fraction.
        int progressUpper = (int) ((Double.parseDouble(pressUpper) * 100) / 6.4);
        int progressLower = (int) ((Double.parseDouble(pressLower) * 100) / 6.4);
        // temp_lower must hold an integer string, as the temperature listener writes it; a decimal
        // string would make parseInt throw.
        int progressTemp = Integer.parseInt(tempUpper);

        // The labels are computed from the stored values, not from the seek bars, so they show the
        // saved numbers even before the bars move.
        if("Kpa".equals(pressUnit)){
            tvPressUpper.setText(new BigDecimal(Double.parseDouble(pressUpper) * 100).
                    setScale(1, BigDecimal.ROUND_HALF_UP).toString());
            tvPressLower.setText(new BigDecimal(Double.parseDouble(pressLower) * 100).
                    setScale(1, BigDecimal.ROUND_HALF_UP).toString());
        }else if("Psi".equals(pressUnit)){
            tvPressUpper.setText(new BigDecimal(Double.parseDouble(pressUpper) * 14.5).
                    setScale(1, BigDecimal.ROUND_HALF_UP).toString());
            tvPressLower.setText(new BigDecimal(Double.parseDouble(pressLower) * 14.5).
                    setScale(1, BigDecimal.ROUND_HALF_UP).toString());
        }else{
            tvPressUpper.setText(new BigDecimal(Double.parseDouble(pressUpper)).
                    setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            tvPressLower.setText(new BigDecimal(Double.parseDouble(pressLower)).
                    setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        }

        if ("c".equals(tempUnit)){
            tvTempUpper.setText(tempUpper);
        }else{
            // Fahrenheit is derived from the stored Celsius value with the same truncating formula
            // the listener uses.
            tvTempUpper.setText(String.valueOf((int) (Integer.parseInt(tempUpper)*1.8+32)));
        }
        tvPowerLower.setText(powerLower);
        sbPressUpper.setProgress(progressUpper);
        sbPressLower.setProgress(progressLower);
        sbTempUpper.setProgress(progressTemp);
        sbPowerLower.setProgress(Integer.parseInt(powerLower));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftImage:
                this.finish();
                break;
            case R.id.rl_language_setting_activity: {
                LanguageDialog dialog = new LanguageDialog(this);
                dialog.show();
                break;
            }
            case R.id.bt_psi: {
                // The pressure listeners check these selected states to choose a format, so they
                // must change along with the stored unit.
                btPsi.setSelected(true);
                btKpa.setSelected(false);
                btBar.setSelected(false);
                switchPressUnit("Psi");
                PreferencesUtil.put(this, "press_unit", "Psi");
                break;
            }
            case R.id.bt_kpa: {
                btPsi.setSelected(false);
                btKpa.setSelected(true);
                btBar.setSelected(false);
                switchPressUnit("Kpa");
                PreferencesUtil.put(this, "press_unit", "Kpa");
                break;
            }
            case R.id.bt_bar: {
                btPsi.setSelected(false);
                btKpa.setSelected(false);
                btBar.setSelected(true);
                switchPressUnit("Bar");
                PreferencesUtil.put(this, "press_unit", "Bar");
                break;
            }
            case R.id.bt_c: {
                btC.setSelected(true);
                btF.setSelected(false);
                // The argument picks the conversion here; mUseC is updated below for later
                // seek-bar changes.
                switchTempUnit("c");
                PreferencesUtil.put(this, "temp_unit", "c");
                mUseC = true;
                break;
            }
            case R.id.bt_f: {
                btC.setSelected(false);
                btF.setSelected(true);
                switchTempUnit("f");
                PreferencesUtil.put(this, "temp_unit", "f");
                mUseC = false;
                break;
            }
            case R.id.bt_default: {
                CommonDialog dialog = new CommonDialog(this, getString(R.string.ac_set_dialog_msg));
                dialog.setClickListener(new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(boolean confirm) {
                        if(confirm){
                            // Runs only when the user confirms the dialog.
                            reset();
                        }
                    }
                });
                dialog.show();
                break;
            }
        }
    }

    public void reset() {
        // initView then re-reads every preference and re-registers all listeners.
        PreferencesUtil.initData(this);
        // Detaches the pressure listeners, so restoring their progress in initView does not run
        // the old clamping and saving logic.
        sbPressLower.setOnSeekBarChangeListener(null);
        sbPressUpper.setOnSeekBarChangeListener(null);
        initView();
    }

    private void switchPressUnit(String type) {
        // Reads the stored bar values rather than the seek-bar positions, so switching units only
        // relabels and never adds rounding error.
        double upper = Double.parseDouble((String) PreferencesUtil.get(this, "press_upper", "3.2"));
        double lower = Double.parseDouble((String) PreferencesUtil.get(this, "press_lower", "1.6"));
        String upperResult;
        String lowerResult;
        if("Kpa".equals(type)){
            upperResult = new BigDecimal(upper * 100).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
            lowerResult = new BigDecimal(lower * 100).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        }else if("Psi".equals(type)){
            upperResult = new BigDecimal(upper * 14.50).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
            lowerResult = new BigDecimal(lower * 14.50).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        }else{
            upperResult = new BigDecimal(upper).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            lowerResult = new BigDecimal(lower).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        tvPressUpper.setText(upperResult);
        tvPressLower.setText(lowerResult);
    }

    private void switchTempUnit(String unit) {
        // Uses the seek bar's Celsius progress; any unit other than "f" shows it unchanged.
        int res = sbTempUpper.getProgress();
        if("f".equals(unit)){
            res = (int) (res*1.8+32);
        }
        tvTempUpper.setText(""+res);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved as a boolean, the type initView casts it back to.
        PreferencesUtil.put(this, "vibrate", isChecked);
    }
}
