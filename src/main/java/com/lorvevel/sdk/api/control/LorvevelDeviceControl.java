/*
 * Declares the request surface of one chip family's device control. It reads status (ANC, battery,
 * gestures, link history, sealing, OTA and more), writes the matching settings, runs the ANC
 * user-trigger steps and sends raw commands. Every request except getLorvevelMmiMgr takes a
 * LorvevelDeviceListener and returns void, so its answer comes back through that listener rather
 * than as a return value.
 */
package com.lorvevel.sdk.api.control;

import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;

import java.util.List;

/**
 * Device control of one chip family. Each call queues a flow; its result arrives at the listener's
 * onRead (a get) or onChanged (a set).
 */
public interface LorvevelDeviceControl {
    void getAdvancedPassthroughStatus(LorvevelDeviceListener listener);
    void getAncSetting(LorvevelDeviceListener listener);
    void getAutoPlayPauseStatus(LorvevelDeviceListener listener);
    void getAutoPowerOffStatus(LorvevelDeviceListener listener);
    void getBatteryInfo(LorvevelDeviceListener listener);
    void getDeviceInfo(LorvevelDeviceListener listener);
    void getEarCanalCompensationStatus(LorvevelDeviceListener listener);
    void getEnvironmentDetectionInfo(LorvevelDeviceListener listener);
    void getEnvironmentDetectionStatus(LorvevelDeviceListener listener);
    void getFindMyBuds(LorvevelDeviceListener listener);
    /**
     * Reads one gesture, chosen by gestureId. The write side, setGestureStatus, takes a whole list
     * of gesture-action pairs instead.
     */
    void getGestureStatus(int gestureId, LorvevelDeviceListener listener);
    void getLinkHistory(LorvevelDeviceListener listener);
    void getMultiAIStatus(LorvevelDeviceListener listener);
    void getPairingModeState(LorvevelDeviceListener listener);
    void getRunningOTAInfo(LorvevelDeviceListener listener);
    void getSealingStatus(LorvevelDeviceListener listener);
    void getSealingStatusWithMusic(String musicPath, LorvevelDeviceListener listener);
    void getShareModeState(LorvevelDeviceListener listener);
    void getSidetoneState(LorvevelDeviceListener listener);
    void getSmartSwitchStatus(LorvevelDeviceListener listener);
    void getTouchStatus(LorvevelDeviceListener listener);
    void getTwsConnectStatus(LorvevelDeviceListener listener);
    void resetGestureStatus(int gestureId, LorvevelDeviceListener listener);
    void restoreAncUserTriggerCoef(LorvevelDeviceListener listener);
    /**
     * The command bytes and the expected answer frame type both travel in LorvevelCmdSettings. Its
     * respType is a boxed Byte, so it can be null.
     */
    void sendCustomCommand(LorvevelCmdSettings lorvevelCmdSettings, LorvevelDeviceListener listener);
    void setAdvancedPassthroughStatus(int onOff, LorvevelDeviceListener listener);
    /**
     * The filter and gain to apply travel in lorvevelAncSettings, with the filter as a
     * UI_ANC_FILTER ordinal. saveOrNot is passed as a separate argument.
     */
    void setAncSetting(LorvevelAncSettings lorvevelAncSettings, boolean saveOrNot, LorvevelDeviceListener listener);
    void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener listener);
    void setAutoPowerOffStatus(int time, LorvevelDeviceListener listener);
    /**
     * address is raw bytes, the same form that LorvevelLinkDeviceStatus.getAddress gives for a
     * phone in the link history.
     */
    void setDeviceLink(byte[] address, int action, LorvevelDeviceListener listener);
    void setDeviceName(String name, LorvevelDeviceListener listener);
    void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo lorvevelEarCanalCompensationInfo, LorvevelDeviceListener listener);
    void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener);
    /**
     * deviceChannel and behavior mirror the two fields that LorvevelMyBudsInfo holds.
     */
    void setFindMyBuds(int deviceChannel, int behavior, LorvevelDeviceListener listener);
    void setGestureStatus(List<LorvevelGestureSettings> lorvevelSetGestureSettings, LorvevelDeviceListener listener);
    void setMultiAIStatus(int index, LorvevelDeviceListener listener);
    void setPairingModeState(int mode, LorvevelDeviceListener listener);
    void setShareMode(byte mode, LorvevelDeviceListener listener);
    /**
     * Sends on/off and level together in one LorvevelSidetoneInfo, and the level is a short.
     */
    void setSidetoneState(LorvevelSidetoneInfo lorvevelSidetoneInfo, LorvevelDeviceListener listener);
    void setSmartSwitchStatus(int onOff, LorvevelDeviceListener listener);
    void setTouchStatus(int onOff, LorvevelDeviceListener listener);
    /**
     * The ANC user trigger has four calls: start and update take LorvevelAncUserTriggerSettings
     * (paths, per-side offsets and data), while stop and restoreAncUserTriggerCoef take only the
     * listener.
     */
    void startAncUserTrigger(LorvevelAncUserTriggerSettings lorvevelAncUserTriggerSettings, LorvevelDeviceListener listener);
    void stopAncUserTrigger(LorvevelDeviceListener listener);
    void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings lorvevelAncUserTriggerSettings, LorvevelDeviceListener listener);

    LorvevelMmiMgr getLorvevelMmiMgr();
}
