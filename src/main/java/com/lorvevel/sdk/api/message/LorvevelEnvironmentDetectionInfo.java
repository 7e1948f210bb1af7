/*
 * Immutable result of one ambient-noise detection, with all five values fixed in the constructor.
 */
package com.lorvevel.sdk.api.message;

/** Ambient-noise detection result: level, feed-forward and feedback gains, noise of each side. */
public class LorvevelEnvironmentDetectionInfo {
    private final int mLevel;
    /**
     * The gains are doubles, while the level and the per-side noise values are ints.
     */
    private final double mFFGain;
    private final double mFBGain;
    private final int mLeftStationaryNoise;
    private final int mRightStationaryNoise;

    public LorvevelEnvironmentDetectionInfo(int level, double ffGain, double fbGain, int leftStationaryNoise, int rightStationaryNoise) {
        mLevel = level;
        mFFGain = ffGain;
        mFBGain = fbGain;
        mLeftStationaryNoise = leftStationaryNoise;
        mRightStationaryNoise = rightStationaryNoise;
    }
}
