package com.bluetooth.led.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity stack: every RootBaseActivity adds itself in onCreate and leaves in onDestroy, so
 * finishAllActivity can close the whole app from any screen.
 */
public class AppUtil {
    private static final Stack<Activity> activityStack = new Stack<Activity>();

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Removes the activity from the stack and finishes it unless it is already finishing.
     */
    public static void finishActivity(Activity activity) {
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every stacked activity, then empties the stack. A copy is walked, because an
     * activity may leave the stack while the others are being finished.
     */
    public static void finishAllActivity() {
        List<Activity> activities = new ArrayList<Activity>(activityStack);
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
