package com.bluetooth.led.util;

import java.util.regex.Pattern;

/**
 * Text checks used for input limits, fonts and version numbers. Every check is false for null.
 */
public class RegexManager {
    private static final Pattern NUM = Pattern.compile("^[0-9]+$");
    private static final Pattern CHINESE = Pattern.compile("^[\u4e00-\u9fa5]+$");
    private static final Pattern CONTAIN_CHINESE = Pattern.compile("[\u4e00-\u9fa5]");
    private static final Pattern AZ_OR_AZ = Pattern.compile("^[a-zA-Z]+$");
    private static final Pattern CONTAIN_AZ = Pattern.compile("[a-z]");

    // 全是数字
    public static boolean isNum(String str) {
        return str != null && NUM.matcher(str).matches();
    }

    // 全是汉字
    public static boolean isChinese(String str) {
        return str != null && CHINESE.matcher(str).matches();
    }

    // 含有汉字
    public static boolean isContainChinese(String str) {
        return str != null && CONTAIN_CHINESE.matcher(str).find();
    }

    // 全是英文字母
    public static boolean isazOrAZ(String str) {
        return str != null && AZ_OR_AZ.matcher(str).matches();
    }

    // 含有小写字母
    public static boolean isContainaz(String str) {
        return str != null && CONTAIN_AZ.matcher(str).find();
    }

    /**
     * Version number in tenths: 21 gives "V2.1", 5 gives "V0.5", 100 gives "V10.0".
     */
    public static String getDivide10_Add_V_Name_By_Int(int v) {
        return "V" + (v / 10) + "." + (v % 10);
    }
}
