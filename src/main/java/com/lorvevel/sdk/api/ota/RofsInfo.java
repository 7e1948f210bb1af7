package com.lorvevel.sdk.api.ota;

/** File-system (ROFS) versions of the agent and the partner. */
public class RofsInfo {
    private final String mAgentVersion;
    private final String mPartnerVersion;

    public RofsInfo(String agentVersion, String partnerVersion) {
        mAgentVersion = agentVersion;
        mPartnerVersion = partnerVersion;
    }
}
