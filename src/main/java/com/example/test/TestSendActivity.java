/*
 * Binds to a Bluetooth LE service, connects to the device address passed in the launching intent,
 * and lets the user send the text in an edit field and watch the bytes that come back. initView
 * wires the views, registers the GATT broadcast receiver and binds the service, and
 * onServiceConnected then initializes it and connects. The receiver keeps two flags:
 * connect_status_bit is set on the connected broadcast, and mConnected is set only after services
 * are discovered and the setup writes in displayGattServices run. Sending needs both flags.
 * onDestroy unregisters the receiver, unbinds and disconnects.
 */
package com.example.test;

import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.activity.MainActivity;
import com.bluetooth.led.activity.base.BaseActivity;
import com.bluetooth.led.util.LogUtil;
import com.example.jdy_ble.BluetoothLeService;

import java.util.List;

public class TestSendActivity extends BaseActivity {
    private final static String TAG = TestSendActivity.class.getSimpleName();

    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    private TextView tv_device_address,tv_connection_state;
    private TextView tv_data_rece_count,tv_data_send_count;
    private Button tv_copy_rece_content,tv_copy_send_content;
    private Button bt_clear_rece_content,bt_clear_send_content;
    private Button bt_send_content, bt_reconnect;
    private EditText et_data_rece, et_data_send;
    private String mDeviceAddress;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Holds all received text shown in et_data_rece across packets. The clear button empties it,
     * and so does displayData01 once it reaches 5000 characters.
     */
    private StringBuffer sbValues=new StringBuffer();
    /**
     * Becomes true only after displayGattServices finishes device setup. Becomes false on the
     * disconnected broadcast.
     */
    private boolean mConnected = false;
    /**
     * Becomes true on the connected broadcast, before services are known. The send button checks
     * it first.
     */
    private boolean connect_status_bit = false;
    /**
     * Running totals shown in the count labels. The clear buttons reset them, and a new setup
     * resets rece_length.
     */
    private int send_length = 0;
    private int rece_length = 0;
    /**
     * With send_hex false, sends go out with the hex flag off. With rx_hex true, incoming bytes
     * are shown as hex pairs.
     */
    private boolean send_hex = false;
    private boolean rx_hex = true;
    /**
     * Sent to the device by enable_pass after connection setup.
     */
    private String password_value="123456";

