// Small replacement for the okhttputils library (com.zhy.http.okhttp), written for this project from
// what its callers need. It is not the original library.
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What a RequestCall reports. parseResponse runs on the network thread; every other method runs on
 * the main thread, in the order onBefore, onSuccess or onFailure, onAfter. id is the builder's id.
 */
public abstract class Callback<T> {

    public abstract void onBefore(Request request, int id);

    public abstract void onAfter(int id);

    /** Upload progress; a plain form POST does not report it. */
    public abstract void inProgress(float progress, long total, int id);

    public abstract void onFailure(Call call, Exception e, int id);

    public abstract void onSuccess(T response, int id);

    /** Reads the body of a successful answer into the result type. */
    public abstract T parseResponse(Response response, int id) throws IOException;
}
