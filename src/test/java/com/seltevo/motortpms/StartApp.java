package com.seltevo.motortpms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.VendorServer;

/**
 * Starts the app the way Android does, with Robolectric as the host and stubs/VendorServer over
 * stubs/data as the vendor's server, and prints each screen reached with its visible text.
 * Run: mvn test -Dtest=StartApp (a plain mvn test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {


    @Test
    public void start() throws Exception {
        VendorServer server = new VendorServer(new File("stubs/data"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity splash = show(Host.launch());
        Host.await(() -> !"".equals(Host.pref("splash_image_url", "")));
        System.out.println("== splash image saved for the next launch: " + Host.pref("splash_image_url", ""));
        Host.pass(2000);
        show(Host.next(splash));
        Host.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + Host.text(dialog.getWindow().getDecorView()));
        }
        server.stop();
    }

    private static Activity show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + Host.text(activity.getWindow().getDecorView()));
        return activity;
    }
}
