/*
 * Keeps one GattListener per device address and fans each GATT event out to all of them.
 * Registration and all dispatchers except onGattCharacteristicChanged synchronize on the manager,
 * so a listener added or removed during such a broadcast waits until the broadcast ends. Each
 * dispatcher calls every registered listener whatever its key, and the address or gatt argument is
 * only passed through, so any filtering by device is left to the listener.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Manager of {@link GattListener} */
class GattListenerMgr {

    /**
     * The key is the device address string, and ConcurrentHashMap rejects null keys and values,
     * which is why addListener and removeListener check for null first.
     */
    private ConcurrentHashMap<String, GattListener> mAddrListenerMap = new ConcurrentHashMap<>();

    public void addListener(String address, GattListener listener) {
        synchronized (this) {
            if ((null == address) || (null == listener))
                return;

            // A second registration for an address already present is ignored rather than
            // replacing the first, so swapping listeners needs removeListener first. The check and
            // the put both run under the monitor, so two racing adds for one address leave only
            // the first listener.
            if (mAddrListenerMap.containsKey(address))
                return;

            mAddrListenerMap.put(address, listener);
        }
    }

    public void removeListener(String address) {
        synchronized (this) {
            // Without this check ConcurrentHashMap.remove would throw NullPointerException on a
            // null key, while removing an unknown address simply does nothing.
            if (null == address)
                return;
            mAddrListenerMap.remove(address);
        }
    }

    public void clearListener() {
        synchronized (this) {
            mAddrListenerMap.clear();
        }
    }

    /**
     * Like every dispatcher, this sends the address and task type to all listeners, including
     * those registered for other addresses.
     */
    public void onGattTaskTimeout(BluetoothGatt gatt, String address, int taskType) {
        synchronized (this) {
            // Calls each listener in turn on the calling thread while holding the monitor, so a
            // listener that throws ends the loop and the remaining listeners miss the event.
            for (Map.Entry<String, GattListener> entry : mAddrListenerMap.entrySet()) {
                GattListener listener = entry.getValue();
                listener.onGattTaskTimeout(gatt, address, taskType);
            }
        }
    }

    public void onGattFailed(BluetoothGatt gatt, String address, int error) {
        synchronized (this) {
            for (Map.Entry<String, GattListener> entry : mAddrListenerMap.entrySet()) {
                GattListener listener = entry.getValue();
                listener.onGattFailed(gatt, address, error);
            }
        }
    }

    public void onGattConnected(BluetoothGatt gatt) {
        synchronized (this) {
            for (Map.Entry<String, GattListener> entry : mAddrListenerMap.entrySet()) {
                GattListener listener = entry.getValue();
                listener.onGattConnected(gatt);
            }
        }
    }

    public void onGattDisconnected(BluetoothGatt gatt) {
        synchronized (this) {
            for (Map.Entry<String, GattListener> entry : mAddrListenerMap.entrySet()) {
                GattListener listener = entry.getValue();
                listener.onGattDisconnected(gatt);
            }
        }
    }

    public void onGattMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        synchronized (this) {
            for (Map.Entry<String, GattListener> entry : mAddrListenerMap.entrySet()) {
                GattListener listener = entry.getValue();
                listener.onGattMtuChanged(gatt, mtu, status);
            }
        }
    }

    public void onGattCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chara) {
        // Unlike the other dispatchers this one does not take the monitor, so it can interleave
        // with add, remove or clear. The ConcurrentHashMap iterator allows that without
        // ConcurrentModificationException, but it may or may not see the change.
        for (Map.Entry<String, GattListener> entry : mAddrListenerMap.entrySet()) {
            GattListener listener = entry.getValue();
            listener.onGattCharacteristicChanged(gatt, chara);
        }
    }

    public void onGattServicesDiscovered(BluetoothGatt gatt, int status) {
        synchronized (this) {
            for (Map.Entry<String, GattListener> entry : mAddrListenerMap.entrySet()) {
                GattListener listener = entry.getValue();
                listener.onGattServicesDiscovered(gatt, status);
            }
        }
    }

    public void onGattNotificationStateChanged(BluetoothGatt gatt,
                                               BluetoothGattCharacteristic chara,
                                               boolean isEnabled,
                                               int status) {
        synchronized (this) {
            for (Map.Entry<String, GattListener> entry : mAddrListenerMap.entrySet()) {
                GattListener listener = entry.getValue();
                listener.onGattNotificationStateChanged(gatt, chara, isEnabled, status);
            }
        }
    }

    /**
     * Passes no gatt or address, so every listener receives the same bare signal.
     */
    public void onGattWaitingReady() {
        synchronized (this) {
            for (Map.Entry<String, GattListener> entry : mAddrListenerMap.entrySet()) {
                GattListener listener = entry.getValue();
                listener.onGattWaitingReady();
            }
        }
    }

    public void onGattReadyToReconnect(String address) {
        synchronized (this) {
            for (Map.Entry<String, GattListener> entry : mAddrListenerMap.entrySet()) {
                GattListener listener = entry.getValue();
                listener.onGattReadyToReconnect(address);
            }
        }
    }

    public void onGattTxRxInitialized(BluetoothGatt gatt) {
        synchronized (this) {
            for (Map.Entry<String, GattListener> entry : mAddrListenerMap.entrySet()) {
                GattListener listener = entry.getValue();
                listener.onGattTxRxInitialized(gatt);
            }
        }
    }

    public void onGattReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        synchronized (this) {
            for (Map.Entry<String, GattListener> entry : mAddrListenerMap.entrySet()) {
                GattListener listener = entry.getValue();
                listener.onGattReadRemoteRssi(gatt, rssi, status);
            }
        }
    }
}
