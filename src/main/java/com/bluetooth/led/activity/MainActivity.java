/*
 * Drives a Bluetooth LE LED screen from one activity. It scans for devices and connects to the
 * module through BluetoothLeService, keeps up to two remembered devices, and sends saved texts,
 * screen on/off, firmware-update, test and production-mode commands. Every device operation is
 * tracked by the shared integer flag, which names the step in progress, and by the countdown Timer
 * that setTimer starts. Replies arrive as ACTION_DATA_AVAILABLE broadcasts and collect as hex text
 * in sbValues; message 1002 on handler then starts the next command, relays the reply to the
 * server, resends or fails. sendToFail and disConnectDeviceBluetooth undo whatever step flag names
 * and return it to -1. Command strings come from server replies stored with PrefereUtil, so a new
 * connection must finish the handshake round trip before other commands can be sent.
 */
package com.bluetooth.led.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bluetooth.led.MyApplication;
import com.bluetooth.led.R;
import com.bluetooth.led.activity.base.BaseActivity;
import com.bluetooth.led.activity.ui.SaveActivity;
import com.bluetooth.led.activity.ui.SettingActivity;
import com.bluetooth.led.adapter.TextSendAdapter;
import com.bluetooth.led.bean.ConnectBackBean;
import com.bluetooth.led.bean.JsonResult;
import com.bluetooth.led.bean.QueryScreenBackBean;
import com.bluetooth.led.database.DeviceProvider;
import com.bluetooth.led.database.DeviceSqlBean;
import com.bluetooth.led.database.TextProvider;
import com.bluetooth.led.database.TextSqlBean;
import com.bluetooth.led.dialog.CommitProgress;
import com.bluetooth.led.dialog.TipDialog;
import com.bluetooth.led.util.AppUtil;
import com.bluetooth.led.util.LogUtil;
import com.bluetooth.led.util.MyFunc;
import com.bluetooth.led.util.MyHttpRequest;
import com.bluetooth.led.util.MyUrl;
import com.bluetooth.led.util.PermissionUtils;
import com.bluetooth.led.util.PrefereUtil;
import com.bluetooth.led.util.ScreenUtil;
import com.bluetooth.led.view.ListGridExtend.MyListView;
import com.by.world.utils.led.SWSBData;
import com.example.jdy_ble.BluetoothLeService;
import com.example.jdy_ble.DeviceListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.example.jdy_ble.BluetoothConstant;

