/*
 * Checks for a newer app build through PgyUpdateManager and launches installs of downloaded APKs.
 * noticeUpdate registers a listener that unregisters on its first result. The listener compares
 * the remote version name with the installed one from getVersionName and opens
 * UpdateDialogActivity with the release details when they differ, using stored preferences to
 * respect an ignored version. installApk is what UpdateService calls after a download to start the
 * system installer. The remaining helpers read the installed version code and test whether a file
 * parses as an APK.
 */
package com.bluetooth.led.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.bluetooth.led.MyApplication;
import com.bluetooth.led.R;
import com.bluetooth.led.activity.other.UpdateDialogActivity;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import java.io.File;

public class ApkUtil {

    /**
     * 弹出升级提示
     *
     * @param fromUserClick 是否是用户的点击
     */
    public static void noticeUpdate(final Activity aty, final boolean fromUserClick) {
        // isRemindUpdate is false while UpdateService is downloading; in that case no check runs,
        // and only a manual click gets a toast.
        if (MyApplication.applicationContext.isRemindUpdate) {
            PgyUpdateManager.register(aty,
                    new UpdateManagerListener() {

                        @Override
                        public void onUpdateAvailable(String result) {
                            // Unregistering first means the listener handles only this one result.
                            PgyUpdateManager.unregister();
                            if(fromUserClick){//用户手动点击检查
                                // A manual check clears any earlier ignore choice so the dialog
                                // can appear again.
                                PrefereUtil.putBoolean(PrefereUtil.IGNORE_UPDATE, false);//忽略更新重置
                            }
                            // 将新版本信息封装到AppBean中
                            final AppBean appBean = getAppBeanFromString(result);
                            // The dialog receives the version as a String array in this order:
                            // name, code, download URL, release note.
                            String[] appInfo = new String[]{appBean.getVersionName(), appBean.getVersionCode(), appBean.getDownloadURL(), appBean.getReleaseNote()};
                            if (appInfo != null & appInfo.length > 0) {
                                // Versions are compared by exact name, not by order, so any remote
                                // name that differs from the installed one counts as new.
                                String localVersionName = getVersionName();//本地版本名
                                if(fromUserClick){//用户手动点击检查
                                    if(!localVersionName.equals(appBean.getVersionName())) {//检查到了更新版本
                                        Intent intent = new Intent(aty, UpdateDialogActivity.class);//弹出对话框
                                        intent.putExtra("appBean", appInfo);
                                        aty.startActivity(intent);
                                    }else{
                                        Toast.makeText(aty, aty.getString(R.string.app_no_have_new_version), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else {
                                    // On an automatic check with no ignore flag set, the dialog
                                    // opens whenever the names differ.
                                    if (!PrefereUtil.getBoolean(PrefereUtil.IGNORE_UPDATE, false)) {//没有选择 忽略该版本

                                        if (!localVersionName.equals(appBean.getVersionName())) {//检查到了更新版本
                                            Intent intent = new Intent(aty, UpdateDialogActivity.class);//弹出对话框
                                            intent.putExtra("appBean", appInfo);
                                            aty.startActivity(intent);
                                        }

                                    } else {
                                        // With the ignore flag set, VERSION_NAME holds the name
                                        // seen on the last check. An ignored 1.2 therefore stays
                                        // silent, while a later 1.3 clears the flag and opens the
                                        // dialog.
                                        if (!appInfo[0].equals(PrefereUtil.getString(PrefereUtil.VERSION_NAME)) && !localVersionName.equals(appBean.getVersionName())) {//不是已经忽略的更新版本 并且不是本地版本
                                            PrefereUtil.putBoolean(PrefereUtil.IGNORE_UPDATE, false);//忽略更新重置
                                            Intent intent = new Intent(aty, UpdateDialogActivity.class);//弹出对话框
                                            intent.putExtra("appBean", appInfo);
                                            aty.startActivity(intent);
                                        }
                                    }
                                }
                                // Stored after every available-update result, whether or not a
                                // dialog opened, so the next ignore comparison is made against
                                // this name.
                                PrefereUtil.putString(PrefereUtil.VERSION_NAME, appInfo[0]);
                            }else{
                                if(fromUserClick){//用户手动点击检查
                                    Toast.makeText(aty, aty.getString(R.string.app_no_have_new_version), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }

                        @Override
                        public void onNoUpdateAvailable() {
                            // Also unregisters after one result; only a manual check tells the
                            // user there is nothing new.
                            PgyUpdateManager.unregister();
                            if(fromUserClick){//用户手动点击检查
                                Toast.makeText(aty, aty.getString(R.string.app_no_have_new_version), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
        }else {//提示正在下载新版本
            if(fromUserClick)//用户手动点击检查
                Toast.makeText(aty,aty.getString(R.string.downloading_new_version), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获得本地版本号
     */
    public static int getVersionCode(Context context) {
        // Stays -1 when the package lookup throws NameNotFoundException.
        int verCode = -1;
        try {
            String pkName = context.getPackageName();
            verCode = context.getPackageManager().getPackageInfo(
                    pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * 获得本地版本名
     */
    public static String getVersionName() {
        // Stays empty when the lookup fails, so any non-empty remote version name compares as
        // different.
        String version = "";
        try {
            PackageManager manager = MyApplication.applicationContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(MyApplication.applicationContext.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * True when the package manager can parse filePath as an APK; any exception counts as false.
     */
    public static boolean getUnInstallApkInfo(Context context, String filePath) {
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }
    public static void installApk(Context context, File apkfile) {
        // A missing file is skipped without any message.
        if (!apkfile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context can be a Service, as when UpdateService calls
        // this.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {//7.0开始要使用FileProvider
            // The authority is the package name plus ".fileProvider" and must match the provider
            // declared for the app, or getUriForFile throws.
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkfile);//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");

        }
        context.startActivity(intent);
    }
}
