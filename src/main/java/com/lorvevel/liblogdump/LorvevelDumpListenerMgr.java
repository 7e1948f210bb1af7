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
     * @param DumpLsn The {@link LorvevelDumpListener} listener
     */
    public void addListener(final String uniAddr, final LorvevelDumpListener DumpLsn) {
        synchronized (this) {
            // A null address or a null listener is silently ignored.
            if ((uniAddr == null) || (DumpLsn == null)) {
                return;
            }
            if (mAddrListenerMap.containsKey(uniAddr)) {
                return;
            }
            mAddrListenerMap.put(uniAddr, DumpLsn);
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
     * @param uuid response passed with {@link String} type.
     */
    public void notifyAppListenersSuccess(String uuid) {
        // Listener callbacks run on the caller's thread, and the manager lock is not held.
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnRespSuccess(uuid);
            }
        }
    }

    /**
     * Notifies all listeners except the online log one of a log update.
     * @param AinfoStr log info passed with {@link String} type.
     */
    public void notifyUpdateLog(String AinfoStr) {
        for (Map.Entry<String, LorvevelDumpListener> entry : mAddrListenerMap.entrySet()) {
            if(entry != null) {
                // This is a substring test, so every key containing "OnlineLogTabFragment" is
                // skipped, not only the exact key.
                if(!entry.getKey().contains("OnlineLogTabFragment")) {
                    entry.getValue().OnUpdateLog(AinfoStr);
                }
            }
        }
    }

    /**
     * Sends the text only to the listener stored under the exact key "OnlineLogTabFragment";
     * nothing happens if none is registered.
     */
    public void notifyUpdateOnlineLog(String AinfoStr) {
        LorvevelDumpListener listener = mAddrListenerMap.get("OnlineLogTabFragment");
        if (listener != null) {
            listener.OnUpdateLog(AinfoStr);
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
     * @param header response passed with {@link String} type.
     */
    public void notifyRespSuccess(String header) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnRespSuccess(header);
            }
        }
    }

    /**
     * Notifies all listeners of an error.
     * @param header_id error id passed with {@link String} type.
     * @param header_parse error detail passed with {@link String} type.
     */
    public void notifyRespError(String header_id, String header_parse) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnNotifyError(header_id, header_parse);
            }
        }
    }

    /**
     * Notifies all listeners of the offline log status.
     * @param header_id status byte.
     */
    public void notifyOfflineLogStatus(byte header_id) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnUpdateOfflineLogStatus(header_id);
            }
        }
    }

    /**
     * Notifies all listeners of the exception status.
     * @param header_id status byte.
     */
    public void notifyExceptionStatus(byte header_id) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnUpdateExceptionStatus(header_id);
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
     * @param offlineSupport first value passed with {@link Integer} type.
     * @param startAddress second value passed with {@link Integer} type.
     * @param endAddress the dump type.
     * @param length fourth value passed with {@link Integer} type.
     */
    public void notifyUpdateDumpAddrLength(int offlineSupport, int startAddress, DumpTypeEnum endAddress, int length) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnUpdateDumpAddrLength(offlineSupport, startAddress, endAddress, length);
            }
        }
    }

    /**
     * Notifies all listeners of the offline log region.
     * @param offlineSupport first value passed with {@link Integer} type.
     * @param startAddress second value passed with {@link Integer} type.
     * @param endAddress the dump type.
     */
    public void notifyOfflineLogRegion(int offlineSupport, int startAddress, DumpTypeEnum endAddress) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnUpdateOfflineLogRegion(offlineSupport, startAddress, endAddress);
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
     * @param AerrStr log info passed with {@link String} type.
     */
    public void notifyResponseTimeout(String AerrStr) {
        for (LorvevelDumpListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnResponseTimeout(AerrStr);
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
