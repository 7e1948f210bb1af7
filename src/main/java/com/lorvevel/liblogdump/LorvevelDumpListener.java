package com.lorvevel.liblogdump;

import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;

/**
 * Callbacks of the dump/online log module, delivered by LorvevelDumpListenerMgr.
 */
public interface LorvevelDumpListener {
    /** A stage got a successful response; the argument is its simple name. */
    void OnRespSuccess(String stageName);

    void OnUpdateLog(String log);

    void OnUpdateLogCount();

    /** A stage got an error status: its name and the status in hex. */
    void OnNotifyError(String stageName, String status);

    void OnUpdateOfflineLogStatus(byte status);

    /** The minidump (exception dump) switch of the device. */
    void OnUpdateExceptionStatus(byte status);

    void OnUpdateBootReason(String reason);

    /** The address and length of one dump region; the first int is the region index. */
    void OnUpdateDumpAddrLength(int regionIndex, int startAddress, DumpTypeEnum dumpType, int length);

    /** How many regions a dump type has and their total length. */
    void OnUpdateOfflineLogRegion(int regionCount, int totalLength, DumpTypeEnum dumpType);

    /** One page of module entries (4 bytes each: cpu, module, level, on/off); false on failure. */
    void OnUpdateModuleInfo(byte[] moduleInfo, boolean isSuccess);

    void OnUpdateCpuFilterInfo(byte core, byte info, byte filter);

    void OnResponseTimeout(String stageName);

    void onStopped(String stageName);
}
