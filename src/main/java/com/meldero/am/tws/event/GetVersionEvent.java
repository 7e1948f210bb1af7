package com.meldero.am.tws.event;

/**
 * 获取软硬件版本号
 */
public class GetVersionEvent {
}
