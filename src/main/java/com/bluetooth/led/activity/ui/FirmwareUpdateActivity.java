/*
 * Shows the app version and the stored firmware version, lets the user request an app update, and
 * runs a firmware update that is checked with a server and carried out through broadcasts. A tap
 * on the firmware entry checks three stored connection values, then posts the handshake key and
 * current firmware version. A usable reply opens a confirmation dialog whose OK button broadcasts
 * the firmware data to start the update. The inner Receiver then shows progress and, on success,
 * saves the new version into preferences. mFirmwareUpdateConnected serves all of these as a busy
 * flag: it is set when a check or update starts and cleared on failure, cancel, no-update and
 * finish paths.
 */
package com.bluetooth.led.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.activity.base.BaseActivity;
import com.bluetooth.led.bean.JsonResult;
import com.bluetooth.led.dialog.CommitProgress;
import com.bluetooth.led.dialog.TipDialog;
import com.bluetooth.led.util.ApkUtil;
import com.bluetooth.led.util.BroadcastConstant;
import com.bluetooth.led.util.LogUtil;
import com.bluetooth.led.util.MyFunc;
import com.bluetooth.led.util.MyHttpRequest;
import com.bluetooth.led.util.MyUrl;
import com.bluetooth.led.util.PrefereUtil;
import com.bluetooth.led.util.RegexManager;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;
import com.bluetooth.led.util.RefreshConstant;
import com.example.jdy_ble.BluetoothConstant;

/**
 * 固件升级页面
 */
