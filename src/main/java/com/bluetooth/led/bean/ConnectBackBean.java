/*
 * Plain holder of eight public string fields and no methods, so every field is null until
 * assigned.
 */
package com.bluetooth.led.bean;

public class ConnectBackBean {
    public String screenOn;
    public String handshakeKey;
    public String disconnect;
    public String stopConnectDianZhenOrSysUpdate;
    public String queryScreen;
    public String screenOFF;
    public String screenTestMode;
    public String enterSysUpdate;
}
