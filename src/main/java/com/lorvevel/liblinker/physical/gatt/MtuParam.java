/*
 * Carries the GATT handle and the MTU that the SET_MTU task passes to requestMtu.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;

/** MTU to request. */
class MtuParam extends GattTaskParam {
    private int Mtu;

    public MtuParam(BluetoothGatt gatt, int mtu) {
        Gatt = gatt;
        Mtu = mtu;
    }

    public int getMtu() {
        return Mtu;
    }
}
