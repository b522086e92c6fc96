/*
 * Tests the app-update flow end to end against a local HTTP server that stands in for the update
 * service. The server answers the JSON check with whatever `offered` holds and serves the package
 * slowly, in parts. Each test walks the screens to the firmware page, taps the check, and then
 * inspects the dialog, toasts, preferences, notifications and started intents that Robolectric
 * records. `setUp` must run first so that `base()` has a bound port.
 */
package com.bluetooth.led.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bluetooth.led.MyApplication;
import com.bluetooth.led.R;
import com.bluetooth.led.activity.MainActivity;
import com.bluetooth.led.activity.other.UpdateDialogActivity;
import com.bluetooth.led.activity.ui.FirmwareUpdateActivity;
import com.bluetooth.led.activity.ui.SettingActivity;
import com.bluetooth.led.service.UpdateService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App update from the firmware screen: the check against a local update server, the "ignore"
 * checkbox, and the download through UpdateService with its notification and install intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Twelve bytes, served for /app.apk and compared byte for byte with the downloaded file.
     */
    private static final byte[] APK = "new app body".getBytes(StandardCharsets.UTF_8);

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Written on the test thread and read on the server's handler thread, hence volatile; the
     * empty string makes the server send no body at all.
     */
    private volatile String offered = "";
    private FirmwareUpdateActivity firmware;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, so `base()` reads the real one back from the
        // server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The JSON goes out in one part and the package in three, so only the download has pauses
        // in which progress can show.
        server.createContext("/update.json", exchange -> send(exchange, offered.getBytes(StandardCharsets.UTF_8), 1));
        server.createContext("/app.apk", exchange -> send(exchange, APK, 3));
        server.start();
        // Points the update URL property at the local JSON; `tearDown` clears it so it does not
        // carry into other tests.
        System.setProperty("pgyer.update.url", base() + "/update.json");
    }

    @After
    public void tearDown() {
        System.clearProperty("pgyer.update.url");
        server.stop(0);
    }

    /** Sends the body in parts 400 ms apart, so that a download reports its progress in between. */
    private static void send(HttpExchange exchange, byte[] body, int parts) throws IOException {
        // A length of -1 tells HttpServer there is no response body, which is how an empty
        // `offered` reaches the app.
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < parts; i++) {
                if (i > 0) {
                    try {
                        // With three parts this gives about 800 ms of download, well inside the
                        // 5000 ms waits.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                // Integer division makes the slices cover the body exactly; for the 12-byte APK in
                // 3 parts the offsets are 0, 4 and 8, each 4 long, and a 10-byte body would split
                // 3, 3, 4.
                out.write(body, body.length * i / parts, body.length * (i + 1) / parts - body.length * i / parts);
                out.flush();
            }
        }
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void offer(String versionName, String path) {
        // The download URL lives on the same server, so a path with no context, such as
        // /missing.apk, gets HttpServer's 404.
        offered = "{\"versionName\":\"" + versionName + "\",\"versionCode\":\"2\",\"downloadURL\":\""
                + base() + path + "\",\"releaseNote\":\"Faster scrolling\"}";
    }

    /** Main screen -> settings -> firmware update screen, as a user goes. */
    private void toFirmwareScreen() {
        ActivityController<MainActivity> main = AppStart.toMainScreen(R.id.tv_language_en);
        main.get().findViewById(R.id.title_right_img_01).performClick();
        SettingActivity setting = AppStart.next(SettingActivity.class).get();
        setting.findViewById(R.id.tv_update).performClick();
        firmware = AppStart.next(FirmwareUpdateActivity.class).get();
    }

    /** Taps "check app update" and waits for the dialog to be started. */
    private UpdateDialogActivity checkAndOpenDialog() {
        firmware.findViewById(R.id.tv_app_update).performClick();
        // The dialog only starts after the server round trip, so this polls without consuming the
        // intent; `AppStart.next` then takes it.
        assertTrue(AppStart.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        return AppStart.next(UpdateDialogActivity.class).get();
    }

    /** Taps the check and waits for a toast with the given text. */
    private boolean checkShowsToast(int text) {
        // Clears earlier toasts, so a leftover toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        firmware.findViewById(R.id.tv_app_update).performClick();
        String expected = app.getString(text);
        return AppStart.waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Taps "download" in the dialog and runs the service the app asked to start. */
    private void download(UpdateDialogActivity dialog) {
        dialog.findViewById(R.id.btn_update).performClick();
        // Tapping download closes the dialog as well as asking for the service.
        assertTrue(dialog.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and runs `onStartCommand` itself.
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The most recent notification, or null before any is posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private String notificationText() {
        Notification n = notification();
        // A notification without text yields the string "null" rather than null, because
        // `String.valueOf` takes the Object overload.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void checkOffersNewerVersionOrSaysLatestOrBusy() {
        toFirmwareScreen();
        offer("2.0", "/app.apk");
        UpdateDialogActivity dialog = checkAndOpenDialog();
        String content = ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString();
        assertTrue(content, content.contains("2.0") && content.contains("Faster scrolling"));
        assertEquals(app.getString(R.string.app_new_version_download),
                ((TextView) dialog.findViewById(R.id.btn_update)).getText().toString());

        // With 1.0 offered, the check only toasts, and no activity is started.
        offer("1.0", "/app.apk");
        assertTrue(checkShowsToast(R.string.app_no_have_new_version));
        assertNull(shadowOf(app).peekNextStartedActivity());

        offered = "";
        // An empty reply is treated the same as no newer version.
        assertTrue(checkShowsToast(R.string.app_no_have_new_version));

        MyApplication.applicationContext.isRemindUpdate = false;
        // With `isRemindUpdate` cleared, the check answers with the downloading toast instead.
        assertTrue(checkShowsToast(R.string.downloading_new_version));
    }

    @Test
    public void ignoreCheckboxIsStoredAndUserCheckResetsIt() {
        toFirmwareScreen();
        offer("2.0", "/app.apk");
        UpdateDialogActivity dialog = checkAndOpenDialog();
        dialog.findViewById(R.id.cb_ignore_update).performClick();
        assertTrue(PrefereUtil.getBoolean(PrefereUtil.IGNORE_UPDATE, false));
        dialog.findViewById(R.id.cb_ignore_update).performClick();
        assertFalse(PrefereUtil.getBoolean(PrefereUtil.IGNORE_UPDATE, true));

        // The box is left ticked so the next line can show that a user-started check clears the
        // stored flag.
        dialog.findViewById(R.id.cb_ignore_update).performClick();
        checkAndOpenDialog();
        assertFalse(PrefereUtil.getBoolean(PrefereUtil.IGNORE_UPDATE, true));
    }

    @Test
    public void downloadFetchesFileNotifiesAndStartsInstall() throws IOException {
        toFirmwareScreen();
        offer("2.0", "/app.apk");
        download(checkAndOpenDialog());
        // Straight after start the notification shows 0%, and `isRemindUpdate` stays false for the
        // whole download.
        assertEquals("0%", notificationText());
        assertFalse(MyApplication.applicationContext.isRemindUpdate);

        // Progress is only readable through the custom `contentView`, so it is inflated with
        // `apply` to reach `tv_progress`.
        assertTrue("progress shown", AppStart.waitUntil(() -> notification().contentView != null, 5000));
        View progress = notification().contentView.apply(app, null);
        String percent = ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString();
        assertTrue(percent, percent.matches("\\d+%"));
        // The file name is "BluetoothLed" followed by the offered version name.
        File apk = new File(MyConstant.APK_DIR, "BluetoothLed2.0.apk");
        String done = app.getString(R.string.download_result_success);
        assertTrue(AppStart.waitUntil(() -> done.equals(notificationText()), 5000));
        assertTrue(Arrays.equals(APK, Files.readAllBytes(apk.toPath())));
        assertTrue(MyApplication.applicationContext.isRemindUpdate);

        // The install is a VIEW intent for the APK type, pointing at a content URI under the app's
        // FileProvider authority.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.bluetooth.led.fileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("BluetoothLed2.0.apk"));
    }

    @Test
    public void failedDownloadShowsFailureNotification() {
        toFirmwareScreen();
        offer("2.0", "/missing.apk");
        download(checkAndOpenDialog());
        // The failure text is the app name followed by the fail string; the 404 from /missing.apk
        // triggers it.
        String failed = app.getString(R.string.app_name) + app.getString(R.string.download_result_fail);
        assertTrue(AppStart.waitUntil(() -> failed.equals(notificationText()), 5000));
        assertTrue(MyApplication.applicationContext.isRemindUpdate);
        // A failed download leaves no APK file behind.
        assertFalse(new File(MyConstant.APK_DIR, "BluetoothLed2.0.apk").exists());
    }
}
