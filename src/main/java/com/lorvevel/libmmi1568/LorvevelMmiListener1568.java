package com.lorvevel.libmmi1568;

/**
 * Callbacks of LorvevelMmiMgr1568, delivered through LorvevelMmiListenerMgr. The methods shared
 * with libmmi's listener keep its signatures, so one control can implement both.
 */
public interface LorvevelMmiListener1568 {
    void OnRespSuccess(String stageName);

    void onStopped(String stageName);

    void onResponseTimeout();

    void notifySetShareModeStatus(byte status);

    void notifyShareModeState(byte state);

    void notifyTouchOnOff(byte onOff);

    void notifyAdvancedPassthroughOnOff(byte onOff);

    void notifyIrOnOff(byte onOff);

    void notifySetAutoPowerOffStatus(byte status);

    /**
     * interval is in seconds.
     */
    void notifyAutoPowerOffStatus(byte status, int interval);

    void notifyReadAncNv(byte[] ancData);

    void notifySidetoneLevel(short level);

    void notifySidetoneState(byte state);

    void notifyLeAudioState(byte state);
}
