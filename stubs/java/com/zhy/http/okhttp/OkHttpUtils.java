// Small replacement for the okhttputils library (com.zhy.http.okhttp), written for this project from
// what its callers need. It is not the original library.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

/**
 * Entry point: OkHttpUtils.post().url(..).params(..).build().execute(callback) posts a form through
 * one shared okhttp3 client and answers on the main thread.
 */
public class OkHttpUtils {

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
