/*
 * A plain stand-in for the LED name sign (a JDY BLE module in front of the sign's controller).
 * These machines have no such device, so this class plays it inside Robolectric's Bluetooth
 * shadows for the start and the tests. It is not the sign's firmware: it only advertises, links,
 * and answers the app's frames the way the app expects, computed from the little state it keeps.
 */
package standin.ledsign;

import android.app.Application;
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
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.by.world.utils.led.SWSBData;
import com.by.world.utils.led.SWSBEncryptionAlgorithm;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sign, put in range by {@link #install}. Everything runs on the main looper: scan results
 * every 300 ms, the link 1.5 s after connectGatt, replies 50 ms after a frame is complete, and
 * every callback to the app 10 ms after the event. A test moves it on by advancing the main
 * looper's clock.
 */
public class LedSign {
    public static final String DEFAULT_NAME = "LED_A12";
    public static final int ROWS = 38;
    public static final int PAGE_WIDTH = 128;
    public static final int PAGE_BYTES = 608;

    static final long SCAN_INTERVAL_MS = 300;
    static final long LINK_DELAY_MS = 1500;
    static final long CONNECT_TIMEOUT_MS = 30000;
    static final long REPLY_DELAY_MS = 50;
    static final long EVENT_DELAY_MS = 10;

    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID FRAME = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID FUNCTION = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int RSSI = -58;
    private static final int GATT_ERROR = 133;
    private static final int WRITE_FAILURE = 257;
    private static final int INVALID_ATTRIBUTE_LENGTH = 13;
    private static final int DEFAULT_MTU = 23;
    private static final byte INVALID = (byte) 0xCA;
    private static final int PACK_MAX_LONG = 4096;
    private static final String APP_PASSWORD = "123456";

    // screen parameters answered to query 0x01
    private static final int SIZE_X = PAGE_WIDTH;
    private static final int MSG_DATA_SIZE = 4096;
    private static final int LED_TYPE = 1;
    private static final int GRAY_LEVEL = 0;
    private static final int ARRAY_TYPE = 0;
    private static final int BAT_LEVEL = 100;
    private static final int RL = 1;
    private static final int HW_VER = 1;
    private static final int BOOT_VER = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final String address;
    private final byte[] scanRecord;
    private static final int[] DEFAULT_KEY = keyOf(new SWSBData().HandshakeKey);
    private final Random random = new Random();

    private boolean inRange;
    private boolean answering = true;
    private Link link;

    private int[] sessionKey;
    private boolean screenOn = true;
    private List<String> rows = new ArrayList<String>();
    private int firmwareVersion = 20;
    private byte[] firmwareImage;
    private int number;
    private boolean productionMode;
    private int restarts;
    private final byte[] ioStates = {1, 0, 0, 0};

    // transfer started by PackType 2 order 1: 1 dot matrix, 2 firmware
    private int transferType;
    private int effectSpace;
    private ByteArrayOutputStream transfer;
    private int packsCollected;
    private byte[] lastFrame;
    private int repeatedFrames;

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            for (BluetoothAdapter.LeScanCallback callback
                    : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, RSSI, scanRecord.clone());
            }
            handler.postDelayed(this, SCAN_INTERVAL_MS);
        }
    };

    /**
     * Puts a sign with this address (e.g. "C8:FD:19:40:2A:12") and name in range: the phone gets
     * Bluetooth LE and its adapter is switched on, the sign advertises to every LE scan, and
     * BluetoothLeService binds for real.
     */
    public static LedSign install(Application app, String address, String name) {
        // Robolectric then creates, binds, unbinds and destroys services itself (onBind,
        // onUnbind, onDestroy), a fresh BluetoothLeService for every bind after the last unbind.
        System.setProperty("robolectric.bindRealServices", "true");
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LedSign sign = new LedSign(adapter, address, name);
        sign.comeBack();
        return sign;
    }

    public static LedSign install(Application app, String address) {
        return install(app, address, DEFAULT_NAME);
    }

    private LedSign(BluetoothAdapter adapter, String address, String name) {
        this.adapter = adapter;
        this.address = address;
        this.device = adapter.getRemoteDevice(address);
        this.scanRecord = scanRecord(address, name);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                newConnection(gatt);
            }
        });
    }

    /**
     * The JDY advertisement: flags, service FFE0, the module's manufacturer data (check bytes at
     * 11 and 12, VID 0x88 at 13, kind 0xA0 at 14, MAC at 15..20) and the name; 62 bytes.
     */
    private static byte[] scanRecord(String address, String name) {
        byte[] record = new byte[62];
        byte[] mac = new byte[6];
        String[] parts = address.split(":");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        byte[] nameBytes = name.getBytes();
        byte[] head = {
                0x02, 0x01, 0x06,
                0x03, 0x03, (byte) 0xE0, (byte) 0xFF,
                0x0E, (byte) 0xFF, 0x00, 0x00, 0, 0, (byte) 0x88, (byte) 0xA0,
                mac[0], mac[1], mac[2], mac[3], mac[4], mac[5], 0x00,
                (byte) (nameBytes.length + 1), 0x09};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(nameBytes, 0, record, head.length, nameBytes.length);
        record[11] = (byte) ((record[20] + 1) ^ 0x11);
        record[12] = (byte) ((record[19] + 1) ^ 0x22);
        return record;
    }

    // ---------------------------------------------------------------- range and link

    /** Out of range: advertising stops and a live link drops (the app gets STATE_DISCONNECTED). */
    public void goAway() {
        inRange = false;
        handler.removeCallbacks(advertiser);
        if (isLinked()) {
            link.shadow.notifyDisconnection(address);
        }
    }

    /** Back in range: advertising starts again. */
    public void comeBack() {
        if (!inRange) {
            inRange = true;
            handler.post(advertiser);
        }
    }

    private void newConnection(BluetoothGatt gatt) {
        final Link newLink = new Link(gatt);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (newLink.shadow.isClosed()) {
                    return;
                }
                if (!inRange) {
                    // like a phone's connectGatt(autoConnect false) that finds nothing
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            newLink.deliver(new Runnable() {
                                @Override
                                public void run() {
                                    newLink.app.onConnectionStateChange(newLink.gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
                                }
                            });
                        }
                    }, CONNECT_TIMEOUT_MS - LINK_DELAY_MS);
                    return;
                }
                link = newLink;
                newLink.linked = true;
                newLink.shadow.setWriteCharacteristicResult(0);
                newLink.shadow.notifyConnection(address);
            }
        }, LINK_DELAY_MS);
    }

    /**
     * One GATT connection of the app. It stands between the app's callback and Robolectric's
     * BluetoothGatt shadow: it sees what the app writes and hands every event on to the app's
     * callback a moment later, unless the app has closed the gatt by then.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic ffe1;
        final BluetoothGattCharacteristic ffe2;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        boolean linked;
        // a write takes at most mtu - 3 bytes
        int mtu = DEFAULT_MTU;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = (ShadowBluetoothGatt) Shadow.extract(gatt);
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ffe1 = characteristic(FRAME);
            ffe2 = characteristic(FUNCTION);
            service.addCharacteristic(ffe1);
            service.addCharacteristic(ffe2);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(ffe1);
            shadow.allowCharacteristicNotification(ffe2);
            shadow.setWriteCharacteristicResult(WRITE_FAILURE);
        }

        private BluetoothGattCharacteristic characteristic(UUID uuid) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            return characteristic;
        }

        void deliver(final Runnable event) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!shadow.isClosed()) {
                        event.run();
                    }
                }
            }, EVENT_DELAY_MS);
        }

        /** Notifies the bytes on the characteristic in 20-byte pieces, if the app enabled it. */
        void notify(final BluetoothGattCharacteristic characteristic, byte[] data) {
            byte[] cccd = characteristic.getDescriptor(CCCD).getValue();
            if (!linked || !Arrays.equals(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                return;
            }
            for (int start = 0; start < data.length; start += 20) {
                final byte[] piece = Arrays.copyOfRange(data, start, Math.min(data.length, start + 20));
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        characteristic.setValue(piece);
                        app.onCharacteristicChanged(gatt, characteristic, piece);
                    }
                });
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                linked = false;
                received.reset();
                shadow.setWriteCharacteristicResult(WRITE_FAILURE);
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onConnectionStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onServicesDiscovered(g, status);
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                this.mtu = mtu;
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onMtuChanged(g, mtu, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onDescriptorWrite(g, descriptor, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, int written) {
            byte[] value = characteristic.getValue().clone();
            // a longer write than the MTU allows is refused, as a real link does
            final int status = value.length > mtu - 3 ? INVALID_ATTRIBUTE_LENGTH : written;
            if (answering && status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic == ffe1) {
                    framePiece(this, value);
                } else if (characteristic == ffe2) {
                    function(this, value);
                }
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onCharacteristicWrite(g, characteristic, status);
                }
            });
        }
    }

    // ---------------------------------------------------------------- FFE2: the module

    private void function(Link from, byte[] data) {
        if (data.length == 2 && data[0] == (byte) 0xE7 && data[1] == (byte) 0xF6) {
            from.notify(from.ffe2, new byte[]{(byte) 0xF6, ioStates[0], ioStates[1], ioStates[2], ioStates[3]});
        } else if (data.length >= 2 && data[0] == (byte) 0xE5 && data[1] == 0x55) {
            String password = new String(data, 2, data.length - 2);
            from.notify(from.ffe2, new byte[]{0x55, (byte) (APP_PASSWORD.equals(password) ? 1 : 0)});
        }
    }

    // ---------------------------------------------------------------- FFE1: SWSB frames

    /**
     * Collects the app's pieces; every complete frame is answered after a short delay. A frame
     * equal to the one before it is counted as repeated.
     */
    private void framePiece(final Link from, byte[] piece) {
        if (from.received.size() == 0 && !(piece.length >= 4 && piece[0] == 0x57 && piece[1] == 0x53
                && piece[2] == 0x42 && piece[3] == 0x0A)) {
            return;
        }
        from.received.write(piece, 0, piece.length);
        byte[] buffer = from.received.toByteArray();
        while (buffer.length >= 6) {
            int total = (buffer[4] & 0xFF | (buffer[5] & 0xFF) << 8) + 12;
            if (buffer.length < total) {
                break;
            }
            byte[] frame = Arrays.copyOf(buffer, total);
            if (Arrays.equals(frame, lastFrame)) {
                repeatedFrames++;
            }
            lastFrame = frame;
            final byte[] reply = answer(frame);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    from.notify(from.ffe1, reply);
                }
            }, REPLY_DELAY_MS);
            buffer = Arrays.copyOfRange(buffer, total, buffer.length);
        }
        from.received.reset();
        from.received.write(buffer, 0, buffer.length);
    }

    /** Decodes one frame, acts on it and builds the reply frame. */
    private byte[] answer(byte[] frame) {
        byte[] plain = decode(frame);
        if (plain == null) {
            return reply(1, new byte[]{0, INVALID});
        }
        int length = plain[24] & 0xFF | (plain[25] & 0xFF) << 8;
        byte packType = plain[13];
        if (packType == 1) {
            return reply(1, command(plain));
        } else if (packType == 2) {
            return reply(2, transferOrder(plain));
        } else if (packType == 3) {
            if (transfer == null || length < 16) {
                return reply(3, new byte[]{INVALID});
            }
            int packNum = plain[22] & 0xFF | (plain[23] & 0xFF) << 8;
            // a resent packet (its number already collected) is dropped
            if (packNum > packsCollected) {
                transfer.write(plain, 42, length - 16);
                packsCollected = packNum;
            }
            return reply(3, new byte[]{0});
        }
        return reply(1, new byte[]{plain[26], INVALID});
    }

    /** PackType 1: [26] is the command, the reply payload is the command, the status, data. */
    private byte[] command(byte[] plain) {
        byte order = plain[26];
        switch (order) {
            case 0x20:
                byte[] key = new byte[16];
                random.nextBytes(key);
                sessionKey = new int[16];
                for (int i = 0; i < 16; i++) {
                    sessionKey[i] = key[i] & 0xFF;
                }
                byte[] connected = new byte[18];
                connected[0] = order;
                System.arraycopy(key, 0, connected, 2, 16);
                return connected;
            case 0x01:
                return new byte[]{order, 0, (byte) SIZE_X, (byte) ROWS,
                        (byte) MSG_DATA_SIZE, (byte) (MSG_DATA_SIZE >> 8),
                        LED_TYPE, GRAY_LEVEL, ARRAY_TYPE, BAT_LEVEL, RL,
                        (byte) HW_VER, (byte) (HW_VER >> 8), (byte) (HW_VER >> 16), (byte) (HW_VER >> 24),
                        (byte) firmwareVersion, (byte) BOOT_VER, (byte) (BOOT_VER >> 8)};
            case 0x02:
                screenOn = true;
                return new byte[]{order, 0};
            case 0x03:
                screenOn = false;
                return new byte[]{order, 0};
            case 0x22:
                restarts++;
                screenOn = true;
                return new byte[]{order, 0};
            case 0x1E:
            case 0x21:
            case 0x3C:
                return new byte[]{order, 0};
            case 0x41:
                productionMode = plain[27] == 1;
                return new byte[]{order, 0};
            case 0x23:
                if (!productionMode) {
                    return new byte[]{order, INVALID};
                }
                number = (plain[27] & 0xFF) << 24 | (plain[28] & 0xFF) << 16 | (plain[29] & 0xFF) << 8 | plain[30] & 0xFF;
                return new byte[]{order, 0};
            default:
                return new byte[]{order, INVALID};
        }
    }

    /** PackType 2: order 1 starts a transfer, order 3 ends it; the reply is status, PackMaxLong. */
    private byte[] transferOrder(byte[] plain) {
        byte[] ok = {0, (byte) PACK_MAX_LONG, (byte) (PACK_MAX_LONG >> 8)};
        if (plain[26] == 1) {
            transferType = plain[27];
            effectSpace = plain[29] & 0xFF | (plain[30] & 0xFF) << 8 | (plain[31] & 0xFF) << 16 | (plain[32] & 0xFF) << 24;
            transfer = new ByteArrayOutputStream();
            packsCollected = 0;
            return ok;
        }
        if (plain[26] == 3 && transfer != null) {
            byte[] data = transfer.toByteArray();
            transfer = null;
            if (transferType == 1) {
                show(Arrays.copyOf(data, Math.min(data.length, effectSpace)));
            } else if (transferType == 2) {
                firmwareImage = data;
                firmwareVersion = data[0] & 0xFF;
            }
            return ok;
        }
        return new byte[]{INVALID};
    }

    /**
     * Shows a dot-matrix transfer: a 32-byte header (byte 23 the page count), then 608 bytes a
     * page, 38 rows of 128 pixels, one bit a pixel, MSB first. The pages stand side by side.
     */
    private void show(byte[] data) {
        int pages = data.length > 23 ? data[23] & 0xFF : 0;
        List<String> shown = new ArrayList<String>();
        for (int row = 0; row < ROWS; row++) {
            StringBuilder line = new StringBuilder();
            for (int page = 0; page < pages; page++) {
                for (int x = 0; x < PAGE_WIDTH; x++) {
                    int index = 32 + page * PAGE_BYTES + row * (PAGE_WIDTH / 8) + x / 8;
                    boolean lit = index < data.length && (data[index] >> (7 - x % 8) & 1) == 1;
                    line.append(lit ? '#' : '.');
                }
            }
            shown.add(line.toString());
        }
        rows = shown;
    }

    /**
     * Checks the outer sum, then undoes the XOR with the default HandshakeKey (or the session's
     * random key) and checks the inner sum, the 0xAA at [10] and the payload length. Null when
     * neither key gives a valid frame.
     */
    private byte[] decode(byte[] frame) {
        int n = frame.length;
        if (n < 31 || sum(frame, 0, n - 2) != (frame[n - 2] & 0xFF | (frame[n - 1] & 0xFF) << 8)) {
            return null;
        }
        int[][] keys = sessionKey == null ? new int[][]{DEFAULT_KEY} : new int[][]{DEFAULT_KEY, sessionKey};
        for (int[] key : keys) {
            byte[] middle = SWSBEncryptionAlgorithm.Algorithm(Arrays.copyOfRange(frame, 10, n - 2), n - 12, key);
            int m = middle.length;
            if (sum(middle, 0, m - 3) == (middle[m - 3] & 0xFF | (middle[m - 2] & 0xFF) << 8)
                    && middle[0] == (byte) 0xAA
                    && (middle[14] & 0xFF | (middle[15] & 0xFF) << 8) + 31 == n) {
                byte[] plain = frame.clone();
                System.arraycopy(middle, 0, plain, 10, m);
                return plain;
            }
        }
        return null;
    }

    /**
     * A reply frame the way SWSBAnalysisReadRule reads it: header, [10] 0xAA, task number 0,
     * PackType, pack 1 of 1, payload length, payload from [26], inner sum and 0xBB, XOR with the
     * default HandshakeKey from [10], outer sum.
     */
    public static byte[] reply(int packType, byte[] payload) {
        int length = payload.length;
        int n = length + 31;
        byte[] frame = new byte[n];
        frame[0] = 0x57;
        frame[1] = 0x53;
        frame[2] = 0x42;
        frame[3] = 0x0A;
        frame[4] = (byte) (n - 12);
        frame[5] = (byte) ((n - 12) >> 8);
        frame[10] = (byte) 0xAA;
        frame[13] = (byte) packType;
        frame[20] = 1;
        frame[22] = 1;
        frame[24] = (byte) length;
        frame[25] = (byte) (length >> 8);
        System.arraycopy(payload, 0, frame, 26, length);
        int inner = sum(frame, 10, 26 + length);
        frame[26 + length] = (byte) inner;
        frame[27 + length] = (byte) (inner >> 8);
        frame[28 + length] = (byte) 0xBB;
        byte[] middle = SWSBEncryptionAlgorithm.Algorithm(Arrays.copyOfRange(frame, 10, n - 2), n - 12, DEFAULT_KEY);
        System.arraycopy(middle, 0, frame, 10, middle.length);
        int outer = sum(frame, 0, n - 2);
        frame[n - 2] = (byte) outer;
        frame[n - 1] = (byte) (outer >> 8);
        return frame;
    }

    private static int[] keyOf(String key) {
        byte[] bytes = key.getBytes();
        int[] ints = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            ints[i] = bytes[i] & 0xFF;
        }
        return ints;
    }

    /** Unsigned sum of bytes [from, to), low 16 bits. */
    private static int sum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i] & 0xFF;
        }
        return sum & 0xFFFF;
    }

    // ---------------------------------------------------------------- state

    /** False: the sign ignores whatever is written to it (FFE1 and FFE2) and answers nothing. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public boolean isInRange() {
        return inRange;
    }

    /** True while the app's current GATT connection to the sign is up. */
    public boolean isLinked() {
        return link != null && link.linked && !link.shadow.isClosed();
    }

    public String getAddress() {
        return address;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    /** The rows last shown: 38 Strings, '#' a lit LED, '.' a dark one; empty before any text. */
    public List<String> getRows() {
        return Collections.unmodifiableList(rows);
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    /** The last firmware image received whole, null before any. */
    public byte[] getFirmwareImage() {
        return firmwareImage;
    }

    public int getNumber() {
        return number;
    }

    public boolean isProductionMode() {
        return productionMode;
    }

    /** How many frames came again right after themselves: the app's resends. */
    public int getRepeatedFrames() {
        return repeatedFrames;
    }

    public int getRestarts() {
        return restarts;
    }
}
