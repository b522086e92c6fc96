/*
 * Shows the about layout under the about title.
 */
package com.bluetooth.led.activity.ui;

import com.bluetooth.led.R;
import com.bluetooth.led.activity.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about);
        titleText(getString(R.string.setting_about));
    }

}
