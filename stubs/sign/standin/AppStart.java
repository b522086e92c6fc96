/*
 * The app's start under Robolectric (the host program these machines lack): it puts the LED sign
 * stand-in in range, grants what a user grants, starts the launcher activity and walks the screens
 * as a user does, printing what each shows. Run it with `mvn test -Dtest=AppStart`; the tests use
 * its steps too.
 */
package standin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.led.MyApplication;
import com.bluetooth.led.R;
import com.bluetooth.led.activity.MainActivity;
import com.bluetooth.led.activity.SplashActivity;
import com.bluetooth.led.activity.ui.SaveActivity;
import com.bluetooth.led.activity.ui.SelectLanguageActivity;
import com.bluetooth.led.database.DaoSession;
import com.bluetooth.led.database.DeviceProvider;
import com.bluetooth.led.database.TextProvider;
import com.bluetooth.led.util.MyConstant;
import com.bluetooth.led.util.PrefereUtil;
import com.bluetooth.led.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ledsign.LedSign;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static final String SIGN_ADDRESS = "C8:FD:19:40:2A:12";
    public static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The phone has BLE, the user has granted the permissions, and the sign is in range. */
    public static LedSign signInRange() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return LedSign.install(RuntimeEnvironment.getApplication(), SIGN_ADDRESS);
    }

    /**
     * Lets time pass: the main looper's clock and the wall clock move on together (the app mixes
     * handlers with java.util.Timer threads).
     */
    public static void pump(long ms) {
        for (long done = 0; done < ms; done += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps until the condition holds; false if it still does not after ms. */
    public static boolean waitUntil(BooleanSupplier condition, long ms) {
        for (long done = 0; done < ms; done += 20) {
            if (condition.getAsBoolean()) {
                return true;
            }
            pump(20);
        }
        return condition.getAsBoolean();
    }

    /** Starts the activity the app asked for last; it must be of the given class. */
    public static <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Ends an activity that called finish(), as the system does. */
    public static void close(ActivityController<?> controller) {
        controller.pause().stop().destroy();
    }

    /**
     * A new app process. Robolectric loads the app's classes once for all tests but gives each
     * test a new application and new folders, so what the app fixes once per process is set
     * again: the providers' DAOs (from this application's database) and the storage root that
     * MyConstant's folders were built on, emptied as on a fresh install.
     */
    public static void newProcess() {
        try {
            DaoSession session = MyApplication.applicationContext.getDaoSession();
            setStatic(TextProvider.class, "mTextSqlBeanDao", session.getTextSqlBeanDao());
            setStatic(DeviceProvider.class, "mDeviceSqlBeanDao", session.getDeviceSqlBeanDao());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(new File(MyConstant.APP_DIR).getParentFile().toPath());
        Tools.RecursionDeleteFile(new File(MyConstant.APP_DIR));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Splash, then the language list; picks the language (R.id.tv_language_en / _zh). */
    public static ActivityController<MainActivity> toMainScreen(int language) {
        newProcess();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        print("Splash", splash.get());
        pump(3000);
        close(splash);
        ActivityController<SelectLanguageActivity> choice = next(SelectLanguageActivity.class);
        print("Language", choice.get());
        choice.get().findViewById(language).performClick();
        close(choice);
        ActivityController<MainActivity> main = next(MainActivity.class);
        print("Main", main.get());
        return main;
    }

    /** Searches from the title bar and ticks the sign; true once the app has its screen data. */
    public static boolean connect(ActivityController<MainActivity> main) {
        MainActivity activity = main.get();
        activity.findViewById(R.id.title_right_img_02).performClick();
        pump(2100);
        print("Search", activity);
        row(activity.lv_bleList, 0).findViewById(R.id.cb_option).performClick();
        boolean connected = waitUntil(() -> activity.mConnected
                && !activity.mDevListAdapter.dev_ble.isEmpty() && activity.flag == -1
                && !PrefereUtil.getString(PrefereUtil.FW_Ver).isEmpty(), 8000);
        print("Connected", activity);
        return connected;
    }

    /** The row view of a list at a position, after laying the list out again. */
    public static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, Math.max(list.getMeasuredHeight(), 1));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Adds a text through + and SaveActivity; true once the main list shows it again. */
    public static boolean addText(ActivityController<MainActivity> main, String text) {
        main.get().findViewById(R.id.iv_add).performClick();
        main.pause();
        ActivityController<SaveActivity> save = next(SaveActivity.class);
        ((EditText) save.get().findViewById(R.id.et_content)).setText(text);
        save.get().findViewById(R.id.tv_save).performClick();
        boolean saved = waitUntil(() -> save.get().isFinishing(), 5000);
        close(save);
        main.resume();
        return saved;
    }

    /** The text of the latest tip dialog (R.id.tv_tip), or "" when the latest dialog has none. */
    public static String dialogTip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tip = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_tip);
        return tip == null ? "" : tip.getText().toString();
    }

    /** What a screen shows: its visible texts and images, the latest dialog and toast. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        describe(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.append("  dialog:");
            describe(dialog.getWindow().getDecorView(), out);
            out.append('\n');
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CheckBox) {
            out.append(((CheckBox) view).isChecked() ? " [x]" : " [ ]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            if (id > 0) {
                out.append(" <").append(view.getResources().getResourceEntryName(id)).append('>');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean block = group.getId() != View.NO_ID && group instanceof android.widget.LinearLayout;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
            if (block) {
                out.append('\n');
            }
        }
    }

    public static void print(String title, Activity activity) {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")\n" + screen(activity));
    }

    @Test
    public void start() {
        LedSign sign = signInRange();
        ActivityController<MainActivity> main = toMainScreen(R.id.tv_language_en);
        if (!connect(main)) {
            throw new AssertionError("the sign did not connect");
        }
        main.get().findViewById(R.id.iv_left).performClick();
        print("Main, connected", main.get());
        addText(main, "Hello");
        row(main.get().listview_data_layout, 0).findViewById(R.id.layout_select).performClick();
        print("Main, text stored and chosen", main.get());
        main.get().findViewById(R.id.layout_play).performClick();
        waitUntil(() -> !sign.getRows().isEmpty() && main.get().flag == -1, 15000);
        print("Main, played", main.get());
        System.out.println("== The sign shows");
        for (String line : sign.getRows()) {
            System.out.println(line);
        }
    }
}
