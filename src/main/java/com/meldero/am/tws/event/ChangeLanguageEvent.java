/*
 * Event that carries a chosen language as one of the three integer codes below.
 */
package com.meldero.am.tws.event;

public class ChangeLanguageEvent {
    public static final int CHINESE_SIMPLIFIED = 1;
    public static final int ENGLISH = 2;
    public static final int JAPANESE=3;

    public int mType;

    public ChangeLanguageEvent(int type) {
        this.mType = type;
    }
}
