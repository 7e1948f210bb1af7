/*
 * Mutable record of ear-canal compensation: a general filter, the on/off value, a status byte, the
 * compensation filter and a default filter, each written through its own setter.
 */
package com.lorvevel.sdk.api.message;

/** Ear-canal compensation: on or off, and the filters it uses. */
public class LorvevelEarCanalCompensationInfo {
    private int mFilter;
    private int mEarCanalCompensationOnOff;
    /**
     * Stored as a byte, while the on/off value beside it is an int.
     */
    private byte mEarCanalCompensationStatus;
    private int mEarCanalCompensationFilter;
    /**
     * Kept apart from mEarCanalCompensationFilter, so the filter in use and the default one can
     * hold different values.
     */
    private int mDefaultFilter;

    public int getFilter() {
        return mFilter;
    }

    public void setFilter(int filter) {
        mFilter = filter;
    }

    public int getEarCanalCompensationOnOff() {
        return mEarCanalCompensationOnOff;
    }

    public void setEarCanalCompensationOnOff(int onOff) {
        mEarCanalCompensationOnOff = onOff;
    }

    public void setEarCanalCompensationStatus(byte status) {
        mEarCanalCompensationStatus = status;
    }

    public int getEarCanalCompensationFilter() {
        return mEarCanalCompensationFilter;
    }

    public void setEarCanalCompensationFilter(int filter) {
        mEarCanalCompensationFilter = filter;
    }

    public int getDefaultFilter() {
        return mDefaultFilter;
    }

    public void setDefaultFilter(int filter) {
        mDefaultFilter = filter;
    }
}
