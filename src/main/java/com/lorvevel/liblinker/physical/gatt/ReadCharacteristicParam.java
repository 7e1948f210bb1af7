/*
 * Carries the GATT handle and the characteristic a read task targets; unlike the write parameters,
 * it holds no data buffer.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** Characteristic to read. */
class ReadCharacteristicParam extends GattTaskParam {
    private BluetoothGattCharacteristic Chara;

    public ReadCharacteristicParam(BluetoothGatt gatt, BluetoothGattCharacteristic chara) {
        Gatt = gatt;
        Chara = chara;
    }

    public BluetoothGattCharacteristic getChara() {
        return Chara;
    }
}
