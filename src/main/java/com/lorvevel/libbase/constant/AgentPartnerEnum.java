package com.lorvevel.libbase.constant;

/**
 * Role of an earbud in a TWS pair; the id is the role byte on the wire.
 */
public enum AgentPartnerEnum {
    AGENT((byte) 0x00),
    PARTNER((byte) 0x01),
    BOTH((byte) 0x02);

    private final byte mId;

    AgentPartnerEnum(byte id) {
        mId = id;
    }

    public byte getId() {
        return mId;
    }
}
