/*
 * Loads images into ImageViews with Glide and parses JSON with fastjson. Every image request uses
 * the application context, so loads are not tied to an activity's lifecycle.
 */
package com.bluetooth.led.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.bluetooth.led.MyApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class MyFunc {
    public static void displayImage(String linkUrl, ImageView iv) {
        // A null or empty URL, or the literal text "null", counts as no image, and the view is
        // left as it was.
        if (!TextUtils.isEmpty(linkUrl) && !linkUrl.equals("null")) {
            Glide.with(MyApplication.applicationContext).load(linkUrl).into(iv);
        }
    }

    public static void displayImage(int drawable, ImageView iv, int LoadingDrawable) {
        // The same drawable serves as both the placeholder and the error image.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(LoadingDrawable)
                .error(LoadingDrawable);
        Glide.with(MyApplication.applicationContext)
                .load(drawable)
                .apply(requestOptions)
                .into(iv);
    }

    public static void displayImage(String url, ImageView iv, int LoadingDrawable) {

        if (!TextUtils.isEmpty(url) && !url.equals("null")) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(LoadingDrawable)
                    .error(LoadingDrawable);
            Glide.with(MyApplication.applicationContext)
                    .load(url)
                    .apply(requestOptions)
                    .into(iv);
        } else {
            // Without a usable URL, the fallback drawable is set directly.
            iv.setImageResource(LoadingDrawable);
        }
    }

    public static void displayImage(String linkUrl, ImageView iv, int LoadingDrawable, RequestListener mRequestListener) {
        // This overload has no empty-URL check; centerInside fits the image inside the view, and
        // the listener receives the load result.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(LoadingDrawable)
                .centerInside()
                .error(LoadingDrawable);
        Glide.with(MyApplication.applicationContext)
                .load(linkUrl)
                .apply(requestOptions)
                .listener(mRequestListener)
                .into(iv);
    }


    /**
     * json字符串转JavaBean，解析失败返回null
     */
    public static <T> T jsonParce(String json, Class<T> c) {
        // Returns null on any parse failure, so callers have to check for it.
        T t = null;
        try {
            t = JSON.parseObject(json, c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
