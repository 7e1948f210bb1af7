package com.lorvevel.sdk.api.utils;

/** Audio channel an earbud plays. */
public enum AudioChannel {
    STEREO_LEFT,
    STEREO_RIGHT,
}
