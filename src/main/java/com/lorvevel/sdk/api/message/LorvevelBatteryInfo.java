package com.lorvevel.sdk.api.message;

/** Battery levels in percent of the agent (master), the partner (slave) and the case (box); -1 when unknown. */
public class LorvevelBatteryInfo {
    private int mMasterLevel = -1;
    private int mSlaveLevel = -1;
    private int mBoxLevel = -1;

    public int getMasterLevel() {
        return mMasterLevel;
    }

    public void setMasterLevel(int level) {
        mMasterLevel = level;
    }

    public int getSlaveLevel() {
        return mSlaveLevel;
    }

    public void setSlaveLevel(int level) {
        mSlaveLevel = level;
    }

    public int getBoxLevel() {
        return mBoxLevel;
    }

    public void setBoxLevel(int level) {
        mBoxLevel = level;
    }
}
