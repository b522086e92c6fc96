/*
 * Robolectric tests for the settings screens: LED check, firmware update, production mode and its
 * number, cache clearing and about. The settings helper builds the main screen, links it to the
 * sign when asked, opens SettingActivity and pauses main without destroying it, leaving sign and
 * main in fields. Actions that talk to the sign are confirmed by polling the sign's reported state
 * through waitForSign, which also waits for MainActivity's flag to return to -1. Some tests build
 * ProductionActivity or SetBluetoothActivity directly instead of navigating to them. The cache
 * test skips the helper, writes files of known sizes, and checks both the listed sizes and what
 * remains on disk.
 */
package com.bluetooth.led.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.activity.MainActivity;
import com.bluetooth.led.util.DataCleanManager;
import com.bluetooth.led.util.MyConstant;
import com.bluetooth.led.util.PrefereUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AppStart;
import standin.ledsign.LedSign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: LED check, firmware update, production mode, cache clearing and about. MainActivity
 * stays alive underneath, since the settings screens have it talk to the sign by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String NOT_CONNECTED = "No device connected";
    private LedSign sign;
    /**
     * Set by settings or by the cache test; waitForSign reads its flag.
     */
    private ActivityController<MainActivity> main;

    /** Start, main screen (linked to the sign when asked), then the settings button. */
    private ActivityController<SettingActivity> settings(boolean linked) {
        // A sign is always put in range; only the link depends on the argument, so unlinked tests
        // can still check that the sign received nothing.
        sign = AppStart.signInRange();
        main = AppStart.toMainScreen(R.id.tv_language_en);
        if (linked) {
            assertTrue(AppStart.connect(main));
        }
        main.get().findViewById(R.id.title_right_img_01).performClick();
        // Main is paused but kept alive; the settings screens reach the sign through it.
        main.pause();
        return AppStart.next(SettingActivity.class);
    }

    /** Waits until the sign has answered and MainActivity is free again. */
    private void waitForSign(BooleanSupplier done) {
        // Polls for up to 8000 ms; both the sign's state and flag == -1 must hold, so a test does
        // not move on while MainActivity is still busy.
        assertTrue(AppStart.waitUntil(() -> done.getAsBoolean() && main.get().flag == -1, 8000));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void dialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    private static String titleTip(Activity activity) {
        // Pumps 100 ms so the tip is shown before the title is read from this activity's decor
        // view.
        AppStart.pump(100);
        return ((TextView) activity.getWindow().getDecorView().findViewById(R.id.tv_tips_title)).getText().toString();
    }

    private static void write(String folder, String name, int size) throws Exception {
        // Writes a zero-filled file of exactly size bytes, which makes the cache sizes listed
        // later predictable.
        Files.write(new File(folder, name).toPath(), new byte[size]);
    }

    @Test
    public void ledCheckRestartsTheSign() {
        ActivityController<SettingActivity> settings = settings(true);
        settings.get().findViewById(R.id.tv_check).performClick();
        assertEquals("Light every LED of the sign to check it?", AppStart.dialogTip());
        dialogOk();
        // Confirming the check must make the sign restart exactly once.
        waitForSign(() -> sign.getRestarts() == 1);
    }

    @Test
    public void withoutALinkLedCheckAndFirmwareUpdateSayNotConnected() {
        ActivityController<SettingActivity> settings = settings(false);
        settings.get().findViewById(R.id.tv_check).performClick();
        dialogOk();
        // Without a link, the OK press only shows the not-connected tip, and the sign's restart
        // count stays 0.
        assertEquals(NOT_CONNECTED, titleTip(settings.get()));
        assertEquals(0, sign.getRestarts());

        settings.get().findViewById(R.id.tv_update).performClick();
        FirmwareUpdateActivity update = AppStart.next(FirmwareUpdateActivity.class).get();
        // Never linked, the screen reports version V0.0; after the refused update, the sign's own
        // version is still 20.
        assertEquals("Current firmware version: V0.0", text(update, R.id.tv_firmware_version));
        update.findViewById(R.id.tv_firmware_update).performClick();
        assertEquals(NOT_CONNECTED, AppStart.dialogTip());
        assertEquals(20, sign.getFirmwareVersion());
    }

    @Test
    public void firmwareUpdateSendsTheWholeImageAndShowsTheNewVersion() throws Exception {
        ActivityController<SettingActivity> settings = settings(true);
        settings.get().findViewById(R.id.tv_update).performClick();
        final FirmwareUpdateActivity update = AppStart.next(FirmwareUpdateActivity.class).get();
        assertEquals("Current app version: 1.0", text(update, R.id.tv_app_version));
        // Linked, the screen shows the sign's version 20 as V2.0, and the bundled 21.Ebin is
        // offered as V2.1.
        assertEquals("Current firmware version: V2.0", text(update, R.id.tv_firmware_version));

        update.findViewById(R.id.tv_firmware_update).performClick();
        assertEquals("New firmware V2.1 is available. Install it now?", AppStart.dialogTip());
        dialogOk();
        final List<String> progress = new ArrayList<String>();
        // On each poll the progress label is recorded only when it differs from the last entry,
        // giving the sequence of distinct texts; polling stops once the sign holds a complete
        // image.
        waitForSign(() -> {
            String now = text(update, R.id.tv_progress);
            if (progress.isEmpty() || !progress.get(progress.size() - 1).equals(now)) {
                progress.add(now);
            }
            return sign.getFirmwareImage() != null;
        });
        AppStart.pump(100);
        // A 1000-byte image sent in 256-byte packets takes 4 packets, so progress moves in 25%
        // steps: 0.0%, 25%, 50%, 75%, 100%.
        assertEquals(Arrays.asList("0.0%", "25%", "50%", "75%", "100%"), progress.subList(0, 5));
        assertEquals("Firmware updated", text(update, R.id.tv_progress));
        assertEquals("Current firmware version: V2.1", text(update, R.id.tv_firmware_version));
        // The new version is also saved to preferences as "21".
        assertEquals("21", PrefereUtil.getString(PrefereUtil.FW_Ver));

        byte[] image;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("firmware/21.Ebin")) {
            // The first 1000 bytes of the asset are what the sign should hold: 3 full packets plus
            // 232 bytes, with the last packet padded by 24 zeros to 1024.
            image = new byte[1000];
            assertEquals(1000, in.read(image));
        }
        // the last 256-byte packet is sent padded with zeros
        byte[] received = sign.getFirmwareImage();
        assertEquals(1024, received.length);
        assertArrayEquals(Arrays.copyOf(image, 1024), received);
        assertEquals(21, sign.getFirmwareVersion());
    }

    @Test
    public void productionPasswordOpensTheModeSwitchesAndTheNumber() {
        settings(true);
        // Built directly, not reached through the settings screen; settings(true) is only there to
        // link the sign.
        ProductionActivity production = Robolectric.buildActivity(ProductionActivity.class).setup().get();
        ((EditText) production.findViewById(R.id.ed_input_password)).setText("112233");
        production.findViewById(R.id.tv_open_Production).performClick();
        assertEquals("Password correct", ShadowToast.getTextOfLatestToast());
        ActivityController<SetBluetoothActivity> set = AppStart.next(SetBluetoothActivity.class);
        EditText number = (EditText) set.get().findViewById(R.id.et_data_send);
        // The field shows the next number as four digits; after 42 is written, a rebuilt screen
        // shows "0043".
        assertEquals("0002", number.getText().toString());

        // Production mode is opened, the number written and the mode closed again, each step
        // confirmed by the sign before the next one.
        set.get().findViewById(R.id.tv_open).performClick();
        waitForSign(() -> sign.isProductionMode());
        number.setText("0042");
        set.get().findViewById(R.id.tv_send_content).performClick();
        waitForSign(() -> sign.getNumber() == 42);
        set.get().findViewById(R.id.tv_close).performClick();
        waitForSign(() -> !sign.isProductionMode());

        AppStart.close(set);
        // Rebuilt from scratch, so the field can only be filled from what was saved.
        set = Robolectric.buildActivity(SetBluetoothActivity.class).setup();
        assertEquals("0043", text(set.get(), R.id.et_data_send));
    }

    @Test
    public void emptyOrWrongPasswordShowsItsDialog() {
        settings(false);
        ProductionActivity production = Robolectric.buildActivity(ProductionActivity.class).setup().get();
        // An empty password and a wrong one each show their own dialog, and neither starts an
        // activity.
        production.findViewById(R.id.tv_open_Production).performClick();
        assertEquals("Please enter the password", AppStart.dialogTip());
        ((EditText) production.findViewById(R.id.ed_input_password)).setText("123456");
        production.findViewById(R.id.tv_open_Production).performClick();
        assertEquals("Wrong password", AppStart.dialogTip());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void numberIsWrittenOnlyInProductionModeAndFrom0001To9999() {
        settings(true);
        SetBluetoothActivity set = Robolectric.buildActivity(SetBluetoothActivity.class).setup().get();
        EditText number = (EditText) set.findViewById(R.id.et_data_send);
        // Writing before production mode is opened is refused with a toast.
        set.findViewById(R.id.tv_send_content).performClick();
        assertEquals("请先打开生产模式", ShadowToast.getTextOfLatestToast());

        set.findViewById(R.id.tv_open).performClick();
        waitForSign(() -> sign.isProductionMode());
        // Both values lie outside 0001 to 9999 and must be refused with the same toast; the empty
        // field is refused with a different one.
        for (String wrong : new String[]{"0000", "10000"}) {
            number.setText(wrong);
            set.findViewById(R.id.tv_send_content).performClick();
            assertEquals("数值只允许输入0001-9999", ShadowToast.getTextOfLatestToast());
        }
        number.setText("");
        set.findViewById(R.id.tv_send_content).performClick();
        assertEquals("请先输入需要发送的内容", ShadowToast.getTextOfLatestToast());
        // The 500 ms pump gives any late write time to reach the sign; the sign's number stays 0,
        // and the stored number stays at its default of 1.
        AppStart.pump(500);
        assertEquals(0, sign.getNumber());
        assertEquals(1, PrefereUtil.getInt(PrefereUtil.LocalBluetoothSetNumber, 1));
    }

    @Test
    public void clearCacheDeletesTheChosenFoldersAndMakesThemAgain() throws Exception {
        AppStart.signInRange();
        main = AppStart.toMainScreen(R.id.tv_language_en);
        // 2048 bytes in the image folder and 512 in the package folder; the summary must match
        // DataCleanManager's own total.
        write(MyConstant.IMAGE_DIR, "a.png", 2048);
        write(MyConstant.APK_DIR, "b.apk", 512);
        main.get().findViewById(R.id.title_right_img_01).performClick();
        SettingActivity settings = AppStart.next(SettingActivity.class).get();
        assertEquals(DataCleanManager.getTotalCacheSize(settings), text(settings, R.id.tv_cache_size));

        settings.findViewById(R.id.tv_clear_cache).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_dialog_list);
        // The temporary folder holds the 1000-byte firmware copied at start; 2048 bytes are shown
        // as 2.00KB and 512 as 512B; only the temporary cache starts checked.
        String[][] rows = {{"Temporary cache", "1000B", "true"}, {"Image cache", "2.00KB", "false"},
                {"Installation packages", "512B", "false"}, {"Downloaded files", "0B", "false"},
                {"Log files", "0B", "false"}};
        for (int i = 0; i < rows.length; i++) {
            View row = AppStart.row(list, i);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
            assertEquals(Boolean.valueOf(rows[i][2]), ((CheckBox) row.findViewById(R.id.cb_button)).isChecked());
        }
        // Clicking row 1 checks the image cache, so the temporary and image folders are cleared
        // while the package folder is not.
        list.performItemClick(AppStart.row(list, 1), 1, 1);
        dialog.findViewById(R.id.btn_dialog_positive).performClick();

        // Each cleared folder must exist again and be empty, the package file must remain, and the
        // dialog must be dismissed.
        assertEquals("Cache cleared", text(settings, R.id.tv_cache_size));
        for (String folder : new String[]{MyConstant.TEMP_DIR, MyConstant.IMAGE_DIR}) {
            assertTrue(folder, new File(folder).isDirectory());
            assertEquals(folder, 0, new File(folder).list().length);
        }
        assertTrue(new File(MyConstant.APK_DIR, "b.apk").isFile());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutRowOpensTheAboutScreen() {
        // No link is needed here; the About row only opens the about screen.
        settings(false).get().findViewById(R.id.tv_about).performClick();
        assertEquals("About", text(AppStart.next(AboutActivity.class).get(), R.id.tv_title));
    }
}
