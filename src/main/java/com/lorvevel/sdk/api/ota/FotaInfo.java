/*
 * Values are set only by the constructors. The two-argument form fills only the agent and partner
 * versions, which leaves the flash size null and the file-system flag false; the four-argument
 * form chains to it and then sets both.
 */
package com.lorvevel.sdk.api.ota;

/** Firmware versions of the agent and the partner, read before an update. */
public class FotaInfo {
    public enum FlashSizeEnum {
        FLASH_2M,
        FLASH_4M,
    }

    private final String mAgentVersion;
    private final String mPartnerVersion;
    private FlashSizeEnum mFlashSize;
    private boolean mIsReadyToUpdateFileSystem;

    public FotaInfo(String agentVersion, String partnerVersion) {
        mAgentVersion = agentVersion;
        mPartnerVersion = partnerVersion;
    }

    public FotaInfo(String agentVersion, String partnerVersion, FlashSizeEnum flashSize, boolean isReadyToUpdateFileSystem) {
        this(agentVersion, partnerVersion);
        mFlashSize = flashSize;
        mIsReadyToUpdateFileSystem = isReadyToUpdateFileSystem;
    }
}
