/*
 * Turns classic Bluetooth system broadcasts into calls on four optional listeners, one each for
 * discovery, bonding, adapter on/off state and connections. A single receiver, registered by init,
 * sorts each broadcast by its action. Discovery events share mFoundDevices, which is emptied when
 * discovery starts and handed over as a copy when it finishes. Listeners may be set at any time
 * for broadcasts, but the connect listener must be set before init to also get the devices already
 * connected.
 */
package com.clj.fastble.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.clj.fastble.interfaces.IBTBoudListener;
import com.clj.fastble.interfaces.IBTConnectListener;
import com.clj.fastble.interfaces.IBTScanListener;
import com.clj.fastble.interfaces.IBTStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 经典蓝牙的系统广播：扫描、配对、蓝牙开关和连接状态（ACL 连接、断开请求、断开；连接中取自适配器的连接状态），
 * init 时注册，分发给设置的监听。
 */
public class BluetoothHelper {

    private IBTScanListener mBTScanListener;
    private IBTBoudListener mBTBoudListener;
    private IBTStateListener mBTStateListener;
    private IBTConnectListener mBTConnectListener;
    /**
     * Devices found in the current discovery run, each held once.
     */
    private final List<BluetoothDevice> mFoundDevices = new ArrayList<>();

    public void setBTScanListener(IBTScanListener listener) {
        mBTScanListener = listener;
    }

    public void setBTBoudListener(IBTBoudListener listener) {
        mBTBoudListener = listener;
    }

    public void setBTStateListener(IBTStateListener listener) {
        mBTStateListener = listener;
    }

    public void setBTConnectListener(IBTConnectListener listener) {
        mBTConnectListener = listener;
    }

    /**
     * 注册广播，并通过 A2DP 代理回报当前已连接的设备。
     */
    public void init(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(mReceiver, filter);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without a connect listener at this point no proxy is requested, and the
        // already-connected devices are never reported.
        if (adapter != null && mBTConnectListener != null) {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    // The proxy arrives asynchronously; its connected A2DP devices are passed on
                    // once, and the proxy is then closed, so it serves only this single query.
                    mBTConnectListener.onConnectedDevice(proxy.getConnectedDevices());
                    adapter.closeProfileProxy(profile, proxy);
                }

                @Override
                public void onServiceDisconnected(int profile) {
                }
            }, BluetoothProfile.A2DP);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Adapter-wide actions such as discovery start and on/off changes carry no device, so
            // device is null for them.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Emptied at each start so the finished list holds only this run's devices.
                mFoundDevices.clear();
                if (mBTScanListener != null) {
                    mBTScanListener.onScanStart();
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // The list skips a device already in it, yet onFindDevice below runs on every
                // found broadcast, so the listener can see the same device more than once.
                if (device != null && !mFoundDevices.contains(device)) {
                    mFoundDevices.add(device);
                }
                if (device != null && mBTScanListener != null) {
                    mBTScanListener.onFindDevice(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (mBTScanListener != null) {
                    // A copy is passed so the listener keeps its list when the next discovery
                    // clears mFoundDevices.
                    mBTScanListener.onScanStop(new ArrayList<>(mFoundDevices));
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                if (device != null && mBTBoudListener != null) {
                    mBTBoudListener.onBondStateChange(device);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (mBTStateListener != null) {
                    // BluetoothAdapter.ERROR is passed when the broadcast lacks a state.
                    mBTStateListener.onStateChange(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
                }
            } else if (device == null || mBTConnectListener == null) {
                return;
            } else if (intent.getIntExtra(BluetoothDevice.EXTRA_TRANSPORT, BluetoothDevice.TRANSPORT_AUTO) == BluetoothDevice.TRANSPORT_LE) {
                // 只回调经典蓝牙的连接，BLE 连接由 BleManager 回调
                return;
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // Only the connecting state is forwarded from this action; connected and
                // disconnected come from the ACL broadcasts below.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_CONNECTING) {
                    mBTConnectListener.onConnecting(device);
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                mBTConnectListener.onConnected(device);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                mBTConnectListener.onDisConnecting(device);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                mBTConnectListener.onDisConnect(device);
            }
        }
    };
}
