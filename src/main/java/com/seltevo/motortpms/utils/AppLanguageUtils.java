package com.seltevo.motortpms.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

public class AppLanguageUtils {

    /**
     * Maps a saved "language" code (an Android resource qualifier such as "de" or "zh-rTW") to its
     * Locale; "" means nothing was chosen and gives null, so the system's language stays.
     */
    public static Locale getLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        String[] parts = language.split("-r");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
    }

    /**
     * Returns the context with its resources switched to the given language.
     */
    public static Context attachBaseContext(Context context, String language) {
        Locale locale = getLocale(language);
        if (locale == null) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
