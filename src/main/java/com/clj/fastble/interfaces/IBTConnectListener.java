package com.clj.fastble.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * @Classname IBTConnectListener
 * @Description 设备的连接回调
 */
public interface IBTConnectListener {

    /**
     * 连接中
     * @param bluetoothDevice
     */
    void onConnecting(BluetoothDevice bluetoothDevice);

    /**
     * 已连接的设备列表
     * @param bluetoothDeviceList
     */
    void onConnectedDevice(List<BluetoothDevice> bluetoothDeviceList);

    /**
     * 已连接
     * @param bluetoothDevice
     */
    void onConnected(BluetoothDevice bluetoothDevice);

    /**
     * 断开连接中
     * @param bluetoothDevice
     */
    void onDisConnecting(BluetoothDevice bluetoothDevice);

    /**
     * 连接断开
     * @param bluetoothDevice
     */
    void onDisConnect(BluetoothDevice bluetoothDevice);

}
