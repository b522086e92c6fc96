// Small replacement for the okhttputils library (com.zhy.http.okhttp), written for this project from
// what its callers need. It is not the original library.
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * A Callback whose result is the answer's body as text.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseResponse(Response response, int id) throws IOException {
        return response.body().string();
    }
}
