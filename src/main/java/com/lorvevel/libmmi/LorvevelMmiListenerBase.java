package com.lorvevel.libmmi;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import java.util.List;

/**
 * Callbacks every LorvevelMmiMgr delivers, the AB155x one and the AB1562 one alike. A role
 * argument is the byte id of AgentPartnerEnum (0 agent, 1 partner).
 */
public interface LorvevelMmiListenerBase {
    void OnRespSuccess(String stageName);

    void onResponseTimeout();

    void onStopped(String stageName);

    void OnBattery(byte role, byte level);

    /**
     * AB155x passes the status; AB1562 the filter sent.
     */
    void OnAncTurnOn(byte status);

    void OnPassThrough(byte status);

    void OnAncTurnOff(byte status);

    void notifyAncStatus(byte filter, short gain);

    void notifyGetPassThruGain(short gain);

    void notifySetAncPassThruGain(short gain);

    void notifyReadAncNv(byte[] ancData);

    /**
     * AB155x: status and result code, respData [valid flag, agent value, partner value]. AB1562:
     * the role of the result (0: the pair) and the status, then the same values.
     */
    void notifyLeakageDetectionStatus(byte status, byte statusCode, byte[] respData, AgentPartnerEnum agentPartner);

    void notifyAgentIsRight(boolean isAgentRight);

    void notifyPartnerIsExisting(boolean isExisting);

    void notifyGetVaIndex(byte role, boolean hasCp, byte index);

    void notifySetVaIndex(byte role, boolean hasCp);

    void notifyGameModeState(byte state);

    /**
     * 0xFF when the earbuds refused, else 0 off and 1 on.
     */
    void notifyIrOnOff(byte onOff);

    void notifyUpdateDeviceStatus(int moduleId, int value);

    void notifyCustomResp(byte[] resp);

    void notifyGetKeyMap(byte role, boolean hasCp, List<LorvevelGestureInfo> gestureInfoList);

    void notifySetKeyMap(byte role, boolean hasCp);

    void notifyReloadNv(byte role, boolean hasCp);

    void notifyFwInfo(byte role, String vid, String pid);

    void notifyFwVersion(byte role, String fwVersion);

    void notifySetDeviceName(byte role, boolean hasCp);

    void notifyDeviceName(byte role, boolean isValid, boolean isDefaultName, String deviceName);
}
