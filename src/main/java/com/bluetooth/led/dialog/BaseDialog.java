/*
 * Shared base for the app's dialogs: it turns off dismissal by outside touch at creation, offers
 * helpers that size or place the dialog window from screen dimensions read through ScreenUtil, and
 * offers toast helpers that swallow failures. Each window helper reads the current window
 * attributes, changes a few fields and writes them back, so fields set by earlier calls are kept.
 */
package com.bluetooth.led.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.bluetooth.led.R;
import com.bluetooth.led.util.ScreenUtil;

/**
 * 
 * 对话框基类
 *
 */
public abstract class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default for every subclass; setFullScreenAndLayoutBottom turns it back on, so that
		// helper must run after this call to take effect.
		setCanceledOnTouchOutside(false);
	}

	protected void setScreenSize() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Multiplying before dividing keeps integer precision: a 1080 px screen gives 1080*4/5 =
		// 864 px.
		lp.width = ScreenUtil.getScreenWidth(getContext()) * 4 / 5;
		getWindow().setAttributes(lp);
	}

	protected void setScreenSize(float size) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width is a fraction of the screen width, truncated toward zero; 0.9 on a 1080 px
		// screen gives 972 px.
		lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * size);
		getWindow().setAttributes(lp);
	}

	protected void setDialogHeight(float size) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = (int) (ScreenUtil.getScreenHeight(getContext()) * size);
		getWindow().setAttributes(lp);
	}

	protected void setFullScreenAndLayoutBottom() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ScreenUtil.getScreenWidth(getContext());
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.BottomPushAni);
		setCanceledOnTouchOutside(true);
	}

	public void showToast(String content) {
		try {
			Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(int srcId) {
		try {
			Toast.makeText(getContext(), srcId, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToastLong(String content) {
		try {
			Toast.makeText(getContext(), content, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToastLong(int srcId) {
		try {
			Toast.makeText(getContext(), srcId, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 参数
	 * @param topMargin 顶部距离，单位DP
	 * @param size  宽屏比例
	 * @param rightMargin  右边距离，单位DP
	 */
	protected void setTopRightBlowTitle(int topMargin ,float size, int rightMargin) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// With this gravity, the window's x and y act as offsets inward from the right and top
		// edges, so the converted dp margins push the window left and down.
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * size);
		lp.y = ScreenUtil.dipToPx(getContext(), topMargin);
		lp.x = ScreenUtil.dipToPx(getContext(), rightMargin);
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.TopRightScaleAni);
	}
}
