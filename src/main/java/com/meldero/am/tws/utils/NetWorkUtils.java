/*
 * Reads the active network from ConnectivityManager and classifies it.
 */
package com.meldero.am.tws.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型，与 NetworkConnectChangedReceiver 的划分相同：WIFI、移动网络，其余为无网络。
 */
public class NetWorkUtils {

    public enum NetWorkType {
        NONE, MOBILE, WIFI
    }

    public static NetWorkType getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager, no active network or a network that is not connected all give NONE.
        // Connected types other than Wi-Fi and mobile also give NONE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetWorkType.WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NetWorkType.MOBILE;
            }
        }
        return NetWorkType.NONE;
    }
}
