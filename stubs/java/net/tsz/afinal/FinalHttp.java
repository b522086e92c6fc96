// Small replacement for the afinal library (net.tsz.afinal), written for this project from what its
// callers need. It is not the original library.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file on a background thread, with okhttp3.
 */
public class FinalHttp {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    /** Least time between two progress reports while bytes arrive. */
    private static final long LOADING_INTERVAL_NS = 200000000L;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fetches url into the file target (its folders are made; an existing file is replaced).
     * On the main thread the callback gets onLoading(total, soFar) at most every 200 ms while bytes
     * arrive and once at the end (only when the size is above 0), then onSuccess(file); or
     * onFailure(exception, HTTP code, HTTP message) for an answer that is not 2xx, and
     * onFailure(exception, 0, its message) when the address is bad or the transfer fails.
     */
    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, new File(target), callBack);
                } catch (IOException | IllegalArgumentException e) {
                    postFailure(callBack, e, 0, e.getMessage());
                }
            }
        }, "FinalHttp-download").start();
    }

    private void fetch(String url, final File file, final AjaxCallBack<File> callBack) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                postFailure(callBack, new IOException("HTTP " + response.code() + " " + response.message()),
                        response.code(), response.message());
                return;
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            file.getParentFile().mkdirs();
            long soFar = 0;
            long lastReport = System.nanoTime();
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    soFar += read;
                    long now = System.nanoTime();
                    if (length > 0 && now - lastReport >= LOADING_INTERVAL_NS) {
                        lastReport = now;
                        postLoading(callBack, length, soFar);
                    }
                }
            }
            // The size is known for sure now, even when the server did not send it.
            if (soFar > 0) {
                postLoading(callBack, soFar, soFar);
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(file);
                }
            });
        }
    }

    private void postLoading(final AjaxCallBack<File> callBack, final long count, final long current) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }

    private void postFailure(final AjaxCallBack<File> callBack, final Throwable t, final int errorNo, final String strMsg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
