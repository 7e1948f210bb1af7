package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.FotaStatus;

/** State of the firmware update that runs on the earbuds. */
public class LorvevelOTAInfo {
    private FotaStatus mFotaStatus = FotaStatus.STATUS_UNKNOWN;

    public void setFotaStatus(FotaStatus fotaStatus) {
        mFotaStatus = fotaStatus;
    }
}
