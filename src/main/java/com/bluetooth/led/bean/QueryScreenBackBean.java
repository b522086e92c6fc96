/*
 * Holds ten public string fields with no parsing or checks, so size and level values stay as text.
 */
package com.bluetooth.led.bean;

public class QueryScreenBackBean {

    public String SizeY;
    public String SizeX;
    public String ArrayType;
    public String HW_Ver;
    public String FW_Ver;
    public String LEDType;
    public String MsgDataSize;
    public String GrayLevel;
    public String BatLevel;
    public String RL;
}
