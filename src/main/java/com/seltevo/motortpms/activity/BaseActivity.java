/*
 * Gives every screen that extends it the same setup. attachBaseContext runs first and wraps the
 * base context with the language saved under the "language" preference. onCreate then colours the
 * status bar with main_color. getPermission is there for subclasses and asks only for the
 * permissions that are still missing.
 */
package com.seltevo.motortpms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.seltevo.motortpms.R;
import com.seltevo.motortpms.utils.AppLanguageUtils;
import com.seltevo.motortpms.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the saved language, the status bar colour and runtime permissions.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * The activity itself, for subclasses that need an Activity rather than a plain Context.
     */
    protected Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setStatusBar(ContextCompat.getColor(this, R.color.main_color));
    }

    protected void setStatusBar(int color) {
        getWindow().setStatusBarColor(color);
    }

    /**
     * Requests those of the permissions that are not granted yet.
     */
    protected void getPermission(int requestCode, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When every permission is already granted, no request is made, so no permission result
        // arrives for that requestCode.
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), requestCode);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This has to happen here rather than in onCreate, because resources are read through the
        // attached context. An empty saved language leaves the context unchanged, so the system
        // language applies.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, (String) PreferencesUtil.get(newBase, "language", "")));
    }
}
