package com.lorvevel.sdk.api.message;

/**
 * Noise-control setting. filter and gain are what the caller sees (filter is a UI_ANC_FILTER
 * ordinal); the anc* and passthru* members hold what the device reported or is sent.
 */
public class LorvevelAncSettings {
    public enum UI_ANC_FILTER {
        OFF,
        ANC1,
        ANC2,
        ANC3,
        ANC4,
        PassThrough1,
        PassThrough2,
        PassThrough3,
        HybridPassThrough1,
        HybridPassThrough2,
        HybridPassThrough3,
    }

    private int mFilter = UI_ANC_FILTER.OFF.ordinal();
    private double mGain;
    private int mAncMode;
    private boolean mSaveOrNot;
    private int mAncPassthruFilter;
    private double mAncGain;
    private double mPassthruGain;
    private byte[] mAncData;

    public int getFilter() {
        return mFilter;
    }

    public void setFilter(int filter) {
        mFilter = filter;
    }

    public double getGain() {
        return mGain;
    }

    public void setGain(double gain) {
        mGain = gain;
    }

    public int getAncMode() {
        return mAncMode;
    }

    public void setAncMode(int ancMode) {
        mAncMode = ancMode;
    }

    public boolean getSaveOrNot() {
        return mSaveOrNot;
    }

    public void setSaveOrNot(boolean saveOrNot) {
        mSaveOrNot = saveOrNot;
    }

    /** Filter index of the device. */
    public int getAncPassthruFilter() {
        return mAncPassthruFilter;
    }

    public void setAncPassthruFilter(int ancPassthruFilter) {
        mAncPassthruFilter = ancPassthruFilter;
    }

    public double getAncGain() {
        return mAncGain;
    }

    public void setAncGain(double ancGain) {
        mAncGain = ancGain;
    }

    public double getPassthruGain() {
        return mPassthruGain;
    }

    public void setPassthruGain(double passthruGain) {
        mPassthruGain = passthruGain;
    }

    public byte[] getAncData() {
        return mAncData;
    }

    public void setAncData(byte[] ancData) {
        mAncData = ancData;
    }

    /**
     * Gain that goes with a UI filter: the ANC gain for ANC1-4, the pass-through gain for the
     * pass-through filters, 0 for OFF.
     */
    public double queryGain(int uiFilter) {
        if (uiFilter >= UI_ANC_FILTER.ANC1.ordinal() && uiFilter <= UI_ANC_FILTER.ANC4.ordinal())
            return mAncGain;
        if (uiFilter >= UI_ANC_FILTER.PassThrough1.ordinal() && uiFilter <= UI_ANC_FILTER.HybridPassThrough3.ordinal())
            return mPassthruGain;
        return 0;
    }
}
