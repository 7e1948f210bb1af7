/*
 * Keeps named receivers of link state changes and broadcasts connect, initialize, disconnect,
 * error and waiting-connectable events to all of them. Each broadcast and each add, remove or
 * clear holds this object's lock, so the set of receivers cannot change during a broadcast.
 */
package com.lorvevel.liblinker.host;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class HostStateListenerMgr {
    static final String TAG = "HostStateListenerMgr";
    private LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private ConcurrentHashMap <String, HostStateListener> mNameListenerMap = new ConcurrentHashMap<String, HostStateListener>();

    public boolean addListener(String name, HostStateListener listener) {
        synchronized (this) {
            // A null name or listener and a duplicate name both return false; an existing entry is
            // never replaced.
            if(name != null && listener != null) {
                if(mNameListenerMap.containsKey(name))
                    return false;
                mNameListenerMap.put(name, listener);
                gLogger.d(TAG, "state = Listener added: "+name);
            }
            else {
                return false;
            }
        }
        return true;
    }
    public boolean removeListener(String name) {
        synchronized (this) {
            // Removing a null or unknown name returns false and changes nothing.
            if(name == null)
                return false;
            if(!mNameListenerMap.containsKey(name))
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
            // After clearing, broadcasts reach nobody until new listeners are added.
            mNameListenerMap.clear();
        }
        return true;
    }

    public void setLogger(LorvevelLogger logger) {
        gLogger = logger;
    }

    public void onHostConnected() {
        gLogger.d(TAG, "function = onHostConnected()");

        synchronized (this) {
            // Listeners are called with no catch, so one that throws stops this broadcast for the
            // rest and the exception reaches the caller.
            for(Map.Entry<String, HostStateListener> listener : mNameListenerMap.entrySet()) {
                listener.getValue().onHostConnected();
            }
        }
    }
    public void onHostDisconnected() {
        gLogger.d(TAG, "function = onHostDisconnected()");

        synchronized (this) {
            for(Map.Entry<String, HostStateListener> listener : mNameListenerMap.entrySet()) {
                listener.getValue().onHostDisconnected();
            }
        }
    }
    public void onHostInitialized() {
        gLogger.d(TAG, "function = onHostInitialized()");

        synchronized (this) {
            for(Map.Entry<String, HostStateListener> listener : mNameListenerMap.entrySet()) {
                listener.getValue().onHostInitialized();
            }
        }
    }
    public void onHostError(int error) {
        gLogger.d(TAG, "function = onHostError: "+error);

        synchronized (this) {
            for(Map.Entry<String, HostStateListener> listener : mNameListenerMap.entrySet()) {
                // The code is passed through unchanged, including 2002 from GeneralHost.connect().
                listener.getValue().onHostError(error);
            }
        }
    }
    public void onHostWaitingConnectable() {
        gLogger.d(TAG, "function = onHostWaitingConnectable()");

        synchronized (this) {
            for(Map.Entry<String, HostStateListener> listener : mNameListenerMap.entrySet()) {
                listener.getValue().onHostWaitingConnectable();
            }
        }
    }
}
