// Small replacement for the afinal library (net.tsz.afinal), written for this project from what its
// callers need. It is not the original library.
package net.tsz.afinal.http;

/**
 * What FinalHttp reports, always on the main thread. The hooks do nothing here; a caller overrides
 * the ones it needs (and may call super).
 */
public class AjaxCallBack<T> {

    /** count is the total size in bytes, current how many have arrived. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status code of a refused request, or 0 when the transfer itself failed. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
