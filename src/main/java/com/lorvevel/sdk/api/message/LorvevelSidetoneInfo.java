package com.lorvevel.sdk.api.message;

/** Sidetone (own voice in calls): on or off, and its level. */
public class LorvevelSidetoneInfo {
    private final boolean mIsOn;
    private final short mLevel;

    public LorvevelSidetoneInfo(boolean isOn, short level) {
        mIsOn = isOn;
        mLevel = level;
    }

    public boolean isOn() {
        return mIsOn;
    }

    public short getLevel() {
        return mLevel;
    }
}
