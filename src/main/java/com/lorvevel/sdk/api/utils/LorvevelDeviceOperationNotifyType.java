package com.lorvevel.sdk.api.utils;

/** Kind of an operation the device reports on its own. */
public enum LorvevelDeviceOperationNotifyType {
    NOTIFY_PAIRING_MODE_STATE(0x01),
    NOTIFY_DEVICE_LINK_STATUS(0x02);

    private final int mValue;

    LorvevelDeviceOperationNotifyType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
