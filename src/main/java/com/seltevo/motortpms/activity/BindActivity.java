/*
 * Lets the user view and set two tire codes, stored under the preference keys "tire1" (front) and
 * "tire2" (rear). On creation the screen loads both saved codes into their text views. Tapping a
 * text view opens a BindDialog, and a confirmed code from it replaces the shown value. Tapping a
 * scan icon starts CaptureActivity with request code 1 or 2, and onActivityResult sends the
 * returned "code" extra to the matching view and key. Every path that changes a code writes both
 * the text view and the preference, so the screen and storage stay in step.
 */
package com.seltevo.motortpms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seltevo.motortpms.R;
import com.seltevo.motortpms.dialog.BindDialog;
import com.seltevo.motortpms.utils.PreferencesUtil;
import com.seltevo.motortpms.view.TitleBar;

/**
 * 绑定 ID 界面
 */

public class BindActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTvFront;
    private TextView mTvRear;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        // initView must run first, because initData writes into the text views that initView looks
        // up.
        initView();
        initData();
    }

    private void initData() {
        // The empty-string default leaves the field blank until a code has been saved.
        String front = (String) PreferencesUtil.get(this, "tire1", "");
        String rear = (String) PreferencesUtil.get(this, "tire2", "");
        mTvFront.setText(front);
        mTvRear.setText(rear);
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_bind_activity);
        titleBar.leftImage.setOnClickListener(this);
        mTvFront = findViewById(R.id.tv_front_bind_activity);
        mTvRear = findViewById(R.id.tv_rear_bind_activity);
        mTvFront.setOnClickListener(this);
        mTvRear.setOnClickListener(this);
        findViewById(R.id.iv_scan_front_bind_activity).setOnClickListener(this);
        findViewById(R.id.iv_scan_rear_bind_activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the title bar's left image closes the screen.
        switch (v.getId()){
            case R.id.leftImage:
                this.finish();
                break;
            case R.id.tv_front_bind_activity:{
                // Only a confirmed selection updates the view and the stored code; cancelling
                // leaves both unchanged.
                BindDialog dialog = new BindDialog(this, new BindDialog.OnSelectListener() {
                    @Override
                    public void onSelect(boolean isConfirm, String code) {
                        if(isConfirm){
                            mTvFront.setText(code);
                            PreferencesUtil.put(BindActivity.this, "tire1", code);
                        }
                    }
                });
                dialog.show();
                break;
            }
            case R.id.iv_scan_front_bind_activity:{
                // Request code 1 marks the front tire, so onActivityResult knows which field to
                // fill.
                CaptureActivity.actStart(BindActivity.this,1);
                break;
            }
            case R.id.tv_rear_bind_activity:{
                BindDialog dialog = new BindDialog(this, new BindDialog.OnSelectListener() {
                    @Override
                    public void onSelect(boolean isConfirm, String code) {
                        if(isConfirm){
                            mTvRear.setText(code);
                            PreferencesUtil.put(BindActivity.this, "tire2", code);
                        }
                    }
                });
                dialog.show();
                break;
            }
            case R.id.iv_scan_rear_bind_activity:{
                // Request code 2 marks the rear tire.
                CaptureActivity.actStart(BindActivity.this,2);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled scan, are ignored.
        if(resultCode == RESULT_OK){
            if(requestCode == 1) {
                mTvFront.setText(data.getStringExtra("code"));
                // The saved value is read back from the view, so storage matches what is
                // displayed.
                PreferencesUtil.put(BindActivity.this, "tire1", mTvFront.getText().toString());
            }else{
                mTvRear.setText(data.getStringExtra("code"));
                PreferencesUtil.put(BindActivity.this, "tire2", mTvRear.getText().toString());
            }
        }
    }

}
