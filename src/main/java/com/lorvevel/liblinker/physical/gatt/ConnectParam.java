/*
 * Carries the device to connect to and the BluetoothDevice transport int for a CONNECT task. The
 * one-argument constructor fixes the transport at TRANSPORT_LE, and the other stores whatever int
 * it is given without checking it.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothDevice;

/** Connection parameter of GATT physical layer */
class ConnectParam extends  GattTaskParam{
    private BluetoothDevice TargetBtDevice;
    private int TargetTransport;

    public BluetoothDevice getTargetBtDevice() {
        return TargetBtDevice;
    }

    public int getTargetTransport() {
        return TargetTransport;
    }

    public ConnectParam(BluetoothDevice device) {
        TargetBtDevice = device;
        TargetTransport = BluetoothDevice.TRANSPORT_LE;
    }

    public ConnectParam(BluetoothDevice device, int transport) {
        TargetBtDevice = device;
        TargetTransport = transport;
    }
}
