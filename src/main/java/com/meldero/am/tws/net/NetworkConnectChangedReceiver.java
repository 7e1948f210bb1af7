/*
 * Turns each connectivity broadcast into a network type of 0 (no network or another kind), 1
 * (mobile) or 2 (Wi-Fi). It posts a NetworkChangeEvent carrying that type on the default EventBus
 * only when the type differs from the last one recorded. That last type is kept in a static field
 * shared by every receiver instance.
 */
package com.meldero.am.tws.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldero.am.tws.event.NetworkChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    /**
     * Starts at 0, so a first broadcast with no network posts nothing, while a first broadcast on
     * Wi-Fi posts 2.
     */
    public static int mLastType;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // 0: 无网络或其他类型, 1: 移动网络, 2: WIFI
        int type = 0;
        // A connected network of any other type, such as Ethernet, keeps type 0 and so looks the
        // same to subscribers as having no network.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = 2;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = 1;
            }
        }

        // The compare and the store happen together, so one change is posted once even if
        // broadcasts repeat the same state.
        synchronized (this) {
            if (mLastType != type) {
                mLastType = type;
                EventBus.getDefault().post(new NetworkChangeEvent(mLastType));
            }
        }
    }
}
