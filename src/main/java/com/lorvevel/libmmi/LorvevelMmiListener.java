package com.lorvevel.libmmi;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import java.util.List;

/**
 * Callbacks LorvevelMmiMgr delivers to every listener added to it. A role argument is the byte id
 * of AgentPartnerEnum (0 agent, 1 partner).
 */
public interface LorvevelMmiListener {
    void OnRespSuccess(String stageName);

    void onResponseTimeout();

    void onStopped(String stageName);

    void OnFindMeState(byte state);

    void OnBattery(byte role, byte level);

    void OnAncTurnOn(byte status);

    void OnPassThrough(byte status);

    void OnAncTurnOff(byte status);

    void OnAncCalibrationFailed(AgentPartnerEnum agentPartner);

    void notifyAncStatus(byte filter, short gain);

    void notifyGetPassThruGain(short gain);

    void notifySetAncPassThruGain(short gain);

    void notifyReadAncNv(byte[] ancData);

    void onAudioPathChanged(byte type);

    void notifyA2dpInfo(A2dpInfo a2dpInfo);

    void notifyFieldTrialRelatedNV(byte gainStage, FieldTrialRelatedNV nv);

    void notifyGetAntennaInfo(byte role, AntennaInfo antennaInfo);

    void notifySetAudioPath(byte status);

    /**
     * respData is [valid flag, agent value, partner value].
     */
    void notifyLeakageDetectionStatus(byte status, byte statusCode, byte[] respData, AgentPartnerEnum agentPartner);

    void notifyAgentIsRight(boolean isAgentRight);

    void notifyPartnerIsExisting(boolean isExisting);

    void notifyRhoDone(boolean hasCp, int moduleId);

    void notifyQueryVpLanguage(List<String> languages);

    void notifyGetVpIndex(byte index);

    void notifySetVpIndex(boolean enable);

    void notifyGetVaIndex(byte role, boolean hasCp, byte index);

    void notifySetVaIndex(byte role, boolean hasCp);

    void notifyGameModeState(byte state);

    void onGameModeStateChanged(boolean stateOn);

    void notifyIrOnOff(byte onOff);

    void notifyTouchOnOff(byte onOff);

    void notifyUpdateDeviceStatus(int moduleId, int value);

    void notifyCustomResp(byte[] resp);

    void notifyGetKeyMap(byte role, boolean hasCp, List<LorvevelGestureInfo> gestureInfoList);

    void notifySetKeyMap(byte role, boolean hasCp);

    void notifyReloadNv(byte role, boolean hasCp);

    void notifyFwInfo(byte role, String vid, String pid);

    void notifyFwVersion(byte role, String fwVersion);

    void notifySetDeviceName(byte role, boolean hasCp);

    void notifyDeviceName(byte role, boolean isValid, boolean isDefaultName, String deviceName);

    void notifyDeviceAddr(byte role, boolean isValid, String deviceAddr);

    void notifySdkVersion(String sdkVersion);
}
