/*
 * Same confirm dialog as TipDialog, with an optional image above the message. Text, image and
 * cancel-button visibility can be set before or after creation: before onCreate the values wait in
 * fields and onCreate applies them, and after it they go straight to the views. The buttons call
 * the TipInterface nested here and then dismiss; each setter returns this for chaining.
 */
package com.bluetooth.led.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.util.MyConstant;

/**
 * 
 * 提示Dialog
 *
 */
public class TipImgDialog extends BaseDialog {

	private Button btn_cancel, btn_ok;
	private ImageView iv_img;
	/**
	 * Bitmap waiting for onCreate when setImg runs before the views exist.
	 */
	private Bitmap mBitmap;
	private TextView tv_tip;
	private String tipTxt, buttonCancelTxt, buttonOkTxt;
	private TipInterface mInterface;
	private boolean isHideButtonCancel = false;

	public TipImgDialog(Context context, TipInterface mInterface) {
		super(context, R.style.MyDialogStyle);
		this.mInterface = mInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tip_img);
		setScreenSize();

		iv_img = (ImageView) findViewById(R.id.iv_img);
		// Made visible only when a bitmap was queued before creation.
		if (mBitmap != null) {
			iv_img.setVisibility(View.VISIBLE);
			iv_img.setImageBitmap(mBitmap);
		}
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		if (tipTxt != null) {
			tv_tip.setText(tipTxt);
		}

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		if (buttonCancelTxt != null) {
			btn_cancel.setText(buttonCancelTxt);
		}
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mInterface is not null-checked, so a listener must be given.
				mInterface.cancelClick();
				dismiss();
			}
		});

		btn_ok = (Button) findViewById(R.id.btn_ok);
		if (buttonOkTxt != null) {
			btn_ok.setText(buttonOkTxt);
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInterface.okClick();
				dismiss();
			}
		});

		// Applied only for a hideCancelBtn call made before creation.
		if (isHideButtonCancel) {
			if (btn_cancel != null) {
				findViewById(R.id.tip_line).setVisibility(View.GONE);
				btn_cancel.setVisibility(View.GONE);
				btn_ok.setBackgroundResource(R.drawable.dlg_btn_bg4);
			}
		}
	}

	public TipImgDialog setBtnCancelTxt(String txt) {
		if (btn_cancel != null) {
			btn_cancel.setText(txt);
		} else {
			buttonCancelTxt = txt;
		}
		return this;
	}

	public TipImgDialog setBtnOkTxt(String txt) {
		if (btn_ok != null) {
			btn_ok.setText(txt);
		} else {
			buttonOkTxt = txt;
		}
		return this;
	}

	public TipImgDialog setTip(String txt) {
		if (tv_tip != null) {
			tv_tip.setText(txt);
		} else {
			tipTxt = txt;
		}
		return this;
	}

	public TipImgDialog setImg(Bitmap bitmap) {
		if (iv_img != null) {
			iv_img.setVisibility(View.VISIBLE);
			iv_img.setImageBitmap(bitmap);
			// Only this post-creation path resizes the image to a square of
			// MyConstant.squareOneHalfWidth on each side; a bitmap queued before onCreate keeps
			// the layout's size.
			iv_img.setLayoutParams(new LinearLayout.LayoutParams(
					MyConstant.squareOneHalfWidth,
					MyConstant.squareOneHalfWidth));
		} else {
			mBitmap = bitmap;
		}
		return this;
	}

	public TipImgDialog hideCancelBtn() {
		if (btn_cancel != null) {
			btn_cancel.setVisibility(View.GONE);
		} else {
			isHideButtonCancel = true;
		}
		return this;
	}

	/**
	 * A distinct type from TipDialog.TipInterface; a listener must implement this one to be passed
	 * here.
	 */
	public interface TipInterface {
		public void cancelClick();

		public void okClick();
	}

}
