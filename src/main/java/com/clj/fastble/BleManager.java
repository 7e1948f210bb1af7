/*
 * Keeps one process-wide manager that scans for BLE advertisements and holds a BleConnector for
 * each device MAC. Scan state is guarded by the manager's own lock: the platform ScanCallback, the
 * caller's BleScanCallback and the list of distinct results. The connector map has a separate
 * lock. init must come first: without an Application every adapter lookup yields null, so scans
 * report onScanStarted(false) and connects report Bluetooth not enabled. Timeouts and retry
 * settings are copied into each new connector at connect time, so changing them affects only later
 * connections.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.clj.fastble.bluetooth.BleConnector;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.BleLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BLE 入口：按扫描规则扫描，按 mac 管理各设备的连接，写数据和打开通知交给对应的 BleConnector。
 * 回调都在主线程。
 */
public class BleManager {

    /**
     * Set by init; every adapter lookup and GATT connection uses it.
     */
    private Application mContext;
    /**
     * Default rules built with no options; initScanRule replaces them whole, and they are read on
     * every scan result and every connect.
     */
    private BleScanRuleConfig mScanRuleConfig = new BleScanRuleConfig.Builder().build();
    /**
     * With the default 0, the first drop before services are discovered fails the connection.
     */
    private int mReConnectCount = 0;
    private long mReConnectInterval = 5000;
    /**
     * Milliseconds each connect attempt may take; every retry gets a fresh window of this length.
     */
    private long mConnectOverTime = 10000;
    /**
     * Milliseconds a write or notify-enable waits for its GATT result before it is reported as
     * timed out.
     */
    private int mOperateTimeout = 5000;

    /**
     * Scan results, scan start and finish reports, and the scan timeout are posted here so they
     * run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by MAC; a LinkedHashMap keeps first-insertion order even when a later connect replaces
     * the value.
     */
    private final Map<String, BleConnector> mConnectors = new LinkedHashMap<>();

    /**
     * Result posts compare against this, so results that arrive after cancelScan, or from an
     * earlier scan, are dropped.
     */
    private BleScanCallback mScanCallback;
    /**
     * Non-null exactly while a scan is running, which makes a second scan call fail to start.
     */
    private ScanCallback mLeScanCallback;
    /**
     * One entry per distinct BluetoothDevice in the current scan; cleared when a scan starts and
     * copied on cancel.
     */
    private final List<BleDevice> mScanResults = new ArrayList<>();

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that construction thread-safe.
     */
    private static class BleManagerHolder {
        private static final BleManager sBleManager = new BleManager();
    }

    public static BleManager getInstance() {
        return BleManagerHolder.sBleManager;
    }

    public void init(Application app) {
        mContext = app;
    }

    /**
     * Looked up on every call, so Bluetooth being switched on or off between calls is noticed.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        if (mContext == null) {
            return null;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        // A static flag, so it switches BleLog output everywhere, not only for this manager.
        BleLog.isPrint = enable;
        return this;
    }

    /**
     * 连接失败后最多重连 count 次，每次间隔 interval 毫秒。
     */
    public BleManager setReConnectCount(int count, long interval) {
        // Negative values clamp to 0, e.g. (-1, -100) stores 0 retries with a 0 ms interval.
        mReConnectCount = Math.max(count, 0);
        mReConnectInterval = Math.max(interval, 0);
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        // Non-positive times become 100 ms rather than 0, e.g. setConnectOverTime(0) gives a 100
        // ms connect timeout.
        mConnectOverTime = time <= 0 ? 100 : time;
        return this;
    }

    public BleManager setOperateTimeout(int count) {
        mOperateTimeout = count;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        mScanRuleConfig = config;
    }

