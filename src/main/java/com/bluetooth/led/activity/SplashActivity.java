/*
 * Shows the splash layout, posts a delayed switch on a main-thread Handler, and has Tools copy a
 * firmware asset named after LedServiceController.newFirmwareVersion into MyConstant.TEMP_DIR.
 * After 3 s the stored devices are cleared, SelectLanguageActivity opens and the splash finishes;
 * onDestroy drops the switch if it has not run yet.
 */
package com.bluetooth.led.activity;

import android.os.Handler;

import com.bluetooth.led.MyApplication;
import com.bluetooth.led.R;
import com.bluetooth.led.activity.base.BaseActivity;
import com.bluetooth.led.activity.ui.SelectLanguageActivity;
import com.bluetooth.led.database.DeviceProvider;
import com.bluetooth.led.util.MyConstant;
import com.bluetooth.led.util.Tools;
import com.by.web.controller.LedServiceController;

public class SplashActivity extends BaseActivity {

    /**
     * This field hides BaseActivity's public handler, so onDestroy here clears only this one.
     */
    private final Handler handler = new Handler();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_splash);
        // The 3 s are counted from this post, not from the end of initView.
        toNext();
        // 这里创建好文件名称,拷贝到TEMP_DIR目录下.
        String assets_path = "firmware" + "/" + LedServiceController.newFirmwareVersion + ".Ebin";
        Tools.copyAssetsToSDCard(MyApplication.applicationContext, assets_path, MyConstant.TEMP_DIR + LedServiceController.newFirmwareVersion + ".Ebin");

    }

    private void toNext() {
        MyApplication.applicationContext.initNeedPermissionsSdk();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToActivity();
            }
        }, 3000);
    }


    /** Leaving the splash within the 3 s drops the pending step. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void goToActivity() {
        DeviceProvider.deleteAll();
        openActivity(SelectLanguageActivity.class);
        // finish removes the splash from the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }

}
