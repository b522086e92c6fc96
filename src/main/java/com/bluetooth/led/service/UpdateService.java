/*
 * Downloads an update APK in the background, shows its progress in a single notification, then
 * hands the file to the installer. onStartCommand takes the file name and download URL from the
 * intent extras, creates the notification channel, posts a 0% notification and starts the
 * download. The download callback redraws the notification on each progress step and ends in
 * downloadSuccess or downloadFail. Both end paths reuse the builder, manager and pending intent
 * set up in onStartCommand, so they must not run before it. Both also restore MyApplication's
 * isRemindUpdate flag and stop the service.
 */
package com.bluetooth.led.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bluetooth.led.MyApplication;
import com.bluetooth.led.R;
import com.bluetooth.led.activity.SplashActivity;
import com.bluetooth.led.util.ApkUtil;
import com.bluetooth.led.util.LogUtil;
import com.bluetooth.led.util.MyConstant;
import com.bluetooth.led.util.Tools;

import java.io.File;
import java.math.BigDecimal;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

// 自定义 Service类
public class UpdateService extends Service {
    private static final String TAG = UpdateService.class.getSimpleName();
    /***
     * 更新版本要用到的一些信息
     */
    public static String url = "";
    /**
     * saveFileName and url are static, so a start whose extra is missing or empty keeps the value
     * from an earlier start.
     */
    public static String saveFileName = "BluetoothLed.apk";
    /**
     * Read once when the class loads, so MyApplication.applicationContext has to be set before
     * anything touches UpdateService.
     */
    public static String appeName = MyApplication.applicationContext.getString(R.string.app_name);
    /**
     * APK_DIR already ends with a file separator, so savePath + saveFileName forms a path without
     * adding one.
     */
    public static String savePath = MyConstant.APK_DIR;
    public String apkPath = "";
    /**
     * 用于保存后更新
     */
    private File apkFileDir = null;
    /**
     * Rebuilt on each onStartCommand and later handed to the installer by downloadSuccess.
     */
    public File apkFile = null;
    /**
     * 下面是通知栏的一些定义
     **/
    private NotificationManager updateNotificationManager = null;
    private Intent updateIntent = null;
    /**
     * Every notify call in this service uses this same ID, so each progress or result update
     * replaces the one notification instead of adding another.
     */
    protected static int notifyID = 112233;// 通知的ID，也是通知消息更新的标志
    /**
     * The builder uses this channel on Android O and later, and onStartCommand creates the channel
     * with this ID before the first notification is posted.
     */
    protected static String channelID = "1";
    private PendingIntent updatePendingIntent = null;
    /**
     * Created once in onStartCommand and then changed in place by the progress and result
     * callbacks; setOnlyAlertOnce keeps the repeated progress posts from alerting again.
     */
    private NotificationCompat.Builder builder;
    private RemoteViews contentView;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a non-empty extra replaces the static value; a null intent leaves the earlier file
        // name and URL in place.
        if ((intent != null) && (!TextUtils.isEmpty(intent.getStringExtra("saveFileName")))) {
            saveFileName = intent.getStringExtra("saveFileName");
        }
        if ((intent != null) && (!TextUtils.isEmpty(intent.getStringExtra("url")))) {
            url = intent.getStringExtra("url");
        }