/**
 * Relies on BaseActivity for the title-bar setters, showDialog, showToast, openActivity, the JSON
 * result checks jsonIsSuccess and jsonObjNotNull, and the shared progress dialog field cp used
 * throughout.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Builds the screen. The scan list, the remembered-device slots and the broadcast receiver are
     * set up only when the device supports Bluetooth LE and has an adapter. Without LE support the
     * method stops after the dialog, so mDevListAdapter, lv_bleList and the receiver stay unset.
     */
    protected void initView() {
        setContentView(R.layout.activity_main);

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Only a pull from the top restarts the scan. Passing false skips the progress
                // dialog, and the refresh header is closed after 2.5 s whether or not anything was
                // found; setSearchMode's own 2 s callback also closes it.
                if (refreshView.isHeaderShown()) {
                    setSearchMode(false);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pull_refresh_scrollview.onRefreshComplete();

                        }
                    }, 2500);
                }
            }
        });

        main_mode_layout = (LinearLayout) findViewById(R.id.main_mode_layout);
        search_mode_layout = (LinearLayout) findViewById(R.id.search_mode_layout);
        // Must come after the lookups above, because setMainMode calls onRefreshComplete on
        // pull_refresh_scrollview and switches both mode layouts.
        setMainMode();

        listview_data_layout = (SwipeMenuListView) findViewById(R.id.listview_data_layout);

        // The add button sits in a list footer below the saved texts. It refuses a sixth text
        // (five or more rows already) and needs a live connection before it opens SaveActivity.
        final View footerView = LayoutInflater.from(this).inflate(R.layout.layout_listview_footerview_img_add, null);
        ImageView iv_add = (ImageView) footerView.findViewById(R.id.iv_add);
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTextSendAdapter != null && mTextSendAdapter.getCount() >= 5) {
                    showToast(R.string.storage_toast);
                } else if (!mConnected) {
                    showDialog(getString(R.string.not_connect_device));
                } else {
                    openActivity(SaveActivity.class);
                }
            }
        });
        listview_data_layout.addFooterView(footerView, null, true);

        layout_play = (LinearLayout) findViewById(R.id.layout_play);
        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so that a second tap cannot start another send. Each branch here
                // that does not hand off to sendToDevice enables it again, and the branches inside
                // sendToDevice and getContentSuccess enable it again themselves.
                layout_play.setEnabled(false);
                if (mFirmwareUpdateConnected) {
                    layout_play.setEnabled(true);
                    showDialog(getString(R.string.firmware_version_install_ing));
                } else if (mTextSendAdapter != null && mTextSendAdapter.currentSelect != -1) {
                    // currentSelect is the row chosen in the adapter, and -1 means no row. That
                    // row's id and content go to sendToDevice, which uses the stored result in the
                    // row's other field when there is one, and otherwise asks the server.
                    sendToDevice(mTextSqlBeanList.get(mTextSendAdapter.currentSelect).id, mTextSqlBeanList.get(mTextSendAdapter.currentSelect).content);
                } else {
                    layout_play.setEnabled(true);
                    showDialog(getString(R.string.please_select_content));
                }
            }
        });

        listview_data_layout.smoothCloseMenu();
        // Each row gets a single grey swipe item, 110 dp wide. Its index is 0, which the click
        // listener below maps to editing that row in SaveActivity.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(MainActivity.this);
                openItem.setBackground(new ColorDrawable(Color.rgb(0x99, 0x99, 0x99)));
                openItem.setWidth(ScreenUtil.dp2px(MainActivity.this, 110));
                openItem.setTitle(getString(R.string.The_left_slide));
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        listview_data_layout.setMenuCreator(creator);
        listview_data_layout.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes mTextSqlBeanList, the same list the adapter was built from in
                // onResume, so the two lists must change together.
                switch (index) {
                    case 0:
                        if (!mConnected) {
                            showDialog(getString(R.string.not_connect_device));
                            return true;
                        } else {
                            SaveActivity.launche(MainActivity.this, mTextSqlBeanList.get(position).getId(), mTextSqlBeanList.get(position).getContent());
                        }
                        break;
                }
                return false;
            }
        });

        // A device without Bluetooth LE only gets a dialog and no scanning setup. A device with LE
        // but no adapter closes the activity.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showDialog(getString(R.string.ble_not_supported));
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Asks the user to turn Bluetooth on. The request reuses
                // REQUEST_MULTIPLE_PERMISSION as its request code, so onActivityResult sends the
                // answer to its default branch and nothing follows from it.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(mIntent, REQUEST_MULTIPLE_PERMISSION);
                }

                tv_local_device_01 = (TextView) findViewById(R.id.tv_local_device_01);
                tv_clear_01 = (TextView) findViewById(R.id.tv_clear_01);
                tv_local_device_02 = (TextView) findViewById(R.id.tv_local_device_02);
                tv_clear_02 = (TextView) findViewById(R.id.tv_clear_02);

                lv_bleList = (MyListView) findViewById(R.id.lv_bleList);
                null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
                // Scanning and the found-device list belong to this adapter. setSearchMode starts
                // it with scan_jdy_ble(true) and reads its dev_ble list to choose between the list
                // and the empty view; onDestroy stops the scan.
                mDevListAdapter = new DeviceListAdapter(this, mBluetoothAdapter);
                mDevListAdapter.set_vid(dev_bid);
                lv_bleList.setAdapter(mDevListAdapter);

                initLocalDevice();

                // A single receiver takes both the GATT events from BluetoothLeService and the
                // app's own command actions (firmware update, LED test and the three
                // production-mode settings). Every device reply and command request therefore goes
                // through mGattUpdateReceiver.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
                intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
                intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
                intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
                intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE1);
                intentFilter.addAction(BluetoothConstant.Action_Firmware_Update_Start);
                intentFilter.addAction(BluetoothConstant.Action_Test_Led);
                intentFilter.addAction(BluetoothConstant.Action_Set_Bluetooth_To_Open);
                intentFilter.addAction(BluetoothConstant.Action_Set_Bluetooth_To_Close);
                intentFilter.addAction(BluetoothConstant.Action_Set_Bluetooth_To_Set);
                registerAppReceiver(mGattUpdateReceiver, intentFilter);
            }
        }
    }

    /**
     * Fills the two remembered-device slots from DeviceProvider.getAll(). Slot 1 shows entry 0 and
     * slot 2 shows entry 1. A missing entry or an empty name shows the placeholder text and
     * removes the click handler; entries after the second are not shown.
     */
    private void initLocalDevice() {
        final List<DeviceSqlBean> mDeviceSqlBeanList = DeviceProvider.getAll();
        if (mDeviceSqlBeanList == null || mDeviceSqlBeanList.size() < 1 || TextUtils.isEmpty(mDeviceSqlBeanList.get(0).name)) {
            tv_local_device_01.setText(getString(R.string.connect_device_name_01));
            tv_clear_01.setText(getString(R.string.no_add_device));
            tv_clear_01.setOnClickListener(null);
        } else {
            // The label is a fixed string followed by only the part of the name after the last
            // underscore. A name of "LED_A1" shows "A1". A name with no underscore gives
            // lastIndexOf -1, so substring(0) keeps the whole name.
            String str = getString(R.string.Rémy_Martin) + mDeviceSqlBeanList.get(0).name.substring(mDeviceSqlBeanList.get(0).name.lastIndexOf("_") + 1);
            tv_local_device_01.setText(str);
            tv_clear_01.setText(getString(R.string.remove_device));
            tv_clear_01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing a device deletes its row, redraws both slots from a fresh query,
                    // drops any connection and rescans without the progress dialog. The listener
                    // keeps the list read when it was made; each call of initLocalDevice attaches
                    // new listeners.
                    DeviceProvider.delete(mDeviceSqlBeanList.get(0));

                    initLocalDevice();

                    disConnectDeviceBluetooth();
                    setSearchMode(false);
                }
            });
        }

        if (mDeviceSqlBeanList == null || mDeviceSqlBeanList.size() < 2 || TextUtils.isEmpty(mDeviceSqlBeanList.get(1).name)) {
            tv_local_device_02.setText(getString(R.string.connect_device_name_02));
            tv_clear_02.setText(getString(R.string.no_add_device));
            tv_clear_02.setOnClickListener(null);
        } else {
            String str = getString(R.string.Rémy_Martin) + mDeviceSqlBeanList.get(1).name.substring(mDeviceSqlBeanList.get(1).name.lastIndexOf("_") + 1);
            tv_local_device_02.setText(str);
            tv_clear_02.setText(getString(R.string.remove_device));
            tv_clear_02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceProvider.delete(mDeviceSqlBeanList.get(1));

                    initLocalDevice();

                    disConnectDeviceBluetooth();
                    setSearchMode(false);
                }
            });
        }
    }

    /**
     * Shows the text list and sets up the title bar. The left button toggles the screen, the first
     * right button opens settings and the second starts a scan. The listeners are attached again
     * on each call because setSearchMode gives the left button a back action.
     */
    private void setMainMode() {
        pull_refresh_scrollview.onRefreshComplete();

        main_mode_layout.setVisibility(View.VISIBLE);
        search_mode_layout.setVisibility(View.GONE);
        hideLeftBackBtn();
        // The toggle changes isOpen and the icon before the device answers. If the command cannot
        // run or fails, toOpenDeviceScreenFail or toCloseDeviceScreenFail sets both back.
        setLeftBtnImg(R.drawable.led_status_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    setLeftBtnImg(R.drawable.led_status_close);
                    isOpen = false;
                    closeDeviceScreen();
                } else {
                    setLeftBtnImg(R.drawable.led_status_open);
                    isOpen = true;
                    openDeviceScreen();
                }
            }
        });
        // The icon follows isOpen, which connectSuccess, connectFail, the disconnect broadcast and
        // screen replies may have changed while search mode was showing.
        if (isOpen) {
            setLeftBtnImg(R.drawable.led_status_open);
        } else {
            setLeftBtnImg(R.drawable.led_status_close);
        }
        titleImg(R.drawable.nav_logo);
        setRightBtnImg01(R.drawable.nav_icon_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SettingActivity.class);
            }
        });

        // Scanning needs the permissions in permissionArray, so the search button goes through
        // requestMorePermissions, which opens search mode with the progress dialog once the check
        // passes. The button is refused while a firmware update runs.
        setRightBtnImg02(R.drawable.nav_icon_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFirmwareUpdateConnected) {
                    showDialog(getString(R.string.firmware_version_install_ing));
                } else {
                    requestMorePermissions();
                }
            }
        });
    }

    /**
     * Starts a BLE scan and switches to the device list view. isShowProgress is true for the
     * search button and the permission callbacks, and false after a disconnect, a device removal
     * or a pull refresh.
     */
    private void setSearchMode(boolean isShowProgress) {
        lv_bleList.setVisibility(View.GONE);
        null_data_layout.setVisibility(View.GONE);

        // Any earlier dialog is hidden first, so a repeated call does not leave a dialog on screen
        // when cp is replaced.
        if (cp != null) {
            cp.hide();
        }
        // The dialog appears only when it was asked for and the pull header is not already
        // showing; in that case the remembered-device slots are redrawn as well.
        if (!pull_refresh_scrollview.isHeaderShown() && isShowProgress) {
            initLocalDevice();
            cp = new CommitProgress(this, getString(R.string.dialog_search_ing));
        }
        // The scan keeps running after this. Two seconds later the found-device list or the empty
        // view is shown, depending on whether dev_ble holds any device at that moment.
        mDevListAdapter.scan_jdy_ble(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cp != null) {
                    cp.hide();
                }
                pull_refresh_scrollview.onRefreshComplete();
                if (mDevListAdapter != null && mDevListAdapter.dev_ble != null && mDevListAdapter.dev_ble.size() > 0) {
                    lv_bleList.setVisibility(View.VISIBLE);
                    null_data_layout.setVisibility(View.GONE);
                } else {
                    lv_bleList.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.VISIBLE);
                }
            }
        }, 2000);

        main_mode_layout.setVisibility(View.GONE);
        search_mode_layout.setVisibility(View.VISIBLE);
        setRightBtnImg01(R.drawable.nav_icon_setting).setVisibility(View.GONE);
        setRightBtnImg02(R.drawable.nav_icon_search).setVisibility(View.GONE);
        hideLeftBackBtn();
        titleImg(R.drawable.nav_logo);
        // In search mode the left button returns to main mode instead of toggling the screen;
        // setMainMode puts the toggle listener back.
        setLeftBtnImg(R.drawable.icon_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMainMode();
            }
        });
    }

    /**
     * Reloads the saved texts on every resume, so rows added or edited in SaveActivity appear. A
     * new adapter replaces the old one, which drops the row selection the old adapter held.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mTextSqlBeanList = TextProvider.getAll();
        mTextSendAdapter = new TextSendAdapter(MainActivity.this, mTextSqlBeanList);
        listview_data_layout.setAdapter(mTextSendAdapter);
    }

    public PullToRefreshScrollView pull_refresh_scrollview;
    public LinearLayout main_mode_layout;
    public LinearLayout search_mode_layout;

    public MyListView lv_bleList;
    public DeviceListAdapter mDevListAdapter;
    public LinearLayout null_data_layout;

    public LinearLayout layout_play;
    public SwipeMenuListView listview_data_layout;

    public TextView tv_local_device_01;
    public TextView tv_clear_01;
    public TextView tv_local_device_02;
    public TextView tv_clear_02;

    /**
     * REQUEST_MULTIPLE_PERMISSION is used for the runtime permission request and for the
     * enable-Bluetooth intent. REQUEST_SET_PERMISSION marks the trip to the app settings page;
     * returning from that page starts a new permission check.
     */
    public static final int REQUEST_MULTIPLE_PERMISSION = 1;
    public static final int REQUEST_SET_PERMISSION = 2;

    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothLeService mBluetoothLeService;

    /**
     * Checked and requested as one group through PermissionUtils, both before scanning and after
     * the user answers.
     */
    private final String[] permissionArray = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Read when the activity object is constructed, so MyApplication.applicationContext must
     * already be set by then. The text is used only in the settings dialog message.
     */
    private final String permissionName = MyApplication.applicationContext.getString(R.string.bluetooth_storage_location);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both exist only when initView found a Bluetooth LE adapter.
        if (mDevListAdapter != null) {
            mDevListAdapter.scan_jdy_ble(false);
            unregisterReceiver(mGattUpdateReceiver);
        }
        // Disconnects and unbinds the service as disConnectDeviceBluetooth does, but without
        // writing the LED disconnect command or resetting flag.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            if (mServiceConnection != null) {
                unbindService(mServiceConnection);
            }
            mBluetoothLeService = null;
        }
        PrefereUtil.loginOut(MainActivity.this);
    }

    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
     * closes all activities.
     */
    public long mExitTime = 0;
    /**
     * The saved texts as loaded in onResume. Row positions in the play button, the swipe menu and
     * the adapter all index into this list.
     */
    public List<TextSqlBean> mTextSqlBeanList = new ArrayList<TextSqlBean>();
    public TextSendAdapter mTextSendAdapter;
    /**
     * Screen state as last shown on the toggle icon. It is set ahead of the device's reply, and
     * sendToDevice refuses to send text while it is false.
     */
    public boolean isOpen = false;
    /**
     * Set in displayGattServices only after the GATT services check passes, and cleared by
     * disConnectDeviceBluetooth. The command entry methods check it before writing to the service.
     */
    public boolean mConnected = false;
    /**
     * True from just before the enter-update command is written until the update finishes or
     * fails. While it is true, the play button, the screen toggle, scanning and exiting with back
     * are refused.
     */
    public boolean mFirmwareUpdateConnected = false;
    /**
     * Lets the receiver ignore the disconnect that connectDeviceBluetooth causes on purpose when
     * it switches devices. connectSuccess and connectFail set it back to true.
     */
    public boolean needReceiveDisconnectCallBack = true;

    /**
     * Set by the GATT connected broadcast. displayGattServices needs it before it treats the
     * discovered services as a connection.
     */
    public boolean connect_status_bit = false;

    /**
     * The app password that enable_pass writes to the module after the services are found.
     */
    public String password_value = "123456";

    /**
     * Handed to the device list adapter through set_vid when the adapter is created.
     */
    public byte dev_bid = (byte) 0x88;
    /**
     * Address of the device being connected. onServiceConnected connects to it, and
     * connectDeviceBluetooth treats a non-empty value as an existing link that must be closed
     * first.
     */
    public String mDeviceAddress = "";

    /**
     * isSendHex is passed to every sendData call in this class. isRxHex chooses how replies are
     * written into sbValues, and the length check in setTimer reads the hex form.
     */
    public boolean isSendHex = false;
    public boolean isRxHex = true;
    /**
     * Current device step, -1 when idle: 0 screen handshake and 9 screen query (both relayed to
     * the server), 1 and 2 screen on and off, 3 text handshake, 4 text frames, 51 enter update, 52
     * update screen-connect, 53 update handshake, 6 update data, 7 closing command after frames or
     * update data, 8 test command, 999 production-mode command. Starters refuse to begin while it
     * is not -1, and sendToFail ends by setting it to -1.
     */
    public int flag = -1;

    /**
     * Count of resends of the stored releadData command after silent timeouts. Any reply resets it
     * to 0, and resending stops once it reaches 7.
     */
    public int releadDataSendNum = 0;

    /**
     * Text frames to send in order, and the index of the frame now waiting for its reply.
     * getContentSuccess fills the list, and it is emptied when the sequence ends or fails.
     */
    public int currentPositionDianZhen = 0;
    public List<String> mStringDianZhenList = new ArrayList<>();

    /**
     * Firmware data frames and the index now waiting for a reply. firmwareUpdate fills the list
     * from the broadcast's JSON array, and it is emptied when the update ends or fails.
     */
    public int currentPositionUpdate = 0;
    public List<String> mStringUpdateList = new ArrayList<>();

    /**
     * Only the first key-down of back is handled here; key repeats and the key-up go to the
     * default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            if (search_mode_layout.getVisibility() == View.VISIBLE) {
                setMainMode();
            } else if (mFirmwareUpdateConnected) {
                showDialog(getString(R.string.firmware_version_install_ing));
            } else {
                // Two presses 1500 ms apart close the app, because 1500 is not more than 2000.
                // Presses 2500 ms apart show the toast again and restart the window from the
                // second press.
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    listview_data_layout.smoothCloseMenu();
                    showToast(R.string.again_exit);
                    mExitTime = System.currentTimeMillis();
                } else {
                    AppUtil.finishAllActivity();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Decides whether the discovered services make a usable connection. A null list, an empty
     * list, a get_connected_status result other than 2, or connect_status_bit still false each go
     * to sendToFail; with flag at -1 that disconnects.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) {
            sendToFail();
        } else {
            if (gattServices.size() > 0) {
                int retval = mBluetoothLeService.get_connected_status(gattServices);
                if (retval == 2) {
                    if (connect_status_bit) {
                        mConnected = true;

                        // Sets up the link in a fixed order, spaced by Delay_ms calls: MTU 244,
                        // enable_JDY_ble with 0 and then 1, the two-byte function_data write, then
                        // the app password.
                        mBluetoothLeService.Delay_ms(500);
                        mBluetoothLeService.setMTU(244);
                        mBluetoothLeService.Delay_ms(100);
                        mBluetoothLeService.enable_JDY_ble(0);
                        mBluetoothLeService.Delay_ms(100);
                        mBluetoothLeService.enable_JDY_ble(1);
                        mBluetoothLeService.Delay_ms(100);
                        byte[] WriteBytes = {(byte) 0xe7, (byte) 0xf6};
                        mBluetoothLeService.function_data(WriteBytes);

                        LogUtil.d(TAG, getString(R.string.connected));
                        enable_pass();

                        // The screen handshake starts 500 ms after the setup writes.
                        // connectDeviceLED checks mConnected again when it runs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectDeviceLED();

                            }
                        }, 500);
                    } else {
                        sendToFail();
                        showToast(R.string.not_connect_device);
                    }
                } else {
                    sendToFail();
                    showToast(R.string.unknown_device);
                }
            } else {
                sendToFail();
                showToast(R.string.unknown_device);
            }
        }
    }

    /**
     * Writes password_value after a 100 ms Delay_ms. The module's answer arrives on the second
     * characteristic and is only logged by displayData02.
     */
    public void enable_pass() {
        mBluetoothLeService.Delay_ms(100);
        mBluetoothLeService.set_APP_PASSWORD(password_value);
    }

    /**
     * Appends one notification to sbValues. In hex mode each byte becomes a space followed by two
     * uppercase digits, so bytes 0x01 and 0xAB add " 01 AB"; setTimer strips the spaces before it
     * reads the header. Empty or null data adds nothing, though the receiver has already restarted
     * the countdown.
     */
    private void displayData01(byte[] data) {
        if (data != null && data.length > 0) {
            if (isRxHex) {
                final StringBuilder stringBuilder = new StringBuilder(sbValues.length());
                for (byte byteChar : data) {
                    stringBuilder.append(String.format(" %02X", byteChar));
                }
                String da = stringBuilder.toString();
                sbValues.append(da);
                LogUtil.d(TAG, "=-------------------------接收FFE1串口透传数据：------------------------" + da);
            } else {
                final String res = new String(data);
                sbValues.append(res);
                LogUtil.d(TAG, "------------接收FFE1串口透传数据：----------------" + res);
            }
        } else {
            LogUtil.d(TAG, "------------接收FFE1串口透传数据（为空）：----------------");
        }
    }

    /**
     * Handles replies on the second characteristic, which only produce log lines. A 5-byte reply
     * starting 0xF6 gives four IO pin states, each on when its byte is 1. A 2-byte reply starting
     * 0x55 tells whether the app password was accepted. Any other reply is ignored.
     */
    private void displayData02(byte[] data) {
        LogUtil.d(TAG, "接收FFE2功能配置返回的数据");
        if (data.length == 5 && data[0] == (byte) 0xf6) {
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
        } else if (data.length == 2 && data[0] == 0x55) {
            if (data[1] == 1) {
                LogUtil.d(TAG, "APP密码连接成功");
            } else {
                LogUtil.d(TAG, "APP密码连接失败");
            }
        }
    }

    /**
     * Number of notifications received in the current step. It is used only in logs and is reset
     * by stopTimer.
     */
    public int countTemp = 0;
    /**
     * Reply buffer for the current step, shared by the receiver, the timer thread and the handler.
     * StringBuffer's methods are synchronized, so the timer thread can read it while the main
     * thread appends. Callers run setTimer, which empties it, before sendData, so a reply to an
     * earlier command cannot leak into the new step.
     */
    public StringBuffer sbValues = new StringBuffer();

    /**
     * Remaining wait in ms. The timer thread lowers it by countDownUnit, and the receiver resets
     * it on each notification, both under the activity lock, so it measures silence since the last
     * packet rather than total time.
     */
    public int timeNumTemp = 0;
    public int countDownUnit = 100;// 时间间隔
    public Timer timerTemp;

    /**
     * Starts the wait for the step named by flag, so flag must be set before the call; firmware
     * steps 51, 52, 53 and 6 get the longer timeNumTempUpSys budget. The task runs on the Timer's
     * own thread, which is why it only posts message 1002 and leaves the work to the handler.
     */
    private void setTimer() {
        stopTimer();
        timeNumTemp = SWSBData.getSwsbData().timeNumTemp;
        if (flag == 51 || flag == 52 || flag == 53 || flag == 6) {
            timeNumTemp = SWSBData.getSwsbData().timeNumTempUpSys;
            LogUtil.d(TAG, "固件升级相关操作，设置等待时间长一点");
        }
        timerTemp = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                synchronized (MainActivity.this) {
                    timeNumTemp = timeNumTemp - countDownUnit;
                }
                // The first tick runs at once. A budget of 1000 ms therefore drops to 900 right
                // away and reaches 0 on the tenth tick, about 900 ms after the last reset.
                if (timeNumTemp > 0) {
                    LogUtil.d(TAG, "当前数据包已接收长度======" + sbValues.toString().length());
                    String str = sbValues.toString().replaceAll(" ", "");
                    LogUtil.d(TAG, "当前数据包已接收有效长度======" + str.length());
                    // A reply counts as complete early when the hex text is longer than 12
                    // characters, starts with the fixed header and has exactly the length its
                    // header gives. Every tick that finds it complete posts another 1002, until
                    // the handler stops or restarts the timer.
                    if (str != null && str != "" && str.length() > 12 && str.substring(0, 8).equalsIgnoreCase("5753420A")) {
                        // 数据包总长度（2字节），低位在前，高位在后
                        int high = Integer.parseInt(str.substring(10, 12), 16);
                        int low = Integer.parseInt(str.substring(8, 10), 16);
                        // Characters 8-9 hold the low byte and 10-11 the high byte of the length;
                        // 12 is added and the sum doubled to count hex characters. A low byte of
                        // "05" and a high byte of "01" give (1*256 + 5 + 12) * 2 = 546 characters.
                        int totalLength = (high * 256 + low + 12) * 2;
                        LogUtil.d(TAG, "本次操作回调有效总长度=========" + totalLength);
                        // Only an exact match ends early. A longer buffer, such as two replies run
                        // together, waits for the countdown.
                        if (str.length() == totalLength) {
                            LogUtil.d(TAG, "回调数据已接收完成，立即进行下一步操作======");
                            handler.sendEmptyMessage(1002);
                        }
                    }
                } else {
                    // The countdown has run out. Every later tick posts 1002 again until the
                    // handler stops or restarts the timer.
                    handler.sendEmptyMessage(1002);
                }
            }
        };
        timerTemp.schedule(task, 0, countDownUnit); // 0代表立即执行
    }

    /**
     * Ends the current wait and clears its state: the timer, the notification count, the remaining
     * time and the reply buffer.
     */
    private void stopTimer() {
        if (timerTemp != null) {
            timerTemp.cancel();
            timerTemp = null;
        }
        countTemp = 0;
        timeNumTemp = 0;
        sbValues.delete(0, sbValues.length());
        // a report the stopped timer already queued belongs to the finished step
        handler.removeMessages(1002);
    }

    /**
     * Runs each step change, on the thread that created the activity, when message 1002 arrives. A
     * non-empty sbValues means the device answered: the resend state is cleared, and the branch
     * for flag sends the next command, ends the step or relays the reply to the server. An empty
     * buffer means the wait ran out with no answer, which the resend path at the bottom handles.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1002:
                    LogUtil.d(TAG, "接收了" + countTemp + "次回调，sbValues的长度：" + sbValues.length() + "，参数内容：" + sbValues.toString());
                    LogUtil.d(TAG, "flag=" + flag);

                    if (sbValues.length() > 0) {
                        releadDataSendNum = 0;
                        // releadData is cleared here, so a later silent timeout cannot resend a
                        // command whose reply has already arrived.
                        PrefereUtil.putString(PrefereUtil.releadData, "");

                        if (flag == 1) {
                            toOpenDeviceScreenSuccess();
                            flag = -1;
                            stopTimer();
                        } else if (flag == 2) {
                            toCloseDeviceScreenSuccess();
                            flag = -1;
                            stopTimer();
                        } else if (flag == 3) {
                            // The text handshake was answered, so step 4 starts at frame 0.
                            // setTimer runs before sendData, so the buffer is empty before the
                            // frame's reply can arrive.
                            if (mStringDianZhenList != null && mStringDianZhenList.size() > 0) {
                                flag = 4;
                                setTimer();
                                currentPositionDianZhen = 0;
                                int resultTempMsg = mBluetoothLeService.sendData(mStringDianZhenList.get(currentPositionDianZhen), isSendHex);
                                if (resultTempMsg > 0) {
                                    LogUtil.d(TAG, "发送点阵内容" + currentPositionDianZhen + "数据，成功：" + mStringDianZhenList.get(currentPositionDianZhen));
                                } else {
                                    stopTimer();
                                    sendToFail();
                                }
                            }
                        } else if (flag == 4) {
                            // Each answered frame moves the index forward. With 3 frames, the
                            // replies at index 0 and 1 send frames 1 and 2. The reply at index 2
                            // raises the index to 3, which equals the size, so the next branch
                            // sends the closing command.
                            currentPositionDianZhen++;
                            if (mStringDianZhenList != null && mStringDianZhenList.size() > 0 && currentPositionDianZhen <= (mStringDianZhenList.size() - 1)) {
                                flag = 4;
                                setTimer();
                                int resultTempMsg = mBluetoothLeService.sendData(mStringDianZhenList.get(currentPositionDianZhen), isSendHex);
                                if (resultTempMsg > 0) {
                                    LogUtil.d(TAG, "发送点阵内容" + currentPositionDianZhen + "数据，成功：" + mStringDianZhenList.get(currentPositionDianZhen));
                                } else {
                                    stopTimer();
                                    sendToFail();
                                }
                            } else if (mStringDianZhenList != null && mStringDianZhenList.size() > 0 && currentPositionDianZhen >= mStringDianZhenList.size()) {
                                flag = 7;
                                setTimer();
                                // The closing command is read from the preferences saved from the
                                // screen handshake reply. When the write succeeds, the success
                                // dialog appears at once, before step 7's own reply, and the frame
                                // list is emptied.
                                int overResult = mBluetoothLeService.sendData(PrefereUtil.getString(PrefereUtil.stopConnectDianZhenOrSysUpdate), isSendHex);
                                LogUtil.d(TAG, "正在发送点阵完成指令：" + PrefereUtil.getString(PrefereUtil.stopConnectDianZhenOrSysUpdate));
                                if (overResult > 0) {
                                    if (cp != null) {
                                        cp.hide();
                                    }
                                    showDialog(getString(R.string.option_success));
                                    LogUtil.d(TAG, "发送点阵完成指令，成功");
                                    currentPositionDianZhen = 0;
                                    mStringDianZhenList.clear();
                                } else {
                                    stopTimer();
                                    sendToFail();
                                }
                            }
                        } else if (flag == 51) {
                            // Firmware update chain: the answered enter command leads to
                            // screenConnect, that one to connectSysUpdate, and that one to the
                            // data frames. Each link restarts the timer before it writes.
                            flag = 52;
                            setTimer();
                            int resultTemp = mBluetoothLeService.sendData(PrefereUtil.getString(PrefereUtil.screenConnect), isSendHex);
                            if (resultTemp > 0) {
                                LogUtil.d(TAG, "发送固件升级(连接屏幕)指令，成功：" + PrefereUtil.getString(PrefereUtil.screenConnect));
                            } else {
                                stopTimer();
                                sendToFail();
                            }
                        } else if (flag == 52) {
                            flag = 53;
                            setTimer();
                            int resultTemp = mBluetoothLeService.sendData(PrefereUtil.getString(PrefereUtil.connectSysUpdate), isSendHex);
                            if (resultTemp > 0) {
                                LogUtil.d(TAG, "发送固件升级(握手)指令，成功：" + PrefereUtil.getString(PrefereUtil.connectSysUpdate));
                            } else {
                                stopTimer();
                                sendToFail();
                            }
                        } else if (flag == 53) {
                            // Each data frame write broadcasts Action_Firmware_Update_Ing, with
                            // the zero-based index as current and the frame count as total.
                            if (mStringUpdateList != null && mStringUpdateList.size() > 0) {
                                flag = 6;
                                setTimer();
                                currentPositionUpdate = 0;
                                int resultTempMsg = mBluetoothLeService.sendData(mStringUpdateList.get(currentPositionUpdate), isSendHex);
                                if (resultTempMsg > 0) {
                                    LogUtil.d(TAG, "发送固件升级内容" + currentPositionUpdate + "数据，成功：" + mStringUpdateList.get(currentPositionUpdate));

                                    Intent mIntent = new Intent(BluetoothConstant.Action_Firmware_Update_Ing);
                                    mIntent.putExtra("current", currentPositionUpdate);
                                    mIntent.putExtra("total", mStringUpdateList.size());
                                    sendBroadcast(mIntent);
                                } else {
                                    stopTimer();
                                    sendToFail();
                                }
                            }
                        } else if (flag == 6) {
                            // Same index rule as the text frames: the reply to the last frame
                            // raises the index to the list size, which moves the update on to the
                            // closing command.
                            currentPositionUpdate++;
                            if (mStringUpdateList != null && mStringUpdateList.size() > 0 && currentPositionUpdate <= (mStringUpdateList.size() - 1)) {
                                flag = 6;
                                setTimer();
                                int resultTempMsg = mBluetoothLeService.sendData(mStringUpdateList.get(currentPositionUpdate), isSendHex);
                                if (resultTempMsg > 0) {
                                    LogUtil.d(TAG, "发送固件升级内容" + currentPositionUpdate + "数据，成功：" + mStringUpdateList.get(currentPositionUpdate));

                                    Intent mIntent = new Intent(BluetoothConstant.Action_Firmware_Update_Ing);
                                    mIntent.putExtra("current", currentPositionUpdate);
                                    mIntent.putExtra("total", mStringUpdateList.size());
                                    sendBroadcast(mIntent);
                                } else {
                                    stopTimer();
                                    sendToFail();
                                }
                            } else if (mStringUpdateList != null && mStringUpdateList.size() > 0 && currentPositionUpdate >= mStringUpdateList.size()) {
                                flag = 7;
                                setTimer();
                                int overResult = mBluetoothLeService.sendData(PrefereUtil.getString(PrefereUtil.stopConnectDianZhenOrSysUpdate), isSendHex);
                                LogUtil.d(TAG, "正在发送点阵完成指令：" + PrefereUtil.getString(PrefereUtil.stopConnectDianZhenOrSysUpdate));
                                if (overResult > 0) {
                                    showCurrentActivityTitleTips(getString(R.string.option_success));
                                    LogUtil.d(TAG, "发送固件升级完成指令，成功");

                                    Intent mIntentFinish = new Intent(BluetoothConstant.Action_Firmware_Update_Finish);
                                    mIntentFinish.putExtra("successFlag", true);
                                    sendBroadcast(mIntentFinish);

                                    // The update counts as over once the closing command is
                                    // written. Clearing the flag frees the play button, the toggle
                                    // and scanning, while step 7 is still waiting for its reply.
                                    mFirmwareUpdateConnected = false;

                                    currentPositionUpdate = 0;
                                    mStringUpdateList.clear();
                                } else {
                                    stopTimer();
                                    sendToFail();
                                }
                            }
                        } else if (flag == 7) {
                            // Steps 7, 8 and 999 end on any reply; 999 also shows a success tip.
                            flag = -1;
                            stopTimer();
                        } else if (flag == 8) {
                            flag = -1;
                            stopTimer();
                        } else if (flag == 999) {
                            showCurrentActivityTitleTips(getString(R.string.option_success));
                            flag = -1;
                            stopTimer();
                        } else {
                            // the reply is complete: no more reports until the request answers
                            timerTemp.cancel();
                            removeMessages(1002);
                            // Steps 0 and 9, and any other flag value, send the raw hex reply to
                            // the ResultDecipher endpoint, with the stored handshakeKey when there
                            // is one. flag stays as it is and timerTemp stays non-null until
                            // stopTimer runs in a callback, so notifications that arrive meanwhile
                            // still append to sbValues.
                            new MyHttpRequest(MyUrl.ResultDecipher, true) {

                                @Override
                                public void buildParams() {
                                    if (!TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.handshakeKey))) {
                                        addParam("handshakeKey", PrefereUtil.getString(PrefereUtil.handshakeKey));
                                    }
                                    addParam("data", sbValues.toString());
                                    // func tells the server which reply this is. For flags other
                                    // than 0 and 9, no func is sent.
                                    if (flag == 0) {
                                        addParam("func", "screenConnect");
                                    } else if (flag == 9) {
                                        addParam("func", "queryScreen");
                                    }
                                }

                                @Override
                                public void onSuccess(String resultStr) {
                                    // stopTimer empties sbValues and removes any pending 1002
                                    // before the next step can start.
                                    stopTimer();
                                    if (cp != null) {
                                        cp.hide();
                                    }

                                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                                    if (jsonIsSuccess(result)) {
                                        if (flag == 0) {
                                            if (jsonObjNotNull(result)) {
                                                ConnectBackBean mConnectBackBean = MyFunc.jsonParce(result.data, ConnectBackBean.class);
                                                if (mConnectBackBean != null) {
                                                    // The handshake reply supplies the key and the
                                                    // command strings that later steps send: disconnect,
                                                    // screen on and off, test mode, screen query, enter
                                                    // update and the closing command. If it does not
                                                    // parse, the earlier stored values are kept.
                                                    PrefereUtil.putString(PrefereUtil.handshakeKey, mConnectBackBean.handshakeKey);

                                                    PrefereUtil.putString(PrefereUtil.disconnect, mConnectBackBean.disconnect);
                                                    PrefereUtil.putString(PrefereUtil.screenOn, mConnectBackBean.screenOn);
                                                    PrefereUtil.putString(PrefereUtil.screenOFF, mConnectBackBean.screenOFF);
                                                    PrefereUtil.putString(PrefereUtil.screenTestMode, mConnectBackBean.screenTestMode);
                                                    PrefereUtil.putString(PrefereUtil.queryScreen, mConnectBackBean.queryScreen);
                                                    PrefereUtil.putString(PrefereUtil.enterSysUpdate, mConnectBackBean.enterSysUpdate);
                                                    PrefereUtil.putString(PrefereUtil.stopConnectDianZhenOrSysUpdate, mConnectBackBean.stopConnectDianZhenOrSysUpdate);
                                                }
                                                flag = -1;

                                                // Step 9 follows at once when a screen-query command
                                                // is known; otherwise the connection ends here, idle
                                                // at -1.
                                                String queryScreen = PrefereUtil.getString(PrefereUtil.queryScreen);
                                                if (!TextUtils.isEmpty(queryScreen)) {
                                                    flag = 9;
                                                    setTimer();
                                                    int resultTemp = mBluetoothLeService.sendData(queryScreen, isSendHex);
                                                    if (resultTemp > 0) {
                                                        LogUtil.d(TAG, "发送获取屏幕信息指令，成功：" + queryScreen);
                                                    } else {
                                                        stopTimer();
                                                        sendToFail();
                                                    }
                                                }
                                            } else {
                                                // return skips the success log. The device stays
                                                // connected at flag -1, with only the dialog shown.
                                                flag = -1;
                                                showDialog(getString(R.string.connect_server_fail));
                                                return;
                                            }
                                        } else if (flag == 9) {
                                            // Screen details (size, type, levels, battery and
                                            // versions) are stored as strings, and the device list
                                            // is redrawn after they are stored.
                                            QueryScreenBackBean mQueryScreenBackBean = MyFunc.jsonParce(result.data, QueryScreenBackBean.class);
                                            if (mQueryScreenBackBean != null) {
                                                PrefereUtil.putString(PrefereUtil.SizeX, mQueryScreenBackBean.SizeX);
                                                PrefereUtil.putString(PrefereUtil.SizeY, mQueryScreenBackBean.SizeY);
                                                PrefereUtil.putString(PrefereUtil.MsgDataSize, mQueryScreenBackBean.MsgDataSize);
                                                PrefereUtil.putString(PrefereUtil.RL, mQueryScreenBackBean.RL);
                                                PrefereUtil.putString(PrefereUtil.LEDType, mQueryScreenBackBean.LEDType);
                                                PrefereUtil.putString(PrefereUtil.GrayLevel, mQueryScreenBackBean.GrayLevel);
                                                PrefereUtil.putString(PrefereUtil.ArrayType, mQueryScreenBackBean.ArrayType);
                                                PrefereUtil.putString(PrefereUtil.BatLevel, mQueryScreenBackBean.BatLevel);
                                                PrefereUtil.putString(PrefereUtil.HW_Ver, mQueryScreenBackBean.HW_Ver);
                                                PrefereUtil.putString(PrefereUtil.FW_Ver, mQueryScreenBackBean.FW_Ver);
                                                mDevListAdapter.notifyDataSetChanged();
                                            }
                                            flag = -1;
                                            stopTimer();
                                        }
                                        LogUtil.d(TAG, "回调数据上传服务器，已返回结果：成功");
                                    } else {
                                        // A failure reported by the server is treated like a
                                        // device failure for the current flag; for step 0 that
                                        // disconnects.
                                        stopTimer();
                                        sendToFail();
                                        LogUtil.d(TAG, "回调数据上传服务器，已返回结果，失败");
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    if (cp != null) {
                                        cp.hide();
                                    }
                                    stopTimer();
                                    sendToFail();
                                    LogUtil.d(TAG, "回调数据上传服务器，失败");
                                }
                            };
                        }
                    } else {
                        // No reply came within the wait. The stored releadData command is resent
                        // up to 7 times, each time after a 50 ms sleep on this thread and with a
                        // new timer, and flag is left unchanged so the reply lands in the same
                        // step. The eighth silent wait, or the lack of a stored command or a
                        // service, fails the step.
                        stopTimer();
                        LogUtil.d(TAG, "本次发送指令给蓝牙，没有接收到回调");

                        String releadData = PrefereUtil.getString(PrefereUtil.releadData);
                        LogUtil.d(TAG, "重复机制 releadData === " + releadData + "重发次数 releadDataSendNum = " + releadDataSendNum);
                        if (!TextUtils.isEmpty(releadData) && releadDataSendNum < 7 && mBluetoothLeService != null) {
                            LogUtil.d(TAG, "开始进去重复机制");
                            if (!TextUtils.isEmpty(releadData)) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                int overResult = mBluetoothLeService.sendData(releadData, isSendHex);
                                LogUtil.d(TAG, "结束进去重复机制 overResult === " + overResult);
                                setTimer();
                                releadDataSendNum++;
                            }
                        } else {
                            LogUtil.d(TAG, "发送失败开始调用");
                            sendToFail();
                            releadDataSendNum = 0;
                            PrefereUtil.putString(PrefereUtil.releadData, "");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Connects to a chosen device and reports the outcome through the callback. flag is reset,
     * which drops any unfinished step, and the connecting dialog replaces any other dialog. With a
     * service already bound and an address set, the old link is closed first with disconnect
     * events ignored, and the new connection starts 1 s later.
     */
    public void connectDeviceBluetooth(final String name, final String address, final DeviceListAdapter.ConnectInterface mConnectInterface) {
        flag = -1;
        if (cp != null) {
            cp.hide();
        }
        cp = new CommitProgress(MainActivity.this, getString(R.string.dialog_connect_ing));
        if (mBluetoothLeService != null && !TextUtils.isEmpty(mDeviceAddress)) {
            needReceiveDisconnectCallBack = false;

            disConnectDeviceBluetooth();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectDevice(name, address, mConnectInterface);
                }
            }, 1000);
        } else {
            connectDevice(name, address, mConnectInterface);
        }
    }

    /**
     * Binds BluetoothLeService; its onServiceConnected initializes the service and connects to
     * mDeviceAddress. One second later the bind result and the service field decide the next step:
     * the server must return a screenConnect command, which is stored for connectDeviceLED, before
     * connect(address) is called again and connectSuccess saves the device.
     */
    public void connectDevice(final String name, final String address, final DeviceListAdapter.ConnectInterface mConnectInterface) {
        // Must be set before bindService, because onServiceConnected reads it to connect.
        mDeviceAddress = address;

        Intent gattServiceIntent = new Intent(MainActivity.this, BluetoothLeService.class);
        final boolean bindServiceFlag = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // bindService returning false fails at once. A service that is still not connected
                // after 1 s also fails, through the else branch below.
                if (!bindServiceFlag) {
                    sendToFail();

                    connectFail(mConnectInterface);
                } else {
                    if (mBluetoothLeService != null) {
                        new MyHttpRequest(MyUrl.GetRequestMes, true) {
                            @Override
                            public void buildParams() {
                            }

                            @Override
                            public void onSuccess(String resultStr) {
                                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                                if (jsonIsSuccess(result) && jsonObjNotNull(result)) {
                                    try {
                                        // screenConnect is the handshake command that step 0
                                        // sends; without it the connection is given up.
                                        if (!new JSONObject(result.data).isNull("screenConnect")) {
                                            PrefereUtil.putString(PrefereUtil.screenConnect, new JSONObject(result.data).getString("screenConnect"));

                                            final boolean resulTemp = mBluetoothLeService.connect(address);
                                            if (resulTemp) {
                                                connectSuccess(name, address, mConnectInterface);
                                            } else {
                                                sendToFail();
                                                connectFail(mConnectInterface);
                                            }
                                            LogUtil.d(TAG, "Connect request result=" + resulTemp);
                                        } else {
                                            sendToFail();

                                            connectFail(mConnectInterface);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        sendToFail();

                                        connectFail(mConnectInterface);
                                    }
                                } else {
                                    sendToFail();

                                    connectFail(mConnectInterface);
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                sendToFail();

                                connectFail(mConnectInterface);
                            }
                        };
                    } else {
                        sendToFail();

                        connectFail(mConnectInterface);
                        LogUtil.d(TAG, "mBluetoothLeService = null");
                    }
                }
            }
        }, 1000);
    }

    /**
     * Runs when connect(address) returns true, before displayGattServices sets mConnected. A MAC
     * not yet known is saved with the current time in ms as its id; then the slots are redrawn and
     * the callback is told of success.
     */
    public void connectSuccess(String name, String address, DeviceListAdapter.ConnectInterface mConnectInterface) {
        needReceiveDisconnectCallBack = true;

        DeviceSqlBean mDeviceSqlBean = DeviceProvider.findByMac(address);
        if (mDeviceSqlBean == null) {
            mDeviceSqlBean = new DeviceSqlBean();
            mDeviceSqlBean.id = "" + System.currentTimeMillis();
            mDeviceSqlBean.name = name;
            mDeviceSqlBean.mac = address;
            DeviceProvider.saveOrUpdate(mDeviceSqlBean);
            LogUtil.d(TAG, "保存新设备：" + mDeviceSqlBean.mac);
        } else {
            LogUtil.d(TAG, "此设备已经存在本地了");
        }

        initLocalDevice();

        mConnectInterface.onSuccess();

        // The screen is shown as on after connecting. The icon changes only while main mode is
        // showing; setMainMode applies isOpen later.
        isOpen = true;
        if (main_mode_layout.getVisibility() == View.VISIBLE) {
            setLeftBtnImg(R.drawable.led_status_open);
        }
    }

    /**
     * Undoes a connection attempt. It turns disconnect handling back on, hides the dialog, closes
     * the link, calls onFail when a callback was given, and shows the screen as off.
     */
    public void connectFail(DeviceListAdapter.ConnectInterface mConnectInterface) {
        needReceiveDisconnectCallBack = true;

        if (cp != null) {
            cp.hide();
        }

        disConnectDeviceBluetooth();

        if (mConnectInterface != null) {
            mConnectInterface.onFail();
        }

        isOpen = false;
        if (main_mode_layout.getVisibility() == View.VISIBLE) {
            setLeftBtnImg(R.drawable.led_status_close);
        }
    }

    /**
     * Closes the link and resets all step state. The disconnect command is written only while
     * mConnected is true, which is why this happens before mConnected is cleared below.
     */
    public void disConnectDeviceBluetooth() {
        if (mConnected) {
            String textDisConnectLed = PrefereUtil.getString(PrefereUtil.disconnect);

            LogUtil.d(TAG, "正在发送断开握手指令：" + textDisConnectLed);

            if (mBluetoothLeService != null) {
                int result = mBluetoothLeService.sendData(textDisConnectLed, isSendHex);
                if (result > 0) {
                    LogUtil.d(TAG, "断开LED，成功");
                } else {
                    LogUtil.d(TAG, "断开LED，失败");
                }
            } else {
                LogUtil.d(TAG, "断开LED，失败");
            }
        }
        PrefereUtil.loginOut(MainActivity.this);

        // These checks read flag before it is reset below. Flag 7 appears in both because the
        // closing command ends either sequence; the non-empty list shows which one was running.
        if ((flag == 3 || flag == 4 || flag == 7)
                && mStringDianZhenList != null && mStringDianZhenList.size() > 0) {
            currentPositionDianZhen = 0;
            mStringDianZhenList.clear();
            LogUtil.d(TAG, "设备已断开，发送点阵被迫终止");
        }
        // An interrupted update broadcasts Action_Firmware_Update_Finish with successFlag false,
        // as the failure paths in sendToFail do.
        if ((flag == 51 || flag == 52 || flag == 53 || flag == 6 || flag == 7)
                && mStringUpdateList != null && mStringUpdateList.size() > 0) {
            mFirmwareUpdateConnected = false;

            currentPositionUpdate = 0;
            mStringUpdateList.clear();

            Intent mIntentFinish = new Intent(BluetoothConstant.Action_Firmware_Update_Finish);
            mIntentFinish.putExtra("successFlag", false);
            sendBroadcast(mIntentFinish);
            LogUtil.d(TAG, "设备已断开，固件升级被迫终止");
        }

        flag = -1;
        mConnected = false;
        connect_status_bit = false;
        mFirmwareUpdateConnected = false;
        // Unbinding and then nulling the field means a later call here or in onDestroy does not
        // unbind a service that is no longer bound.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            if (mServiceConnection != null) {
                unbindService(mServiceConnection);
            }
            mBluetoothLeService = null;
        }
        mDeviceAddress = "";
        // mDevListAdapter is null when Bluetooth LE is missing. Otherwise clear is called on the
        // found-device list.
        if (mDevListAdapter != null) {
            mDevListAdapter.clear();
        }
    }

    /**
     * Step 0: writes the screenConnect command obtained in connectDevice. A missing command, a
     * step already running or a lost connection goes to sendToFail, which disconnects when flag is
     * -1.
     */
    private void connectDeviceLED() {
        if (mConnected) {
            String textConnectLed = PrefereUtil.getString(PrefereUtil.screenConnect);

            LogUtil.d(TAG, "正在发送连接握手指令：" + textConnectLed);

            if (TextUtils.isEmpty(textConnectLed)) {
                sendToFail();
                LogUtil.d(TAG, "没有获取到连接握手指令");
            } else {
                if (flag != -1) {
                    sendToFail();
                    LogUtil.d(TAG, "正在执行上一个操作指令");
                } else {
                    flag = 0;
                    setTimer();
                    int result = mBluetoothLeService.sendData(textConnectLed, isSendHex);
                    if (result > 0) {
                        LogUtil.d(TAG, "发送连接LED指令，成功：" + textConnectLed);
                    } else {
                        stopTimer();
                        sendToFail();
                    }
                }
            }
        } else {
            LogUtil.d(TAG, "设备未连接");

            sendToFail();
        }
    }

    /**
     * Step 1: writes the screenOn command saved from the handshake reply. When a firmware update
     * is running or there is no connection, toOpenDeviceScreenFail shows the screen as off again.
     */
    private void openDeviceScreen() {
        if (mConnected) {
            if (mFirmwareUpdateConnected) {
                showDialog(getString(R.string.firmware_version_install_ing));

                toOpenDeviceScreenFail();
            } else {
                flag = 1;
                String tx_string = PrefereUtil.getString(PrefereUtil.screenOn);
                LogUtil.d(TAG, "发送打开屏幕指令");
                if (TextUtils.isEmpty(tx_string)) {
                    flag = -1;
                    showDialog(getString(R.string.option_fail_and_reconnect_device));
                    LogUtil.d(TAG, "没有获取到打开屏幕指令");

                    toOpenDeviceScreenFail();
                } else {
                    setTimer();
                    int result = mBluetoothLeService.sendData(tx_string, isSendHex);
                    if (result > 0) {
                        LogUtil.d(TAG, "发送打开屏幕指令，成功：" + tx_string);
                    } else {
                        stopTimer();
                        sendToFail();
                    }
                }
            }
        } else {
            showDialog(getString(R.string.not_connect_device));
            LogUtil.d(TAG, "设备未连接");

            toOpenDeviceScreenFail();
        }
    }

    /**
     * Runs when step 1 is answered and confirms the open state on the icon.
     */
    private void toOpenDeviceScreenSuccess() {
        isOpen = true;
        setLeftBtnImg(R.drawable.led_status_open);
    }

    /**
     * Used when step 1 cannot run or fails. The close side mirrors it: toCloseDeviceScreenFail
     * leaves the screen shown as on.
     */
    private void toOpenDeviceScreenFail() {
        isOpen = false;
        setLeftBtnImg(R.drawable.led_status_close);
    }

    /**
     * Step 2: the same checks and flow as openDeviceScreen, using the screenOFF command.
     */
    private void closeDeviceScreen() {
        if (mConnected) {
            if (mFirmwareUpdateConnected) {
                showDialog(getString(R.string.firmware_version_install_ing));

                toCloseDeviceScreenFail();
            } else {
                flag = 2;
                String tx_string = PrefereUtil.getString(PrefereUtil.screenOFF);
                LogUtil.d(TAG, "发送关闭屏幕指令");
                if (TextUtils.isEmpty(tx_string)) {
                    flag = -1;
                    showDialog(getString(R.string.option_fail_and_reconnect_device));
                    LogUtil.d(TAG, "没有获取到关闭屏幕指令");

                    toCloseDeviceScreenFail();
                } else {
                    setTimer();
                    int result = mBluetoothLeService.sendData(tx_string, isSendHex);
                    if (result > 0) {
                        LogUtil.d(TAG, "发送关闭屏幕指令，成功：" + tx_string);
                    } else {
                        stopTimer();
                        sendToFail();
                    }
                }
            }
        } else {
            showDialog(getString(R.string.not_connect_device));
            LogUtil.d(TAG, "设备未连接");

            toCloseDeviceScreenFail();
        }
    }

    private void toCloseDeviceScreenSuccess() {
        isOpen = false;
        setLeftBtnImg(R.drawable.led_status_close);
    }

    private void toCloseDeviceScreenFail() {
        isOpen = true;
        setLeftBtnImg(R.drawable.led_status_open);
    }

    /**
     * Starts sending the text with the given id. The requirements are checked in order: a
     * connection, a handshakeKey from step 0, the screen shown as on, and no step running. A
     * stored result in the row's other field skips the server; otherwise the text and key go to
     * the SendText endpoint and the response goes to getContentSuccess.
     */
    private void sendToDevice(String id, final String content) {
        if (mConnected) {
            if (cp != null) {
                cp.hide();
            }

            if (TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.handshakeKey))) {
                layout_play.setEnabled(true);
                showDialog(getString(R.string.option_fail_and_reconnect_device));
            } else {
                if (!isOpen) {
                    layout_play.setEnabled(true);
                    showDialog(getString(R.string.current_led_screen_is_close));
                } else {
                    if (flag != -1) {
                        layout_play.setEnabled(true);
                        showDialog(getString(R.string.the_operation_is_currently_executing));
                        LogUtil.d(TAG, "正在执行上一个操作指令");
                    } else {
                        TextSqlBean mTextSqlBean = TextProvider.findById(id);
                        if (mTextSqlBean != null && !TextUtils.isEmpty(mTextSqlBean.other)) {
                            getContentSuccess(mTextSqlBean.other);
                        } else {
                            // This dialog covers only the server request; getContentSuccess shows
                            // a new one once the handshake write succeeds.
                            cp = new CommitProgress(MainActivity.this, getString(R.string.dialog_connect_ing));

                            new MyHttpRequest(MyUrl.SendText, true) {
                                @Override
                                public void buildParams() {
                                    addParam("handshakeKey", PrefereUtil.getString(PrefereUtil.handshakeKey));
                                    addParam("text", content);
                                }

                                @Override
                                public void onSuccess(String resultStr) {
                                    if (cp != null) {
                                        cp.hide();
                                    }

                                    getContentSuccess(resultStr);
                                }

                                @Override
                                public void onFailure(String msg) {
                                    layout_play.setEnabled(true);

                                    if (cp != null) {
                                        cp.hide();
                                    }
                                    showDialog(getString(R.string.toast_connect_fail));
                                    LogUtil.d(TAG, "服务器连接失败");
                                }
                            };
                        }
                    }
                }
            }
        } else {
            layout_play.setEnabled(true);
            showDialog(getString(R.string.not_connect_device));
            LogUtil.d(TAG, "设备未连接");
        }
    }

    /**
     * Reads a SendText result. data.connectDianZhen, when present, replaces the stored text
     * handshake command, and data.dataArr is a JSON array of frame strings. The connection and
     * flag are checked again here, since a server round trip may have passed since sendToDevice
     * checked them.
     */
    private void getContentSuccess(String resultStr) {
        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
        if (jsonIsSuccess(result) && jsonObjNotNull(result)) {
            try {
                if (!new JSONObject(result.data).isNull("connectDianZhen")) {
                    PrefereUtil.putString(PrefereUtil.connectDianZhen, new JSONObject(result.data).getString("connectDianZhen"));
                }

                // A missing dataArr throws JSONException and ends in the catch below. An empty
                // array leaves the frame list empty and shows the server-data failure dialog.
                String[] datas = MyFunc.jsonParce(new JSONObject(result.data).getString("dataArr"), String[].class);
                mStringDianZhenList.clear();
                if (datas != null && datas.length > 0) {
                    mStringDianZhenList.addAll(Arrays.asList(datas));
                }
                if (mStringDianZhenList.size() > 0) {
                    if (!mConnected) {
                        layout_play.setEnabled(true);
                        showDialog(getString(R.string.not_connect_device));
                        LogUtil.d(TAG, "设备未连接");
                    } else {
                        if (TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.connectDianZhen))) {
                            layout_play.setEnabled(true);
                            showDialog(getString(R.string.option_fail_and_reconnect_device));
                            LogUtil.d(TAG, "没有获取到点阵握手指令");
                        } else {
                            if (flag != -1) {
                                layout_play.setEnabled(true);
                                showDialog(getString(R.string.the_operation_is_currently_executing));
                                LogUtil.d(TAG, "正在执行上一个操作指令");
                            } else {
                                // Step 3 writes the handshake; the handler sends the frames after
                                // the device answers it.
                                flag = 3;
                                setTimer();
                                int resultTemp = mBluetoothLeService.sendData(PrefereUtil.getString(PrefereUtil.connectDianZhen), isSendHex);
                                if (resultTemp > 0) {
                                    layout_play.setEnabled(true);
                                    cp = new CommitProgress(MainActivity.this, getString(R.string.dialog_progress));
                                    LogUtil.d(TAG, "发送点阵握手指令，成功：" + PrefereUtil.getString(PrefereUtil.connectDianZhen));
                                } else {
                                    layout_play.setEnabled(true);
                                    stopTimer();
                                    sendToFail();
                                }
                            }
                        }
                    }
                } else {
                    layout_play.setEnabled(true);
                    showDialog(getString(R.string.get_server_data_fail));
                    LogUtil.d(TAG, "获取服务器数据失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                layout_play.setEnabled(true);
                showDialog(getString(R.string.toast_json_exception));
                LogUtil.d(TAG, "解析Json数据出现异常");
            }
        } else {
            layout_play.setEnabled(true);
            showDialog(getString(R.string.get_server_data_fail));
            LogUtil.d(TAG, "获取服务器数据失败");
        }
    }

    /**
     * 固件更新
     */
    private void firmwareUpdate(String firmwareDataArr) {
        // Started by Action_Firmware_Update_Start with firmwareDataArr, a JSON array of frame
        // strings. It needs a connection, a stored connectSysUpdate command, no update already
        // running and no step running. The busy-flag refusal and an empty frame list broadcast
        // Action_Firmware_Update_Finish with successFlag false.
        if (!mConnected) {
            showCurrentActivityTitleTips(getString(R.string.not_connect_device));
            LogUtil.d(TAG, "设备未连接");
        } else {
            if (TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.connectSysUpdate))) {
                showCurrentActivityTitleTips(getString(R.string.option_fail_and_reconnect_device));
                LogUtil.d(TAG, "没有获取到固件升级握手指令");
            } else {
                if (mFirmwareUpdateConnected) {
                    showCurrentActivityTitleTips(getString(R.string.firmware_version_install_ing));
                    LogUtil.d(TAG, "当前正在升级固件，请稍后");
                } else {
                    if (flag != -1) {
                        showCurrentActivityTitleTips(getString(R.string.the_operation_is_currently_executing));
                        LogUtil.d(TAG, "正在执行上一个操作指令");

                        Intent mIntentFinish = new Intent(BluetoothConstant.Action_Firmware_Update_Finish);
                        mIntentFinish.putExtra("successFlag", false);
                        sendBroadcast(mIntentFinish);
                    } else {
                        showCurrentActivityTitleTips(getString(R.string.firmware_updating));

                        String[] datas = MyFunc.jsonParce(firmwareDataArr, String[].class);
                        mStringUpdateList.clear();
                        if (datas != null && datas.length > 0) {
                            mStringUpdateList.addAll(Arrays.asList(datas));
                        }
                        if (mStringUpdateList.size() > 0) {
                            if (flag != -1) {
                                showCurrentActivityTitleTips(getString(R.string.the_operation_is_currently_executing));
                                LogUtil.d(TAG, "正在执行上一个操作指令");
                            } else {
                                // flag is set to 51 before the enter command is checked, so a
                                // missing enterSysUpdate fails through sendToFail's step-51
                                // branch, which broadcasts the failure.
                                flag = 51;
                                if (TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.enterSysUpdate))) {
                                    LogUtil.d(TAG, "没有获取到固件升级(进入)指令");
                                    sendToFail();
                                } else {
                                    // Set before the write, so play, toggle, scan and exit are
                                    // blocked for the whole chain. sendToFail clears it again when
                                    // a firmware step fails.
                                    mFirmwareUpdateConnected = true;
                                    setTimer();
                                    int resultTemp = mBluetoothLeService.sendData(PrefereUtil.getString(PrefereUtil.enterSysUpdate), isSendHex);
                                    if (resultTemp > 0) {
                                        LogUtil.d(TAG, "发送固件升级(进入)指令，成功：" + PrefereUtil.getString(PrefereUtil.enterSysUpdate));
                                    } else {
                                        stopTimer();
                                        sendToFail();
                                    }
                                }
                            }
                        } else {
                            flag = -1;
                            mFirmwareUpdateConnected = false;
                            showCurrentActivityTitleTips(getString(R.string.option_fail));
                            LogUtil.d(TAG, "发送失败");

                            Intent mIntentFinish = new Intent(BluetoothConstant.Action_Firmware_Update_Finish);
                            mIntentFinish.putExtra("successFlag", false);
                            sendBroadcast(mIntentFinish);
                        }
                    }
                }
            }
        }
    }

    /**
     * 进入测试模式
     */
    private void enterTestMode() {
        // Step 8: the stored screenTestMode command must be present, but the string written comes
        // from SWSBData.sysReboot(); the success log prints the stored command.
        if (!mConnected) {
            showCurrentActivityTitleTips(getString(R.string.not_connect_device));
            LogUtil.d(TAG, "设备未连接");
        } else {
            if (TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.screenTestMode))) {
                showCurrentActivityTitleTips(getString(R.string.option_fail_and_reconnect_device));
                LogUtil.d(TAG, "没有获取到检查测试指令");
            } else {
                if (mFirmwareUpdateConnected) {
                    showCurrentActivityTitleTips(getString(R.string.firmware_version_install_ing));
                } else {
                    if (flag != -1) {
                        showCurrentActivityTitleTips(getString(R.string.the_operation_is_currently_executing));
                        LogUtil.d(TAG, "正在执行上一个操作指令");
                    } else {
                        flag = 8;
                        setTimer();
                        String hex_str = SWSBData.sysReboot();
                        int resultTemp = mBluetoothLeService.sendData(hex_str, isSendHex);
                        if (resultTemp > 0) {
                            LogUtil.d(TAG, "发送检查测试LED指令，成功：" + PrefereUtil.getString(PrefereUtil.screenTestMode));
                        } else {
                            stopTimer();
                            sendToFail();
                        }
                    }
                }
            }
        }
    }

    /**
     * 发送生产模式相关操作指令
     */
    private void setBluetoothLed(String content) {
        // Step 999 for production-mode commands that arrive by broadcast, with the command in
        // content. After a successful write, pattern_falg 1 or 2 is saved as PatternFlag; 0, from
        // Action_Set_Bluetooth_To_Set, leaves the saved value as it was.
        if (!mConnected) {
            showCurrentActivityTitleTips(getString(R.string.not_connect_device));
            LogUtil.d(TAG, "设备未连接");
        } else {
            if (TextUtils.isEmpty(content)) {
                showCurrentActivityTitleTips(getString(R.string.option_fail_and_reconnect_device));
                LogUtil.d(TAG, "没有获取到指令");
            } else {
                if (mFirmwareUpdateConnected) {
                    showCurrentActivityTitleTips(getString(R.string.firmware_version_install_ing));
                } else {
                    if (flag != -1) {
                        showCurrentActivityTitleTips(getString(R.string.the_operation_is_currently_executing));
                        LogUtil.d(TAG, "正在执行上一个操作指令");
                    } else {
                        flag = 999;
                        setTimer();
                        int resultTemp = mBluetoothLeService.sendData(content, isSendHex);
                        if (resultTemp > 0) {
                            LogUtil.d(TAG, "发送生产模式相关操作指令，成功：" + content);

                            // Saved when the write succeeds, before the device replies.
                            if (pattern_falg == 1) {
                                PrefereUtil.putInt(PrefereUtil.PatternFlag, 1);
                            } else if (pattern_falg == 2) {
                                PrefereUtil.putInt(PrefereUtil.PatternFlag, 2);
                            }
                        } else {
                            stopTimer();
                            sendToFail();
                        }
                    }
                }
            }
        }
    }

    /**
     * Set by the receiver just before it calls setBluetoothLed, which reads it.
     */
    private int pattern_falg;

    /**
     * The shared failure path for the step in flag. It hides the dialog, restores the UI state and
     * lists that step touched, reports the failure, and then sets flag to -1.
     */
    private void sendToFail() {
        if (cp != null) {
            cp.hide();
        }

        // Only -1 and 0 disconnect the device; failures in later steps leave the link up.
        if (flag == -1) {
            showDialog(getString(R.string.connect_device_bluetooth_fail));
            disConnectDeviceBluetooth();

            LogUtil.d(TAG, "连接蓝牙，失败");
        } else if (flag == 0) {
            showDialog(getString(R.string.connect_led_fail));
            disConnectDeviceBluetooth();

            LogUtil.d(TAG, "连接LED，失败");
        } else if (flag == 1) {
            toOpenDeviceScreenFail();
            showDialog(getString(R.string.option_fail));

            LogUtil.d(TAG, "打开屏幕，失败");
        } else if (flag == 2) {
            toCloseDeviceScreenFail();
            showDialog(getString(R.string.option_fail));

            LogUtil.d(TAG, "关闭屏幕，失败");
        } else if (flag == 3) {
            showDialog(getString(R.string.option_fail_and_reconnect_device));
            LogUtil.d(TAG, "发送点阵握手指令，失败");
        } else if (flag == 4) {
            // Text frames are dropped, so the next play starts the whole text again from the
            // server result.
            currentPositionDianZhen = 0;
            mStringDianZhenList.clear();
            showDialog(getString(R.string.option_fail));

            LogUtil.d(TAG, "发送点阵内容" + currentPositionDianZhen + "数据，失败");
        } else if (flag == 51) {
            mFirmwareUpdateConnected = false;
            showCurrentActivityTitleTips(getString(R.string.option_fail_and_reconnect_device));
            LogUtil.d(TAG, "发送固件升级(进入)指令，失败");
            Intent mIntentFinish = new Intent(BluetoothConstant.Action_Firmware_Update_Finish);
            mIntentFinish.putExtra("successFlag", false);
            sendBroadcast(mIntentFinish);
        } else if (flag == 52) {
            mFirmwareUpdateConnected = false;
            showCurrentActivityTitleTips(getString(R.string.option_fail_and_reconnect_device));
            LogUtil.d(TAG, "发送固件升级(连接屏幕)指令，失败");
            Intent mIntentFinish = new Intent(BluetoothConstant.Action_Firmware_Update_Finish);
            mIntentFinish.putExtra("successFlag", false);
            sendBroadcast(mIntentFinish);
        } else if (flag == 53) {
            mFirmwareUpdateConnected = false;
            showCurrentActivityTitleTips(getString(R.string.option_fail_and_reconnect_device));
            LogUtil.d(TAG, "发送固件升级(握手)指令，失败");
            Intent mIntentFinish = new Intent(BluetoothConstant.Action_Firmware_Update_Finish);
            mIntentFinish.putExtra("successFlag", false);
            sendBroadcast(mIntentFinish);
        } else if (flag == 6) {
            mFirmwareUpdateConnected = false;
            currentPositionUpdate = 0;
            mStringUpdateList.clear();
            showCurrentActivityTitleTips(getString(R.string.option_fail));

            LogUtil.d(TAG, "发送固件升级内容" + currentPositionUpdate + "数据，失败");
            Intent mIntentFinish = new Intent(BluetoothConstant.Action_Firmware_Update_Finish);
            mIntentFinish.putExtra("successFlag", false);
            sendBroadcast(mIntentFinish);
        } else if (flag == 7) {
            // Step 7 closes either sequence, and whichever list is still non-empty shows which one
            // failed.
            if (mStringDianZhenList != null && mStringDianZhenList.size() > 0) {
                showDialog(getString(R.string.option_fail));

                currentPositionDianZhen = 0;
                mStringDianZhenList.clear();
                LogUtil.d(TAG, "发送点阵完成指令，失败");
            }
            if (mStringUpdateList != null && mStringUpdateList.size() > 0) {
                showCurrentActivityTitleTips(getString(R.string.option_fail));

                mFirmwareUpdateConnected = false;
                currentPositionUpdate = 0;
                mStringUpdateList.clear();
                Intent mIntentFinish = new Intent(BluetoothConstant.Action_Firmware_Update_Finish);
                mIntentFinish.putExtra("successFlag", false);
                sendBroadcast(mIntentFinish);
                LogUtil.d(TAG, "发送固件升级完成指令，失败");
            }
        } else if (flag == 8) {
            showCurrentActivityTitleTips(getString(R.string.option_fail));

            LogUtil.d(TAG, "重启LED失败");
        } else if (flag == 999) {
            showCurrentActivityTitleTips(getString(R.string.option_fail));

            LogUtil.d(TAG, "执行生产模式相关操作失败");
        }
        flag = -1;
    }

    /**
     * Holds the bound service. If initialize fails, the activity closes. Otherwise connect uses
     * mDeviceAddress, and an exception from it is only logged; the 1 s check in connectDevice
     * decides the outcome.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                LogUtil.d(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            try {
                mBluetoothLeService.connect(mDeviceAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Android calls this when the bound service's process is lost; only the field is
            // cleared here.
            mBluetoothLeService = null;
        }
    };

    /**
     * Routes Bluetooth and app broadcasts. The connected event only sets connect_status_bit, and
     * the services event runs the check in displayGattServices. Data on the first characteristic
     * feeds the reply buffer, while data on the second is only logged. The remaining actions start
     * the firmware, test and production-mode steps.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {

                // A disconnect not caused by connectDeviceBluetooth resets everything, rescans
                // without the dialog and deletes every remembered device, so both slots show
                // placeholders.
                if (needReceiveDisconnectCallBack) {
                    mConnected = false;
                    isOpen = false;
                    showToast(R.string.disconnected);

                    disConnectDeviceBluetooth();
                    setSearchMode(false);
                    tv_local_device_01.setText(getString(R.string.connect_device_name_01));
                    tv_clear_01.setText(getString(R.string.no_add_device));
                    tv_local_device_02.setText(getString(R.string.connect_device_name_02));
                    tv_clear_02.setText(getString(R.string.no_add_device));
                    DeviceProvider.deleteAll();

                    if (main_mode_layout.getVisibility() == View.VISIBLE) {
                        setLeftBtnImg(R.drawable.led_status_close);
                    }
                }
            } else if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                connect_status_bit = true;
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                if (mBluetoothLeService != null) {
                    displayGattServices(mBluetoothLeService.getSupportedGattServices());
                }
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                LogUtil.d(TAG, "接收到回调，当前flag=" + flag);

                // Data counts only while a step is waiting. The countdown restarts under the lock
                // the timer thread uses, so it runs from the last packet.
                if (timerTemp != null) {
                    synchronized (MainActivity.this) {
                        timeNumTemp = SWSBData.getSwsbData().timeNumTemp;
                        if (flag == 51 || flag == 52 || flag == 53 || flag == 6) {
                            timeNumTemp = SWSBData.getSwsbData().timeNumTempUpSys;
                            LogUtil.d(TAG, "固件升级相关操作，设置等待时间长一点");
                        }
                    }

                    countTemp++;
                    LogUtil.d(TAG, "接收到一次回调，倒计时" + timeNumTemp + "毫秒后上传数据");
                    LogUtil.d(TAG, "接收到一次回调，本操作回调次数countTemp+1=" + countTemp);
                    displayData01(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA));
                } else {
                    // Data that arrives with no timer running goes to sendToFail; with flag at -1
                    // that disconnects the device.
                    sendToFail();
                    LogUtil.d(TAG, "接收到回调，但倒计时已过期");
                }
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE1.equals(action)) {
                displayData02(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA1));
            } else if (BluetoothConstant.Action_Firmware_Update_Start.equals(action)) {
                String firmwareDataArr = intent.getStringExtra("firmwareDataArr");
                firmwareUpdate(firmwareDataArr);
            } else if (BluetoothConstant.Action_Test_Led.equals(action)) {
                enterTestMode();
            } else if (BluetoothConstant.Action_Set_Bluetooth_To_Open.equals(action)) {
                String content = intent.getStringExtra("content");
                pattern_falg = 1;
                setBluetoothLed(content);
            } else if (BluetoothConstant.Action_Set_Bluetooth_To_Close.equals(action)) {
                String content = intent.getStringExtra("content");
                pattern_falg = 2;
                setBluetoothLed(content);
            } else if (BluetoothConstant.Action_Set_Bluetooth_To_Set.equals(action)) {
                String content = intent.getStringExtra("content");
                pattern_falg = 0;
                setBluetoothLed(content);
            }
        }
    };

    /**
     * Enters search mode with the progress dialog once PermissionUtils reports the permissions as
     * held. After a refusal it explains first, and after a refusal marked as final it asks
     * directly.
     */
    private void requestMorePermissions() {
        PermissionUtils.checkMorePermissions(this, permissionArray,
                new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        setSearchMode(true);
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                        showNeedRequestDialog();
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                        // The request is made here even after a final refusal; the result handler
                        // then offers the settings page.
                        PermissionUtils.requestMorePermissions(MainActivity
                                .this, permissionArray, REQUEST_MULTIPLE_PERMISSION);
                    }
                });
    }

    /**
     * Non-cancelable explanation after a refusal. OK asks again; Cancel only shows a toast.
     */
    private void showNeedRequestDialog() {
        TipDialog mTipDialog = new TipDialog(this, new TipDialog.TipInterface() {
            @Override
            public void okClick() {
                PermissionUtils.requestMorePermissions(MainActivity.this, permissionArray, REQUEST_MULTIPLE_PERMISSION);
            }

            @Override
            public void cancelClick() {
                showToast(R.string.not_have_the_necessary_permissions_option_fail);
            }
        });
        mTipDialog.setCancelable(false);
        mTipDialog.setTip(getString(R.string.not_have_the_necessary_permissions_go_to_set)).show();
    }

    /**
     * Sends the user to the app settings page with REQUEST_SET_PERMISSION, so onActivityResult
     * checks the permissions again on return.
     */
    private void showToAppSettingDialog() {
        TipDialog mTipDialog = new TipDialog(this, new TipDialog.TipInterface() {
            @Override
            public void okClick() {
                PermissionUtils.toAppSetting(MainActivity.this, REQUEST_SET_PERMISSION);
            }

            @Override
            public void cancelClick() {
                showToast(R.string.not_have_the_necessary_permissions_option_fail);
            }
        });
        mTipDialog.setCancelable(false);
        mTipDialog.setTip(getString(R.string.app_need_)  + permissionName + getString(R.string._permissions_go_to_open)).show();
    }

    /**
     * Handles the answer to the permission request. Permissions held open search mode, a refusal
     * explains and asks again, and a final refusal offers the settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_MULTIPLE_PERMISSION:
                PermissionUtils.onRequestMorePermissionsResult(this, permissionArray,
                        new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {
                                setSearchMode(true);
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                showNeedRequestDialog();
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                showToAppSettingDialog();
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Only the return from the settings page acts, by checking the permissions again. The
     * enable-Bluetooth request also used REQUEST_MULTIPLE_PERMISSION, so its result falls through
     * to the default branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SET_PERMISSION:
                requestMorePermissions();
                break;
            default:
                break;
        }
    }
}
