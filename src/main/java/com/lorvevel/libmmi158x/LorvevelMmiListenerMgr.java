/*
 * Keeps one process-wide registry of app listeners keyed by address and passes device events on to
 * them. Adding, removing and clearing lock on the instance. The notify methods walk the
 * ConcurrentHashMap values without that lock, so a listener added or removed during a broadcast
 * may or may not be called. Each event goes to all registered listeners, whatever address they
 * were added under. Byte results for key-map and NV reload are turned into booleans here before
 * they reach listeners.
 */
package com.lorvevel.libmmi158x;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LorvevelMmiListenerMgr {
    private static final String TAG = "LorvevelMmiListenerMgr";
    /**
     * Created lazily by getInstance and never reassigned afterwards.
     */
    private static LorvevelMmiListenerMgr gSingletonInstance;
    private static Object gSingletonLock = new Object();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();


    private ConcurrentHashMap<String, LorvevelMmiListener158x> mAddrListenerMap = new ConcurrentHashMap<>();

    /**
     * Creation happens inside gSingletonLock, so concurrent first calls still build only one
     * instance.
     */
    public static LorvevelMmiListenerMgr getInstance() {
        synchronized (gSingletonLock) {
            if (gSingletonInstance == null) {
                gSingletonInstance = new LorvevelMmiListenerMgr();
            }
        }
        return gSingletonInstance;
    }
    private LorvevelMmiListenerMgr() {
    }

    /**
     * A null address or listener is ignored. An address that is already present keeps its first
     * listener and a second add for it is dropped silently, so the old listener must be removed
     * before it can be replaced.
     */
    public void addListener(String addr, LorvevelMmiListener158x listener) {
        synchronized (this) {
            if (addr == null || listener == null)
                return;
            if (!mAddrListenerMap.containsKey(addr)) {
                gLogger.d(TAG, "addListener: tag = " + addr);
                mAddrListenerMap.put(addr, listener);
            }
        }
    }

    /**
     * The address is logged before the null check, so a null call still writes a log line.
     * Removing an address that is not present has no effect.
     */
    public void removeListener(String addr) {
        gLogger.d(TAG, "removeListener: tag = " + addr);
        synchronized (this) {
            if (addr == null) {
                return;
            }
            mAddrListenerMap.remove(addr);
            gLogger.d(TAG, "removed");
        }
    }

    /**
     * Drops every registration at once; later notifications reach nobody until addListener is
     * called again.
     */
    public void clearListener() {
        gLogger.d(TAG, "clearListener");
        synchronized (this) {
            mAddrListenerMap.clear();
            gLogger.d(TAG, "cleared");
        }
    }

    /**
     * Forwards the command name as OnRespSuccess to each registered listener.
     */
    public void notifyAppListenersSuccess(String command) {
        for (LorvevelMmiListener158x appListenerWithTag : mAddrListenerMap.values()) {
            if (appListenerWithTag != null) {
                appListenerWithTag.OnRespSuccess(command);
            }
        }
    }
    public void onResponseTimeout() {
        for (LorvevelMmiListener158x appListenerWithTag : mAddrListenerMap.values()) {
            if (appListenerWithTag != null) {
                appListenerWithTag.onResponseTimeout();
            }
        }
    }
    /**
     * Every listener is told, not only the one registered under addr.
     */
    public void onStopped(String addr) {
        gLogger.d(TAG, "onStopped: " + addr);
        for (LorvevelMmiListener158x appListenerWithTag : mAddrListenerMap.values()) {
            if (appListenerWithTag != null) {
                appListenerWithTag.onStopped(addr);
            }
        }
    }

    public void notifyUpdateDeviceStatus(int type, int status) {
        for (LorvevelMmiListener158x appListenerWithTag : mAddrListenerMap.values()) {
            if (appListenerWithTag != null) {
                appListenerWithTag.notifyUpdateDeviceStatus(type, status);
            }
        }
    }
    public void notifyShareModeState(byte status) {
        gLogger.d(TAG, "notifyShareModeState: state= " + Converter.byte2HexStr(status));
        for (LorvevelMmiListener158x appListenerWithTag : mAddrListenerMap.values()) {
            if (appListenerWithTag != null) {
                appListenerWithTag.notifyShareModeState(status);
            }
        }
    }
    /**
     * The enum partner is converted to its byte ID with getId() before each listener call.
     */
    public void notifyFwInfo(AgentPartnerEnum partner, String fw, String hw) {
        for (LorvevelMmiListener158x appListenerWithTag : mAddrListenerMap.values()) {
            if (appListenerWithTag != null) {
                appListenerWithTag.notifyFwInfo(partner.getId(), fw, hw);
            }
        }
    }
    public void notifyFieldTrialRelatedNV(byte partner, FieldTrialRelatedNV nv) {
        for (LorvevelMmiListener158x appListenerWithTag : mAddrListenerMap.values()) {
            if (appListenerWithTag != null) {
                appListenerWithTag.notifyFieldTrialRelatedNV(partner, nv);
            }
        }
    }

    public void notifyGetKeyMap(byte partner, boolean success, List<LorvevelGestureInfo> gestures) {
        for (LorvevelMmiListener158x appListenerWithTag : mAddrListenerMap.values()) {
            if (appListenerWithTag != null) {
                appListenerWithTag.notifyGetKeyMap(partner, success, gestures);
            }
        }
    }

    /**
     * For example, a result of 0 reaches listeners as true and 0x03 reaches them as false; the
     * mapping is applied per listener inside the loop.
     */
    public void notifySetKeyMap(byte partner, byte result) {
        for (LorvevelMmiListener158x appListenerWithTag : mAddrListenerMap.values()) {
            if (appListenerWithTag != null) {
                // result 0 means success
                if (result == 0) {
                    appListenerWithTag.notifySetKeyMap(partner, true);
                } else {
                    appListenerWithTag.notifySetKeyMap(partner, false);
                }
            }
        }
    }

    /**
     * This uses the same mapping as notifySetKeyMap, so a result of 1 reaches listeners as false.
     */
    public void notifyReloadNv(byte partner, byte result) {
        for (LorvevelMmiListener158x appListenerWithTag : mAddrListenerMap.values()) {
            if (appListenerWithTag != null) {
                // result 0 means success
                if (result == 0) {
                    appListenerWithTag.notifyReloadNv(partner, true);
                } else {
                    appListenerWithTag.notifyReloadNv(partner, false);
                }
            }
        }
    }

}
