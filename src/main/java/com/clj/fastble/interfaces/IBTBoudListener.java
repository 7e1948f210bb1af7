package com.clj.fastble.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * @Classname IBTBoudListener
 * @Description 设备配对回调
 */
public interface IBTBoudListener {

    /**
     * 配对状态切换
     * @param bluetoothDevice
     */
    void onBondStateChange(BluetoothDevice bluetoothDevice);

}
