/*
 * Fans each 1568 MMI event out to the registered listeners: a stage or LorvevelMmiMgr1568 calls a
 * notify method here, which loops over the map's current values and calls the matching callback
 * with the arguments unchanged. Listeners come and go by tag through addListener and
 * removeListener, and the manager's destroy removes its own tag. The single instance is built on
 * the first getInstance call and then shared by every caller.
 */
package com.lorvevel.libmmi1568;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of the 1568 MMI listeners, keyed by tag; the stages report through it.
 * Every notify method calls all registered listeners on the caller's thread. A later add under a
 * tag replaces the listener, so a control rebuilt after a reconnect gets the callbacks.
 */
public class LorvevelMmiListenerMgr {
    private static final String TAG = "LorvevelMmiListenerMgr1568";
    private static LorvevelMmiListenerMgr gSingletonInstance;
    private static final Object gSingletonLock = new Object();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * ConcurrentHashMap lets the notify loops run while another thread adds or removes a tag. A
     * loop sees a weakly consistent view, so a listener added mid-loop may or may not be called.
     * The map rejects null keys and values, which the guards in addListener and removeListener
     * avoid.
     */
    private final ConcurrentHashMap<String, LorvevelMmiListener1568> mAddrListenerMap = new ConcurrentHashMap<>();

    public static LorvevelMmiListenerMgr getInstance() {
        // Holding the lock on every call means two first callers cannot both build an instance;
        // later calls take the lock and return the same object.
        synchronized (gSingletonLock) {
            if (gSingletonInstance == null) {
                gSingletonInstance = new LorvevelMmiListenerMgr();
            }
        }
        return gSingletonInstance;
    }

    private LorvevelMmiListenerMgr() {
    }

    public void addListener(String tag, LorvevelMmiListener1568 listener) {
        if (tag == null || listener == null)
            return;
        gLogger.d(TAG, "addListener: tag = " + tag);
        mAddrListenerMap.put(tag, listener);
    }

    /**
     * Removing a tag that was never added changes nothing.
     */
    public void removeListener(String tag) {
        if (tag == null)
            return;
        gLogger.d(TAG, "removeListener: tag = " + tag);
        mAddrListenerMap.remove(tag);
    }

    public void notifyAppListenersSuccess(String stageName) {
        // Nothing catches here, so an exception thrown by one listener leaves the loop, and the
        // listeners after it get no call for this event.
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.OnRespSuccess(stageName);
        }
    }

    public void onStopped(String stageName) {
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.onStopped(stageName);
        }
    }

    public void onResponseTimeout() {
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.onResponseTimeout();
        }
    }

    public void notifySetShareModeStatus(byte status) {
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.notifySetShareModeStatus(status);
        }
    }

    public void notifyShareModeState(byte state) {
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.notifyShareModeState(state);
        }
    }

    public void notifyTouchOnOff(byte onOff) {
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.notifyTouchOnOff(onOff);
        }
    }

    public void notifyAdvancedPassthroughOnOff(byte onOff) {
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.notifyAdvancedPassthroughOnOff(onOff);
        }
    }

    public void notifyIrOnOff(byte onOff) {
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.notifyIrOnOff(onOff);
        }
    }

    public void notifySetAutoPowerOffStatus(byte status) {
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.notifySetAutoPowerOffStatus(status);
        }
    }

    public void notifyAutoPowerOffStatus(byte status, int interval) {
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.notifyAutoPowerOffStatus(status, interval);
        }
    }

    /**
     * Every listener receives the same array object; a listener that writes into it changes the
     * bytes that later listeners see.
     */
    public void notifyReadAncNv(byte[] ancData) {
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.notifyReadAncNv(ancData);
        }
    }

    public void notifySidetoneLevel(short level) {
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.notifySidetoneLevel(level);
        }
    }

    public void notifySidetoneState(byte state) {
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.notifySidetoneState(state);
        }
    }

    public void notifyLeAudioState(byte state) {
        for (LorvevelMmiListener1568 l : mAddrListenerMap.values()) {
            l.notifyLeAudioState(state);
        }
    }
}
