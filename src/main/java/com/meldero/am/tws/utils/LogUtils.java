/*
 * Thin wrappers over Android Log that write under one fixed tag and drop null or empty messages.
 */
package com.meldero.am.tws.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {


    public static void d(String msg){
        if (TextUtils.isEmpty(msg)){
            return;
        }
        Log.d("tws_log",msg);
    }

    public static void e(String msg){
        if (TextUtils.isEmpty(msg)){
            return;
        }
        Log.e("tws_log",msg);
    }
}
