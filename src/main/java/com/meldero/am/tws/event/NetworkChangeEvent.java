/*
 * Event that carries one integer network state type when connectivity changes.
 */
package com.meldero.am.tws.event;

/**
 * 网络状态变化事件
 */
public class NetworkChangeEvent {
    public int mType;

    public NetworkChangeEvent(int type) {
        this.mType = type;
    }
}
