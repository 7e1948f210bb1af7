/*
 * Sends debug and info messages to the Android log under the FastBle tag.
 */
package com.clj.fastble.utils;

import android.util.Log;

/**
 * BLE 日志，isPrint 为 false 时不打印。
 */
public final class BleLog {

    /**
     * Public and static, so one assignment turns logging off for every caller in the process.
     */
    public static boolean isPrint = true;
    private static final String TAG = "FastBle";

    public static void d(String msg) {
        if (isPrint && msg != null) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isPrint && msg != null) {
            Log.i(TAG, msg);
        }
    }
}
