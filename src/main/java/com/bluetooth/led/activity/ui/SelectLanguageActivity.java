/*
 * Shows two language rows and, on a tap, sets the chosen locale on both the application's and this
 * activity's Resources, then opens MainActivity and finishes itself. initView wires both rows to
 * onClick, which maps each row id to a Locale for selectLanguage.
 */
package com.bluetooth.led.activity.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.bluetooth.led.MyApplication;
import com.bluetooth.led.R;
import com.bluetooth.led.activity.MainActivity;
import com.bluetooth.led.activity.base.BaseActivity;

import java.util.Locale;

/**
 * Language choice after the splash: English or Simplified Chinese. The choice is applied to the
 * app's resources, and MainActivity opens.
 */
public class SelectLanguageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_language);
        titleText(getString(R.string.select_language));
        hideLeftBackBtn();
        findViewById(R.id.tv_language_en).setOnClickListener(this);
        findViewById(R.id.tv_language_zh).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_language_en:
                selectLanguage(Locale.ENGLISH);
                break;
            case R.id.tv_language_zh:
                selectLanguage(Locale.SIMPLIFIED_CHINESE);
                break;
            default:
                break;
        }
    }

    /**
     * The application's Resources are updated so strings fetched through
     * MyApplication.applicationContext follow the choice. This activity's own Resources are
     * updated too, and finish keeps this screen off the back stack.
     */
    private void selectLanguage(Locale locale) {
        applyLocale(MyApplication.applicationContext.getResources(), locale);
        applyLocale(getResources(), locale);
        openActivity(MainActivity.class);
        finish();
    }

    /**
     * Edits the current Configuration in place and pushes it back with updateConfiguration.
     * Nothing here saves the choice.
     */
    private void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
