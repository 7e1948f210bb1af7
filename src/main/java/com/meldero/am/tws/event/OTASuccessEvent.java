package com.meldero.am.tws.event;

/**
 * OTA 升级成功事件
 */
public class OTASuccessEvent {
}
