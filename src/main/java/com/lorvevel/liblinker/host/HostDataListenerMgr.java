/*
 * Keeps named receivers of host data, hands each parsed packet to them until one claims it, and
 * sends each schedule timeout to every receiver. Add, remove, clear and timeout delivery hold this
 * object's lock, but packet delivery reads the concurrent map without it.
 */
package com.lorvevel.liblinker.host;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class HostDataListenerMgr {
    static final String TAG = "HostDataListenerMgr";
    private LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private ConcurrentHashMap<String, HostDataListener> mNameListenerMap = new ConcurrentHashMap<String, HostDataListener>();

    public boolean addListener(String name, HostDataListener listener) {
        synchronized (this) {
            if (name == null || listener == null)
                return false;
            // A name already present is rejected, not replaced.
            if (mNameListenerMap.containsKey(name))
                return false;
            mNameListenerMap.put(name, listener);
            gLogger.d(TAG, "state = Listener added: "+name);
        }
        return true;
    }

    public boolean removeListener(String name) {
        synchronized (this) {
            if (name == null)
                return false;
            if (!mNameListenerMap.containsKey(name))
                return false;
            mNameListenerMap.remove(name);
            gLogger.d(TAG, "state = Listener removed: "+name);
        }
        return true;
    }

    public boolean clearAllListener()
    {
        gLogger.d(TAG, "function = clearAllListener()");
        synchronized (this) {
            mNameListenerMap.clear();
        }
        return true;
    }

    public void setLogger(LorvevelLogger logger) {
        gLogger = logger;
    }

    public void onHostPacketReceived(byte[] packet) {
        try {
            // Offered in the map's iteration order, not registration order; the first listener
            // returning true stops delivery, and an exception from any listener ends delivery of
            // this packet.
            for (Map.Entry<String, HostDataListener> listener : mNameListenerMap.entrySet()) {
                if (listener.getValue().onHostPacketReceived(packet))
                    break;
            }
        }catch (Exception e) {
            gLogger.e(e);
        }
    }

    public void onHostScheduleTimeout(TxScheduler.ITxScheduledData txScheduledData) {
        gLogger.d(TAG, "function = onHostScheduleTimeout()");

        synchronized (this) {
            // Every listener is told under the same lock as add and remove, so registration waits
            // until this broadcast finishes.
            for(Map.Entry<String, HostDataListener> listener : mNameListenerMap.entrySet()) {
                listener.getValue().onHostScheduleTimeout(txScheduledData);
            }
        }
    }
}
