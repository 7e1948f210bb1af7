/*
 * Names the connected device's form; each constant's display string, returned by getName, equals
 * its own name.
 */
package com.lorvevel.sdk.api.utils;

/** Form of the connected device. */
public enum DeviceType {
    UNKNOWN("UNKNOWN"),
    HEADSET("HEADSET"),
    EARBUDS("EARBUDS");

    private final String mName;

    DeviceType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
