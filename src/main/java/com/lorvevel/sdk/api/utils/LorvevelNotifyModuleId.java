/*
 * Pairs each notify module constant with an integer identifier and a label equal to its own name,
 * set in the constructor and read through getters.
 */
package com.lorvevel.sdk.api.utils;

public enum LorvevelNotifyModuleId {
    NOTIFY_ANC_STATUS(0x05, "NOTIFY_ANC_STATUS"),
    NOTIFY_CUSTOMER_BASE(0x64, "NOTIFY_CUSTOMER_BASE"),
    NOTIFY_AGENT_BATTERY(0x65, "NOTIFY_AGENT_BATTERY"),
    NOTIFY_PARTNER_BATTERY(0x66, "NOTIFY_PARTNER_BATTERY"),
    NOTIFY_BOX_BATTERY(0x67, "NOTIFY_BOX_BATTERY"),
    NOTIFY_AWS_STATE(0x68, "NOTIFY_AWS_STATE"),
    NOTIFY_TOUCH_STATE(0xC8, "NOTIFY_TOUCH_STATE"),
    NOTIFY_ADVANCED_PASSTHROUGH(0xD0, "NOTIFY_ADVANCED_PASSTHROUGH"),
    /**
     * 0x012C is 300, the only identifier here that does not fit in one byte.
     */
    NOTIFY_ENVIRONMENT_DETECTION_INFO(0x012C, "NOTIFY_ENVIRONMENT_DETECTION_INFO")
    ;

    private int mValue;

    LorvevelNotifyModuleId(int value, String description) {
        mValue = value;
        mDescription = description;
    }

    /**
     * Declared after the constructor that assigns it, which Java allows for instance fields.
     */
    private String mDescription;

    public int getValue() {
        return mValue;
    }

    public String getDescription() {
        return mDescription;
    }
}
