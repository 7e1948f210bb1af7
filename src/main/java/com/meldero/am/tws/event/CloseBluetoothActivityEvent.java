package com.meldero.am.tws.event;

/**
 *  关闭蓝牙检测页面
 */
public class CloseBluetoothActivityEvent {
}
