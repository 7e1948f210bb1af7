package com.meldero.am.tws.event;

/**
 * 蓝牙配对中...
 */
public class ConnectingEvent {
}
