/*
 * Before each test, BindActivity is opened from the main screen's side menu, and after each test
 * every opened activity is destroyed. One test types sensor ids into the input dialog and checks
 * what is shown and what is saved under tire1 and tire2. The other test grants the camera, starts
 * CaptureActivity with the intent BindActivity sent, and feeds it synthetic QR frames. It then
 * hands the result back to BindActivity and checks the rear tyre.
 */
package com.seltevo.motortpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.seltevo.motortpms.activity.BindActivity;
import com.seltevo.motortpms.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Binding the sensors by typing and by scanning. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    @After
    public void close() {
        Host.close();
    }

    private BindActivity bind;

    @Before
    public void openFromSideMenu() {
        bind = (BindActivity) Host.open(Host.main(), R.id.ll_bind_left_fragment);
    }

    /**
     * Taps a tyre's field, fills the dialog's input and presses ok or cancel; either button must
     * close the dialog.
     */
    private void type(int id, String code, int button) {
        Host.click(bind, id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(code);
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void typedIdIsShownAndSavedAndCancelChangesNothing() {
        type(R.id.tv_front_bind_activity, "a1b2c3", R.id.bt_ok);
        type(R.id.tv_rear_bind_activity, "d4e5f6", R.id.bt_ok);
        // Cancelling with a different id must leave the rear tyre at d4e5f6, both on screen and in
        // the preferences.
        type(R.id.tv_rear_bind_activity, "ffffff", R.id.bt_cancel);
        assertEquals("a1b2c3", Host.text(bind, R.id.tv_front_bind_activity));
        assertEquals("d4e5f6", Host.text(bind, R.id.tv_rear_bind_activity));
        assertEquals("a1b2c3", Host.pref("tire1", ""));
        assertEquals("d4e5f6", Host.pref("tire2", ""));
    }

    /** An NV21 camera frame of the preview size, showing the text as a QR code, or blank. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane.
        // For example, a 640x480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the luminance bytes are all overwritten below.
        Arrays.fill(nv21, (byte) 128);
        // The QR matrix is as large as the preview, so each luminance byte maps to exactly one
        // matrix cell.
        BitMatrix qr = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int i = 0; i < size.width * size.height; i++) {
            // Byte i lies in row i / width and column i % width. A set module is black (0) and
            // everything else is white (255), so a blank frame is all white.
            nv21[i] = qr != null && qr.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        return nv21;
    }

    @Test
    public void scannedCodeComesBackToTheTyreThatAskedForIt() throws Exception {
        shadowOf((Application) Host.app()).grantPermissions(Manifest.permission.CAMERA);
        Host.click(bind, R.id.iv_scan_rear_bind_activity);
        ShadowActivity.IntentForResult started = shadowOf(bind).getNextStartedActivityForResult();
        // The rear tyre's scan uses request code 2, which is how the result finds its way back to
        // that tyre.
        assertEquals(2, started.requestCode);
        Intent scan = started.intent;
        CaptureActivity capture = (CaptureActivity) Host.start(scan);
        // The camera opened in onResume is read from the private field so the test can drive its
        // preview callback.
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");

        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertFalse("a frame without a code keeps scanning", capture.isFinishing());
        // invokePreviewCallback calls onPreviewFrame directly, so the decode and the finish happen
        // before the next line.
        shadowOf(camera).invokePreviewCallback(frame(camera, "d4e5f6"));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // The result is handed back by hand with the same intent, so BindActivity sees the request
        // code it started with.
        shadowOf(bind).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("d4e5f6", Host.text(bind, R.id.tv_rear_bind_activity));
        assertEquals("d4e5f6", Host.pref("tire2", ""));
        // A second scan from the same intent is left with back, without decoding anything.
        capture = (CaptureActivity) Host.start(scan);
        capture.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        // A cancelled result with no intent must keep the value that was saved before.
        shadowOf(bind).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("d4e5f6", Host.pref("tire2", ""));
    }
}
