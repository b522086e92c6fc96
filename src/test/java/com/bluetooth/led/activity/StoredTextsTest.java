/*
 * Robolectric tests for the stored texts and remembered signs on the main screen. Most tests begin
 * with connectedMainScreen, which puts a sign in range, goes through the start in English and
 * links to the sign, keeping the sign in a field. The tests then act only through clicks, touch
 * events and the input connection. Each test checks the result in three places: the list adapter's
 * rows, the greenDAO providers, and, for Play and Remove, what the sign itself reports. Rows are
 * read through AppStart.row on the main screen's list, and the text shown in dialogs is read
 * through tip.
 */
package com.bluetooth.led.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.activity.ui.SaveActivity;
import com.bluetooth.led.database.DaoMaster;
import com.bluetooth.led.database.DeviceProvider;
import com.bluetooth.led.database.DeviceSqlBean;
import com.bluetooth.led.database.TextProvider;
import com.bluetooth.led.database.TextSqlBean;
import com.bluetooth.led.util.PrefereUtil;
import com.by.web.controller.LedServiceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.AppStart;
import standin.ledsign.LedSign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stored texts and remembered signs (greenDAO): adding, editing, deleting and choosing texts on
 * the main screen, the input rules of SaveActivity, and what a restart keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredTextsTest {
    /**
     * Set by connectedMainScreen or directly; tests that only call AppStart.signInRange leave it
     * null and never read it.
     */
    private LedSign sign;

    /**
     * A new process: TextProvider and DeviceProvider take their DAO when their class loads, which
     * Robolectric does once for all tests; point them at this test's database file.
     */
    @Test
    public void addTextStoresItWithItsPacketsAndListsIt() {
        ActivityController<MainActivity> main = connectedMainScreen();
        // The text is entered as "Hello" and is expected back upper-cased, both in the list row
        // and in the stored content.
        assertTrue(AppStart.addText(main, "Hello"));

        assertEquals("HELLO", rowText(main, 0));
        TextSqlBean stored = TextProvider.getAll().get(0);
        assertEquals("HELLO", stored.getContent());
        // The stored other column must equal the packets LedServiceController.sendText builds from
        // the upper-cased text and the saved handshake key, so packets built from the raw input or
        // another key fail.
        assertEquals(LedServiceController.sendText("HELLO", PrefereUtil.getString(PrefereUtil.handshakeKey)),
                stored.getOther());
    }

    @Test
    public void swipeMenuEditReplacesTheText() {
        ActivityController<MainActivity> main = connectedMainScreen();
        AppStart.addText(main, "Hello");
        // The old id is kept because an edit is expected to replace the record, not update it:
        // after saving, that id must no longer be found.
        String oldId = TextProvider.getAll().get(0).getId();
        ViewGroup row = (ViewGroup) row(main, 0);

        // A full swipe must scroll the row left by exactly the width of its second child, the menu
        // holding Edit.
        swipeLeft(main.get().listview_data_layout, row);
        assertEquals(row.getChildAt(1).getWidth(), row.getScrollX());
        TextView edit = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("Edit", edit.getText().toString());
        edit.performClick();
        // Main is paused before SaveActivity is taken, matching the lifecycle when another screen
        // comes to the front; the list is only checked after main.resume() below.
        main.pause();
        ActivityController<SaveActivity> save = AppStart.next(SaveActivity.class);
        EditText content = (EditText) save.get().findViewById(R.id.et_content);
        assertEquals("HELLO", content.getText().toString());
        content.setText("Bye");
        save.get().findViewById(R.id.tv_save).performClick();
        // Saving finishes the screen asynchronously, so the test polls for up to 5000 ms instead
        // of checking at once.
        assertTrue(AppStart.waitUntil(() -> save.get().isFinishing(), 5000));
        AppStart.close(save);
        main.resume();

        assertEquals(1, main.get().mTextSendAdapter.getCount());
        assertEquals("BYE", rowText(main, 0));
        assertEquals("BYE", TextProvider.getAll().get(0).getContent());
        assertNull(TextProvider.findById(oldId));
    }

    @Test
    public void deleteIconAsksThenRemovesTheText() {
        ActivityController<MainActivity> main = connectedMainScreen();
        AppStart.addText(main, "Hello");
        // Selecting the row makes it the chosen text, which the Play check after the delete relies
        // on.
        row(main, 0).findViewById(R.id.layout_select).performClick();
        View delete = row(main, 0).findViewById(R.id.iv_delete);

        delete.performClick();
        assertEquals("Delete this text?", tip());
        // Cancel must leave the record in place; only the second OK removes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(1, TextProvider.getAll().size());

        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(0, main.get().mTextSendAdapter.getCount());
        assertTrue(TextProvider.getAll().isEmpty());
        // the deleted text was the chosen one: Play has nothing to send
        main.get().findViewById(R.id.layout_play).performClick();
        assertEquals("Please select a text first", tip());
    }

    @Test
    public void checkboxChoosesOneTextAndPlaySendsIt() {
        ActivityController<MainActivity> main = connectedMainScreen();
        AppStart.addText(main, "I");
        AppStart.addText(main, "Welcome Mr Smith");

        // The second selection must clear the first: choosing is single-choice, so only the row at
        // position 1 stays checked.
        row(main, 0).findViewById(R.id.layout_select).performClick();
        row(main, 1).findViewById(R.id.layout_select).performClick();
        assertFalse(((CheckBox) row(main, 0).findViewById(R.id.cb_select)).isChecked());
        assertTrue(((CheckBox) row(main, 1).findViewById(R.id.cb_select)).isChecked());
        main.get().findViewById(R.id.layout_play).performClick();
        // Waits up to 15 s for the sign to have drawn rows and for flag to be back at -1, the
        // value these tests treat as MainActivity being free again.
        assertTrue(AppStart.waitUntil(() -> !sign.getRows().isEmpty() && main.get().flag == -1, 15000));
        assertEquals(main.get().getString(R.string.option_success), AppStart.dialogTip());
        // "WELCOME MR SMITH" comes as five pages, the text over three of them and two blank;
        // "I" would be one bar at the left of one page
        assertEquals(5, sign.getRows().get(0).length() / LedSign.PAGE_WIDTH);
        // The rightmost lit column over all rows starts at -1, so a blank sign fails; it must lie
        // beyond two page widths, meaning the text reaches into the third page.
        int right = -1;
        for (String line : sign.getRows()) {
            right = Math.max(right, line.lastIndexOf('#'));
        }
        assertTrue(right > 2 * LedSign.PAGE_WIDTH);
        // A repeated frame count of 0 means no frame reached the sign twice.
        assertEquals(0, sign.getRepeatedFrames());
    }

    @Test
    public void saveScreenInputRules() {
        ActivityController<MainActivity> main = connectedMainScreen();
        main.get().findViewById(R.id.iv_add).performClick();
        ActivityController<SaveActivity> save = AppStart.next(SaveActivity.class);
        EditText content = (EditText) save.get().findViewById(R.id.et_content);

        // 31 repeats of "ab" are 62 Latin letters, cut to 60 and upper-cased, with the
        // 60-character tip.
        content.setText(repeat("ab", 31));
        assertEquals(repeat("AB", 30), content.getText().toString());
        assertEquals("At most 60 characters", tip());
        // 31 Chinese characters are cut to 30, with their own tip, so this input has a separate,
        // lower limit.
        content.setText(repeat("\u4f60", 31));
        assertEquals(repeat("\u4f60", 30), content.getText().toString());
        assertEquals("At most 30 Chinese characters", tip());
        // "Hi 1 " is 5 characters, so 13 repeats are 65, cut to 60, which is 12 repeats; spaces
        // and digits count like letters, and no tip is checked for this cut.
        content.setText(repeat("Hi 1 ", 13));
        assertEquals(repeat("HI 1 ", 12), content.getText().toString());

        // An empty save must show a toast, keep the screen open and store nothing; pumping 200 ms
        // lets the toast be posted.
        content.setText("");
        save.get().findViewById(R.id.tv_save).performClick();
        AppStart.pump(200);
        assertEquals("Please enter the text", ShadowToast.getTextOfLatestToast());
        assertFalse(save.get().isFinishing());
        assertTrue(TextProvider.getAll().isEmpty());
    }

    @Test
    public void lowerCaseKeysTypedOneByOneComeOutUpperCaseInOrder() {
        connectedMainScreen().get().findViewById(R.id.iv_add).performClick();
        EditText content = (EditText) AppStart.next(SaveActivity.class).get().findViewById(R.id.et_content);
        // Letters are committed one at a time through the EditText's input connection, as a
        // keyboard would, to check that upper-casing keeps both the order and the cursor at the
        // end.
        InputConnection keys = content.onCreateInputConnection(new EditorInfo());
        for (char key : "mocha".toCharArray()) {
            keys.commitText(String.valueOf(key), 1);
        }
        assertEquals("MOCHA", content.getText().toString());
    }

    @Test
    public void plusNeedsASignAndRefusesASixthText() {
        // No connect here: the plus button must show the not-connected tip and start no activity.
        AppStart.signInRange();
        ActivityController<MainActivity> main = AppStart.toMainScreen(R.id.tv_language_en);
        main.get().findViewById(R.id.iv_add).performClick();
        assertEquals("No device connected", tip());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertTrue(AppStart.connect(main));
        // Five texts fill the limit; the sixth press is refused with a toast and starts nothing,
        // and the count stays at 5.
        for (int i = 1; i <= 5; i++) {
            assertTrue(AppStart.addText(main, "Text " + i));
        }
        main.get().findViewById(R.id.iv_add).performClick();
        assertEquals("At most 5 texts can be stored", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(5, TextProvider.getAll().size());
    }

    @Test
    public void connectedSignIsRememberedAndRemoveForgetsIt() {
        sign = AppStart.signInRange();
        ActivityController<MainActivity> main = AppStart.toMainScreen(R.id.tv_language_en);
        // A second sign is remembered directly through DeviceProvider before connecting, so two
        // device slots are filled; underscores in stored names appear as spaces on screen, so
        // "LED_B07" shows as "LED B07".
        DeviceSqlBean earlier = new DeviceSqlBean();
        earlier.setId("1");
        earlier.setName("LED_B07");
        earlier.setMac("C8:FD:19:40:2B:07");
        DeviceProvider.saveOrUpdate(earlier);
        assertTrue(AppStart.connect(main));
        MainActivity activity = main.get();
        assertEquals("LED_A12", DeviceProvider.findByMac(AppStart.SIGN_ADDRESS).getName());
        assertEquals("LED A12", activity.tv_local_device_01.getText().toString());
        assertEquals("LED B07", activity.tv_local_device_02.getText().toString());
        assertEquals("Remove", activity.tv_clear_01.getText().toString());
        assertEquals("Remove", activity.tv_clear_02.getText().toString());

        // Removing the linked sign in slot 1 deletes its record and unlinks it; after 1000 ms the
        // remaining sign moves up to slot 1, slot 2 shows "Not added", and the search layout is
        // shown.
        activity.tv_clear_01.performClick();
        AppStart.pump(1000);
        assertNull(DeviceProvider.findByMac(AppStart.SIGN_ADDRESS));
        assertEquals(1, DeviceProvider.getAll().size());
        assertEquals("LED B07", activity.tv_local_device_01.getText().toString());
        assertEquals("Not added", activity.tv_clear_02.getText().toString());
        assertFalse(sign.isLinked());
        assertEquals(View.VISIBLE, activity.search_mode_layout.getVisibility());
    }

    @Test
    public void restartKeepsTextsButForgetsSigns() {
        ActivityController<MainActivity> main = connectedMainScreen();
        AppStart.addText(main, "Hello");
        // The database file is opened by name with its own helper, so the check reads what is on
        // disk and not what the providers hold; the helper is closed after loadAll.
        DaoMaster.DevOpenHelper file = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "bluetooth_led.db");
        List<TextSqlBean> onFile = new DaoMaster(file.getReadableDb()).newSession().getTextSqlBeanDao().loadAll();
        file.close();
        assertEquals(1, onFile.size());
        assertEquals("HELLO", onFile.get(0).getContent());

        // Closing main and going through the start again counts as the restart: the text comes
        // back, while the device list is empty and slot 1 shows "Not added".
        AppStart.close(main);
        main = AppStart.toMainScreen(R.id.tv_language_en);
        assertEquals("HELLO", rowText(main, 0));
        assertTrue(DeviceProvider.getAll().isEmpty());
        assertEquals("Not added", main.get().tv_clear_01.getText().toString());
    }

    /**
     * Leaves sign set, and the returned main screen linked to it, for the caller's assertions.
     */
    private ActivityController<MainActivity> connectedMainScreen() {
        sign = AppStart.signInRange();
        ActivityController<MainActivity> main = AppStart.toMainScreen(R.id.tv_language_en);
        assertTrue(AppStart.connect(main));
        return main;
    }

    /** Drags the row to the left with real touch events dispatched to the list. */
    private static void swipeLeft(View list, View row) {
        // One gesture with a single down time: down at x 600, ten moves stepping 40 px left to 200
        // whose event times grow from 40 to 400 ms, then up at 200 after 420 ms, a 400 px drag in
        // all.
        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 600, y, 0));
        for (int x = 560; x >= 200; x -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 600 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 420, MotionEvent.ACTION_UP, 200, y, 0));
    }

    private static View row(ActivityController<MainActivity> main, int position) {
        return AppStart.row(main.get().listview_data_layout, position);
    }

    private static String rowText(ActivityController<MainActivity> main, int position) {
        return ((TextView) row(main, position).findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * Asserts that the latest dialog is still showing before its tip text is read, so a dialog
     * that was already dismissed fails here.
     */
    private static String tip() {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return AppStart.dialogTip();
    }

    private static String repeat(String part, int times) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < times; i++) {
            out.append(part);
        }
        return out.toString();
    }
}
