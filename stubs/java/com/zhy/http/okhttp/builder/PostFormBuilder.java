// Small replacement for the okhttputils library (com.zhy.http.okhttp), written for this project from
// what its callers need. It is not the original library.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Collects a form POST: address, tag, id (handed back to every callback) and the form fields.
 */
public class PostFormBuilder {

    private String mUrl;
    private Object mTag;
    private int mId;
    private Map<String, String> mParams;

    public PostFormBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        mTag = tag;
        return this;
    }

    public PostFormBuilder id(int id) {
        mId = id;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        mParams = params;
        return this;
    }

    /** Makes the okhttp3 request: the params as an application/x-www-form-urlencoded body. */
    public RequestCall build() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder()
                .url(mUrl)
                .tag(mTag)
                .post(body.build())
                .build();
        return new RequestCall(request, mId);
    }
}
