/*
 * Robolectric tests of the app's start sequence, driven through the AppStart helpers. The first
 * test puts a sign in range and goes through the start with the Chinese language button. It then
 * checks the splash's side effects on disk: the five working folders exist, and the firmware asset
 * has been copied byte for byte into the temp folder. Last, it checks the main screen's
 * unconnected state: default icons, an empty text list and the "no device added" label. The second
 * test finishes the splash early and moves the clock past its delay, proving that no later screen
 * is launched.
 */
package com.bluetooth.led.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.util.MyConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import standin.AppStart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: splash (folders, firmware copy), language choice after 3 s, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the resource id the ImageView's drawable was created from, read through
     * Robolectric's shadow, so icons can be compared with R.drawable ids; a view that is not an
     * ImageView fails the cast.
     */
    private static int drawable(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void splashThenLanguageThenMainScreenInThatLanguage() throws Exception {
        // The sign is put in range but never connected, so everything checked below is the main
        // screen's unconnected state.
        AppStart.signInRange();
        // The language choice decides the label text checked further down; choosing
        // R.id.tv_language_en instead would change it.
        ActivityController<MainActivity> main = AppStart.toMainScreen(R.id.tv_language_zh);
        MainActivity activity = main.get();

        // Each folder name is passed as the assertion message, so a failure names the missing
        // directory.
        for (String folder : new String[]{MyConstant.TEMP_DIR, MyConstant.IMAGE_DIR, MyConstant.APK_DIR,
                MyConstant.DOWNLOAD_DIR, MyConstant.ErrorLog_DIR}) {
            assertTrue(folder, new File(folder).isDirectory());
        }
        byte[] asset;
        // available() is taken as the whole asset size; the assertion on read's count makes a
        // short read fail the test instead of comparing a truncated array.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("firmware/21.Ebin")) {
            asset = new byte[in.available()];
            assertEquals(asset.length, in.read(asset));
        }
        // TEMP_DIR is joined to the file name with plain concatenation, so the constant must
        // already end in a separator.
        assertArrayEquals(asset, Files.readAllBytes(new File(MyConstant.TEMP_DIR + "21.Ebin").toPath()));

        assertEquals("设备 1", ((TextView) activity.findViewById(R.id.tv_local_device_01)).getText().toString());
        assertEquals(R.drawable.led_status_close, drawable(activity.findViewById(R.id.iv_left)));
        assertEquals(R.drawable.nav_logo, drawable(activity.findViewById(R.id.iv_title)));
        assertEquals(R.drawable.nav_icon_setting, drawable(activity.findViewById(R.id.title_right_img_01)));
        assertEquals(R.drawable.nav_icon_search, drawable(activity.findViewById(R.id.title_right_img_02)));
        assertEquals(View.VISIBLE, activity.main_mode_layout.getVisibility());
        assertNotNull(activity.findViewById(R.id.iv_add));
        // A fresh start has no stored texts, and the second device slot shows the "no device
        // added" string.
        assertEquals(0, activity.mTextSendAdapter.getCount());
        assertEquals(activity.getString(R.string.no_add_device), ((TextView) activity.findViewById(R.id.tv_clear_02)).getText());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothingLater() {
        AppStart.newProcess();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Finishing and then closing destroys the splash before its timer fires; pumping 3100 ms
        // moves the looper just past the 3-second delay, so a navigation still pending would show
        // up as a started activity.
        splash.get().finish();
        AppStart.close(splash);
        AppStart.pump(3100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
