package com.lorvevel.liblogger;

import android.util.Log;

/**
 * Logger of the SDK. Each message goes to the Android log under the given tag; a logger made for
 * one link address puts that address before the text.
 */
public class LorvevelLogger {
    private static final LorvevelLogger gSingletonInstance = new LorvevelLogger("");

    private final String mPrefix;

    LorvevelLogger(String prefix) {
        mPrefix = prefix;
    }

    public static LorvevelLogger getInstance() {
        return gSingletonInstance;
    }

    public void d(String tag, String msg) {
        Log.d(tag, mPrefix + msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, mPrefix + msg);
    }

    public void e(Exception e) {
        Log.e("LorvevelLogger", mPrefix + e, e);
    }
}
