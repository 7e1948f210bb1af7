package com.lorvevel.sdk.api.utils;

/** Link protocol; the values are bit flags so that a set of protocols fits in one int. */
public enum ConnectionProtocol {
    PROTOCOL_UNKNOWN(0x00),
    PROTOCOL_BLE(0x01),
    PROTOCOL_SPP(0x02);

    private final int mValue;

    ConnectionProtocol(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