    @Override
    public void initView() {
        setContentView(R.layout.activity_test_send);
        titleText(getString(R.string.device_test));
        hideLeftBackBtn();
        setLeftText(getString(R.string.activity_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                openActivity(MainActivity.class);
            }
        });
        // Only the address extra is read here. It must be set before the service connects, because
        // onServiceConnected passes it to connect.
        final Intent intent = getIntent();
        // 接收传递过来的数据
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        tv_device_address = findViewById(R.id.tv_device_address);
        // A null or empty address leaves the label blank; no error is raised at this point.
        if(!TextUtils.isEmpty(mDeviceAddress)) {
            tv_device_address.setText(mDeviceAddress);
        } else {
            tv_device_address.setText("");
        }
        tv_connection_state = findViewById(R.id.tv_connection_state);
        bt_reconnect = findViewById(R.id.bt_reconnect);
        bt_reconnect.setOnClickListener(listener);
        tv_data_rece_count = findViewById(R.id.tv_data_rece_count);
        tv_copy_rece_content = findViewById(R.id.tv_copy_rece_content);
        et_data_rece = findViewById(R.id.et_data_rece);
        tv_copy_rece_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 复制接收文本
                String copy_INFO = et_data_rece.getText().toString();
                if(!TextUtils.isEmpty(copy_INFO)){
                    // The clipboard manager is fetched on first use and then reused by both copy
                    // buttons.
                    if (cmb == null){
                        cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                    if (cmb != null) {
                        cmb.setText(et_data_rece.getText());
                        showToast("复制接收文本成功！");
                    }
                }
            }
        });
        tv_data_send_count = findViewById(R.id.tv_data_send_count);
        et_data_send = findViewById(R.id.et_data_send);
        // Prefills the send field with a fixed hex text. This means a send can be done without
        // typing.
        et_data_send.setText("5753420A140000000000FD5342554C4544436F6E75726E6C6472779D42EFC209");
        et_data_send.clearFocus();
        tv_copy_send_content = findViewById(R.id.tv_copy_send_content);
        tv_copy_send_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 复制发送文本
                String copy_INFO = et_data_send.getText().toString();
                if(!TextUtils.isEmpty(copy_INFO)){
                    if (cmb == null){
                        cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                    if (cmb != null) {
                        cmb.setText(et_data_send.getText());
                        showToast("复制发送文本成功！");
                    }
                }
            }
        });
        bt_send_content = findViewById(R.id.bt_send_content);
        bt_send_content.setOnClickListener(listener);
        bt_clear_rece_content = findViewById(R.id.bt_clear_rece_content);
        bt_clear_rece_content.setOnClickListener(listener);
        bt_clear_send_content = findViewById(R.id.bt_clear_send_content);
        bt_clear_send_content.setOnClickListener(listener);

        // 绑定蓝牙广播接收器，以便监听蓝牙连接状态变化
        registerAppReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        tv_connection_state.setText("连接中....");

    }
    /**
     * One listener handles reconnect, both clear buttons and send, switching on the view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_reconnect:
                    // Reconnecting drops the old binding and connection, then binds again. The
                    // fresh onServiceConnected callback then calls connect with the same address.
                    unbindService(mServiceConnection);
                    // null while a new binding is pending or after the service went away
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.disconnect();
                    }
                    mBluetoothLeService = null;
                    Intent gattServiceIntent = new Intent(TestSendActivity.this, BluetoothLeService.class);
                    bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
                    tv_connection_state.setText("连接中....");
                    break;
                case R.id.bt_clear_rece_content:
                    // Clearing the received data resets the buffer, the count and the field
                    // together. This keeps the label consistent with what is shown.
                    sbValues.delete(0,sbValues.length());//清空缓冲区
                    rece_length = 0;
                    et_data_rece.setText("");
                    tv_data_rece_count.setText("接收数据：0");
                    tv_copy_rece_content.setVisibility(View.GONE);
                    break;
                case R.id.bt_clear_send_content:
                    send_length = 0;
                    et_data_send.setText("");
                    tv_data_send_count.setText("发送数据：0");
                    tv_copy_send_content.setVisibility(View.GONE);
                    break;
                case R.id.bt_send_content:
                    if(TextUtils.isEmpty(et_data_send.getText().toString())){
                        showToast("请先输入需要发送的内容");
                    } else {
                        // If connect_status_bit is false, a toast is shown. If it is true but
                        // mConnected is still false, because setup has not finished, the press
                        // does nothing.
                        if(connect_status_bit) {
                            if(mConnected) {
                                // The text is trimmed, so leading or trailing spaces are never
                                // sent.
                                String tx_string = et_data_send.getText().toString().trim();
                                // send_length adds up whatever sendData returns for each send.
                                // send_hex is false, so the text goes out with the hex flag off.
                                send_length += mBluetoothLeService.sendData(tx_string, send_hex);
                                tv_data_send_count.setText("发送数据：" + send_length);
                                tv_copy_send_content.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showToast("设备没有连接！");
                        }
                    }
                    break;
            }
        }
    };

    //设备使用密码链接
    public void enable_pass (){
        // Waits 100 ms through the service before writing the password. It is called last in the
        // setup sequence in displayGattServices.
        mBluetoothLeService.Delay_ms(100);
        //发送设备使用密码
        mBluetoothLeService.set_APP_PASSWORD(password_value);
    }

    // 管理蓝牙服务生命周期的代码
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to the service's local binder, so the service object is used
            // directly.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If initialization fails, the activity is finished.
            if (!mBluetoothLeService.initialize()) {
                LogUtil.d(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            // 根据设备地址连接服务
            mBluetoothLeService.connect(mDeviceAddress);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    @Override
    protected void onDestroy() {
        // The disconnect runs only if a service reference is still held. The reference is then
        // dropped.
        super.onDestroy();
        // 取消绑定蓝牙广播接收器
        unregisterReceiver(mGattUpdateReceiver);
        // 取消绑定蓝牙服务
        unbindService(mServiceConnection);
        // 完成蓝牙服务onDestroy()前断开连接
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            mBluetoothLeService = null;
        }
    }

    // 广播接收器，负责接收BluetoothLeService类发送的数据
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the five actions from makeGattUpdateIntentFilter. Any other action is
            // ignored.
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // On disconnect, both flags are cleared and the reconnect button is shown again.
                // Only the receive label is reset here, not rece_length.
                mConnected = false;
                tv_connection_state.setText("已断开连接");
                connect_status_bit = false;
                tv_data_rece_count.setText("接收数据：0");
                bt_reconnect.setVisibility(View.VISIBLE);
            } else if (BluetoothLeService.ACTION_GATT_CONNECTED
                    .equals(action)) {
                // Only the first flag is set here. mConnected must wait for service discovery.
                connect_status_bit = true;
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                // The check skips the call when the service is not bound, for example during a
                // rebind.
                if (mBluetoothLeService != null) {
                    displayGattServices(mBluetoothLeService.getSupportedGattServices());
                }
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE
                    .equals(action)) {
                // 处理其他设备发过来的数据
                displayData01(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA));
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE1.equals(action)) {
                displayData02(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA1));
            }
        }

    };
    /**
     * Handles packets from the first data broadcast. Null or empty arrays are ignored. Each packet
     * is appended to sbValues, and the whole buffer is written back into the field.
     */
    private void displayData01(byte[] data) {
        LogUtil.d(TAG, "接收FFE1功能配置返回的数据");
        if (data != null && data.length > 0) {
            StringBuilder stringBuilder;
            String da;
            if(rx_hex) {
                stringBuilder = new StringBuilder(sbValues.length());

                mBluetoothLeService.hex2byte(stringBuilder.toString().getBytes());

                // Each byte becomes a space plus two upper-case hex digits. For example, bytes
                // {0x01, (byte)0xAB} append " 01 AB", and rece_length grows by 2.
                for (byte byteChar : data) {
                    stringBuilder.append(String.format(" %02X", byteChar));
                }
                da = stringBuilder.toString();
                sbValues.append(da);
                et_data_rece.setText(sbValues.toString());
            }else {
                // In text mode the bytes are decoded with the platform default charset.
                da = new String(data);
                sbValues.append(da);
                et_data_rece.setText(sbValues.toString());
            }

            rece_length += data.length;

            // Moves the cursor to the end only when the buffer length fits the field's text. This
            // keeps setSelection in range.
            if (sbValues.length() <= et_data_rece.getText().length()) {
                et_data_rece.setSelection(sbValues.length());
            }
            // At 5000 characters or more the buffer is emptied. The field keeps showing the old
            // text until the next packet replaces it with only the new data, while rece_length
            // keeps counting.
            if (sbValues.length() >= 5000) {
                sbValues.delete(0, sbValues.length());//清空缓冲区
            }
            tv_data_rece_count.setText("接收数据：" + rece_length);
            tv_copy_rece_content.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Only logs status frames; the UI is never touched. A five-byte frame whose first byte is -10
     * reports four IO states, where a value of 1 at index 1 to 4 logs that IO as on. A two-byte
     * frame whose first byte is 85 reports the password result. Any other shape is ignored.
     */
    private void displayData02(byte[] data) {
        LogUtil.d(TAG, "接收FFE2功能配置返回的数据");
        if (data == null) {
            return;
        }
        if (data.length == 5 && data[0] == -10) {
            if (data[1] == 1) {
                LogUtil.d(TAG, "IO1开");
            } else {
                LogUtil.d(TAG, "IO1关");
            }
            if (data[2] == 1) {
                LogUtil.d(TAG, "IO2开");
            } else {
                LogUtil.d(TAG, "IO2关");
            }
            if (data[3] == 1) {
                LogUtil.d(TAG, "IO3开");
            } else {
                LogUtil.d(TAG, "IO3关");
            }
            if (data[4] == 1) {
                LogUtil.d(TAG, "IO4开");
            } else {
                LogUtil.d(TAG, "IO4关");
            }
        } else if (data.length == 2 && data[0] == 85) {
            if (data[1] == 1) {
                LogUtil.d(TAG, "APP密码连接成功");
            } else {
                LogUtil.d(TAG, "APP密码连接失败");
            }
        }
    }
    // 服务发现后检查连接状态并初始化设备
    private void displayGattServices(List<BluetoothGattService> gattServices) {

        // A null or empty service list ends here, so mConnected stays false.
        if (gattServices == null || gattServices.size() <= 0)
            return;

        // Setup continues only when the service returns status 2. Any other value leaves the flags
        // unchanged.
        int sy = mBluetoothLeService.get_connected_status(gattServices);
        if (sy == 2 ) {
            // The receive count restarts for the new session.
            rece_length = 0;
            if (connect_status_bit) {
                mConnected = true;

                // The setup writes are spaced by delays from the service: 200 ms, then 100 ms
                // after each of the next three steps. With enable_pass's 100 ms, that is 600 ms in
                // all before the password is sent.
                mBluetoothLeService.Delay_ms(200);
                mBluetoothLeService.setMTU(244);
                mBluetoothLeService.Delay_ms(100);
                mBluetoothLeService.enable_JDY_ble(0);
                mBluetoothLeService.Delay_ms(100);
                mBluetoothLeService.enable_JDY_ble(1);
                mBluetoothLeService.Delay_ms(100);

                // A fixed two-byte command is written through function_data before the password is
                // sent.
                byte[] WriteBytes = new byte[2];
                WriteBytes[0] = (byte) 0xE7;
                WriteBytes[1] = (byte) 0xF6;
                mBluetoothLeService.function_data(WriteBytes);

                tv_connection_state.setText("已连接设备");
                enable_pass ();//发送设备使用的密码
                bt_reconnect.setVisibility(View.GONE);
            } else {
                // Services were reported without the connected broadcast, so the user is told the
                // device is not connected.
                showToast("设备没有连接！");
            }
        }
    }

    // 意图过滤器,告诉系统服务在app的UI界面可以接收哪些动作，然后接收匹配的广播
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Each action added here matches one branch in mGattUpdateReceiver. An action missing from
        // this list would never reach that branch.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter
                .addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE1);
        return intentFilter;
    }
}
