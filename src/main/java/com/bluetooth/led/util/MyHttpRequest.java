/*
 * Base class for one-shot form POST requests: a subclass fills params in buildParams and receives
 * the outcome through onSuccess or onFailure. Every constructor builds the parameters and sends at
 * once, so creating an instance is what fires the request. With isLocalRequest set, the four known
 * endpoint URLs are answered on the spot by LedServiceController instead of over the network.
 * OkHttpUtils callbacks are forwarded to the optional onBefore, onAfter and inProgress hooks.
 */
package com.bluetooth.led.util;

import com.bluetooth.led.MyApplication;
import com.bluetooth.led.R;
import com.by.web.controller.LedServiceController;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 自定义网络连接实体类<br>
 * 子类实现 buildParams 添加参数，并在 onSuccess / onFailure 中处理结果
 */
public abstract class MyHttpRequest {
    private static final String TAG = MyHttpRequest.class.getSimpleName();
    public Map<String, String> params;
    public String url;
    public Object tag = "HttpRequest";
    /**
     * Sent as the request id. Because the constructor sends right away, a subclass can only change
     * it inside buildParams.
     */
    public int idFlag = -1;


    /**
     * 网络连接基类
     *
     * @param url 请求接口地址
     */
    public MyHttpRequest(String url) {
        this.url = url;
        this.params = new HashMap<>();
        // buildParams runs inside this superclass constructor, before the subclass's own field
        // initializers, so it cannot rely on those fields.
        this.buildParams();
        this.sendRequest();
    }

    public MyHttpRequest(String url, Object tag) {
        this.url = url;
        this.tag = tag;
        this.params = new HashMap<>();
        this.buildParams();
        this.sendRequest();
    }

    /**
     * 本地请求逻辑
     */
    public MyHttpRequest(String url, boolean isLocalRequest) {
        this.url = url;
        this.params = new HashMap<>();
        this.buildParams();
        // Local mode never touches the network: the URL selects a LedServiceController call whose
        // result goes straight to onSuccess on the calling thread. A URL that matches none of the
        // four gets no callback at all.
        if (isLocalRequest) {
            if (url.equals(MyUrl.ResultDecipher)) {//结果解析
                LedServiceController ledServiceController = new LedServiceController();
                // The params keys read here must match the names buildParams used; a missing key
                // passes null.
                onSuccess(ledServiceController.resultDecipher(params.get("data"), params.get("func"), params.get("handshakeKey")));
            }
            if (url.equals(MyUrl.GetRequestMes)) {//获取请求消息
                LedServiceController ledServiceController = new LedServiceController();
                onSuccess(ledServiceController.getRequestMes());
            }
            if (url.equals(MyUrl.SendText)) {//发送文字代码
                LedServiceController ledServiceController = new LedServiceController();
                onSuccess(ledServiceController.sendText(params.get("text"), params.get("handshakeKey")));
            }
            if (url.equals(MyUrl.FirmwareUpdate)) {//发送固件升级
                LedServiceController ledServiceController = new LedServiceController();
                onSuccess(ledServiceController.firmwareUpdate(params.get("FW_Ver"), params.get("handshakeKey")));
            }
        } else {
            this.sendRequest();
        }
    }


    /**
     * 重写内部方法，添加参数
     */
    public abstract void buildParams();

    /**
     * 重写内部方法，获取网络请求数据
     */
    public abstract void onSuccess(String response);

    /**
     * 获取错误信息
     */
    public abstract void onFailure(String error);

    /**
     * 网络请求之前要做的操作（自选）
     */
    public void onBefore(Request request) {
    }

    /**
     * 网络请求之后要做的操作（自选）
     */
    public void onAfter() {
    }

    /**
     * 上传文件进度回调
     */
    public void inProgress(float progress, long total) {
    }

    /**
     * 发送网络请求
     */
    private void sendRequest() {
        OkHttpUtils
                .post()
                .url(url)
                .tag(tag)
                .id(idFlag)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        MyHttpRequest.this.onBefore(request);
                    }

                    @Override
                    public void onAfter(int id) {
                        MyHttpRequest.this.onAfter();
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        MyHttpRequest.this.inProgress(progress, total);
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                        LogUtil.i(TAG, getUrlForBrowser(url, params) + "---" + (e.getMessage()));
                        String errorMes = MyApplication.applicationContext.getString(R.string.toast_connect_fail);
                        // When RegexManager.isNum accepts the exception message, it is reported as
                        // an interface error code; anything else becomes the generic
                        // connect-failure text.
                        if (RegexManager.isNum(e.getMessage())) {
                            errorMes = "接口异常，错误码：" + e.getMessage();
                        }
                        MyHttpRequest.this.onFailure(errorMes);
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                        // Only the log line is decoded; onSuccess receives the raw response.
                        LogUtil.i(TAG, getUrlForBrowser(url, params) + "---" + CommonUtils.decode(response));
                        MyHttpRequest.this.onSuccess(response);
                    }
                });
    }


    /**
     * 增加字符参数
     *
     * @param key   参数名称
     * @param value 参数的值
     */
    public void addParam(String key, String value) {
        // A null key or value is skipped silently instead of being stored.
        if ((key != null) && (value != null)) {
            this.params.put(key, value);
        }
    }

    /**
     * 增加整型参数
     *
     * @param key   参数名称
     * @param value 参数的值
     */
    public void addParam(String key, int value) {
        if (key != null) {
            // Converted by string concatenation, so 5 becomes "5".
            this.params.put(key, value + "");
        }
    }

    /**
     * 增加浮点型参数
     *
     * @param key   参数名称
     * @param value 参数的值
     */
    public void addParam(String key, double value) {
        if (key != null) {
            // Converted by string concatenation, so 2.5 becomes "2.5" and 3 becomes "3.0".
            this.params.put(key, value + "");
        }
    }


    /**
     * 拼接可在浏览器中访问的接口地址
     * 忽略的参数 ("signature" "appId" "serve_device_no" "type" "timestamp")
     */
    public static String getUrlForBrowser(String url, Map params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (params != null) {
            for (Iterator iter = params.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry element = (Map.Entry) iter.next();
                Object strKey = element.getKey();
                Object strObj = element.getValue();
                if (
                        !strKey.equals("signature")
                                && !strKey.equals("appId")
                                && !strKey.equals("serve_device_no")
                                && !strKey.equals("type")
                                && !strKey.equals("timestamp")
                        ) {
                    // Used only for logging. The first kept parameter gets "?" and later ones "&",
                    // values are not URL-encoded, and order follows the map's iteration. For
                    // example, sendText.do with {text=hi, timestamp=1} gives sendText.do?text=hi.
                    sb.append(sb.indexOf("?") == -1 ? "?" : "&").append(strKey + "=" + strObj);
                }
            }
        }
        return sb.toString();
    }
}
