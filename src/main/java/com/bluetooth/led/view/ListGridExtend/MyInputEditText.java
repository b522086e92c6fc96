package com.bluetooth.led.view.ListGridExtend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text input of the save screen; it behaves as a plain EditText.
 */
public class MyInputEditText extends EditText {

    public MyInputEditText(Context context) {
        super(context);
    }

    public MyInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
