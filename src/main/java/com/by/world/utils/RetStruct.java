package com.by.world.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * The reply of a LedServiceController call. toString gives the JSON that JsonResult reads:
 * {"ret":"0","message":...,"data":...} on success, {"ret":"code","message":...} on failure.
 */
public class RetStruct {
    private final JSONObject json = new JSONObject();

    public RetStruct(String message, String key, Object value) {
        json.put("ret", "0");
        json.put("message", message);
        json.put(key, value);
    }

    public RetStruct(int code, String message) {
        json.put("ret", String.valueOf(code));
        json.put("message", message);
    }

    @Override
    public String toString() {
        return json.toJSONString();
    }
}
