/*
 * Wraps android.util.Log so output appears only while MyUrl.SHOWLOG is true. e always logs under
 * the fixed tag LogUtil.
 */
package com.bluetooth.led.util;

import android.util.Log;

/**
 * Logs through android.util.Log only when MyUrl.SHOWLOG is true.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void d(String tag, String msg) {
        if (MyUrl.SHOWLOG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (MyUrl.SHOWLOG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        if (MyUrl.SHOWLOG) {
            Log.e(TAG, msg);
        }
    }
}
