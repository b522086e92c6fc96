/*
 * Puts a password typed into a masked field in front of SetBluetoothActivity; only the enter
 * button's id has a case in onClick.
 */
package com.bluetooth.led.activity.ui;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bluetooth.led.R;
import com.bluetooth.led.activity.base.BaseActivity;
import com.bluetooth.led.view.other.FontTextView;

/**
 * 产测页面
 */
public class ProductionActivity extends BaseActivity implements View.OnClickListener {
    private FontTextView tv_open_production;    //进入按钮
    private EditText ed_input_password;         //密码

    @Override
    protected void initView() {
        setContentView(R.layout.activity_production);
        titleImg(R.drawable.nav_logo);

        tv_open_production = (FontTextView) findViewById(R.id.tv_open_Production);
        tv_open_production.setOnClickListener(this);
        ed_input_password = (EditText) findViewById(R.id.ed_input_password);
        ed_input_password.setOnClickListener(this);
        // The password variation masks input only when combined with the text class, hence both
        // flags.
        ed_input_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open_Production:
                // Leading and trailing spaces are trimmed before checking, so blank input counts
                // as empty and gets the enter-password prompt.
                String pw = ed_input_password.getText().toString().trim();
                if (TextUtils.isEmpty(pw)) {
                    showDialog(getString(R.string.Please_enter_your_password));
                } else if (pw.equals("112233")) {
                    showToast(getString(R.string.The_password_is_correct));
                    openActivity(SetBluetoothActivity.class);
                } else {
                    showDialog(getString(R.string.wrong_password));
                }
                break;
        }
    }

}
