package com.bluetooth.led;

import android.app.Application;

import com.bluetooth.led.database.DaoMaster;
import com.bluetooth.led.database.DaoSession;
import com.bluetooth.led.util.MyConstant;
import com.bluetooth.led.util.Tools;
import com.umeng.analytics.MobclickAgent;

/**
 * The application: a static handle for the code that has no Context at hand, and the greenDAO
 * session on one database file, so stored texts and signs survive a restart.
 */
public class MyApplication extends Application {
    public static MyApplication applicationContext;

    /**
     * False while UpdateService downloads a new version, so no other update notice is shown.
     */
    public boolean isRemindUpdate = true;

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
    }

    public DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "bluetooth_led.db");
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    /**
     * Called by the splash screen before it copies the firmware file: makes the app folders and
     * starts the analytics SDK.
     */
    public void initNeedPermissionsSdk() {
        Tools.initAllFolder();
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, MyConstant.UMENG_KEY, "default"));
    }
}
