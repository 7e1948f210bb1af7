package com.lorvevel.libfota1568.fota.fotaInfo;

/**
 * What the single-device query found: battery, version and FOTA state word.
 */
public class SingleFotaInfo {
    public int agentBatteryLevel;
    public String agentVersion;
    public int agentFotaState;
}
