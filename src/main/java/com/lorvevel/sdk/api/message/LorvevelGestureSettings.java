/*
 * Immutable gesture-action pair, the element type of the lists that setGestureStatus and
 * LorvevelGestureMsg carry. Unlike LorvevelGestureInfo, it has no setters.
 */
package com.lorvevel.sdk.api.message;

/** A gesture and the action it runs. */
public class LorvevelGestureSettings {
    private final int mGestureId;
    private final int mActionId;

    public LorvevelGestureSettings(int gestureId, int actionId) {
        mGestureId = gestureId;
        mActionId = actionId;
    }

    public int getGestureId() {
        return mGestureId;
    }

    public int getActionId() {
        return mActionId;
    }
}
