/*
 * Shows the about screen. The version line is filled from UpdateHelper.getVersionName() through
 * the version_name format string, and the title bar's left image closes the screen.
 */
package com.seltevo.motortpms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seltevo.motortpms.R;
import com.seltevo.motortpms.service.UpdateHelper;
import com.seltevo.motortpms.view.TitleBar;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TitleBar titleBar = findViewById(R.id.title_about_us_activity);
        // The activity is its own click listener, and onClick picks out the back image by its id,
        // leftImage.
        titleBar.leftImage.setOnClickListener(this);
        TextView tvVersion = findViewById(R.id.tv_version_about_us_activity);
        tvVersion.setText(getString(R.string.version_name, UpdateHelper.getVersionName()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftImage) {
            this.finish();
        }
    }
}
