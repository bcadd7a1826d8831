package com.seltevo.motortpms.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings: booleans as booleans, anything else as a string.
 */
public class PreferencesUtil {
    private static final String FILE_NAME = "motortpms";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * Returns the stored boolean or string, as defaultObject is one, or defaultObject when nothing
     * is stored.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    /**
     * Writes the default settings. Pressures are in bar on the settings screen's scale
     * (6.4 x progress / 100): 3.2 is progress 50 and 1.6 progress 25; temperature in Celsius.
     */
    public static void initData(Context context) {
        put(context, PreferenceKeys.PRESS_UNIT, "Kpa");
        put(context, PreferenceKeys.TEMP_UNIT, "c");
        put(context, PreferenceKeys.PRESS_UPPER, "3.2");
        put(context, PreferenceKeys.PRESS_LOWER, "1.6");
        put(context, PreferenceKeys.TEMP_UPPER, "75");
        put(context, PreferenceKeys.POWER_LOWER, "20");
        put(context, PreferenceKeys.VIBRATE, false);
    }
}
