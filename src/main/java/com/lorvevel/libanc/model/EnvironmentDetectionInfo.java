/*
 * An immutable value that notifyEnvironmentDetectionInfo passes to listeners. The constructor
 * takes all five fields and no setters follow, so no listener can change an instance that others
 * share.
 */
package com.lorvevel.libanc.model;

public class EnvironmentDetectionInfo {
    private int mLevel;
    private double mFFGain;
    private double mFBGain;
    private int mAgentStationaryNoise;
    private int mPartnerStationaryNoise;


    /**
     * ffGain and fbGain are both double, so swapping them still compiles; check the argument order
     * at call sites.
     */
    public EnvironmentDetectionInfo(int level, double ffGain,
                                    double fbGain,
                                    int agentStationaryNoise,
                                    int partnerStationaryNoise) {
        mLevel = level;
        mFFGain = ffGain;
        mFBGain = fbGain;
        mAgentStationaryNoise = agentStationaryNoise;
        mPartnerStationaryNoise = partnerStationaryNoise;
    }

    public int getLevel() {
        return mLevel;
    }

    public double getFFGain() {
        return mFFGain;
    }

    public double getFBGain() {
        return mFBGain;
    }

    public int getAgentStationaryNoise() {
        return mAgentStationaryNoise;
    }

    public int getPartnerStationaryNoise() {
        return mPartnerStationaryNoise;
    }

}
