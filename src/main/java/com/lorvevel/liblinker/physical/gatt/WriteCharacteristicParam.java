/*
 * Carries the GATT handle, the characteristic and the bytes of one write; GattController puts the
 * bytes on the characteristic with setValue just before writing.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** Characteristic and the data written to it. */
class WriteCharacteristicParam extends GattTaskParam {
    private BluetoothGattCharacteristic Chara;
    /**
     * The array is kept as given, not copied.
     */
    private byte[] Data;

    public WriteCharacteristicParam(BluetoothGatt gatt, BluetoothGattCharacteristic chara, byte[] data) {
        Gatt = gatt;
        Chara = chara;
        Data = data;
    }

    public BluetoothGattCharacteristic getChara() {
        return Chara;
    }

    public byte[] getData() {
        return Data;
    }
}
