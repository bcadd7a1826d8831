/*
 * Keeps the running Application in a static field for later use and initialises UpdateHelper with
 * it at start.
 */
package com.seltevo.motortpms;

import android.app.Application;

import com.seltevo.motortpms.service.UpdateHelper;

public class FTApplication extends Application {
    public static FTApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        UpdateHelper.init(this);
    }
}
