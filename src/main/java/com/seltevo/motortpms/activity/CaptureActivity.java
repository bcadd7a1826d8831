/*
 * Turns the camera preview into decoded text. The camera opens in onResume once CAMERA is granted,
 * and the surface arrives through surfaceCreated; whichever of the two comes last calls
 * startPreview. Each preview frame goes to onPreviewFrame, and the first one that decodes ends the
 * activity with RESULT_OK. onPause releases the camera so a later onResume can open it again, and
 * leaving with back gives RESULT_CANCELED.
 */
package com.seltevo.motortpms.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.seltevo.motortpms.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a sensor's QR or bar code with the camera and returns its text as the extra "code".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Set only between onResume (with permission granted) and onPause, and null otherwise.
     */
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Built once with the format hints and reset after every frame.
     */
    private MultiFormatReader mReader;

    public static void actStart(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView surfaceView = findViewById(R.id.sv_capture_activity);
        surfaceView.getHolder().addCallback(this);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only these six formats are tried on each frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A));
        mReader = new MultiFormatReader();
        mReader.setHints(hints);
        // Request code 1 has no result handler here, because the camera is opened by the resume
        // that follows the dialog.
        getPermission(1, new String[]{Manifest.permission.CAMERA});
    }

    /**
     * The camera is opened on every resume once the permission is granted, so it also opens
     * after the permission request comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mCamera = Camera.open();
            // The screen is held in portrait while the camera sensor is landscape.
            mCamera.setDisplayOrientation(90);
            // Frames are delivered to onPreviewFrame on the thread that opened the camera, which
            // here is the main thread.
            mCamera.setPreviewCallback(this);
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared before release, so no frame is handed over from a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        // Either part may still be missing, because the surface can be created before or after the
        // camera opens.
        if (mCamera != null && mHolder != null) {
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read on each frame. The default NV21 data starts with its full
        // luminance plane, so the source covers the whole frame with no crop and no mirroring.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // A frame with no code throws NotFoundException, which is a ReaderException and is
            // caught below.
            String code = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // The caller reads the decoded text from the extra "code".
            setResult(RESULT_OK, new Intent().putExtra("code", code));
            finish();
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        } finally {
            // Clears the reader's state after every attempt, whether it succeeded or not.
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a camera opened later in onResume can be attached to this surface.
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that startPreview never attaches a surface that is gone.
        mHolder = null;
    }
}
