/*
 * Callback set for GATT link events: task timeouts, failures, connection changes, discovery,
 * notification setup, MTU, received values and RSSI.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** Events of the GATT physical layer, dispatched by {@link GattListenerMgr}. */
interface GattListener {
    /**
     * taskType is the ordinal of GattTask.TaskType, which is the value GattController passes in.
     */
    void onGattTaskTimeout(BluetoothGatt gatt, String address, int taskType);

    void onGattFailed(BluetoothGatt gatt, String address, int error);

    void onGattConnected(BluetoothGatt gatt);

    void onGattDisconnected(BluetoothGatt gatt);

    void onGattMtuChanged(BluetoothGatt gatt, int mtu, int status);

    void onGattCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chara);

    void onGattServicesDiscovered(BluetoothGatt gatt, int status);

    void onGattNotificationStateChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chara, boolean isEnabled, int status);

    void onGattWaitingReady();

    void onGattReadyToReconnect(String address);

    /**
     * In GattController this follows the MTU reply; it marks the link open and reports it
     * connected.
     */
    void onGattTxRxInitialized(BluetoothGatt gatt);

    void onGattReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);
}
