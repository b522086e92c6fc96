package com.bluetooth.led.util;

/**
 * Text helpers for logging.
 */
public class CommonUtils {

    /**
     * Turns unicode escapes (a backslash, 'u' and four hex digits, as JSON writes them) into their
     * characters, so Chinese text in a JSON response logs readably; all other text passes through
     * unchanged.
     */
    public static String decode(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u' && isHex(str, i + 2)) {
                sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String str, int start) {
        for (int i = start; i < start + 4; i++) {
            if ("0123456789abcdefABCDEF".indexOf(str.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }
}
