/*
 * Holds app-wide storage paths and screen-based layout sizes, all fixed when the class first
 * loads. Each *_DIR_NAME is relative to external storage and ends with a separator. The matching
 * *_DIR is the absolute path under Environment.getExternalStorageDirectory().
 */
package com.bluetooth.led.util;

import android.os.Environment;

import com.bluetooth.led.MyApplication;

import java.io.File;

public class MyConstant {


    public static final String UMENG_KEY = "YOUR_UMENG_KEY";

    public static final String APP_DIR_NAME = "BluetoothLed";
    /**
     * Unlike the other directory paths, APP_DIR has no trailing separator, so one must be added
     * before a file name.
     */
    public static final String APP_DIR = Environment.getExternalStorageDirectory() + File.separator + APP_DIR_NAME;
    public static final String DOWNLOAD_DIR_NAME = APP_DIR_NAME + File.separator + "LedDownLoad" + File.separator;
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + File.separator + DOWNLOAD_DIR_NAME;
    public static final String IMAGE_DIR_NAME = APP_DIR_NAME + File.separator + "LedImage" + File.separator;
    public static final String IMAGE_DIR = Environment.getExternalStorageDirectory() + File.separator + IMAGE_DIR_NAME;
    public static final String VIDEO_DIR_NAME = APP_DIR_NAME + File.separator + "LedVideo" + File.separator;
    public static final String VIDEO_DIR = Environment.getExternalStorageDirectory() + File.separator + VIDEO_DIR_NAME;
    public static final String TEMP_DIR_NAME = APP_DIR_NAME + File.separator + "LedTempFile" + File.separator;
    public static final String TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + TEMP_DIR_NAME;
    public static final String APK_DIR_NAME = APP_DIR_NAME + File.separator + "LedApk" + File.separator;
    public static final String APK_DIR = Environment.getExternalStorageDirectory() + File.separator + APK_DIR_NAME;
    public static final String ErrorLog_DIR_NAME = APP_DIR_NAME + File.separator + "LedErrorLog" + File.separator;
    public static final String ErrorLog_DIR = Environment.getExternalStorageDirectory() + File.separator + ErrorLog_DIR_NAME;

    /**
     * Screen sizes are read once at class load and never refreshed, so
     * MyApplication.applicationContext must be ready first. For example, a 1080 px wide screen
     * where 55dp converts to 165 px gives (1080 - 165) / 3 = 305.
     */
    public static final int squareOneThirdWidth=(ScreenUtil.getScreenWidth(MyApplication.applicationContext) - ScreenUtil.dipToPx(MyApplication.applicationContext, 55)) / 3;
    public static final int squareOneHalfWidth=(ScreenUtil.getScreenWidth(MyApplication.applicationContext) - ScreenUtil.dipToPx(MyApplication.applicationContext, 40)) / 2;
    /**
     * Integer division runs before the multiply, so the result rounds down to a multiple of 2: a
     * height of 1920 gives 384 * 2 = 768, and so does 1921.
     */
    public static final int twoFifthsHeight = ScreenUtil.getScreenHeight(MyApplication.applicationContext) / 5 * 2;
    public static final int twoFifthsWidth = ScreenUtil.getScreenWidth(MyApplication.applicationContext) / 5 * 2;
    public static final int threeFifthsWidth = ScreenUtil.getScreenWidth(MyApplication.applicationContext) / 5 * 3;
    public static final int oneFifthsWidth = ScreenUtil.getScreenWidth(MyApplication.applicationContext) / 5;
    public static final int twoHalfWidth = ScreenUtil.getScreenWidth(MyApplication.applicationContext) / 2;
    /**
     * For a height of 1920 this is 1920 / 11 = 174, then 174 * 3 = 522.
     */
    public static final int bannerHeight = (ScreenUtil.getScreenHeight(MyApplication.applicationContext)) / 11 * 3;
    /**
     * This one divides in double: 1920 / 10.5 * 3 is about 548.57, which is truncated to 548.
     */
    public static final int videoLayoutHeight = (int)((ScreenUtil.getScreenHeight(MyApplication.applicationContext)) / 10.5*3);
}
