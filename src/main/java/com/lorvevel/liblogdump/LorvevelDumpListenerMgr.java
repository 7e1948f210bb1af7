package com.lorvevel.liblogdump;

import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/***********************************************************************
 *
 * DESCRIPTION: A singleton class to manage and notify Listeners
 * which are interesting in dump/online log module callback.
 *
 **********************************************************************/
public class LorvevelDumpListenerMgr {

    //singleton instances
    private static Object gSingletonLock = new Object();
    /**
     * Created lazily by getInstance.
     */
    private static LorvevelDumpListenerMgr gSingletonInstance = null;
    private ConcurrentHashMap<String, LorvevelDumpListener> mAddrListenerMap;

    private LorvevelDumpListenerMgr()  {
        mAddrListenerMap = new ConcurrentHashMap<>();
    }

    /**
     * A thread safe method to get singleton instance
     * @return Singleton instance.
     */
    public static LorvevelDumpListenerMgr getInstance() {
        // Creating the instance under the lock ensures that only one is ever built, even when
        // callers race.
        synchronized (gSingletonLock) {
            if (gSingletonInstance == null) {
                gSingletonInstance = new LorvevelDumpListenerMgr();
            }
        }
        return gSingletonInstance;
    }


    /**
     * add an {@link LorvevelDumpListener} listener that is interested in
     * dump/online log module functioning.
     * @param uniAddr The {@link LorvevelDumpListener} listener's unique address
     * @param listener The {@link LorvevelDumpListener} listener
     */
    public void addListener(final String uniAddr, final LorvevelDumpListener listener) {
        synchronized (this) {
            // A null address or a null listener is silently ignored.
            if ((uniAddr == null) || (listener == null)) {
                return;
            }
            if (mAddrListenerMap.containsKey(uniAddr)) {
                return;
            }
            mAddrListenerMap.put(uniAddr, listener);
        }
    }

    /**
     * remove an {@link LorvevelDumpListener} listener that is interested in
     * dump/online log module functioning.
     * @param uniAddr The {@link LorvevelDumpListener} listener's unique address.
     */
    public void removeListener(final String uniAddr) {
        synchronized (this) {
            if (uniAddr == null) {
                return;
            }
            mAddrListenerMap.remove(uniAddr);
        }
    }

    public void removeAllListener() {
        synchronized (this) {
            // Removing entries while iterating keySet is allowed for ConcurrentHashMap and does
            // not throw ConcurrentModificationException.
            for(String key : mAddrListenerMap.keySet()) {
                mAddrListenerMap.remove(key);
            }
        }
    }

    /**
     * Notifies all listeners of a successful response.
     * @param stageName name of the stage that got the response, passed with {@link String} type.
     */
    public void notifyAppListenersSuccess(String stageName) {
        // Listener callbacks run on the caller's thread, and the manager lock is not held.
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnRespSuccess(stageName);
            }
        }
    }

    /**
     * Notifies all listeners except the online log one of a log update.
     * @param log log info passed with {@link String} type.
     */
    public void notifyUpdateLog(String log) {
        for (Map.Entry<String, LorvevelDumpListener> entry : mAddrListenerMap.entrySet()) {
            if(entry != null) {
                // This is a substring test, so every key containing "OnlineLogTabFragment" is
                // skipped, not only the exact key.
                if(!entry.getKey().contains("OnlineLogTabFragment")) {
                    entry.getValue().OnUpdateLog(log);
                }
            }
        }
    }

    /**
     * Sends the text only to the listener stored under the exact key "OnlineLogTabFragment";
     * nothing happens if none is registered.
     */
    public void notifyUpdateOnlineLog(String log) {
        LorvevelDumpListener listener = mAddrListenerMap.get("OnlineLogTabFragment");
        if (listener != null) {
            listener.OnUpdateLog(log);
        }
    }

    /**
     * Notifies all listeners to update the log count.
     */
    public void notifyUpdateLogCount() {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnUpdateLogCount();
            }
        }
    }
    /**
     * Notifies all listeners of a successful response.
     * @param stageName name of the stage that got the response, passed with {@link String} type.
     */
    public void notifyRespSuccess(String stageName) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnRespSuccess(stageName);
            }
        }
    }

    /**
     * Notifies all listeners of an error.
     * @param stageName name of the stage, passed with {@link String} type.
     * @param status error detail passed with {@link String} type.
     */
    public void notifyRespError(String stageName, String status) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnNotifyError(stageName, status);
            }
        }
    }

    /**
     * Notifies all listeners of the offline log status.
     * @param status status byte.
     */
    public void notifyOfflineLogStatus(byte status) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnUpdateOfflineLogStatus(status);
            }
        }
    }

    /**
     * Notifies all listeners of the exception status.
     * @param status status byte.
     */
    public void notifyExceptionStatus(byte status) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnUpdateExceptionStatus(status);
            }
        }
    }

    /**
     * Notifies all listeners except the online log one of the boot reason.
     * @param log boot reason passed with {@link String} type.
     */
    public void notifyBootReason(String log) {
        for (Map.Entry<String, LorvevelDumpListener> entry : mAddrListenerMap.entrySet()) {
            if(entry != null) {
                // Uses the same substring filter as notifyUpdateLog, so online log listeners never
                // receive the boot reason.
                if(!entry.getKey().contains("OnlineLogTabFragment")) {
                    entry.getValue().OnUpdateBootReason(log);
                }
            }
        }
    }

    /**
     * Notifies all listeners of the dump address and length.
     * @param regionIndex region index passed with {@link Integer} type.
     * @param startAddress second value passed with {@link Integer} type.
     * @param dumpType the dump type.
     * @param length fourth value passed with {@link Integer} type.
     */
    public void notifyUpdateDumpAddrLength(int regionIndex, int startAddress, DumpTypeEnum dumpType, int length) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnUpdateDumpAddrLength(regionIndex, startAddress, dumpType, length);
            }
        }
    }

    /**
     * Notifies all listeners of the offline log region.
     * @param regionCount region count passed with {@link Integer} type.
     * @param totalLength total length passed with {@link Integer} type.
     * @param dumpType the dump type.
     */
    public void notifyOfflineLogRegion(int regionCount, int totalLength, DumpTypeEnum dumpType) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnUpdateOfflineLogRegion(regionCount, totalLength, dumpType);
            }
        }
    }

    /**
     * Notifies all listeners of the module info.
     * @param value module info bytes.
     * @param status {@link Boolean} type as success/failure.
     */
    public void notifyUpdateModuleInfo(byte[] value, boolean status) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnUpdateModuleInfo(value, status);
            }
        }
    }

    /**
     * Notifies all listeners of the CPU filter info.
     * @param core core byte value.
     * @param info info byte value.
     * @param filter filter byte value.
     */
    public void notifyCpuFilterInfo(byte core, byte info, byte filter) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnUpdateCpuFilterInfo(core, info, filter);
            }
        }
    }

    /**
     * Notifies all listeners of a response timeout.
     * @param stageName name of the stage that timed out, passed with {@link String} type.
     */
    public void notifyResponseTimeout(String stageName) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnResponseTimeout(stageName);
            }
        }
    }

    /**
     * Notifies all listeners that logging stopped.
     * @param infoStr log info passed with {@link String} type.
     */
    public void onStopped(String infoStr) {
        // Only forwards the notice to listeners. Logging itself is stopped elsewhere.
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.onStopped(infoStr);
            }
        }
    }
}
