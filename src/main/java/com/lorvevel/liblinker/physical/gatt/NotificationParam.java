/*
 * Carries a GATT handle, a characteristic and whether its notifications are to be turned on or
 * off.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** Characteristic whose notification is turned on or off. */
class NotificationParam extends GattTaskParam {
    private BluetoothGattCharacteristic Chara;
    /**
     * True turns notifications on and false turns them off.
     */
    private boolean Enable;

    public NotificationParam(BluetoothGatt gatt, BluetoothGattCharacteristic chara, boolean enable) {
        Gatt = gatt;
        Chara = chara;
        Enable = enable;
    }

    public BluetoothGattCharacteristic getChara() {
        return Chara;
    }

    public boolean isEnable() {
        return Enable;
    }
}
