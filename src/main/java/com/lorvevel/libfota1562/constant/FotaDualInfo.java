package com.lorvevel.libfota1562.constant;

/** Versions and FOTA state words (hex text such as "03 22") of a TWS pair. */
public class FotaDualInfo {
    /** 2: the agent is the right earbud, 1: the left one. */
    public int agentAudioChannelSetting;
    public String agentVersion;
    public String partnerVersion;
    public String agentFotaState;
    public String partnerFotaState;
}