        apkPath = savePath + saveFileName;
        apkFileDir = new File(savePath);
        apkFile = new File(apkPath);
        updateNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on, and creating an existing channel ID again on a
        // later start does not add a second channel.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelID,
                    (getString(R.string.version_update)),
                    NotificationManager.IMPORTANCE_DEFAULT);
            //是否开启通知指示灯
            notificationChannel.enableLights(false);
            //指示灯颜色
            notificationChannel.setLightColor(Color.GREEN);
            //是否在桌面图标上显示角标
            notificationChannel.setShowBadge(true);
            updateNotificationManager.createNotificationChannel(notificationChannel);
        }

        updateIntent = new Intent(UpdateService.this, SplashActivity.class);// 点击通知时跳往的页面
        // While the download runs, tapping the notification opens SplashActivity. downloadFail
        // keeps this PendingIntent, while downloadSuccess swaps in one that opens the installer.
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            builder = (new NotificationCompat.Builder(this, channelID))
                    .setOnlyAlertOnce(true)
                    .setTicker(getString(R.string.start_update))// 状态栏提示文字
                    .setContentTitle(appeName)
                    .setContentText("0%")
                    .setContentIntent(updatePendingIntent)// 关联PendingIntent
                    .setSmallIcon(R.drawable.ic_logo)
                    .setWhen(System.currentTimeMillis());
        }else {
            // Builder for versions before O, without a channel; the content is the same as the O
            // branch.
            builder = (new NotificationCompat.Builder(this))
                    .setOnlyAlertOnce(true)
                    .setTicker(getString(R.string.start_update))// 状态栏提示文字
                    .setContentTitle(appeName)
                    .setContentText("0%")
                    .setContentIntent(updatePendingIntent)// 关联PendingIntent
                    .setSmallIcon(R.drawable.ic_logo)
                    .setWhen(System.currentTimeMillis());
        }

        Notification notification = builder.build();// 构建通知对象
        // The 0% notification is posted before any download starts, so downloadFail always finds
        // the builder and manager ready, even when no URL was given.
        updateNotificationManager.notify(notifyID, notification);


        // Cleared while the download runs so that ApkUtil.noticeUpdate opens no update dialog;
        // downloadSuccess and downloadFail set it back.
        MyApplication.applicationContext.isRemindUpdate = false;//标志正在更新版本 则不提示其他信息

        if (!TextUtils.isEmpty(url)) {//有下载地址才执行下载
            if (!apkFileDir.exists()) {
                apkFileDir.mkdirs();
            }
            FinalHttp mFinalHttp = new FinalHttp();
            // installApk does nothing when apkFile is missing, so the installer only opens if the
            // file written to the Tools.createApkPath target is the one apkFile names.
            mFinalHttp.download(url, Tools.createApkPath(saveFileName), new AjaxCallBack<File>() {

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                    BigDecimal bigDecimal_count = BigDecimal.valueOf(count);
                    BigDecimal bigDecimal_current = BigDecimal.valueOf(current);
                    // current/count is rounded half-up to two decimals and then scaled to a whole
                    // percent; for example, 1000 of 3000 bytes gives 0.33 and then 33.
                    double progress_d = bigDecimal_current.divide(bigDecimal_count, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    int progress = (int) (progress_d * 100);//当前进度百分比
                    LogUtil.d(TAG, "下载的count：" + count + "，current：" + current + "，progress：" + progress);
                    // A fresh RemoteViews on every callback replaces the whole custom layout, so
                    // the name text, percent and bar are all set again each time.
                    contentView = new RemoteViews(getPackageName(), R.layout.notification_update_layout);
                    contentView.setTextViewText(R.id.tv_name, saveFileName + getString(R.string.download_ing) + "/" + MyConstant.APK_DIR_NAME);
                    contentView.setTextViewText(R.id.tv_progress, progress + "%");
                    // 更新进度条
                    contentView.setProgressBar(R.id.progressbar, 100, progress, false);
                    builder.setContent(contentView)
                            .setContentIntent(updatePendingIntent);// 关联PendingIntent
                    updateNotificationManager.notify(notifyID, builder.build());//发送通知
                }

                @Override
                public void onSuccess(File file) {
                    super.onSuccess(file);
                    downloadSuccess();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    downloadFail();
                }

            });
        } else {
            // With no URL there is nothing to download, so the failure notification is posted at
            // once and the service stops.
            downloadFail();
        }

        LogUtil.d(TAG, "onStartCommand");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service that clients cannot bind to.
        return null;
    }

    public void downloadSuccess() {
        //下载完成,直接提示安装,并在通知栏提示下载完成状态
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        Uri newPath = Tools.getUriFromFile(apkFile);
        // This intent only goes into the notification's PendingIntent, so tapping the finished
        // notification reopens the installer; the install that starts right away comes from
        // ApkUtil.installApk below.
        installIntent.setDataAndType(newPath,
                "application/vnd.android.package-archive");
        //兼容7.0，安装apk需授予Uri读写权限
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the file is reached through a content Uri, and the installer needs a
            // grant to read it.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        updatePendingIntent = PendingIntent.getActivity(this, 0, installIntent, 0);
        builder.setTicker(getString(R.string.download_success))//状态栏提示文字
                .setContentTitle(appeName)
                .setContent(null)
                .setContentText(getString(R.string.download_result_success))// 通知栏内容
                .setDefaults(Notification.DEFAULT_SOUND)//提示音
                .setContentIntent(updatePendingIntent)// 关联PendingIntent
                .setWhen(System.currentTimeMillis()).build();
        updateNotificationManager.notify(notifyID, builder.build());//发送通知
        // Set back before the installer starts so that later update checks can prompt again.
        MyApplication.applicationContext.isRemindUpdate = true;//下载完成，才提示其他版本信息
        ApkUtil.installApk(UpdateService.this, apkFile);
        // The notification was posted through NotificationManager rather than as a foreground
        // notification, so it stays after the service stops.
        stopSelf();
    }

    public void downloadFail() {
        // Keeps the SplashActivity PendingIntent from onStartCommand and plays no sound, unlike
        // downloadSuccess.
        builder.setTicker(getString(R.string.download_fail))//状态栏提示文字
                .setContentTitle(appeName)
                .setContent(null)
                .setContentText(appeName + getString(R.string.download_result_fail))// 通知栏内容
                .setContentIntent(updatePendingIntent)// 关联PendingIntent
                .setWhen(System.currentTimeMillis()).build();
        updateNotificationManager.notify(notifyID, builder.build());//发送通知
        // Reset on failure too, so later update checks can prompt again.
        MyApplication.applicationContext.isRemindUpdate = true;//下载结束，恢复提示其他版本信息
        stopSelf();
    }

}
