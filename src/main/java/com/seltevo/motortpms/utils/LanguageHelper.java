package com.seltevo.motortpms.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageHelper {

    /**
     * Applies the language to the given context's resources (the application's, for strings
     * read outside an activity).
     */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, String language) {
        Locale locale = AppLanguageUtils.getLocale(language);
        if (locale == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
