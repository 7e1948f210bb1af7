package com.lorvevel.sdk;

import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;

/** Queries every chip family answers alike: chip name, device type, NVDM version. */
interface CommonControl {
    void getChipSettings(LorvevelDeviceListener listener);

    void getDeviceType(LorvevelDeviceListener listener);

    void getNvdmVersion(LorvevelDeviceListener listener);

    LorvevelCommonMgr getLorvevelCommonMgr();
}
