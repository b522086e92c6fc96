package com.bluetooth.led.view.ListGridExtend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text input of the save screen: a plain EditText that keeps the cursor at the end of a text
 * set on it, so typing goes on where the user is.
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

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setSelection(length());
    }
}
