/*
 * Pair written only through its setters: the target channel and the behavior, both ints that start
 * at 0.
 */
package com.lorvevel.sdk.api.message;

/** Find-my-buds: which bud sounds and how. */
public class LorvevelMyBudsInfo {
    private int mTargetDeviceChannel;
    private int mBehavior;

    public void setTargetDeviceChannel(int channel) {
        mTargetDeviceChannel = channel;
    }

    public void setBehavior(int behavior) {
        mBehavior = behavior;
    }
}
