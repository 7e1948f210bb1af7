package com.lorvevel.libcommon;

/** Results of {@link LorvevelCommonMgr}. */
public interface LorvevelCommonListener {
    /** A command was answered with status OK; the argument names the command. */
    void OnRespSuccess(String stageName);

    /** A command was answered with an error status while the manager stops on failure. */
    void onStopped(String stageName);

    void onResponseTimeout();

    void onNotifyReadChipName(boolean isSuccess, String chipName);

    void onNotifyReadDeviceType(byte deviceType, byte hybridType);

    void onNotifyAvailableDstId(byte castType, byte size);

    void onNotifyReadNvdmVersion(boolean isSuccess, byte nvdmVersion);
}
