package com.lorvevel.liblinker.constant;

import java.util.UUID;

/** UUIDs of the RACE link: the SPP service record, and the GATT service with its TX and RX characteristics. */
public class UuidTable {
    public static final UUID LORVEVEL_SPP_UUID = UUID.fromString("5a3e0001-7c1d-4b8e-9f26-3d0c6a4b1e01");
    public static final UUID LORVEVEL_GATT_SERVICE_UUID = UUID.fromString("5a3e0100-7c1d-4b8e-9f26-3d0c6a4b1e01");
    /** Written by the phone. */
    public static final UUID LORVEVEL_GATT_TX_UUID = UUID.fromString("5a3e0101-7c1d-4b8e-9f26-3d0c6a4b1e01");
    /** Notified by the earbuds. */
    public static final UUID LORVEVEL_GATT_RX_UUID = UUID.fromString("5a3e0102-7c1d-4b8e-9f26-3d0c6a4b1e01");
}
