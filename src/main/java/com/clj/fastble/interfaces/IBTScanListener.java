package com.clj.fastble.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * @Classname IBTScanListener
 * @Description 蓝牙扫描的回调
 */
public interface IBTScanListener {

    /**
     * 开始扫描
     */
    void onScanStart();

    /**
     * 扫描到设备
     * @param bluetoothDevice
     */
    void onFindDevice(BluetoothDevice bluetoothDevice);

    /**
     * 扫描结束
     * @param bluetoothDeviceList 当前扫描到的设备列表
     */
    void onScanStop(List<BluetoothDevice> bluetoothDeviceList);

}
