/*
 * Static wrappers over Umeng's MobclickAgent that record sessions, pages and events. onPageStart
 * and onPageEnd always report the fixed page name "MainScreen".
 */
package com.bluetooth.led.util;

import android.content.Context;

import com.bluetooth.led.MyApplication;
import com.umeng.analytics.MobclickAgent;

public class UmengUtil {
    public static void onResume(Context context){
        MobclickAgent.onResume(context);
    }
    public static void onPause(Context context){
        MobclickAgent.onPause(context);
    }
    public static void onPageStart(){
        MobclickAgent.onPageStart("MainScreen");
    }
    public static void onPageEnd(){
        MobclickAgent.onPageEnd("MainScreen");
    }

    public static void eventById(int eventId) {
        // eventId is a string resource id. Its text, read through the application context, is sent
        // as the event id.
        MobclickAgent.onEvent(MyApplication.applicationContext, MyApplication.applicationContext.getString(eventId));
    }
}
