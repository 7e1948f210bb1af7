package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;

/** Base of the parameters a {@link GattTask} carries. */
abstract class GattTaskParam {
    protected BluetoothGatt Gatt;

    public BluetoothGatt getGatt() {
        return Gatt;
    }
}
