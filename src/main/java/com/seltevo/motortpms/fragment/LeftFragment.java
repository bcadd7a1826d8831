/*
 * Builds the side-menu panel of the main screen. It inflates a layout, makes itself the click
 * listener of five menu rows, and on each click either opens a screen or starts an update check.
 * On KitKat and newer it sizes a spacer view to the system status-bar height, so the menu content
 * sits below a translucent status bar. The host activity is cast to MainActivity in onCreateView
 * and kept for building intents, so the fragment must be attached to a MainActivity.
 */
package com.seltevo.motortpms.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seltevo.motortpms.R;
import com.seltevo.motortpms.activity.AboutUsActivity;
import com.seltevo.motortpms.activity.BindActivity;
import com.seltevo.motortpms.activity.HelpActivity;
import com.seltevo.motortpms.activity.MainActivity;
import com.seltevo.motortpms.activity.SettingActivity;
import com.seltevo.motortpms.service.UpdateHelper;
import com.seltevo.motortpms.utils.ToastUtil;

public class LeftFragment extends Fragment implements View.OnClickListener {
    private MainActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_left, container, false);
        initView(view);
        // Set after inflating; a host that is not a MainActivity throws ClassCastException here.
        mActivity = (MainActivity) getActivity();
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.ll_bind_left_fragment).setOnClickListener(this);
        view.findViewById(R.id.ll_setting_left_fragment).setOnClickListener(this);
        view.findViewById(R.id.ll_update_left_fragment).setOnClickListener(this);
        view.findViewById(R.id.ll_aboutus_left_fragment).setOnClickListener(this);
        view.findViewById(R.id.ll_help_left_fragment).setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//减去透明状态栏
            View bar = view.findViewById(R.id.view_left_fragment);
            // Looks up the platform's status_bar_height dimension by name. The cast below needs
            // LinearLayout params, so the spacer's parent must be a LinearLayout.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int stateBarHeight = getResources().getDimensionPixelSize(resourceId);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
            layoutParams.height = stateBarHeight;
            bar.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_bind_left_fragment:
                startActivity(new Intent(mActivity, BindActivity.class));
                break;
            case R.id.ll_setting_left_fragment:
                startActivity(new Intent(mActivity, SettingActivity.class));
                break;
            case R.id.ll_update_left_fragment:
                // The toast gives feedback at once, before the asynchronous request returns.
                // Passing true marks the check as manual, so UpdateHelper also reports when the
                // app is already the latest version instead of staying silent.
                ToastUtil.showToast(mActivity, getString(R.string.check_update));
                UpdateHelper.checkUpdate(mActivity, true);
                break;
            case R.id.ll_aboutus_left_fragment:
                startActivity(new Intent(mActivity, AboutUsActivity.class));
                break;
            case R.id.ll_help_left_fragment:
                startActivity(new Intent(mActivity, HelpActivity.class));
                break;
            default:
                break;
        }
    }
}
