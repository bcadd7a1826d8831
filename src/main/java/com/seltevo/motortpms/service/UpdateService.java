/*
 * Each start command gets its own thread, which streams the url into update.apk and then posts
 * back to the main thread. There the service either opens the installer or shows download_fail,
 * and then stops that command by its startId. Nothing can bind to it, so it is driven only by
 * startService with the "url" extra.
 */
package com.seltevo.motortpms.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.seltevo.motortpms.R;
import com.seltevo.motortpms.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK named by the extra "url" into the app's external files folder, off the main
 * thread, then hands it to the system installer.
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("url");
        // Built on the main looper, so the installer and the toast are started from the main
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = download(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            install(file);
                        } else {
                            ToastUtil.showToast(UpdateService.this, R.string.download_fail);
                        }
                        // stopSelf(startId) stops the service only if no newer start command has
                        // arrived, so an overlapping download keeps it alive.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // If the process dies, the command is not delivered again.
        return START_NOT_STICKY;
    }

    private File download(String url) {
        // Every download writes the same file name, so it replaces the previous APK.
        File file = new File(getExternalFilesDir(null), "update.apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            return file;
        } catch (IOException e) {
            // Any I/O failure yields null, including a malformed url (MalformedURLException is an
            // IOException). The caller reports null with a toast.
            return null;
        }
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed because a Service has no task of its own to start an activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
