/*
 * Listens for Bluetooth adapter state-change broadcasts and ignores intents with any other action.
 * For each state change it appends a line naming the new state to the file log through
 * FileLogUtils. It then passes the raw state integer to the Listener supplied at construction, if
 * there is one.
 */
package com.meldero.am.tws.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldero.am.tws.utils.FileLogUtils;

/**
 * The type Blue tooth status receiver.
 */
public class BlueToothStatusReceiver extends BroadcastReceiver {

    /**
     * May be null, in which case the receiver only logs.
     */
    private Listener listener;

    /**
     * Instantiates a new Blue tooth status receiver.
     *
     * @param listener the listener
     */
    public BlueToothStatusReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra defaults to 0, which matches none of the four cases, is logged as an
            // unknown state and is still passed to the listener.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    FileLogUtils.saveLog( "蓝牙已打开");
                    break;
                case BluetoothAdapter.STATE_OFF:
                    FileLogUtils.saveLog( "蓝牙已关闭");
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    FileLogUtils.saveLog( "正在打开蓝牙");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    FileLogUtils.saveLog( "正在关闭蓝牙");
                    break;
                default:
                    FileLogUtils.saveLog( "未知状态");
                    break;
            }
            // Runs after logging, so the log line is queued before the listener reacts.
            if (listener != null) {
                listener.onReceive(state);
            }
        }
    }

    /**
     * The interface Listener.
     */
    public interface Listener {
        /**
         * On receive.
         *
         * @param state the state
         */
        void onReceive(int state);
    }
}
