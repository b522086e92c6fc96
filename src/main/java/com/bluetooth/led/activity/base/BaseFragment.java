/*
 * Gives fragments the same JsonResult checks, toast helpers and activity launchers as
 * RootBaseActivity. The launchers and toasts first check getActivity, so they do nothing while the
 * fragment is detached. onResume and onPause pair UmengUtil.onPageStart with onPageEnd.
 */
package com.bluetooth.led.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.bluetooth.led.bean.JsonResult;
import com.bluetooth.led.util.UmengUtil;

public class BaseFragment extends Fragment {

    public boolean objIsEqual(Object a, Object b) {
        return a != null && b != null && a.equals(b);
    }

    /**
     * Success means ret is exactly the string "0". A null result or ret, or a value such as "00",
     * gives false.
     */
    public boolean jsonIsSuccess(JsonResult result) {
        return result != null && result.ret != null && result.ret.equals("0");
    }

    /**
     * Judges data by its toString text, so the texts "null", "[]" and "[null]" count as no data,
     * while "[ ]" or "{}" count as data.
     */
    public boolean jsonObjNotNull(JsonResult result) {
        return result != null && result.data != null && !result.data.toString().equals("null") && !result.data.toString().equals("[]") && !result.data.toString().equals("[null]");
    }

    /**
     * Returns "" when the message is null, empty or the literal text "null".
     */
    public String getShowMsg(JsonResult result) {
        String msg = "";
        if (result != null && result.message != null && !TextUtils.isEmpty(result.message) && !result.message.equals("null")) {
            msg = result.message;
        }
        return msg;
    }

    /**
     * Shows nothing without a usable message. The two overloads below show the given fallback text
     * or string resource instead.
     */
    public void jsonShowMsg(JsonResult result) {
        if (result != null && result.message != null && !TextUtils.isEmpty(result.message) && !result.message.equals("null")) {
            showToast(result.message);
        }
    }

    public void jsonShowMsg(JsonResult result, String nullString) {
        if (result != null && result.message != null && !TextUtils.isEmpty(result.message) && !result.message.equals("null")) {
            showToast(result.message);
        } else {
            showToast(nullString);
        }
    }

    public void jsonShowMsg(JsonResult result, int nullString) {
        if (result != null && result.message != null && !TextUtils.isEmpty(result.message) && !result.message.equals("null")) {
            showToast(result.message);
        } else {
            showToast(nullString);
        }
    }

    /**
     * Does not check for a detached fragment itself; openActivity and openActivityForResult do
     * that before calling it.
     */
    public Intent createIntent(Class<? extends Activity> activityClass) {
        return new Intent(getActivity(), activityClass);
    }

    public void openActivity(Class<? extends Activity> activityClass) {
        // While detached, the launch is skipped with no error.
        if (getActivity() != null)
            startActivity(createIntent(activityClass));
    }

    public void openActivityForResult(Class<? extends Activity> activityClass, int requestCode) {
        if (getActivity() != null)
            startActivityForResult(createIntent(activityClass), requestCode);
    }

    /**
     * Toasts use the host activity as their context.
     */
    public void showToast(final String message) {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        // Callable from any thread; the toast is posted to the UI thread, on the activity taken
        // now, because the fragment may be detached by then.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(final int srcId) {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, srcId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * LENGTH_LONG variant of showToast, with the same detach check and UI-thread posting.
     */
    public void showToastLong(final String message) {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showToastLong(final int srcId) {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, srcId, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each page start gets a matching end.
        UmengUtil.onPageStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPageEnd();
    }
}
