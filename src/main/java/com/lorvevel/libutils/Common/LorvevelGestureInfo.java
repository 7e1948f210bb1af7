/*
 * Mutable holder that pairs a gesture id with an action id, filled either by the two-argument
 * constructor or by the setters.
 */
package com.lorvevel.libutils.Common;

/**
 * One gesture and the action the earbuds run for it.
 */
public class LorvevelGestureInfo {
    private int mGestureId;
    private int mActionId;

    /**
     * Leaves both ids at 0 until setGestureId and setActionId run.
     */
    public LorvevelGestureInfo() {
    }

    public LorvevelGestureInfo(int gestureId, int actionId) {
        mGestureId = gestureId;
        mActionId = actionId;
    }

    public int getGestureId() {
        return mGestureId;
    }

    public void setGestureId(int gestureId) {
        mGestureId = gestureId;
    }

    public int getActionId() {
        return mActionId;
    }

    public void setActionId(int actionId) {
        mActionId = actionId;
    }
}
