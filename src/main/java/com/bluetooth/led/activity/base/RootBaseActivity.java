/*
 * Base of the activity hierarchy. onCreate registers the activity with AppUtil, runs the
 * subclass's initView, where the layout is set, and then colors the status bar; onDestroy calls
 * AppUtil.finishActivity. Touch dispatch hides the soft keyboard when a press lands outside the
 * focused EditText. The JsonResult and toast helpers mirror BaseFragment's, without detach checks
 * because the activity is itself the context.
 */
package com.bluetooth.led.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.led.R;
import com.bluetooth.led.bean.JsonResult;
import com.bluetooth.led.util.AppUtil;
import com.bluetooth.led.util.StatusBarUtil;
import com.bluetooth.led.util.UmengUtil;

public abstract class RootBaseActivity extends FragmentActivity {
    private final static String TAG = RootBaseActivity.class.getSimpleName();

    /**
     * Called from onCreate before any subclass onCreate body runs, so subclasses set their content
     * view here.
     */
    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.addActivity(this);
        initView();
        // Runs after initView, so the status bar is styled once the content view exists.
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.top_bar_color), 0.0f, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.finishActivity(this);
    }

    public boolean objIsEqual(Object a, Object b) {
        return a != null && b != null && a.equals(b);
    }

    /**
     * Success only when ret equals "0"; a null result or ret gives false.
     */
    public boolean jsonIsSuccess(JsonResult result) {
        return result != null && result.ret != null && result.ret.equals("0");
    }

    /**
     * Compares data's toString text, so "null", "[]" and "[null]" count as empty.
     */
    public boolean jsonObjNotNull(JsonResult result) {
        return result != null && result.data != null && !result.data.toString().equals("null") && !result.data.toString().equals("[]") && !result.data.toString().equals("[null]");
    }

    public String getShowMsg(JsonResult result) {
        String msg = "";
        if (result != null && result.message != null && !TextUtils.isEmpty(result.message) && !result.message.equals("null")) {
            msg = result.message;
        }
        return msg;
    }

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
     * Unchecked cast: the type comes from the assignment target, and a mismatch throws
     * ClassCastException at the call site. An id that is not found returns null.
     */
    public <T extends View> T generateFindViewById(int resid) {
        return (T) findViewById(resid);
    }

    public Intent createIntent(Class<? extends Activity> activityClass) {
        return new Intent(this, activityClass);
    }

    public void openActivity(Class<? extends Activity> activityClass) {
        startActivity(createIntent(activityClass));
    }

    public void openActivityForResult(Class<? extends Activity> activityClass, int requestCode) {
        startActivityForResult(createIntent(activityClass), requestCode);
    }

    /**
     * Calls finish after starting the next activity, so this one leaves the back stack and
     * pressing back from the new activity skips it.
     */
    public void openActivityAndFinishSelf(Class<? extends Activity> activityClass) {
        startActivity(createIntent(activityClass));
        finish();
    }

    /**
     * Callable from any thread: runOnUiThread runs the toast at once when already on the UI
     * thread, or posts it there otherwise.
     */
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(RootBaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(final int srcId) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(RootBaseActivity.this, srcId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToastLong(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(RootBaseActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showToastLong(final int srcId) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(RootBaseActivity.this, srcId, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The id must name a TextView in the current layout.
     */
    public void setText(int resid, String text) {
        TextView tv = generateFindViewById(resid);
        tv.setText(text);
    }

    // 获取InputMethodManager，隐藏软键盘
    private void hideKeyboard(IBinder token) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(token, 0);
        }
    }

    // 针对因为控件焦点变化而更改软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the start of a press is checked, so a drag that begins inside the EditText keeps
        // the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View view = getCurrentFocus();
            if (isShouldHideInput(view, event)) {
                hideKeyboard(view.getWindowToken());
            }
            // The press is still dispatched, so the tapped view receives it after the keyboard is
            // hidden.
            return super.dispatchTouchEvent(event);
        } else {
            // Other events take the same path as in Activity.dispatchTouchEvent: the window gets
            // them first, then onTouchEvent runs if nothing consumed them.
            if (getWindow().superDispatchTouchEvent(event))
                return true;
            return onTouchEvent(event);
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the press falls outside it,
     * comparing the event coordinates with the view's window location. For example, an EditText at
     * (100, 200) that is 300 wide and 50 high keeps presses with x strictly between 100 and 400
     * and y strictly between 200 and 250. A press at (150, 260) therefore returns true. Presses
     * exactly on an edge count as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // 保留点击EditText的事件
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

}
