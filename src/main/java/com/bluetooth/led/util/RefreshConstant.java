/*
 * String keys kept in one place so every user of them reads the same value.
 */
package com.bluetooth.led.util;

/**
 * Describe:此类用于刷新的广播
 */
public class RefreshConstant {

    public static final String Extra = "Extra";
    public static final String Message = "Message";
}
