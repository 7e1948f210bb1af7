package com.lorvevel.libfota1568.fota.fotaInfo;

/**
 * What the TWS query found: channel, battery, version and FOTA state word of both sides.
 */
public class DualFotaInfo {
    public boolean isAgentRight;
    public int agentBatteryLevel;
    public int partnerBatteryLevel;
    public String agentVersion;
    public String partnerVersion;
    public int agentFotaState;
    public int partnerFotaState;
}
