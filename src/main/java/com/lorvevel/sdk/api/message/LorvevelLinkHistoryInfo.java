package com.lorvevel.sdk.api.message;

import java.util.List;

/** Phones the earbuds have been linked with. */
public class LorvevelLinkHistoryInfo {
    private final List<LorvevelLinkDeviceStatus> mLinkDeviceList;

    public LorvevelLinkHistoryInfo(List<LorvevelLinkDeviceStatus> linkDeviceList) {
        mLinkDeviceList = linkDeviceList;
    }
}
