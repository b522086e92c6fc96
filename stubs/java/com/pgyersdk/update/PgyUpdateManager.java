// Stand-in for the Pgyer app-update service SDK (com.pgyersdk), written for this project from what its
// callers need. It is not the original SDK and talks to no hosted service: the newest version is read
// from the address in the Java system property "pgyer.update.url" (a server on this machine), and
// there is no default address.
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks for a newer app version. register fetches (GET, off the main thread) the body at the
 * address in the system property "pgyer.update.url" and, on the main thread, calls
 * onUpdateAvailable(body) when a 2xx answer has a non-blank body, else onNoUpdateAvailable()
 * (no address set, the fetch failed, another code, or a blank body).
 */
public class PgyUpdateManager {

    /** The system property that holds the update description's address. */
    private static final String UPDATE_URL_PROPERTY = "pgyer.update.url";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** The listener that gets the answer; a newer register or unregister() replaces it. */
    private static UpdateManagerListener sListener;

    /** activity is not needed by this stand-in. */
    public static void register(Activity activity, final UpdateManagerListener listener) {
        sListener = listener;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final String url = System.getProperty(UPDATE_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            deliver(mainHandler, listener, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(mainHandler, listener, fetch(url));
            }
        }, "PgyUpdateManager").start();
    }

    /** Drops the registered listener: an answer that comes later is not given to it. */
    public static void unregister() {
        sListener = null;
    }

    /** The body of a 2xx answer at url, or null when there is none. */
    private static String fetch(String url) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static void deliver(Handler mainHandler, final UpdateManagerListener listener, final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sListener != listener) {
                    return;
                }
                if (body == null || body.trim().isEmpty()) {
                    listener.onNoUpdateAvailable();
                } else {
                    listener.onUpdateAvailable(body);
                }
            }
        });
    }
}
