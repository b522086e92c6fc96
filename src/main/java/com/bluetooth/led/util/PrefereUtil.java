/*
 * Opens one private preferences file through MyApplication.applicationContext on every call, and
 * reads or writes single values under the key constants below. Each put method makes its own
 * editor and applies it, so several puts are separate writes. loginOut instead batches all its
 * removals in one editor.
 */
package com.bluetooth.led.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluetooth.led.MyApplication;

/**
 * SharedPreferences of the app. Every key's value is its own name. What a connection to a sign
 * stores (its key, its command strings and its screen parameters) is removed again by loginOut.
 */
public class PrefereUtil {
    /**
     * Renaming this would leave every value already saved under the old file unreachable.
     */
    private static final String PREFERENCE_NAME = "LedPreference";

    // 连接时获取的握手key
    public static final String handshakeKey = "handshakeKey";
    // 指令
    public static final String screenConnect = "screenConnect";
    public static final String screenOn = "screenOn";
    public static final String screenOFF = "screenOFF";
    public static final String disconnect = "disconnect";
    public static final String enterSysUpdate = "enterSysUpdate";
    public static final String stopConnectDianZhenOrSysUpdate = "stopConnectDianZhenOrSysUpdate";
    public static final String screenTestMode = "screenTestMode";
    public static final String queryScreen = "queryScreen";
    public static final String connectDianZhen = "connectDianZhen";
    public static final String connectSysUpdate = "connectSysUpdate";
    // 最后一次发送的指令，用于重发
    public static final String releadData = "releadData";
    // 屏幕参数
    public static final String SizeX = "SizeX";
    public static final String SizeY = "SizeY";
    public static final String MsgDataSize = "MsgDataSize";
    public static final String RL = "RL";
    public static final String LEDType = "LEDType";
    public static final String GrayLevel = "GrayLevel";
    public static final String ArrayType = "ArrayType";
    public static final String BatLevel = "BatLevel";
    public static final String HW_Ver = "HW_Ver";
    public static final String FW_Ver = "FW_Ver";
    public static final String PackMaxLong = "PackMaxLong";
    // 1 生产模式, 2 非生产模式
    public static final String PatternFlag = "PatternFlag";
    // 以下在loginOut后保留
    public static final String LocalBluetoothSetNumber = "LocalBluetoothSetNumber";
    public static final String IGNORE_UPDATE = "IGNORE_UPDATE";
    public static final String VERSION_NAME = "VERSION_NAME";

    /**
     * applicationContext is static and set in MyApplication.onCreate; a call before that throws a
     * NullPointerException.
     */
    private static SharedPreferences getPreferences() {
        return MyApplication.applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory values at once, so a following get sees the new value. It writes
     * to disk in the background and reports no failed write.
     */
    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * A missing key gives "", so callers can use the result directly.
     */
    public static String getString(String key) {
        return getPreferences().getString(key, "");
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * defValue comes back when the key is missing. A key stored with another type, such as a
     * string, makes getInt throw ClassCastException.
     */
    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    /**
     * Removes what a connection stored: the handshake key, every command and the screen
     * parameters. LocalBluetoothSetNumber, IGNORE_UPDATE and VERSION_NAME stay.
     */
    public static void loginOut(Context context) {
        // Opens the same file through the given context instead of applicationContext. Every
        // removal goes into one editor and a single apply commits them together, so no reader sees
        // only some keys gone. Removing a key that was never stored does nothing. A new connection
        // key added above is cleared only if it is also listed here.
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .remove(handshakeKey)
                .remove(screenConnect)
                .remove(screenOn)
                .remove(screenOFF)
                .remove(disconnect)
                .remove(enterSysUpdate)
                .remove(stopConnectDianZhenOrSysUpdate)
                .remove(screenTestMode)
                .remove(queryScreen)
                .remove(connectDianZhen)
                .remove(connectSysUpdate)
                .remove(releadData)
                .remove(SizeX)
                .remove(SizeY)
                .remove(MsgDataSize)
                .remove(RL)
                .remove(LEDType)
                .remove(GrayLevel)
                .remove(ArrayType)
                .remove(BatLevel)
                .remove(HW_Ver)
                .remove(FW_Ver)
                .remove(PackMaxLong)
                .remove(PatternFlag)
                .apply();
    }
}
