package com.example.jdy_ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bluetooth.led.util.LogUtil;
import com.bluetooth.led.util.PrefereUtil;
import com.by.world.utils.led.SWSBData;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Bound service that holds the GATT link to one JDY module. Service FFE0 of the module has two
 * characteristics: FFE1 carries the SWSB frames of the sign, FFE2 the module's own functions (IO
 * states, app password). Link events and received data go out as broadcasts with the
 * "com.example.bluetooth.le." prefix.
 */
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String ACTION_DATA_AVAILABLE1 = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE1";
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    public final static String EXTRA_DATA1 = "com.example.bluetooth.le.EXTRA_DATA1";

    public final static UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_FRAME = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_FUNCTION = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    // the MTU the link agreed to, 0 until the exchange of this connection
    private volatile int mMtu;

    // FFE1 (SWSB frames) and FFE2 (module functions), kept by get_connected_status
    private BluetoothGattCharacteristic mFrameCharacteristic;
    private BluetoothGattCharacteristic mFunctionCharacteristic;

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = BluetoothProfile.STATE_CONNECTED;
                mMtu = 0;
                broadcastUpdate(ACTION_GATT_CONNECTED);
                LogUtil.d(TAG, "Connected to GATT server, discovering services");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                LogUtil.d(TAG, "Disconnected from GATT server, status " + status);
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                LogUtil.d(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mMtu = mtu;
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (UUID_FRAME.equals(characteristic.getUuid())) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, EXTRA_DATA, characteristic.getValue());
            } else if (UUID_FUNCTION.equals(characteristic.getUuid())) {
                broadcastUpdate(ACTION_DATA_AVAILABLE1, EXTRA_DATA1, characteristic.getValue());
            }
        }
    };

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastUpdate(String action, String extra, byte[] data) {
        Intent intent = new Intent(action);
        intent.putExtra(extra, data);
        sendBroadcast(intent);
    }

    /**
     * Fetches the Bluetooth adapter. False when the device has none.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtil.d(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Starts a GATT connection to the address. The result comes through the broadcasts. While a
     * link to the same address is connecting or up, nothing new is started and true is returned.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            LogUtil.d(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null
                && mConnectionState != BluetoothProfile.STATE_DISCONNECTED) {
            LogUtil.d(TAG, "Already connecting or connected to " + address);
            return true;
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        LogUtil.d(TAG, "Trying to create a new connection to " + address);
        return true;
    }

    public void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        mBluetoothGatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return null;
        }
        return mBluetoothGatt.getServices();
    }

    /**
     * Looks for service FFE0 and keeps its FFE1 and FFE2 characteristics. Returns how many of the
     * two were found, so 2 means the module is usable.
     */
    public int get_connected_status(List<BluetoothGattService> gattServices) {
        mFrameCharacteristic = null;
        mFunctionCharacteristic = null;
        int found = 0;
        for (BluetoothGattService gattService : gattServices) {
            if (!UUID_SERVICE.equals(gattService.getUuid())) {
                continue;
            }
            for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                if (UUID_FRAME.equals(characteristic.getUuid())) {
                    mFrameCharacteristic = characteristic;
                    found++;
                } else if (UUID_FUNCTION.equals(characteristic.getUuid())) {
                    mFunctionCharacteristic = characteristic;
                    found++;
                }
            }
        }
        return found;
    }

    public void Delay_ms(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void setMTU(int mtu) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.requestMtu(mtu);
        }
    }

    /**
     * Switches on notifications: p 0 for FFE1 (frames), p 1 for FFE2 (module functions).
     */
    public void enable_JDY_ble(int p) {
        BluetoothGattCharacteristic characteristic = p == 0 ? mFrameCharacteristic : mFunctionCharacteristic;
        if (mBluetoothGatt == null || characteristic == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Writes a module function command to FFE2.
     */
    public void function_data(byte[] data) {
        if (mBluetoothGatt == null || mFunctionCharacteristic == null) {
            return;
        }
        mFunctionCharacteristic.setValue(data);
        mBluetoothGatt.writeCharacteristic(mFunctionCharacteristic);
    }

    /**
     * Sends the app password to the module: E5 55 followed by the password's ASCII bytes. The
     * module answers on FFE2 with 55 01 (accepted) or 55 00.
     */
    public void set_APP_PASSWORD(String password) {
        byte[] pass = password.getBytes();
        byte[] data = new byte[pass.length + 2];
        data[0] = (byte) 0xE5;
        data[1] = (byte) 0x55;
        System.arraycopy(pass, 0, data, 2, pass.length);
        function_data(data);
    }

    /**
     * Sends text on FFE1: the bytes its hex digits stand for when isText is false, its own bytes
     * when true. The text is kept as PrefereUtil.releadData for a resend. The bytes go out in
     * pieces of MTU - 3 bytes (the MTU the link agreed to), never fewer than
     * SWSBData.WriteBytesMixSize, which is the size before the exchange, with WriteBytesMixTime
     * ms between them. Returns the number of bytes written, 0 when there is no link.
     */
    public int sendData(String text, boolean isText) {
        PrefereUtil.putString(PrefereUtil.releadData, text);
        if (mBluetoothGatt == null || mFrameCharacteristic == null) {
            return 0;
        }
        byte[] data = isText ? text.getBytes() : hex2byte(text.getBytes());
        SWSBData swsbData = new SWSBData();
        int size = Math.max(swsbData.WriteBytesMixSize, mMtu - 3);
        int sent = 0;
        for (int start = 0; start < data.length; start += size) {
            if (start > 0) {
                Delay_ms(swsbData.WriteBytesMixTime);
            }
            byte[] piece = Arrays.copyOfRange(data, start, Math.min(data.length, start + size));
            mFrameCharacteristic.setValue(piece);
            if (mBluetoothGatt.writeCharacteristic(mFrameCharacteristic)) {
                sent += piece.length;
            }
        }
        return sent;
    }

    /**
     * Hex text (as bytes, two digits a byte, either case) to the bytes it stands for. An odd
     * last digit is dropped.
     */
    public byte[] hex2byte(byte[] hex) {
        byte[] result = new byte[hex.length / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex[2 * i], 16);
            int low = Character.digit(hex[2 * i + 1], 16);
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }
}
