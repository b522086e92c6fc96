/*
 * Robolectric tests of the main screen's link to the sign. Before each test a LedSign is put in
 * range and a MainActivity is opened through AppStart. The tests click the search, tick, LED and
 * play views and then check visibility, toasts, dialog tips and PrefereUtil values. The LedSign
 * object is the other end of the link: a test can make it stop answering, leave or come back, and
 * can read what it received, such as its rows, screen state and repeated frames. Fixed waits use
 * AppStart.pump and conditional waits use AppStart.waitUntil with a limit in ms. The last test
 * builds TestSendActivity on its own and drives its raw send and receive boxes.
 */
package com.bluetooth.led.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.database.DeviceProvider;
import com.bluetooth.led.util.PrefereUtil;
import com.example.jdy_type.JDY_type;
import com.example.test.TestSendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppStart;
import standin.ledsign.LedSign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search, connect and drive the sign from the main screen, and the raw test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignLinkTest {
    /**
     * The sign the app talks to, replaced by start() before each test, so no test sees another's
     * answering or screen setting.
     */
    private LedSign sign;
    /**
     * Kept so AppStart.connect and AppStart.addText can act on the running activity.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    /**
     * Runs before each test: signInRange comes before toMainScreen, and activity is taken from the
     * same controller that main holds.
     */
    @Before
    public void start() {
        sign = AppStart.signInRange();
        main = AppStart.toMainScreen(R.id.tv_language_en);
        activity = main.get();
    }

    /**
     * Text of a main-screen TextView by id, as a String so assertEquals compares content rather
     * than a CharSequence instance.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Tick box of the first row of lv_bleList; in every test that calls it, that row is the sign.
     */
    private CheckBox signBox() {
        return (CheckBox) AppStart.row(activity.lv_bleList, 0).findViewById(R.id.cb_option);
    }

    /**
     * Silences the sign before the search, then searches, pumps 2100 ms and ticks the sign, so the
     * handshake sent after the tick gets no answer until a test turns answering back on.
     */
    private void tickTheSilentSign() {
        sign.setAnswering(false);
        activity.findViewById(R.id.title_right_img_02).performClick();
        AppStart.pump(2100);
        signBox().performClick();
    }

    /**
     * Resource id the LED button's drawable was created from; the tests compare it with
     * led_status_open or led_status_close to read the screen state shown.
     */
    private int ledButton() {
        return shadowOf(((android.widget.ImageButton) activity.findViewById(R.id.iv_left)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Drag on the pull-to-refresh view: down at y 100, eight moves from 120 to 400 in steps of 40,
     * then up at 400 after 500 ms of event time, 300 px in all.
     */
    private void pullDown() {
        View view = activity.pull_refresh_scrollview;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 400; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /**
     * The row is read only after pump(2100), once the search has filled the list; the sign's name
     * and AppStart.SIGN_ADDRESS must show.
     */
    @Test
    public void searchListsTheSignAndPullingDownSearchesAgain() {
        activity.findViewById(R.id.title_right_img_02).performClick();
        AppStart.pump(2100);
        assertEquals(View.VISIBLE, activity.lv_bleList.getVisibility());
        View row = AppStart.row(activity.lv_bleList, 0);
        assertEquals("LED A12", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals(AppStart.SIGN_ADDRESS, ((TextView) row.findViewById(R.id.device_address)).getText().toString());

        // From the search view iv_left goes back to the main view. The sign leaves before the
        // pull, so the new search finds nothing: after 2600 ms the empty layout shows, the list is
        // gone and the header is hidden again.
        activity.findViewById(R.id.iv_left).performClick();
        assertEquals(View.VISIBLE, activity.main_mode_layout.getVisibility());
        sign.goAway();
        pullDown();
        assertTrue(activity.pull_refresh_scrollview.isHeaderShown());
        AppStart.pump(2600);
        assertEquals(View.VISIBLE, activity.search_mode_layout.getVisibility());
        assertEquals(View.VISIBLE, activity.null_data_layout.getVisibility());
        assertEquals(View.GONE, activity.lv_bleList.getVisibility());
        assertFalse(activity.pull_refresh_scrollview.isHeaderShown());
    }

    @Test
    public void searchAsksForThePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(AppStart.PERMISSIONS);
        // never asked: the system dialog comes up
        activity.findViewById(R.id.title_right_img_02).performClick();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // refused once: the app explains and asks again
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // AppStart.PERMISSIONS comes back with a six-entry result array; which dialog follows
        // depends on the rationale flag for ACCESS_FINE_LOCATION set just above.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_MULTIPLE_PERMISSION, AppStart.PERMISSIONS, new int[6]);
        assertEquals(activity.getString(R.string.not_have_the_necessary_permissions_go_to_set), AppStart.dialogTip());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(activity.getString(R.string.not_have_the_necessary_permissions_option_fail), ShadowToast.getTextOfLatestToast());
        // refused for good: the app offers its settings page
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_MULTIPLE_PERMISSION, AppStart.PERMISSIONS, new int[6]);
        assertTrue(AppStart.dialogTip().startsWith(activity.getString(R.string.app_need_)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The settings page is started for a result; receiveResult below returns to the activity
        // with code 0 after the permissions are granted, and the list then shows.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // granted there: back in the app the search runs
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.PERMISSIONS);
        shadowOf(activity).receiveResult(settings, 0, null);
        AppStart.pump(2100);
        assertEquals(View.VISIBLE, activity.lv_bleList.getVisibility());
    }

    /**
     * AppStart.connect returns true once the link is made. The first row then shows the sign's
     * reply as LEDType, BatLevel and Version, the LED button is open, and DeviceProvider and the
     * main screen's local device slot both hold the sign.
     */
    @Test
    public void tickingTheSignConnectsAndRemembersIt() {
        assertTrue(AppStart.connect(main));
        assertTrue(sign.isLinked());
        assertTrue(signBox().isChecked());
        assertEquals("LEDType:1  BatLevel:100  Version:20",
                ((TextView) activity.lv_bleList.getChildAt(0).findViewById(R.id.device_info)).getText().toString());
        // From the search view iv_left first returns to the main view; it sends no screen command
        // here.
        activity.findViewById(R.id.iv_left).performClick();
        assertEquals(R.drawable.led_status_open, ledButton());
        assertEquals(AppStart.SIGN_ADDRESS, DeviceProvider.findByMac(AppStart.SIGN_ADDRESS).mac);
        assertEquals("LED A12", text(R.id.tv_local_device_01));
        assertEquals(activity.getString(R.string.remove_device), text(R.id.tv_clear_01));
    }

    @Test
    public void aBusyMainThreadStillConnectsWithOneQuery() throws InterruptedException {
        activity.findViewById(R.id.title_right_img_02).performClick();
        AppStart.pump(2100);
        signBox().performClick();
        // sbValues becomes non-empty once the handshake reply starts arriving, which is when the
        // sleep below can keep the main thread busy.
        assertTrue(AppStart.waitUntil(() -> activity.sbValues.length() > 0, 5000));
        // the reply timer reports the whole handshake reply several times before it is handled
        Thread.sleep(350);
        assertTrue(AppStart.waitUntil(() -> activity.flag == -1 && !PrefereUtil.getString(PrefereUtil.FW_Ver).isEmpty(), 5000));
        AppStart.pump(1600);
        // No repeated frame at the sign means the reply reported more than once still led to a
        // single query; FW_Ver is 20, as in the sign's handshake reply.
        assertEquals(0, sign.getRepeatedFrames());
        assertEquals("20", PrefereUtil.getString(PrefereUtil.FW_Ver));
    }

    @Test
    public void aSignThatStopsAnsweringIsAskedAgainThenGivenUp() {
        tickTheSilentSign();
        // the handshake goes unanswered; the resend after 1.5 s is answered
        assertTrue(AppStart.waitUntil(() -> activity.mConnected && activity.flag == 0, 5000));
        // flag is 0 while the handshake waits; pumping 1700 ms carries past the 1.5 s resend
        // before the sign answers again.
        AppStart.pump(1700);
        sign.setAnswering(true);
        assertTrue(AppStart.waitUntil(() -> !PrefereUtil.getString(PrefereUtil.FW_Ver).isEmpty(), 5000));

        // the next command is never answered: seven resends, then the failure
        sign.setAnswering(false);
        // After a connect the search view is up, so the first iv_left press returns to the main
        // view and the second sends the screen-off command that goes unanswered.
        activity.findViewById(R.id.iv_left).performClick();
        activity.findViewById(R.id.iv_left).performClick();
        assertTrue(AppStart.waitUntil(() -> activity.getString(R.string.option_fail).equals(AppStart.dialogTip()), 15000));
        // The button stays open because the off command never succeeded.
        assertEquals(R.drawable.led_status_open, ledButton());
    }

    @Test
    public void aSignThatNeverAnswersEndsInTheFailureDialog() {
        tickTheSilentSign();
        // With answering never turned back on, the resends run out within 20 s; 400 ms after the
        // dialog the tick is cleared and mConnected is false.
        assertTrue(AppStart.waitUntil(() -> activity.getString(R.string.connect_led_fail).equals(AppStart.dialogTip()), 20000));
        AppStart.pump(400);
        assertFalse(signBox().isChecked());
        assertFalse(activity.mConnected);
    }

    @Test
    public void theLedButtonSwitchesTheSignsScreen() {
        activity.findViewById(R.id.iv_left).performClick();
        // Without a link the press only shows not_connect_device and leaves the button closed.
        assertEquals(activity.getString(R.string.not_connect_device), AppStart.dialogTip());
        assertEquals(R.drawable.led_status_close, ledButton());

        assertTrue(AppStart.connect(main));
        activity.findViewById(R.id.iv_left).performClick();
        activity.findViewById(R.id.iv_left).performClick();
        // These tests wait for flag -1 after each command has been answered; the sign's screen
        // state and the button must then agree.
        assertTrue(AppStart.waitUntil(() -> !sign.isScreenOn() && activity.flag == -1, 3000));
        assertEquals(R.drawable.led_status_close, ledButton());
        activity.findViewById(R.id.iv_left).performClick();
        assertTrue(AppStart.waitUntil(() -> sign.isScreenOn() && activity.flag == -1, 3000));
        assertEquals(R.drawable.led_status_open, ledButton());
    }

    @Test
    public void playSendsTheChosenTextToTheSign() {
        assertTrue(AppStart.connect(main));
        activity.findViewById(R.id.iv_left).performClick();
        // addText saves IW as the first content row; play before it is selected only shows
        // please_select_content.
        assertTrue(AppStart.addText(main, "IW"));
        activity.findViewById(R.id.layout_play).performClick();
        assertEquals(activity.getString(R.string.please_select_content), AppStart.dialogTip());

        AppStart.row(activity.listview_data_layout, 0).findViewById(R.id.layout_select).performClick();
        activity.findViewById(R.id.layout_play).performClick();
        // Play with a selected row: the sign holds LedSign.ROWS rows once flag is back at -1, and
        // row 19 must contain a # character.
        assertTrue(AppStart.waitUntil(() -> !sign.getRows().isEmpty() && activity.flag == -1, 10000));
        assertEquals(activity.getString(R.string.option_success), AppStart.dialogTip());
        assertEquals(LedSign.ROWS, sign.getRows().size());
        assertTrue(sign.getRows().get(19).contains("#"));

        // With the screen off, play gives current_led_screen_is_close; after
        // disConnectDeviceBluetooth it gives not_connect_device instead.
        activity.findViewById(R.id.iv_left).performClick();
        assertTrue(AppStart.waitUntil(() -> !sign.isScreenOn() && activity.flag == -1, 3000));
        activity.findViewById(R.id.layout_play).performClick();
        assertEquals(activity.getString(R.string.current_led_screen_is_close), AppStart.dialogTip());

        activity.disConnectDeviceBluetooth();
        activity.findViewById(R.id.layout_play).performClick();
        assertEquals(activity.getString(R.string.not_connect_device), AppStart.dialogTip());
    }

    @Test
    public void untickingOrTheSignGoingAwayDropsTheLink() {
        assertTrue(AppStart.connect(main));
        // Unticking drops the link within 500 ms: handshakeKey is cleared, the search view shows
        // and the box is clear.
        signBox().performClick();
        AppStart.pump(500);
        assertFalse(sign.isLinked());
        assertEquals("", PrefereUtil.getString(PrefereUtil.handshakeKey));
        assertEquals(View.VISIBLE, activity.search_mode_layout.getVisibility());
        assertFalse(signBox().isChecked());

        // The condition ticks the box again each time it is found clear, so the reconnect is
        // retried until FW_Ver is set and flag is -1, within 8 s.
        assertTrue(AppStart.waitUntil(() -> {
            if (!signBox().isChecked()) {
                signBox().performClick();
            }
            return PrefereUtil.getString(PrefereUtil.FW_Ver).length() > 0 && activity.flag == -1;
        }, 8000));
        // The sign leaving gives the disconnected toast, clears screenOn, shows the search view
        // and removes the sign from DeviceProvider.
        sign.goAway();
        AppStart.pump(500);
        assertEquals(activity.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.mConnected);
        assertEquals("", PrefereUtil.getString(PrefereUtil.screenOn));
        assertEquals(View.VISIBLE, activity.search_mode_layout.getVisibility());
        assertNull(DeviceProvider.findByMac(AppStart.SIGN_ADDRESS));
    }

    @Test
    public void backLeavesTheSearchThenTwoPressesCloseTheApp() {
        activity.findViewById(R.id.title_right_img_02).performClick();
        AppStart.pump(2100);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // In the search view the first back returns to the main view; there the next back only
        // shows again_exit, and only the one after it finishes the activity.
        activity.dispatchKeyEvent(back);
        assertEquals(View.VISIBLE, activity.main_mode_layout.getVisibility());
        activity.dispatchKeyEvent(back);
        assertEquals(activity.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownAdvertisementsAreNotListed() {
        // A 62-byte record that matches nothing is UNKW, and a 31-byte record gives null.
        byte[] record = new byte[62];
        assertEquals(JDY_type.UNKW, activity.mDevListAdapter.dv_type(record));
        assertNull(activity.mDevListAdapter.dv_type(new byte[31]));
        // Bytes 44 and 45 set to 0x10 and 0x16 with 0xE2 at byte 57 make dv_type return
        // sensor_humid, one of the kinds JDY_type reads from byte 57.
        record[44] = 0x10;
        record[45] = 0x16;
        record[57] = (byte) 0xE2;
        assertEquals(JDY_type.sensor_humid, activity.mDevListAdapter.dv_type(record));

        // a sensor in range is not listed beside the sign
        activity.findViewById(R.id.title_right_img_02).performClick();
        // The sensor record is fed to each registered scan callback, yet after the search only the
        // sign is listed.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(activity.mBluetoothAdapter).getLeScanCallbacks()) {
            callback.onLeScan(activity.mBluetoothAdapter.getRemoteDevice("11:22:33:44:55:66"), -50, record);
        }
        AppStart.pump(2100);
        assertEquals(1, activity.mDevListAdapter.getCount());
        assertEquals("LED A12", ((TextView) AppStart.row(activity.lv_bleList, 0).findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void theTestScreenSendsTheBoxAndShowsTheAnswer() {
        // TestSendActivity gets the sign's name and address as extras and connects by itself; its
        // state line is compared with the activity's own Chinese texts.
        Intent intent = new Intent(activity, TestSendActivity.class)
                .putExtra(TestSendActivity.EXTRAS_DEVICE_NAME, LedSign.DEFAULT_NAME)
                .putExtra(TestSendActivity.EXTRAS_DEVICE_ADDRESS, AppStart.SIGN_ADDRESS);
        TestSendActivity test = Robolectric.buildActivity(TestSendActivity.class, intent).setup().get();
        TextView state = test.findViewById(R.id.tv_connection_state);
        assertTrue(AppStart.waitUntil(() -> "已连接设备".equals(state.getText().toString()), 5000));

        // Sending the box's content brings an answer shown as hex starting 57 53 42 0A, and the
        // send count reads 32.
        test.findViewById(R.id.bt_send_content).performClick();
        TextView received = test.findViewById(R.id.et_data_rece);
        assertTrue(AppStart.waitUntil(() -> received.getText().toString().startsWith(" 57 53 42 0A"), 3000));
        assertEquals("发送数据：32", ((TextView) test.findViewById(R.id.tv_data_send_count)).getText().toString());
        assertTrue(((TextView) test.findViewById(R.id.tv_data_rece_count)).getText().toString().startsWith("接收数据："));

        // Copy puts the whole received text on the clipboard; the two clear buttons then empty the
        // received and send boxes.
        test.findViewById(R.id.tv_copy_rece_content).performClick();
        ClipboardManager clipboard = (ClipboardManager) test.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(received.getText().toString(), clipboard.getText().toString());
        test.findViewById(R.id.bt_clear_rece_content).performClick();
        test.findViewById(R.id.bt_clear_send_content).performClick();
        assertEquals("", received.getText().toString());
        assertEquals("", ((TextView) test.findViewById(R.id.et_data_send)).getText().toString());

        // After the sign leaves and comes back, reconnect is pressed twice and the state line must
        // read connected again within 5 s.
        sign.goAway();
        assertTrue(AppStart.waitUntil(() -> "已断开连接".equals(state.getText().toString()), 3000));
        sign.comeBack();
        test.findViewById(R.id.bt_reconnect).performClick();
        test.findViewById(R.id.bt_reconnect).performClick();
        assertTrue(AppStart.waitUntil(() -> "已连接设备".equals(state.getText().toString()), 5000));
    }
}
