package com.bluetooth.led.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bluetooth.led.util.SetFontUtil;
import com.bluetooth.led.util.Tools;

/**
 * TextView in the app's font: the Chinese font when its text contains Chinese, the English one
 * otherwise (chosen once, from the text it is built with).
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        initFont(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context);
    }

    private void initFont(Context context) {
        SetFontUtil.setTextFont(context, this, Tools.getAppDefaultFont(getText().toString()));
    }
}
