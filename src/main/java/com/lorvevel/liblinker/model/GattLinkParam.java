/*
 * Describes one GATT link over Bluetooth LE. The target address, link type and MTU go to
 * LinkParam, and this class adds the service, TX and RX characteristic UUIDs, a connection
 * priority, a preferred transport and an optional scan record. Every constructor passes
 * LinkTypeEnum.GATT_LE to the superclass and then sets the three UUIDs through init(), using the
 * UuidTable defaults when none are given. Priority and transport keep their field defaults unless
 * a constructor or setter replaces them.
 */
package com.lorvevel.liblinker.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.constant.UuidTable;

import java.util.UUID;

/** GATT Specific Link Parameter class */
public class GattLinkParam extends LinkParam {
    /**
     * 517 is the largest ATT MTU that Bluetooth LE allows, and it is the MTU used by every
     * constructor that takes no mtu argument.
     */
    static final int DEFAULT_MTU = 517;

    UUID ServiceUUID;
    UUID TxUUID;
    UUID RxUUID;
    /**
     * Holds a BluetoothGatt CONNECTION_PRIORITY_* value, but neither the four-argument-plus
     * constructor nor setConnectionPriority checks its range, so any int is stored.
     */
    int ConnPriority = BluetoothGatt.CONNECTION_PRIORITY_HIGH;
    TransportEnum TargetTransport = TransportEnum.LE;
    /**
     * Stays null unless the scanRecord constructor was used, and the array is kept by reference,
     * not copied.
     */
    byte[] ScanRecord;

    /**
     * Maps each transport choice to its BluetoothDevice.TRANSPORT_* int, which getValue() returns
     * in the plain int form that ConnectParam and createConnectTask take.
     */
    public enum TransportEnum {
        AUTO(BluetoothDevice.TRANSPORT_AUTO, "TRANSPORT_AUTO"),
        BREDR(BluetoothDevice.TRANSPORT_BREDR, "TRANSPORT_BREDR"),
        LE(BluetoothDevice.TRANSPORT_LE, "TRANSPORT_LE");

        private int mValue;
        private String mDescription;

        TransportEnum(int value, String description) {
            mValue = value;
            mDescription = description;
        }
        public int getValue() {
            return mValue;
        }
        public String getDescription() {
            return mDescription;
        }
    };

    public GattLinkParam(String address) {
        super(address, LinkTypeEnum.GATT_LE, DEFAULT_MTU);

        init(UuidTable.LORVEVEL_GATT_SERVICE_UUID,
             UuidTable.LORVEVEL_GATT_TX_UUID,
             UuidTable.LORVEVEL_GATT_RX_UUID);
    }

    public GattLinkParam(String address,
                         UUID serviceUUID,
                         UUID txUUID,
                         UUID rxUUID) {
        super(address, LinkTypeEnum.GATT_LE, DEFAULT_MTU);

        init(serviceUUID, txUUID, rxUUID);
    }

    public GattLinkParam(String address,
                         UUID serviceUUID,
                         UUID txUUID,
                         UUID rxUUID,
                         int mtu) {
        super(address, LinkTypeEnum.GATT_LE, mtu);

        init(serviceUUID, txUUID, rxUUID);
    }

    public GattLinkParam(String address,
                         UUID serviceUUID,
                         UUID txUUID,
                         UUID rxUUID,
                         int mtu,
                         int priority) {
        super(address, LinkTypeEnum.GATT_LE, mtu);

        // init() writes only the three UUIDs, so this priority survives the call that follows.
        ConnPriority = priority;

        init(serviceUUID, txUUID, rxUUID);
    }

    public GattLinkParam(String address, byte[] scanRecord) {
        super(address, LinkTypeEnum.GATT_LE, DEFAULT_MTU);

        ScanRecord = scanRecord;

        init(UuidTable.LORVEVEL_GATT_SERVICE_UUID,
             UuidTable.LORVEVEL_GATT_TX_UUID,
             UuidTable.LORVEVEL_GATT_RX_UUID);
    }

    void init(UUID serviceUUID, UUID txUUID, UUID rxUUID) {
        ServiceUUID = serviceUUID;
        TxUUID = txUUID;
        RxUUID = rxUUID;
    }

    public UUID getServiceUUID() {
        return ServiceUUID;
    }

    public UUID getTxUUID() {
        return TxUUID;
    }

    public UUID getRxUUID() {
        return RxUUID;
    }

    public int getConnPriority() {
        return ConnPriority;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this object.
     */
    public byte[] getScanRecord() {
        return ScanRecord;
    }

    public void setConnectionPriority(int priority) {
        ConnPriority = priority;
    }

    public TransportEnum getTargetTransport() {
        return TargetTransport;
    }

    public void setTargetTransport(TransportEnum transportEnum) {
        TargetTransport = transportEnum;
    }
}
