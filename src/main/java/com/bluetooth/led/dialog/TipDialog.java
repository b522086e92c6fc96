/*
 * Confirm dialog with a message and cancel/OK buttons that report clicks through TipInterface and
 * then dismiss. Its setters work before or after the dialog is created: before onCreate the views
 * are null, so values wait in fields that onCreate applies; afterwards the setters write straight
 * to the views. Each setter returns the dialog for chaining.
 */
package com.bluetooth.led.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bluetooth.led.R;

/**
 * 
 * 提示Dialog
 *
 */
public class TipDialog extends BaseDialog {

	private Button btn_cancel, btn_ok;
	private TextView tv_tip;
	private String tipTxt, buttonCancelTxt, buttonOkTxt;
	private TipInterface mInterface;
	private ClipboardManager cmb;
	private Context context;
	/**
	 * Set by hideCancelBtn before creation; onCreate then also hides the divider and gives OK a
	 * single-button background.
	 */
	private boolean isHideButtonCancel = false;

	public TipDialog(Context context, TipInterface mInterface) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		this.mInterface = mInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tip);
		setScreenSize();

		tv_tip = (TextView) findViewById(R.id.tv_tip);
		if (tipTxt != null) {
			tv_tip.setText(tipTxt);
		}
		// Long-pressing a non-empty message copies it to the clipboard; the manager is fetched
		// once and cached.
		tv_tip.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!TextUtils.isEmpty(tv_tip.getText().toString())) {
					if (cmb == null) {
						cmb = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
					}
					if (cmb != null) {
						cmb.setText(tv_tip.getText());
						showToast("复制成功！");
					}
				}
				// Consumes the long press whether or not anything was copied.
				return true;
			}
		});

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		if (buttonCancelTxt != null) {
			btn_cancel.setText(buttonCancelTxt);
		}
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mInterface is called without a null check, so a listener must be supplied.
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

		if (isHideButtonCancel) {
			if (btn_cancel != null) {
				findViewById(R.id.tip_line).setVisibility(View.GONE);
				btn_cancel.setVisibility(View.GONE);
				btn_ok.setBackgroundResource(R.drawable.dlg_btn_bg4);
			}
		}
	}

	public TipDialog setBtnCancelTxt(String txt) {
		if (btn_cancel != null) {
			btn_cancel.setText(txt);
		} else {
			buttonCancelTxt = txt;
		}
		return this;
	}

	public TipDialog setBtnOkTxt(String txt) {
		if (btn_ok != null) {
			btn_ok.setText(txt);
		} else {
			buttonOkTxt = txt;
		}
		return this;
	}

	public TipDialog setTip(String txt) {
		if (tv_tip != null) {
			tv_tip.setText(txt);
		} else {
			tipTxt = txt;
		}
		return this;
	}

	public TipDialog hideCancelBtn() {
		if (btn_cancel != null) {
			// Once the dialog is created, only the button itself is hidden; the divider and the OK
			// background stay as they are.
			btn_cancel.setVisibility(View.GONE);
		} else {
			isHideButtonCancel = true;
		}
		return this;
	}

	public interface TipInterface {
		public void cancelClick();

		public void okClick();
	}
}
