package com.clj.fastble;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.clj.fastble.bluetooth.CommJosn;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.FileLogUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Scan, connect, notify and the JSON reassembly of the BLE helper, on Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleManagerTest {
    private static final String MAC = "11:22:33:44:55:66";
    private static final UUID NOTIFY = UUID.fromString("43484152-2dab-3141-6972-6f6861424c45");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private final List<String> events = new ArrayList<>();
    private int attempts;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("TWS-A");
        FileLogUtils2.init(app);
        // As MyApplication.initBlu sets it up.
        BleManager.getInstance().init(app);
        BleManager.getInstance().enableLog(true).setReConnectCount(1, 5000).setConnectOverTime(20000).setOperateTimeout(5000);
        BleManager.getInstance().initScanRule(new BleScanRuleConfig.Builder().setServiceUuids(null).setDeviceMac("")
                .setAutoConnect(false).setScanTimeOut(15000).build());
    }

    @After
    public void tearDown() {
        BleManager.getInstance().cancelScan();
        BleManager.getInstance().disconnectAllDevice();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void scanningReportsEachDeviceOnceAndRefusesASecondScan() {
        byte[] record = {2, 1, 6, 6, 9, 'T', 'W', 'S', '-', 'A'};
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 1));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -40, 2));
        final byte[][] seen = new byte[1][];
        BleScanCallback callback = new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                events.add("started " + success);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                events.add("le " + bleDevice.getMac());
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                events.add("scanning " + bleDevice.getName());
                seen[0] = bleDevice.getScanRecord();
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                events.add("finished " + scanResultList.size());
            }
        };
        BleManager.getInstance().scan(callback);
        shadowOf(getMainLooper()).idle();
        // A second scan while one runs is refused.
        BleManager.getInstance().scan(callback);
        assertEquals(Arrays.asList("started true", "le " + MAC, "scanning TWS-A", "le " + MAC, "started false"), events);
        assertArrayEquals(record, seen[0]);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(15000));
        assertEquals("finished 1", events.get(events.size() - 1));
    }

    /** The stand-in device: one service with CommJosn's write and notify characteristics. */
    private BluetoothGattCharacteristic serveGatt(final int dropFirst) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(CommJosn.base_uuid_main), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(CommJosn.base_uuid_RX),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            if (attempts++ < dropFirst) {
                shadowGatt.getGattCallback().onConnectionStateChange(gatt, 133, BluetoothGatt.STATE_DISCONNECTED);
                return;
            }
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(notify);
            shadowGatt.notifyConnection(MAC);
        });
        return notify;
    }

    private BleDevice connect() {
        BleDevice bleDevice = new BleDevice(device);
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                events.add("start");
            }

            @Override
            public void onConnectFail(BleDevice d, BleException exception) {
                events.add("fail " + exception.getCode());
            }

            @Override
            public void onConnectSuccess(BleDevice d, BluetoothGatt gatt, int status) {
                events.add("connected");
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice d, BluetoothGatt gatt, int status) {
                events.add("disconnected " + isActiveDisConnected);
            }
        });
        shadowOf(getMainLooper()).idle();
        return bleDevice;
    }

    private final BleNotifyCallback notifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            events.add("notify on");
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            events.add("notify fail " + exception.getDescription());
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            events.add("data " + data[2]);
        }

        @Override
        public void onCharacteristicChangedJosn(String josn) {
            events.add(josn);
        }
    };

    private static byte[] frame(int index, int count, String part) {
        byte[] frame = {(byte) 0xee, (byte) 0xee, (byte) index, (byte) count, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xef, (byte) 0xef};
        System.arraycopy(part.getBytes(), 0, frame, 4, part.length());
        return frame;
    }

    @Test
    public void notificationFramesAreReassembledIntoJson() {
        BluetoothGattCharacteristic notify = serveGatt(0);
        BleDevice bleDevice = connect();
        BleManager.getInstance().notify(bleDevice, CommJosn.base_uuid_main, NOTIFY.toString(), notifyCallback);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("start", "connected", "notify on"), events);

        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        events.clear();
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, notify, frame(0, 2, "{\"BAT-L\":80,\""));
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, notify, frame(1, 2, "BAT-R\":75}"));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("data 0", "data 1", "{\"BAT-L\":80,\"BAT-R\":75}"), events);

        // The earbuds drop the link: reported as not active, and the device is no longer connected.
        events.clear();
        shadowOf(device).simulateGattConnectionChange(19, BluetoothGatt.STATE_DISCONNECTED);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("disconnected false"), events);
        assertEquals(0, BleManager.getInstance().getAllConnectedDevice().size());
    }

    @Test
    public void unansweredJsonEndsInFailureJsonAfterThreeResends() {
        serveGatt(0);
        BleDevice bleDevice = connect();
        BleManager.getInstance().notify(bleDevice, CommJosn.base_uuid_main, NOTIFY.toString(), notifyCallback);
        shadowOf(getMainLooper()).idle();
        new CommJosn(null, null, bleDevice);
        events.clear();
        CommJosn.sendJosn("{\"A\":1}", null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(8100));
        assertEquals(Arrays.asList("{\"RECEIVE\": \"FAILURE\"}"), events);
        assertEquals("{\"A\":1}", new String(((ShadowBluetoothGatt) Shadow.extract(BleManager.getInstance().getBluetoothGatt(bleDevice)))
                .getLatestWrittenBytes(), 4, 7));
    }

    @Test
    public void failedFirstAttemptIsRetriedOnceAfterTheInterval() {
        serveGatt(1);
        connect();
        assertEquals(Arrays.asList("start"), events);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(Arrays.asList("start", "connected"), events);

        events.clear();
        attempts = 0;
        serveGatt(2);
        connect();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(Arrays.asList("start", "fail " + BleException.ERROR_CODE_GATT), events);
    }
}
