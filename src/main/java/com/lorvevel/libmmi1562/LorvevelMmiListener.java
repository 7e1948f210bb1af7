package com.lorvevel.libmmi1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.model.A2dpInfo;
import com.lorvevel.libmmi1562.model.AntennaInfo;
import com.lorvevel.libmmi1562.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import java.util.List;

/**
 * Callbacks the AB1562 LorvevelMmiMgr delivers to every listener added to it. A role argument is
 * the byte id of AgentPartnerEnum (0 agent, 1 partner).
 */
public interface LorvevelMmiListener {
    void OnRespSuccess(String stageName);

    void onResponseTimeout();

    void onStopped(String stageName);

    void OnGameModeStateChanged(boolean stateOn);

    void OnBattery(byte role, byte level);

    /**
     * 0xFF when the earbuds refused, else 0 off and 1 on.
     */
    void notifyIrOnOff(byte onOff);

    void notifyCustomResp(byte[] data);

    void OnAncTurnOn(byte filter);

    void OnPassThrough(byte filter);

    void OnAncTurnOff(byte status);

    /**
     * seal is [valid flag, agent value, partner value]; role 0 is the result of the pair.
     */
    void notifyLeakageDetectionStatus(byte role, byte status, byte[] seal, AgentPartnerEnum agentPartner);

    void notifyAgentIsRight(boolean isAgentRight);

    void notifyPartnerIsExisting(boolean isExisting);

    void notifyAncStatus(byte filter, short gain);

    void notifyGameModeState(byte state);

    void notifyGetPassThruGain(short gain);

    void notifySetAncPassThruGain(short gain);

    void notifyReadAncNv(byte[] ancData);

    void notifyGetVaIndex(byte role, boolean isValid, byte index);

    void notifySetVaIndex(byte role, boolean isValid);

    void notifyGetKeyMap(byte role, boolean isSuccess, List<LorvevelGestureInfo> gestures);

    void notifySetKeyMap(byte role, boolean isValid);

    void notifyReloadNv(byte role, boolean isValid);

    void notifyFwInfo(byte role, String vid, String pid);

    void notifyFwVersion(byte role, String version);

    void notifyFieldTrialRelatedNV(byte role, FieldTrialRelatedNV nv);

    void notifyA2dpInfo(A2dpInfo info);

    void notifyGetAntennaInfo(byte role, AntennaInfo antennaInfo);

    void notifyDeviceName(byte role, boolean isValid, boolean isDefault, String name);

    void notifySetDeviceName(byte role, boolean isSuccess);

    void notifyDeviceType(boolean isIso);

    void notifyUpdateDeviceStatus(int moduleId, int value);

    void notifyShareModeState(byte state);

    void notifySetShareModeStatus(byte status);

    void notifyPairingModeState(byte state);

    /**
     * Each item is [status, address (6 bytes), name (30 bytes)].
     */
    void notifyLinkHistory(int count, List<byte[]> items);

    void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name);

    /**
     * type is a LorvevelDeviceOperationNotifyType value; data the pushed bytes after it.
     */
    void notifyUpdateDeviceData(int type, Object data);
}
