/*
 * Pairs each ANC mode constant with a fixed integer code and a label matching its name, both set
 * once in the constructor.
 */
package com.lorvevel.sdk.api.utils;

public enum LorvevelAncMode {
    HYBRID(0x00, "HYBRID"),
    FF(0x01, "FF"),
    FB(0x02, "FB"),
    /**
     * Codes are not contiguous: 0x03 and 0x05 have no constant.
     */
    PASSTHROUGH(0x04, "PASSTHROUGH"),
    HYBRID_PASSTHROUGH(0x06, "HYBRID_PASSTHROUGH"),
    PASSTHROUGH_FB(0x07, "PASSTHROUGH_FB");

    private int mValue;
    private String mDescription;

    LorvevelAncMode(int v, String s) {
        mValue = v;
        mDescription = s;
    }

    public int getValue() {
        return mValue;
    }

    public String getDescription() {
        return mDescription;
    }
}
