package com.lorvevel.libbase.RaceCommand.constant;

/**
 * FOTA mode byte of the FOTA start command.
 */
public enum FotaModeId {
    Active(0x00),
    Background(0x01),
    Adaptive(0x02);

    private final int mValue;

    FotaModeId(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
