/*
 * Shows an update prompt built from the string array passed in the launching intent under
 * "appBean", which must hold at least four entries: entry 0 is the version, entry 3 the text shown
 * with it, and entry 2 the download URL. It derives a local APK path from the version and closes
 * itself if that path resolves outside the save directory. Otherwise it labels the update button
 * install or download depending on the APK already on disk. A tap on that button then either
 * installs the file or deletes it and passes the file name and URL to UpdateService.
 */
package com.bluetooth.led.activity.other;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.activity.base.BaseActivity;
import com.bluetooth.led.service.UpdateService;
import com.bluetooth.led.util.ApkUtil;
import com.bluetooth.led.util.MyConstant;
import com.bluetooth.led.util.PrefereUtil;
import com.bluetooth.led.util.Tools;

import java.io.File;
import java.io.IOException;

/**
 * 软件更新弹出框页面
 */
public class UpdateDialogActivity extends BaseActivity {
    private TextView tv_update_content;     //更新提示文本
    private CheckBox cb_ignore_update;      //不再提示CheckBox
    private Button btn_update;              //更新Botton
    private Button btn_cancel;              //取消Botton
    public File apkFile;                    //apk文件
    public String savePath = MyConstant.APK_DIR;   //保存路径
    public String saveFileName = "BluetoothLed.apk"; //保存文件名
    public String apkPath = "";           //Apk文件路径

    @Override
    protected void initView() {
        setContentView(R.layout.activity_update_dialog);

        tv_update_content = (TextView) findViewById(R.id.tv_update_content);
        cb_ignore_update = (CheckBox) findViewById(R.id.cb_ignore_update);
        btn_update = (Button) findViewById(R.id.btn_update);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        Intent i = getIntent();
        final String[] appInfo = i.getStringArrayExtra("appBean");
        if (appInfo != null && appInfo.length >= 4) {
            String updateInfo = getString(R.string.app_new_version, appInfo[0] + "\n\n" + appInfo[3]);
            tv_update_content.setText(updateInfo);
            // For version "2.1" the name becomes "BluetoothLed2.1.apk"; the path below is plain
            // concatenation, so no separator is inserted here.
            saveFileName = "BluetoothLed" + appInfo[0] + ".apk";
            apkPath = savePath + saveFileName;
            apkFile = new File(apkPath);
            // A version string carrying path parts such as "../" could point the file elsewhere,
            // so in that case the dialog closes before anything is deleted or installed.
            if (!isInSaveDir(apkFile)) {
                finish();
                return;
            }
            if (apkFile.exists()) {
                // An existing file is offered for install only when ApkUtil.getUnInstallApkInfo
                // returns true for it; otherwise it is downloaded again.
                if (ApkUtil.getUnInstallApkInfo(this, apkPath)) {
                    btn_update.setText(R.string.app_new_version_install);
                } else {
                    btn_update.setText(R.string.app_new_version_download);
                }
            } else {
                btn_update.setText(R.string.app_new_version_download);
            }

            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode is read back from the label set above, so both places must keep
                    // using the same string resource.
                    if (btn_update.getText().toString().equals(getString(R.string.app_new_version_install))) {
                        ApkUtil.installApk(UpdateDialogActivity.this, apkFile);
                        finish();
                    } else {            //下载App
                        // Removes any existing file at this path before the service is started.
                        Tools.RecursionDeleteFile(apkFile);
                        showToast(R.string.start_update);
                        Intent updateIntent = new Intent(UpdateDialogActivity.this, UpdateService.class);
                        updateIntent.putExtra("saveFileName", saveFileName);
                        updateIntent.putExtra("url", appInfo[2]);
                        startService(updateIntent);
                        finish();
                    }
                }
            });

            //取消更新
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            //不再提示
            cb_ignore_update.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (cb_ignore_update.isChecked()) {
                        PrefereUtil.putBoolean(PrefereUtil.IGNORE_UPDATE, true);
                    } else {
                        PrefereUtil.putBoolean(PrefereUtil.IGNORE_UPDATE, false);
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Both paths are resolved canonically, which collapses ".." segments, and a separator is
     * appended to the base so a sibling such as "/x/apks2/a.apk" does not pass for base "/x/apks";
     * any IOException counts as outside.
     */
    private boolean isInSaveDir(File file) {
        try {
            String base = new File(savePath).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
