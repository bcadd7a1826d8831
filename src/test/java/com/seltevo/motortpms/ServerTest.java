/*
 * Each test gets a fresh temporary folder served by VendorServer, which also becomes the JVM's
 * proxy, so the app's banner, update and file requests are answered from what the test writes
 * there. Tests place banner images or versioned apk files, launch the app, and wait with
 * Host.await for the background requests before checking preferences, dialogs, toasts and started
 * intents. A started service is not run by Robolectric on its own, so the update download is built
 * and started from the captured intent.
 */
package com.seltevo.motortpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevo.motortpms.activity.MainActivity;
import com.seltevo.motortpms.net.OkHttpClientManager;
import com.seltevo.motortpms.response.UpdateResponse;
import com.seltevo.motortpms.service.UpdateService;
import com.seltevo.motortpms.utils.PreferencesUtil;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.VendorServer;

/**
 * Splash image refresh and update check, against the vendor server stand-in serving a folder
 * made here.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * JUnit creates this folder anew for every test, so banner and update files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private VendorServer server;
    private Application app;

    @Before
    public void serve() throws Exception {
        // Bluetooth is enabled so the main screen scans instead of stopping at a request to turn
        // it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        server = new VendorServer(folder.getRoot());
        app = (Application) Host.app();
    }

    @After
    public void stop() throws Exception {
        // The app is closed before the server, so no request is still under way when the proxy
        // stops.
        Host.close();
        server.stop();
    }

    /**
     * Returns 0 when the view has no drawable yet, so an await can poll it before the image
     * arrives.
     */
    private static int splashShown(Activity splash) {
        ImageView iv = splash.findViewById(R.id.iv_splash_activity);
        return iv.getDrawable() == null ? 0 : Host.resId(iv.getDrawable());
    }

    @Test
    public void newSplashImageIsDownloadedOnceAndShownFromTheNextLaunch() throws Exception {
        Activity empty = Host.launch();
        // The condition never holds, so the wait only gives the start-up banner request time to
        // end. The empty list then leaves the splash to move on after 2000 ms with no URL saved.
        Host.await(() -> false);
        Host.pass(2000);
        assertTrue("an empty banner list leaves the splash as it is", Host.next(empty) instanceof MainActivity);
        assertEquals("", Host.pref("splash_image_url", ""));
        // One image in banner makes the banner answer hold a single entry whose imgsrc is that
        // file's URL.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(folder.newFolder("banner"), "a.png"));
        Host.launch();
        assertTrue(Host.await(() -> !"".equals(Host.pref("splash_image_url", ""))));
        // The downloaded copy's location is saved as a second preference, and that file must
        // exist.
        String path = (String) Host.pref("splash_image_path", "");
        assertTrue(new File(path).isFile());
        assertEquals("https://api.example/banner/a.png", Host.pref("splash_image_url", ""));
        Host.pass(2000);

        // The third launch reads the saved file and shows it in place of the bundled
        // R.mipmap.splash.
        Activity splash = Host.launch();
        assertTrue(Host.await(() -> ((ImageView) splash.findViewById(R.id.iv_splash_activity)).getDrawable() != null));
        assertFalse(splashShown(splash) == R.mipmap.splash);
        Host.await(() -> false);
        // After the wait, the saved path is unchanged because the server still lists the same URL.
        assertEquals("the same URL downloads nothing", path, Host.pref("splash_image_path", ""));

        // When the saved path points at a missing file, the screen falls back to the bundled
        // image.
        PreferencesUtil.put(app, "splash_image_path", path + ".gone");
        Activity fallback = Host.launch();
        assertTrue(Host.await(() -> splashShown(fallback) == R.mipmap.splash));
    }

    private Dialog awaitDialog() {
        // The returned dialog may be null or hidden if the wait runs out; callers then fail on its
        // views.
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsOfferedAtStartAndConfirmInstallsIt() throws Exception {
        // 1.0.1 is above the version the next test treats as the same one (1.0.0), so the start-up
        // check offers it.
        File apk = new File(folder.newFolder("update"), "motortpms-1.0.1.apk");
        Files.write(apk.toPath(), "apk".getBytes());
        Host.main();
        Dialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.version_update), ((TextView) dialog.findViewById(R.id.tv_title_common_dialog)).getText().toString());
        // Clearing earlier starts makes the next started activity after confirming the installer.
        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(R.id.btn_confirm_common_dialog).performClick();

        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("https://api.example/update/motortpms-1.0.1.apk", download.getStringExtra("url"));
        // The service downloads the apk named in the url extra and then starts the install intent.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        assertTrue(Host.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data points at the downloaded file, which holds the same three
        // bytes served.
        assertEquals("apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    @Test
    public void sameVersionIsSilentAtStartAndLatestOnManualCheck() throws Exception {
        File update = folder.newFolder("update");
        Files.write(new File(update, "motortpms-1.0.0.apk").toPath(), "apk".getBytes());
        MainActivity main = Host.main();
        Host.await(() -> false);
        // With only 1.0.0 on the server, start-up shows no dialog, and the manual check from the
        // side menu toasts is_latest_version.
        assertNull(ShadowDialog.getLatestDialog());
        Host.click(main, R.id.ll_update_left_fragment);
        assertTrue(Host.await(() -> app.getString(R.string.is_latest_version).equals(ShadowToast.getTextOfLatestToast())));

        File newer = new File(update, "motortpms-1.1.0.apk");
        Files.write(newer.toPath(), "apk".getBytes());
        Host.click(main, R.id.ll_update_left_fragment);
        Dialog dialog = awaitDialog();
        // The file is removed after the offer but before confirming, so the download gets a 404
        // and ends with the download_fail toast.
        newer.delete();
        dialog.findViewById(R.id.btn_confirm_common_dialog).performClick();
        Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(Host.await(() -> app.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void failedOrUnparsableAnswersReachOnErrorOnTheMainThread() throws Exception {
        Files.write(folder.newFile("bad.json").toPath(), "not json".getBytes());
        // Errors add true or false depending on the looper, and any response adds null. Two true
        // entries therefore mean both calls ended in onError on the main thread.
        final List<Boolean> onMain = new ArrayList<>();
        OkHttpClientManager.ResultCallback<UpdateResponse> callback = new OkHttpClientManager.ResultCallback<UpdateResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onResponse(UpdateResponse response) {
                onMain.add(null);
            }
        };
        // The first path has no file and gets a 404; the second returns 200 with a body that is
        // not JSON.
        OkHttpClientManager.getAsyn(UpdateResponse.class, "https://api.example/missing", callback);
        OkHttpClientManager.getAsyn(UpdateResponse.class, "https://api.example/bad.json", callback);
        assertTrue(Host.await(() -> onMain.size() == 2));
        assertEquals(List.of(true, true), onMain);
    }
}
