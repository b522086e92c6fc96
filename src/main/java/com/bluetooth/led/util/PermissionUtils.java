package com.bluetooth.led.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: check, request, read the result and open the app's system settings.
 */
public class PermissionUtils {

    public interface PermissionCheckCallBack {
        // 全部权限已授予
        void onHasPermission();

        // 用户拒绝过，可以说明原因后再申请
        void onUserHasAlreadyTurnedDown(String... permission);

        // 第一次申请，或用户选了不再询问
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    /**
     * All granted gives onHasPermission. Otherwise, when the system would show a rationale for a
     * refused permission, onUserHasAlreadyTurnedDown; if not (first request or "don't ask again"),
     * onUserHasAlreadyTurnedDownAndDontAsk. Both get the refused permissions.
     */
    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        dispatch(activity, permissions, callBack);
    }

    /**
     * Asks the system for the permissions not yet granted; the answer comes to the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, getDeniedPermissions(activity, permissions), requestCode);
    }

    /**
     * Called from onRequestPermissionsResult: reads the permissions again and answers like
     * checkMorePermissions.
     */
    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        dispatch(activity, permissions, callBack);
    }

    /**
     * Opens the app's page in the system settings; returning from it gives onActivityResult with
     * requestCode.
     */
    public static void toAppSetting(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    private static void dispatch(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        String[] denied = getDeniedPermissions(activity, permissions);
        if (denied.length == 0) {
            callBack.onHasPermission();
        } else if (shouldShowRationale(activity, denied)) {
            callBack.onUserHasAlreadyTurnedDown(denied);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(denied);
        }
    }

    private static String[] getDeniedPermissions(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[denied.size()]);
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
