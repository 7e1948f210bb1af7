/*
 * Carries a type code with either an int or a string payload. The payload field that is not set
 * keeps its default value.
 */
package com.clj.fastble;

public class DevicesInfoEvent2 {

    public int mType;
    public int mIntValue;
    public String mStringValue;

    public DevicesInfoEvent2(int type, int value) {
        this.mType = type;
        this.mIntValue = value;
    }

    public DevicesInfoEvent2(int type, String value) {
        this.mType = type;
        this.mStringValue = value;
    }

}
