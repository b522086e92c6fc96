/*
 * Holds build-time switches and the endpoint URLs used by MyHttpRequest; TESTMODE picks the host
 * once.
 */
package com.bluetooth.led.util;

public class MyUrl {
    public static final boolean LOCAL_REQUEST = true;//本地请求 不用服务器
    public static final boolean TESTMODE = false; //测试模式  显示测试模式的入口
    public static final boolean SHOWLOG = false; //日志开关   显示日志并保存
    /* 协议常常量 **/
    public static final String HOST_PUBLIC = "http://led-host.example:8237/";//正式接口
    public static final String HOST_TEST = "http://192.168.32.171:8080/";//测试接口

    /**
     * Static fields initialize top to bottom, so IP must stay above the endpoint constants; placed
     * below them, those URLs would start with "null".
     */
    public static final String IP = getHost();

    public static String getHost() {
        String ip = HOST_PUBLIC;
        if (TESTMODE) {
            ip = HOST_TEST;
        }
        return ip;
    }

    /**
     * In local mode MyHttpRequest compares URLs to these constants with equals, so they also act
     * as dispatch keys.
     */
    public static final String ResultDecipher = IP + "ledservice/web/ledServiceController/resultDecipher.do";
    public static final String GetRequestMes = IP + "ledservice/web/ledServiceController/getRequestMes.do";
    public static final String SendText = IP + "ledservice/web/ledServiceController/sendText.do";
    public static final String FirmwareUpdate = IP + "ledservice/web/ledServiceController/firmwareUpdate.do";





}
