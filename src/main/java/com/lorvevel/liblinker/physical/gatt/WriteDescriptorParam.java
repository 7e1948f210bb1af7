/*
 * Carries a GATT handle, a characteristic, the UUID of one of its descriptors and the bytes to
 * write to that descriptor; the descriptor is named by UUID instead of being held as an object.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/** Descriptor of a characteristic and the data written to it. */
class WriteDescriptorParam extends GattTaskParam {
    private BluetoothGattCharacteristic Chara;
    private UUID DescUUID;
    private byte[] Data;

    public WriteDescriptorParam(BluetoothGatt gatt, BluetoothGattCharacteristic chara, UUID descUUID, byte[] data) {
        Gatt = gatt;
        Chara = chara;
        DescUUID = descUUID;
        Data = data;
    }

    public BluetoothGattCharacteristic getChara() {
        return Chara;
    }

    public UUID getDescUUID() {
        return DescUUID;
    }

    public byte[] getData() {
        return Data;
    }
}
