/*
 * Event that carries one earphone info item: a type tag plus a value, where each constructor sets
 * only the int or only the String field.
 */
package com.meldero.am.tws.event;

/**
 * 蓝牙耳机信息
 */
public class DevicesInfoEvent {

    public int mType;
    public String mStringValue;
    public int mIntValue;


    public DevicesInfoEvent(int type, int value) {
        this.mType = type;
        this.mIntValue = value;
    }

    public DevicesInfoEvent(int type, String value) {
        this.mType = type;
        this.mStringValue = value;
    }
}
