/*
 * Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly.crashreport): the served AAR uploads
 * crashes to its vendor's servers, which no run here may reach. This one sends nothing; it only
 * logs that it was started.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting stand-in for " + appId + " (debug " + isDebug + "), nothing is sent");
    }
}
