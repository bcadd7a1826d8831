/*
 * Downloads an image over HTTP, decodes it to a Bitmap, rewrites it as a JPEG in the app's private
 * files directory and reports the saved path through a callback. It is a Runnable, so run() does
 * the blocking network and file work on whatever thread executes it, and the callback fires on
 * that same thread. The saved file passes from saveImageToFile to run() through the currentFile
 * field, so the two steps must stay in that order.
 */
package com.seltevo.motortpms.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadImageService implements Runnable {
    private String url;
    private Context context;
    /**
     * Set by saveImageToFile; null until that has run.
     */
    private File currentFile;
    private ImageDownLoadCallBack callBack;

    public DownLoadImageService(Context context, String url,
                                ImageDownLoadCallBack callBack) {
        this.url = url;
        this.callBack = callBack;
        this.context = context;

    }

    @Override
    public void run() {
        Bitmap bitmap = getNetWorkBitmap(url);
        if (bitmap != null) {
            saveImageToFile(context, bitmap);// 保存到文件夹
            // The write exceptions in saveImageToFile are swallowed, so this existence test is the
            // only thing that turns an unopened file into onDownLoadFailed.
            if (currentFile.exists()) {
                callBack.onDownLoadSuccess(currentFile.getAbsolutePath());
            } else {
                callBack.onDownLoadFailed();
            }
        } else {
            callBack.onDownLoadFailed();
        }
    }

    /**
     * Returns null if the URL is malformed or the connection or read fails, since those exceptions
     * are caught here. It also returns null when the data is not a decodable image, because
     * decodeStream gives null in that case.
     */
    public Bitmap getNetWorkBitmap(String urlString) {
        Bitmap bitmap = null;
        try {
            URL imgUrl = new URL(urlString);
            HttpURLConnection urlConn = (HttpURLConnection) imgUrl
                    .openConnection();
            urlConn.setDoInput(true);
            urlConn.connect();
            // 将得到的数据转化成InputStream
            InputStream is = urlConn.getInputStream();
            // 将InputStream转换成bitmap
            bitmap = BitmapFactory.decodeStream(is);
            // 关闭inputStream
            is.close();
        } catch (MalformedURLException e) {
            System.out.println("[getNetWorkBitmap->]MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("[getNetWorkBitmap->]IOException");
            e.printStackTrace();
        }
        return bitmap;
    }

    public void saveImageToFile(Context context, Bitmap bmp) {
        // 首先保存图片
        File dir = context.getFilesDir();
        // Names the file after the current time in milliseconds, so each download creates a new
        // file rather than overwriting an old one; older files are not deleted here.
        String fileName = System.currentTimeMillis() + ".jpg";
        currentFile = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(currentFile);
            // Quality 100 is the maximum JPEG quality.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface ImageDownLoadCallBack {
        void onDownLoadSuccess(String path);

        void onDownLoadFailed();

    }
}
