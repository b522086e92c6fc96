package com.bluetooth.led.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Sizes of the app's cache folders (MyConstant), as bytes or formatted text.
 */
public class DataCleanManager {

    /**
     * Formatted sum of the temporary, image, apk, download and error log folders.
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getTempCacheSize() + getImageSize() + getaApkSize() + getDownloadSize() + getErrorSize();
        return getFormatSize(size);
    }

    public static long getTempCacheSize() throws Exception {
        return getFolderSize(new File(MyConstant.TEMP_DIR));
    }

    public static long getImageSize() throws Exception {
        return getFolderSize(new File(MyConstant.IMAGE_DIR));
    }

    public static long getaApkSize() throws Exception {
        return getFolderSize(new File(MyConstant.APK_DIR));
    }

    public static long getDownloadSize() throws Exception {
        return getFolderSize(new File(MyConstant.DOWNLOAD_DIR));
    }

    public static long getErrorSize() throws Exception {
        return getFolderSize(new File(MyConstant.ErrorLog_DIR));
    }

    /**
     * Bytes of every file below file, recursively; a missing folder gives 0.
     */
    private static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files == null) {
            return 0;
        }
        for (File child : files) {
            if (child.isDirectory()) {
                size += getFolderSize(child);
            } else {
                size += child.length();
            }
        }
        return size;
    }

    /**
     * Bytes under 1024 as "512B", larger sizes with two decimals: "1.50KB", "3.25MB", "1.00GB".
     */
    public static String getFormatSize(double size) {
        if (size < 1024) {
            return (long) size + "B";
        }
        double kiloByte = size / 1024;
        if (kiloByte < 1024) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1024) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double gigaByte = megaByte / 1024;
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
