package com.seltevo.motortpms.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

public class StateBarTranslucentUtils {

    /**
     * Lets the content draw under a transparent status bar; the screens keep a spacer of the
     * status bar's height at their top.
     */
    public static void setStateBarTranslucent(Activity activity) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
