/*
 * Shows a splash image for two seconds, then opens MainActivity; the skip control opens it at
 * once. The image comes from a previously downloaded file whose path is stored in preferences,
 * with the bundled splash as fallback. At the same time the server is asked for the current image
 * URL, and a changed URL is downloaded in the background, so a new image only appears on a later
 * launch. A single delayed runnable on mHandler does the timed jump, and it is removed on skip and
 * on destroy. The stored "language" preference is applied when the base context is attached.
 */
package com.seltevo.motortpms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltevo.motortpms.FTApplication;
import com.seltevo.motortpms.R;
import com.seltevo.motortpms.net.HttpUrls;
import com.seltevo.motortpms.net.OkHttpClientManager;
import com.seltevo.motortpms.response.SplashImageResponse;
import com.seltevo.motortpms.service.DownLoadImageService;
import com.seltevo.motortpms.utils.AppLanguageUtils;
import com.seltevo.motortpms.utils.PreferencesUtil;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before the timed jump; 2000 means two seconds.
     */
    private static final int NEXT_PAGE_TIME_MILLS = 2000;
    private TextView mTvSkip;

    private Handler mHandler;

    /**
     * The same instance is posted in jump and removed on skip and in onDestroy; removeCallbacks
     * only matches this exact object.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "is_first" key reads as true, so defaults are seeded once on a fresh install,
        // and the flag is cleared only after initData has run.
        boolean isFirst = (boolean) PreferencesUtil.get(this,"is_first",true);
        if(isFirst){
            //如果是第一次进入应用就初始化数据
            PreferencesUtil.initData(this);
            PreferencesUtil.put(this,"is_first",false);
        }

        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_splash);
        initView();
        initData();
        // jump must follow initView, because mHandler is only created there.
        jump();
    }

    private void initView() {
        // Created in onCreate on the main thread, so the runnable runs on the UI thread.
        mHandler = new Handler();
        mTvSkip = findViewById(R.id.tv_skip_splash);
        ImageView iv = findViewById(R.id.iv_splash_activity);

        //如果本地有下载的SplashImage就显示,没有就加载默认闪屏页
        String fileName = (String) PreferencesUtil.get(this,"splash_image_path","");
        if (!TextUtils.isEmpty(fileName)) {
            // If the stored file is gone or can't be decoded, error() shows the bundled splash
            // instead.
            Glide.with(this).load(new File(fileName)).error(R.mipmap.splash).into(iv);
        } else {
            iv.setImageResource(R.mipmap.splash);
        }

        //设置跳过按钮点击事件
        mTvSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels the pending timed jump so MainActivity is not started a second time.
                mHandler.removeCallbacks(runnable);
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * The reply arrives asynchronously after the image view is already filled, so any download
     * only affects later launches.
     */
    private void initData() {

        //获取SplashImage的网络请求,用Url判断是否下载SplashImage
        OkHttpClientManager.getAsyn(SplashImageResponse.class, HttpUrls.URL_SPLASH_IMAGE, new OkHttpClientManager.ResultCallback<SplashImageResponse>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(SplashImageResponse response) {
                // Only code 0 with at least one entry is handled and only the first entry's image
                // is used. A failed request or an empty list leaves the current image in place.
                if(response.getCode() == 0 && response.getData() != null && !response.getData().isEmpty()){
                    downLoadImage(response.getData().get(0).getImgsrc());
                }
            }
        });
    }

    /**
     * Downloads only when the URL differs from the stored one, so an unchanged URL costs no
     * transfer; the stored URL defaults to empty before any success.
     */
    private void downLoadImage(final String url) {

        //当本次返回的URL不等于本地保存URL时去下载SplashImage
        String imageUrl = (String) PreferencesUtil.get(FTApplication.sInstance,"splash_image_url","");
        if(!imageUrl.equals(url)){
            DownLoadImageService service = new DownLoadImageService(FTApplication.sInstance, url, new DownLoadImageService.ImageDownLoadCallBack() {

                @Override
                public void onDownLoadSuccess(String fileName) {
                    // Path and URL are saved only on success, so a failed download keeps the old
                    // URL and is retried on the next launch.
                    PreferencesUtil.put(FTApplication.sInstance,"splash_image_path",fileName);
                    PreferencesUtil.put(FTApplication.sInstance,"splash_image_url",url);
                }

                @Override
                public void onDownLoadFailed() {

                }
            });

            //开启线程
            new Thread(service).start();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending jump from opening MainActivity after this activity is gone.
        mHandler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void jump() {
        mHandler.postDelayed(runnable, NEXT_PAGE_TIME_MILLS);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource lookup in this activity already uses the stored
        // language; an empty value is passed when none was chosen.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase,(String) PreferencesUtil.get(newBase,"language","")));
    }
}