public class FirmwareUpdateActivity extends BaseActivity {
    private static final String TAG = FirmwareUpdateActivity.class.getSimpleName();
    private TextView tv_app_version;
    private TextView tv_app_update;
    private TextView tv_firmware_version;
    private TextView tv_firmware_update;
    private TextView tv_progress;
    private Receiver mReceiver;                              //接收固件升级的广播.
    /**
     * Set true when a check begins, when OK starts an update, or when progress arrives; each
     * failure, cancel, no-update and finish branch sets it back to false, after which a new check
     * is allowed.
     */
    public boolean mFirmwareUpdateConnected = false;         //为true才能发固件升级以及其它数据包
    /**
     * Version from the last server reply; it is written in onSuccess and copied into FW_Ver only
     * when a finish broadcast reports success.
     */
    public String newFWVer = "0";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if initView got as far as creating the receiver.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_firmware_update);
        titleImg(R.drawable.nav_logo);
        // Listens for progress and finish of the firmware transfer plus title tip messages, all
        // handled by Receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothConstant.Action_Firmware_Update_Ing);//固件升级进度
        intentFilter.addAction(BluetoothConstant.Action_Firmware_Update_Finish);//固件升级是否成功
        intentFilter.addAction(BroadcastConstant.Activity_Top_Tips);
        mReceiver = new Receiver();
        registerAppReceiver(mReceiver, intentFilter);

        tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        tv_app_update = (TextView) findViewById(R.id.tv_app_update);
        tv_firmware_version = (TextView) findViewById(R.id.tv_firmware_version);
        tv_firmware_update = (TextView) findViewById(R.id.tv_firmware_update);

        String localVersion = ApkUtil.getVersionName();
        if (!TextUtils.isEmpty(localVersion)) {
            String content = getString(R.string.app_current_version, localVersion);
            tv_app_version.setText(content);
        }

        // The stored FW_Ver may be empty, numeric or free text; initFirmwareVersion formats each
        // case.
        tv_firmware_version.setText(initFirmwareVersion(PrefereUtil.getString(PrefereUtil.FW_Ver)));
        tv_app_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApkUtil.noticeUpdate(FirmwareUpdateActivity.this, true);
            }
        });

        tv_firmware_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks a second check while one is running or an update is in progress; the flag
                // is set before the request, so repeated taps only show a toast.
                if (!mFirmwareUpdateConnected) {
                    mFirmwareUpdateConnected = true;
                    checkFirmwareVersion();
                } else {
                    showToast(getString(R.string.downloading_new_version));
                }
            }
        });
    }

    /**
     * 初始化当前固件版本
     */
    private CharSequence initFirmwareVersion(String localFirmwareVersion) {
        String content;
        // Empty input shows "V0.0"; a digit-only value is parsed and formatted with
        // RegexManager.getDivide10_Add_V_Name_By_Int; any other text is shown as stored.
        if (TextUtils.isEmpty(localFirmwareVersion)) {
            content = getString(R.string.firmware_current_version, "V0.0");
        } else {
            if (RegexManager.isNum(localFirmwareVersion)) {
                int v_FirmwareVersionInt = Integer.parseInt(localFirmwareVersion);
                String v_FirmwareVersionStr = RegexManager.getDivide10_Add_V_Name_By_Int(v_FirmwareVersionInt);
                content = getString(R.string.firmware_current_version, v_FirmwareVersionStr);
            } else {
                content = getString(R.string.firmware_current_version, localFirmwareVersion);
            }
        }

        return content;
    }

    /**
     * 检测固件版本
     */
    private void checkFirmwareVersion() {
        // Hides a progress dialog left from an earlier attempt before a new one may replace it.
        if (cp != null) {
            cp.hide();
        }
        // All three stored values must be non-empty before the server is asked; any missing one
        // gives the same not-connected message and frees the flag.
        if (TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.handshakeKey))) {
            showDialog(getString(R.string.not_connect_device));
            mFirmwareUpdateConnected = false;
        } else if (TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.screenConnect))) {
            showDialog(getString(R.string.not_connect_device));
            mFirmwareUpdateConnected = false;
        } else if (TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.enterSysUpdate))) {
            showDialog(getString(R.string.not_connect_device));
            mFirmwareUpdateConnected = false;
        } else {
            cp = new CommitProgress(this, getString(R.string.dialog_connect_ing));
            cp.setOnKeyListener();//取消屏蔽按键
            // The request carries the handshake key and current FW_Ver, and the reply decides
            // whether new firmware is offered.
            new MyHttpRequest(MyUrl.FirmwareUpdate, true) {
                @Override
                public void buildParams() {
                    addParam("handshakeKey", PrefereUtil.getString(PrefereUtil.handshakeKey));//蓝牙Key
                    addParam("FW_Ver", PrefereUtil.getString(PrefereUtil.FW_Ver));
                }

                @Override
                public void onFailure(String msg) {
                    if (cp != null) {
                        cp.hide();
                    }
                    showToast(msg);
                    mFirmwareUpdateConnected = false;
                }

                @Override
                public void onSuccess(String result) {
                    if (cp != null) {
                        cp.hide();
                    }
                    // A reply counts as an offer only if it passes jsonIsSuccess and
                    // jsonObjNotNull and has non-null connectSysUpdate and dataArr; a failed
                    // result or a JSON error reports the operation failed, and every other outcome
                    // reports no new version.
                    JsonResult jsonResult = MyFunc.jsonParce(result, JsonResult.class);
                    if (jsonIsSuccess(jsonResult)) {
                        try {
                            if (jsonObjNotNull(jsonResult)) {
                                if (!new JSONObject(jsonResult.data).isNull("connectSysUpdate")) {
                                    // connectSysUpdate is stored as soon as it is present, even
                                    // when no update data follows.
                                    PrefereUtil.putString(PrefereUtil.connectSysUpdate, new JSONObject(jsonResult.data).getString("connectSysUpdate"));

                                    if (!new JSONObject(jsonResult.data).isNull("dataArr")) {
                                        // getString throws JSONException if newFWVer is absent,
                                        // which lands in the catch below and reports failure.
                                        newFWVer = new JSONObject(jsonResult.data).getString("newFWVer");
                                        final String firmwareDataArr = new JSONObject(jsonResult.data).getString("dataArr");
                                        // The data array must be non-empty and not the literal
                                        // texts "null", "[]" or "[null]", and newFWVer must pass
                                        // RegexManager.isNum because it is parsed with
                                        // Integer.valueOf for the dialog text.
                                        if (RegexManager.isNum(newFWVer) && !TextUtils.isEmpty(firmwareDataArr) && !firmwareDataArr.equals("null") && !firmwareDataArr.equals("[]") && !firmwareDataArr.equals("[null]")) {//固件升级数据。。
                                            mTipDialog = new TipDialog(FirmwareUpdateActivity.this, new TipDialog.TipInterface() {

                                                @Override
                                                public void okClick() {
                                                    // Clears progress left from an earlier attempt
                                                    // before the start broadcast carries the raw data
                                                    // array.
                                                    tv_progress.setText("0.0%");
                                                    mFirmwareUpdateConnected = true;
                                                    Intent mIntent = new Intent(BluetoothConstant.Action_Firmware_Update_Start);
                                                    mIntent.putExtra("firmwareDataArr", firmwareDataArr);
                                                    sendBroadcast(mIntent);
                                                }

                                                @Override
                                                public void cancelClick() {
                                                    mFirmwareUpdateConnected = false;
                                                }
                                            });
                                            // When the server's message equals this localized text
                                            // it is shown as is; otherwise the tip names the new
                                            // version formatted from newFWVer.
                                            if (getShowMsg(jsonResult).equals(getString(R.string.firmware_no_have_new_version_and_continue_update))) {
                                                mTipDialog.setTip(getShowMsg(jsonResult));
                                            } else {
                                                mTipDialog.setTip(getString(R.string.firmware_new_version, RegexManager.getDivide10_Add_V_Name_By_Int(Integer.valueOf(newFWVer))));
                                            }
                                            mTipDialog.setBtnOkTxt(getString(R.string.firmware_new_version_install));
                                            mTipDialog.setBtnCancelTxt(getString(R.string.firmware_new_version_cancel));
                                            // With touch-outside and back dismissal off, the flag
                                            // is left to okClick or cancelClick rather than to a
                                            // silent close.
                                            mTipDialog.setCanceledOnTouchOutside(false);
                                            mTipDialog.setCancelable(false);
                                            // Skips showing the dialog if the activity is already
                                            // closing by the time the reply arrives.
                                            if (!isFinishing()) {
                                                mTipDialog.show();
                                            }
                                        } else {
                                            mFirmwareUpdateConnected = false;
                                            showDialog(getString(R.string.firmware_no_have_new_version));
                                            LogUtil.d(TAG, "当前固件已是最新版本");
                                        }
                                    } else {        //当前App或固件是最新版本, 无需继续升级或更新.
                                        mFirmwareUpdateConnected = false;
                                        showDialog(getString(R.string.firmware_no_have_new_version));
                                        LogUtil.d(TAG, "当前固件已是最新版本");
                                    }
                                } else {
                                    mFirmwareUpdateConnected = false;
                                    showDialog(getString(R.string.firmware_no_have_new_version));
                                    LogUtil.d(TAG, "当前固件已是最新版本");
                                }
                            } else {
                                mFirmwareUpdateConnected = false;
                                showDialog(getString(R.string.firmware_no_have_new_version));
                                LogUtil.d(TAG, "当前固件已是最新版本");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mFirmwareUpdateConnected = false;
                            showDialog(getString(R.string.option_fail));
                            LogUtil.d(TAG, "检查固件版本失败");
                        }
                    } else {
                        mFirmwareUpdateConnected = false;
                        showDialog(getString(R.string.option_fail));
                        LogUtil.d(TAG, "检查固件版本失败");
                    }
                }
            };
        }
    }

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothConstant.Action_Firmware_Update_Ing)) {
                mFirmwareUpdateConnected = true;
                // current is taken as zero-based, so one is added; with current 4 and total 20 the
                // ratio is 5/20 = 0.25 and the text reads 25%.
                int current = intent.getIntExtra("current", 0) + 1;
                int total = intent.getIntExtra("total", 1);
                // The ratio is rounded half up to two decimals, so progress moves in whole
                // percents: 1 of 3 gives 0.33 and 33%.
                double percent = BigDecimal.valueOf(current).divide(BigDecimal.valueOf(total), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                int progress = (int) (100 * percent);
                tv_progress.setText(progress + "%");
            } else if (intent.getAction().equals(BluetoothConstant.Action_Firmware_Update_Finish)) {
                boolean successFlag = intent.getBooleanExtra("successFlag", false);
                if (successFlag) {
                    // Saves the version from the last check as the current firmware and shows it
                    // with the same formatting used at start.
                    PrefereUtil.putString(PrefereUtil.FW_Ver, newFWVer);
                    tv_firmware_version.setText(initFirmwareVersion(PrefereUtil.getString(PrefereUtil.FW_Ver)));
                    mFirmwareUpdateConnected = false;
                    tv_progress.setText(R.string.firmware_update_success);
                    // After a success, the update entry is rewired for the rest of this screen's
                    // life so it only says there is no new version.
                    tv_firmware_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(getString(R.string.firmware_no_have_new_version));
                        }
                    });
                } else {
                    // On failure the original listener stays, so a new check can be started.
                    mFirmwareUpdateConnected = false;
                    tv_progress.setText(R.string.firmware_update_fail);
                }
            } else if (intent.getAction().equals(BroadcastConstant.Activity_Top_Tips)) {
                String tipsString = intent.getStringExtra(RefreshConstant.Message);
                // Empty tip messages are ignored.
                if (!TextUtils.isEmpty(tipsString)) {
                    showTitleTips(tipsString);
                }
            }
        }
    }

}
