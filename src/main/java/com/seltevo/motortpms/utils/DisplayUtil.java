/*
 * Returns the screen width in pixels from the context's current display metrics.
 */
package com.seltevo.motortpms.utils;

import android.content.Context;

public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
