package com.meldero.am.tws.event;

/**
 * 蓝牙状态变化
 */
public class BTStateChangeEvent {
}