    /**
     * 蓝牙未打开或正在扫描时回调 onScanStarted(false)。
     */
    public void scan(final BleScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallback can not be Null!");
        }
        BluetoothAdapter adapter = getBluetoothAdapter();
        // A disabled adapter yields no scanner, so a missing adapter and a switched-off radio both
        // take the not-started branch.
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        // The running check and the field updates share one lock so two concurrent scan calls
        // cannot both start.
        synchronized (this) {
            if (scanner == null || mLeScanCallback != null) {
                BleLog.i("扫描未开始：蓝牙未打开或正在扫描");
                callback.onScanStarted(false);
                return;
            }
            mScanCallback = callback;
            mScanResults.clear();
            mLeScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    onLeScan(callback, result);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    for (ScanResult result : results) {
                        onLeScan(callback, result);
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    BleLog.i("扫描失败：" + errorCode);
                    // A platform failure ends the scan through the normal cancel path, so the
                    // caller still gets onScanFinished with whatever was collected.
                    cancelScan();
                }
            };
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
            }
        });
        // With no service UUIDs the filter list stays null and all advertisements are delivered;
        // otherwise a device advertising any one of the listed services passes.
        List<ScanFilter> filters = null;
        UUID[] serviceUuids = mScanRuleConfig.getServiceUuids();
        if (serviceUuids != null && serviceUuids.length > 0) {
            filters = new ArrayList<>();
            for (UUID uuid : serviceUuids) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        // Low-latency mode trades power for the fastest discovery.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(filters, settings, mLeScanCallback);
        // A timeout of 0 or less leaves the scan running until cancelScan or a scan failure.
        if (mScanRuleConfig.getScanTimeOut() > 0) {
            mMainHandler.postDelayed(mScanTimeout, mScanRuleConfig.getScanTimeOut());
        }
    }

    /**
     * A single shared instance, so cancelScan can remove the pending timeout by identity.
     */
    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    private void onLeScan(final BleScanCallback callback, ScanResult result) {
        // The advertisement record may be absent, and the BleDevice then carries null bytes.
        byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
        final BleDevice bleDevice = new BleDevice(result.getDevice(), result.getRssi(), scanRecord, result.getTimestampNanos());
        String mac = mScanRuleConfig.getDeviceMac();
        // An empty configured MAC means no address filter; otherwise the compare ignores case, so
        // aa:bb:cc:dd:ee:ff matches AA:BB:CC:DD:EE:FF.
        if (!TextUtils.isEmpty(mac) && !mac.equalsIgnoreCase(bleDevice.getMac())) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This runs later on the main thread, and by then the scan may have been cancelled
                // or replaced; such stale results are dropped.
                synchronized (BleManager.this) {
                    if (mScanCallback != callback) {
                        return;
                    }
                }
                // onLeScan receives every advertisement, repeats included, before the duplicate
                // check.
                callback.onLeScan(bleDevice);
                synchronized (BleManager.this) {
                    // Duplicates are matched by BluetoothDevice equality, so a device that
                    // advertises again with a new RSSI keeps its first entry and onScanning is not
                    // called again.
                    for (BleDevice device : mScanResults) {
                        if (device.getDevice().equals(bleDevice.getDevice())) {
                            return;
                        }
                    }
                    mScanResults.add(bleDevice);
                }
                callback.onScanning(bleDevice);
            }
        });
    }

    /**
     * 停止扫描，并回调这次扫描到的设备。
     */
    public void cancelScan() {
        final BleScanCallback callback;
        final List<BleDevice> results;
        ScanCallback leScanCallback;
        // Snapshot and clear under the lock, so a second cancel (for example the timeout racing a
        // user cancel) returns early and onScanFinished fires once per scan.
        synchronized (this) {
            if (mLeScanCallback == null) {
                return;
            }
            leScanCallback = mLeScanCallback;
            callback = mScanCallback;
            // Copied so the next scan's clear does not reach the list handed to the caller.
            results = new ArrayList<>(mScanResults);
            mLeScanCallback = null;
            mScanCallback = null;
        }
        // Removes the pending timeout so it cannot cancel a scan started afterwards.
        mMainHandler.removeCallbacks(mScanTimeout);
        BluetoothAdapter adapter = getBluetoothAdapter();
        // If Bluetooth was switched off meanwhile, there is no scanner to stop and only the finish
        // callback is posted.
        if (adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(leScanCallback);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanFinished(results);
            }
        });
    }

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback bleGattCallback) {
        if (bleGattCallback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            bleGattCallback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!"));
            return null;
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            bleGattCallback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Not Found Device Exception Occurred!"));
            return null;
        }
        // Each call builds a fresh connector with the current settings, even when the device
        // already has one.
        BleConnector connector = new BleConnector(bleDevice, mReConnectCount, mReConnectInterval, mConnectOverTime, mOperateTimeout);
        BleConnector old;
        synchronized (mConnectors) {
            old = mConnectors.put(bleDevice.getMac(), connector);
        }
        // The replaced connector loses its callback first, so cancelling or disconnecting it sends
        // nothing to its old caller.
        if (old != null) {
            old.removeConnectGattCallback();
            old.disconnect();
        }
        // Returns the new BluetoothGatt, or null when the platform gave none; onConnectFail has
        // then already been called.
        return connector.connect(mContext, mScanRuleConfig.isAutoConnect(), bleGattCallback);
    }

    private BleConnector getConnector(BleDevice bleDevice) {
        if (bleDevice == null) {
            return null;
        }
        synchronized (mConnectors) {
            // Looked up by MAC, so any BleDevice object with the same address finds the connector.
            return mConnectors.get(bleDevice.getMac());
        }
    }

    public boolean isConnected(BleDevice bleDevice) {
        BleConnector connector = getConnector(bleDevice);
        return connector != null && connector.isConnected();
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        BleConnector connector = getConnector(bleDevice);
        return connector == null ? null : connector.getBluetoothGatt();
    }

    public void notify(BleDevice bleDevice, String uuid_service, String uuid_notify, BleNotifyCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        }
        BleConnector connector = getConnector(bleDevice);
        // Connectors that are still connecting, have failed or have disconnected all count as not
        // connected here.
        if (connector == null || !connector.isConnected()) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
        } else {
            connector.notify(uuid_service, uuid_notify, callback);
        }
    }

    /**
     * 把 data 作为一个特征值写出，不分包。
     */
    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, BleWriteCallback callback) {
        // A null callback is allowed, and failures are then silent.
        BleConnector connector = getConnector(bleDevice);
        if (data == null) {
            if (callback != null) {
                callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "data is Null!"));
            }
        } else if (connector == null || !connector.isConnected()) {
            if (callback != null) {
                callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
            }
        } else {
            connector.write(uuid_service, uuid_write, data, callback);
        }
    }

    public void removeConnectGattCallback(BleDevice bleDevice) {
        BleConnector connector = getConnector(bleDevice);
        if (connector != null) {
            connector.removeConnectGattCallback();
        }
    }

    public void disconnect(BleDevice bleDevice) {
        BleConnector connector = getConnector(bleDevice);
        // The connector stays in the map, so isConnected and getBluetoothGatt still find it
        // afterwards.
        if (connector != null) {
            connector.disconnect();
        }
    }

    public void disconnectAllDevice() {
        List<BleConnector> connectors;
        synchronized (mConnectors) {
            connectors = new ArrayList<>(mConnectors.values());
            // The map is emptied under the lock and the disconnects run outside it, so connector
            // callbacks never run while the lock is held.
            mConnectors.clear();
        }
        for (BleConnector connector : connectors) {
            connector.disconnect();
        }
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        // Read under the map lock; the caller gets a new list it may modify.
        synchronized (mConnectors) {
            for (BleConnector connector : mConnectors.values()) {
                if (connector.isConnected()) {
                    list.add(connector.getBleDevice());
                }
            }
        }
        return list;
    }
}
