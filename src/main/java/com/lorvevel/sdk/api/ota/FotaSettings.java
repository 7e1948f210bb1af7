/*
 * Describes a firmware update. The type, target and per-side image paths are fixed in the
 * constructor, while the mode and battery threshold can change afterwards. The mode starts as
 * Active and the battery threshold starts at 0.
 */
package com.lorvevel.sdk.api.ota;

/** What a firmware update transfers, to which earbuds, and how. */
public class FotaSettings {
    public enum FotaTypeEnum {
        Typical,
        SpecialUpgrade,
    }

    public enum FotaTargetEnum {
        Single,
        Dual,
    }

    public enum FotaModeEnum {
        Active,
        Background,
        Adaptive,
    }

    private final FotaTypeEnum mFotaType;
    private final FotaTargetEnum mFotaTarget;
    private final String mLeftBinFilePath;
    private final String mRightBinFilePath;
    private FotaModeEnum mFotaMode = FotaModeEnum.Active;
    /**
     * Starts at 0, and setBatteryLevelThrd stores any int exactly as given.
     */
    private int mBatteryLevelThrd = 0;
    /** 0: the FOTA library reads the flash in its own block size. */
    private int mPartialReadFlashLengthKB = 0;

    public FotaSettings(FotaTypeEnum fotaType, FotaTargetEnum fotaTarget, String leftBinFilePath, String rightBinFilePath) {
        mFotaType = fotaType;
        mFotaTarget = fotaTarget;
        mLeftBinFilePath = leftBinFilePath;
        mRightBinFilePath = rightBinFilePath;
    }

    public FotaTypeEnum getFotaType() {
        return mFotaType;
    }

    public FotaTargetEnum getFotaTarget() {
        return mFotaTarget;
    }

    public String getLeftBinFilePath() {
        return mLeftBinFilePath;
    }

    public String getRightBinFilePath() {
        return mRightBinFilePath;
    }

    public FotaModeEnum getFotaMode() {
        return mFotaMode;
    }

    public void setFotaMode(FotaModeEnum fotaMode) {
        mFotaMode = fotaMode;
    }

    /** True when the mode set with setFotaMode is a background one (Background or Adaptive). */
    public boolean isBackgroundFOTA() {
        // Compares against Active only, so Background gives true, Adaptive gives true and Active
        // gives false; any other constant added to FotaModeEnum would also count as background.
        return mFotaMode != FotaModeEnum.Active;
    }

    public int getBatteryLevelThrd() {
        return mBatteryLevelThrd;
    }

    public void setBatteryLevelThrd(int batteryLevelThrd) {
        mBatteryLevelThrd = batteryLevelThrd;
    }

    /**
     * This class has no setter for the field, so the value stays at its initial 0 for every
     * instance.
     */
    public int getPartialReadFlashLengthKB() {
        return mPartialReadFlashLengthKB;
    }
}
