/*
 * Builds broadcast keys prefixed with the package name so they are unique to this app; the keys
 * are computed when the class loads.
 */
package com.bluetooth.led.util;

import com.bluetooth.led.MyApplication;

/**
 * Describe:此类用于广播
 */
public class BroadcastConstant {
    public static final String packageName = MyApplication.applicationContext.getPackageName();

    public static final String Dialog_Extra_Message = packageName + "_Dialog_Extra_Message";
    public static final String Activity_Top_Tips = packageName + "_Activity_Top_Tips";


}
