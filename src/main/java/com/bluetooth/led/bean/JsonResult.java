/*
 * Holds three public string fields, ret, data and message, with no logic; each starts null.
 */
package com.bluetooth.led.bean;

public class JsonResult {
    public String ret;
    public String data;
    public String message;

}
