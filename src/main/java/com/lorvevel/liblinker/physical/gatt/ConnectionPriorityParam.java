/*
 * Carries a GATT handle and the connection priority for a GATT task; the priority value is stored
 * as given, without any range check.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;

/** Connection priority to request, a BluetoothGatt.CONNECTION_PRIORITY_* value. */
class ConnectionPriorityParam extends GattTaskParam {
    private int Priority;

    public ConnectionPriorityParam(BluetoothGatt gatt, int priority) {
        Gatt = gatt;
        Priority = priority;
    }

    public int getPriority() {
        return Priority;
    }
}
