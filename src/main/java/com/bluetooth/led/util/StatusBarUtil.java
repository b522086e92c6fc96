package com.bluetooth.led.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar (API 21 and later; older systems keep their own bar).
 */
public class StatusBarUtil {

    /**
     * @param color          status bar colour
     * @param alpha          share of black laid over the colour: 0 keeps it, 1 gives black
     * @param darkStatusText true for dark icons and text (API 23 and later), false for light ones
     */
    public static void setStatusBarColor(Activity activity, int color, float alpha, boolean darkStatusText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(blendColor(color, alpha));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                int flags = decorView.getSystemUiVisibility();
                if (darkStatusText) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(flags);
            }
        }
    }

    /**
     * Darkens each channel by alpha, e.g. 0xFF3366 with 0.5 gives 0x801A33 (opaque).
     */
    private static int blendColor(int color, float alpha) {
        float a = 1 - alpha;
        int red = (int) (Color.red(color) * a + 0.5f);
        int green = (int) (Color.green(color) * a + 0.5f);
        int blue = (int) (Color.blue(color) * a + 0.5f);
        return Color.argb(255, red, green, blue);
    }
}
