/*
 * Checks a server for a newer app version and, when one exists, offers a dialog that starts the
 * download service. init must run first with the Application: it stores the context and reads the
 * installed versionName, which checkUpdate later compares against the server's version.
 * checkUpdate posts an empty parameter map asynchronously. The response callback stores the
 * download URL in a static field, and downloadUpdate reads that field when the user confirms.
 * Manual checks also report when the app is already current, while automatic ones stay silent
 * unless an update exists.
 */
package com.seltevo.motortpms.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.seltevo.motortpms.R;
import com.seltevo.motortpms.dialog.CommonDialog;
import com.seltevo.motortpms.net.HttpUrls;
import com.seltevo.motortpms.net.OkHttpClientManager;
import com.seltevo.motortpms.response.UpdateResponse;
import com.seltevo.motortpms.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class UpdateHelper {

    private static Context sContext;
    private static String sAppVersionName;
    private static String sUrl;

    public static void init(Application application) {
        sContext = application;
        initVersion();
    }

    private static void initVersion() {
        try {
            PackageManager packageManager = sContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(sContext.getPackageName(), 0);
            sAppVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public static String getVersionName() {
        return sAppVersionName;
    }

    public static void checkUpdate(final Activity activity, final boolean isManual) {
        Map<String, String> params = new HashMap<>();
        OkHttpClientManager.postAsyn(UpdateResponse.class, HttpUrls.URL_APP_UPDATE, params, new OkHttpClientManager.ResultCallback<UpdateResponse>() {
            // Network and parse errors are ignored, so a failed check shows nothing, even when the
            // check is manual.
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(UpdateResponse response) {
                // Only code 0 counts as success; any other code is dropped without feedback.
                if (response.getCode() == 0) {
                    String lastVerName = response.getData().getVersion();
                    // Stored even when no update is offered; a later confirm in the dialog reads
                    // whatever value was stored last.
                    sUrl = response.getData().getUrl();
                    int compareResult = compareVersion(lastVerName, sAppVersionName);
                    if (isManual) {
                        if (compareResult > 0) {
                            showNewVersionDialog(activity);
                        } else {
                            ToastUtil.showToast(activity, R.string.is_latest_version);
                        }
                    } else {
                        if (compareResult > 0) {
                            showNewVersionDialog(activity);
                        }
                    }
                }
            }
        });
    }

    private static void showNewVersionDialog(final Context context) {
        CommonDialog dialog = new CommonDialog(context, context.getString(R.string.check_new_version_content));
        dialog.setTitle(context.getString(R.string.version_update));
        dialog.setClickListener(new CommonDialog.ClickListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    downloadUpdate(context);
                }
            }
        });
        dialog.show();
    }

    /**
     * Positive when lastVer is newer, zero when they are equal, negative when lastVer is older.
     */
    private static int compareVersion(String lastVer, String currentVer) {
        return verName2verCode(lastVer) - verName2verCode(currentVer);
    }

    /**
     * Packs up to three dot-separated numbers into one int as major*1,000,000 + minor*1,000 +
     * patch. For example, "1.2.10" gives 1,002,010 and "1.3" gives 1,003,000, so 1.3 is newer.
     * Missing parts count as 0 and parts past the third are ignored. Any non-numeric part makes
     * the whole result 0. A minor or patch value of 1000 or more overlaps the next field.
     */
    private static int verName2verCode(String versionName) {
        int verCode = 0;
        try {
            String[] infos = versionName.split("\\.");
            int[] vs = new int[3];
            int length = infos.length;
            for (int i = 0; i < vs.length; i++) {
                if (i >= length) {
                    vs[i] = 0;
                } else {
                    vs[i] = Integer.parseInt(infos[i]);
                }
            }
            verCode = vs[0] * 1000000 + vs[1] * 1000 + vs[2];
        } catch (NumberFormatException ignored) {
        }
        return verCode;
    }

    /**
     * 下载更新
     *
     * @param context
     */
    private static void downloadUpdate(Context context) {
        // An empty or null URL, for example when the server sent none, shows a download-failed
        // toast instead of starting the service.
        if (!TextUtils.isEmpty(sUrl)) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra("url", sUrl);
            context.startService(intent);
        } else {
            ToastUtil.showToast(context, context.getString(R.string.download_fail));
        }
    }

}
