/*
 * After onScanStarted(false) nothing else follows for that call; after true, onScanFinished
 * follows once the scan stops.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * 扫描回调，都在主线程回调。onLeScan 收到每一条广播，onScanning 每个设备只收到一次，
 * onScanFinished 在超时或 cancelScan 后给出这次扫描到的设备。
 */
public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);

}
