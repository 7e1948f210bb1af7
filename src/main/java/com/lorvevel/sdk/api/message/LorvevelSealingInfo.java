package com.lorvevel.sdk.api.message;

/** Fit (leakage) test result of each side. */
public class LorvevelSealingInfo {
    private int mLeftSealing;
    private int mRightSealing;

    public void setLeftSealing(int sealing) {
        mLeftSealing = sealing;
    }

    public void setRightSealing(int sealing) {
        mRightSealing = sealing;
    }
}
