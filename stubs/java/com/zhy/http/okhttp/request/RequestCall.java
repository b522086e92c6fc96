// Small replacement for the okhttputils library (com.zhy.http.okhttp), written for this project from
// what its callers need. It is not the original library.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request, sent by execute on okhttp3's threads through the one shared client.
 */
public class RequestCall {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Request mRequest;
    private final int mId;

    public RequestCall(Request request, int id) {
        mRequest = request;
        mId = id;
    }

    /**
     * Sends the request. On the main thread the callback gets onBefore, then onSuccess with the parsed
     * body of a 2xx answer or onFailure (an answer with another code fails with an IOException whose
     * message is just that code), then onAfter.
     */
    public <T> void execute(final Callback<T> callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(mRequest, mId);
            }
        });
        CLIENT.newCall(mRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postFailure(callback, call, new IOException(String.valueOf(response.code())));
                        return;
                    }
                    final T result = callback.parseResponse(response, mId);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result, mId);
                            callback.onAfter(mId);
                        }
                    });
                } catch (IOException e) {
                    postFailure(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private <T> void postFailure(final Callback<T> callback, final Call call, final Exception e) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(call, e, mId);
                callback.onAfter(mId);
            }
        });
    }
}
