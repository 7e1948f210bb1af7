/*
 * Keeps one process-wide registry of LorvevelAncListener callbacks keyed by a caller-chosen tag,
 * and fans each event out to all of them. Registration changes are serialized on the instance
 * monitor, but each notify method iterates the ConcurrentHashMap without locking, so a listener
 * added or removed during a broadcast may or may not receive that event. Delivery runs
 * synchronously on the calling thread, in the map's unspecified iteration order. An exception
 * thrown by one listener ends the loop, so the listeners not yet reached miss that event.
 */
package com.lorvevel.libanc;

import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

public class LorvevelAncListenerMgr {

    private static final String TAG = "LorvevelAncListenerMgr";
    /**
     * getInstance creates this lazily, and no shown code ever resets it, so all callers share one
     * registry for the life of the process.
     */
    private static LorvevelAncListenerMgr gSingletonInstance = null;
    private static Object gSingletonLock = new Object();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Holds one listener per tag. The same listener object may be stored under several tags, and
     * it then receives each event once per tag.
     */
    private ConcurrentHashMap<String, LorvevelAncListener> mAddrListenerMap = new ConcurrentHashMap<>();

    private LorvevelAncListenerMgr() {
    }

    /**
     * The null check and the construction both run under gSingletonLock, so concurrent first calls
     * create only one instance.
     */
    public static LorvevelAncListenerMgr getInstance() {
        synchronized (gSingletonLock) {
            if (gSingletonInstance == null) {
                gSingletonInstance = new LorvevelAncListenerMgr();
            }
        }
        return gSingletonInstance;
    }

    /**
     * A null tag or listener is ignored. A tag already present keeps its first listener, so
     * registering again under that tag does nothing; call removeListener first to replace it.
     */
    public void addListener(String tag, LorvevelAncListener listener) {
        synchronized (this) {
            if (tag == null || listener == null)
                return;
            if (mAddrListenerMap.containsKey(tag)) {
                return;
            }
            gLogger.d(TAG, "addListener: tag = " + tag);
            mAddrListenerMap.put(tag, listener);
        }

    }

    /**
     * Removing a tag that is absent does nothing, and a null tag is logged and then ignored.
     */
    public void removeListener(String tag) {
        gLogger.d(TAG, "removeListener: tag = " + tag);
        synchronized (this) {
            if (tag == null) return;
            mAddrListenerMap.remove(tag);
            gLogger.d(TAG, "removed");
        }

    }

    /**
     * Drops every registration, including those made by other components that share this
     * singleton.
     */
    public void clearListener() {
        gLogger.d(TAG, "clearListener");
        synchronized (this) {
            mAddrListenerMap.clear();
            gLogger.d(TAG, "cleared");
        }

    }

    public void notifyAppListenersSuccess(final String cmdId) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.OnRespSuccess(cmdId);
            }
        }
    }

    public void onResponseTimeout() {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.onResponseTimeout();
            }
        }
    }

    public void onStopped(final String comment) {
        gLogger.d(TAG, "onStopped: " + comment);
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.onStopped(comment);
            }
        }
    }

    public void notifyUpdateDeviceStatus(final int eventId, final int data) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyUpdateDeviceStatus(eventId, data);
            }
        }
    }

    public void notifyUpdateDeviceData(final int eventId, final Object data) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyUpdateDeviceData(eventId, data);
            }
        }
    }

    public void notifyAncUserTriggerResult(final AncUserTriggerSettings settings) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyAncUserTriggerResult(settings);
            }
        }
    }

    public void notifyAncUserTriggerState(String action) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyAncUserTriggerState(action);
            }
        }
    }

    public void notifyAncStatus(byte leftGain, short rightGain) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyAncStatus(leftGain, rightGain);
            }
        }
    }

    public void notifySetAncPassThruGain(short gainValue) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifySetAncPassThruGain(gainValue);
            }
        }
    }

    public void notifyEarCanalCompensationStatus(byte component, byte module, byte status) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyEarCanalCompensationStatus(component, module, status);
            }
        }
    }

    /**
     * Forwards the byte to each listener's OnAncTurnOn; this is the one notify method whose
     * listener method has a different name.
     */
    public void notifyAncTurnOn(byte data) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.OnAncTurnOn(data);
            }
        }
    }

    public void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo info) {
        gLogger.d(TAG, "notifyEnvironmentDetectionInfo");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyEnvironmentDetectionInfo(info);
            }
        }
    }

    public void notifyEnvironmentDetectionStatus(byte eventId, byte status) {
        gLogger.d(TAG, "notifyEnvironmentDetectionStatus");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyEnvironmentDetectionStatus(eventId, status);
            }
        }
    }


}
