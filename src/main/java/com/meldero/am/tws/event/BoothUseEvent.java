package com.meldero.am.tws.event;

/**
 * 蓝牙耳机使用提示事件
 */
public class BoothUseEvent {
}
