/*
 * Hosts the main screen: a DrawerLayout with a left drawer fragment and a content area holding
 * ContentFragment. onCreate builds the views, requesting permissions first, then starts an update
 * check and registers with EventBus. onDestroy unregisters it again. A CommonEvent with id 1 makes
 * the activity recreate itself, which runs this setup again. toggle opens the left drawer when it
 * is closed and closes all drawers otherwise.
 */
package com.seltevo.motortpms.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.seltevo.motortpms.R;
import com.seltevo.motortpms.event.CommonEvent;
import com.seltevo.motortpms.fragment.ContentFragment;
import com.seltevo.motortpms.fragment.LeftFragment;
import com.seltevo.motortpms.service.UpdateHelper;
import com.seltevo.motortpms.utils.StateBarTranslucentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 */

public class MainActivity extends BaseActivity {
    private DrawerLayout mDrawerLayout;
    private LeftFragment mLeftFragment;
    private ContentFragment mContentFragment;
    private View mLeftDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        UpdateHelper.checkUpdate(mContext, false);
        // Paired with the unregister in onDestroy; while registered, EventBus holds a reference to
        // this activity.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommonEvent cEvent){
        switch (cEvent.getId()){
            case 1:
                // Id 1 rebuilds the activity; every other id is ignored.
                recreate();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setStatusBar(int color) {
        // The color argument is ignored and the status bar is made translucent instead.
        StateBarTranslucentUtils.setStateBarTranslucent(this);
    }

    private void initView() {
        initPermission();
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mLeftDrawer = findViewById(R.id.left_drawer);
        FragmentManager fm = getSupportFragmentManager();

        // After a recreate, the fragment manager may already hold the content fragment under this
        // tag, so it is reused rather than added a second time.
        mContentFragment = (ContentFragment) fm.findFragmentByTag("ContentFragment");

        FragmentTransaction ft = fm.beginTransaction();
        if(mContentFragment == null){
            mContentFragment = new ContentFragment();
            ft.add(R.id.content_frame, mContentFragment, "ContentFragment");
            // commitAllowingStateLoss avoids an exception if state has already been saved, at the
            // risk of this transaction being lost on restore.
            ft.commitAllowingStateLoss();
        }else{
            ft.show(mContentFragment);
            ft.commitAllowingStateLoss();
        }

        // The left fragment is looked up by its container id rather than created here.
        mLeftFragment = (LeftFragment)
                fm.findFragmentById(R.id.left_drawer);
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
    }

    private void initPermission() {
        String [] perArray = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Asks for network, phone-state and storage permissions under request code 123.
        getPermission(123, perArray);
    }

    public void toggle() {
        // Checks only the left drawer; closeDrawers closes every drawer.
        if (!mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
            mDrawerLayout.openDrawer(mLeftDrawer);
        } else {
            mDrawerLayout.closeDrawers();
        }
    }
}
