/*
 * Shows a swipeable guide of seven drawable pages together with a dot indicator. initView finds
 * the views, creates the image list and calls setViewPager. setViewPager fills the list with the
 * guide drawables and hands it to HelpPagerAdapter. It then sizes the indicator to the list length
 * and moves the highlighted dot whenever a page is selected. The title bar's left image closes the
 * screen.
 */
package com.seltevo.motortpms.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.seltevo.motortpms.R;
import com.seltevo.motortpms.adapter.HelpPagerAdapter;
import com.seltevo.motortpms.view.SimpleIndicatorView;
import com.seltevo.motortpms.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 向导界面
 */

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mVp;
    private HelpPagerAdapter mAdapter;
    private SimpleIndicatorView mPagerIndicator;
    private List<Integer> mData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_help_detail);
        titleBar.leftImage.setOnClickListener(this);
        mVp = findViewById(R.id.vp_help_activity);
        mPagerIndicator = findViewById(R.id.pagerIndicator_help_activity);
        // The list must exist before setViewPager, which appends to it.
        mData = new ArrayList<>();
        setViewPager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftImage:
                this.finish();
                break;
        }
    }

    private void setViewPager() {
        mData.add(R.drawable.guide1);
        mData.add(R.drawable.guide2);
        mData.add(R.drawable.guide3);
        mData.add(R.drawable.guide4);
        mData.add(R.drawable.guide5);
        mData.add(R.drawable.guide6);
        mData.add(R.drawable.guide7);

        mAdapter = new HelpPagerAdapter(mContext, mData);

        mVp.setAdapter(mAdapter);

        // The dot count comes from the list size, so adding a guide image above also adds a dot.
        mPagerIndicator.setDotNumber(mData.size());
        mVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // ViewPager passes a zero-based position, 0 to 6 for the seven pages, which keeps
                // the dots in step with swipes.
                mPagerIndicator.setCurrent(position);
            }
        });
    }
}
