package com.lorvevel.sdk.api.utils;

/** Role of a device: single, or agent (master) and partner (slave) of a TWS pair. */
public enum DeviceRole {
    MASTER,
    SLAVE,
    TWS_MASTER,
    TWS_SLAVE,
}
