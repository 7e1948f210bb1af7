/*
 * Event that carries one integer connection status for the settings page.
 */
package com.meldero.am.tws.event;

/**
 * 设置页连接事件
 */
public class DetailPageConnectEvent {
    public int mStatus;

    public DetailPageConnectEvent(int status) {
        this.mStatus = status;
    }
}
