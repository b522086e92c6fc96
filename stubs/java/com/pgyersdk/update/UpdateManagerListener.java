// Stand-in for the Pgyer app-update service SDK (com.pgyersdk), written for this project from what its
// callers need. It is not the original SDK and talks to no hosted service.
package com.pgyersdk.update;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pgyersdk.javabean.AppBean;

/**
 * Answer to PgyUpdateManager.register, given on the main thread.
 */
public abstract class UpdateManagerListener {

    /** result is the update source's JSON description of the newest version (see getAppBeanFromString). */
    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    /** Reads {"versionName":..,"versionCode":..,"downloadURL":..,"releaseNote":..}. */
    public static AppBean getAppBeanFromString(String result) {
        JSONObject json = JSON.parseObject(result);
        AppBean appBean = new AppBean();
        appBean.setVersionName(json.getString("versionName"));
        appBean.setVersionCode(json.getString("versionCode"));
        appBean.setDownloadURL(json.getString("downloadURL"));
        appBean.setReleaseNote(json.getString("releaseNote"));
        return appBean;
    }
}
