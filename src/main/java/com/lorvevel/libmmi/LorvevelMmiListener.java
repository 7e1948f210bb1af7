/*
 * Declares the callbacks, beyond the base listener's, that a listener must offer to be added to
 * the MMI manager of this package. Of these, the manager shown calls only notifySdkVersion, from
 * getSdkFullVersion, and onGameModeStateChanged, when a set-game-mode reply succeeds.
 */
package com.lorvevel.libmmi;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;

import java.util.List;

/**
 * Callbacks LorvevelMmiMgr delivers to every listener added to it, besides those of
 * LorvevelMmiListenerBase.
 */
public interface LorvevelMmiListener extends LorvevelMmiListenerBase {
    void OnFindMeState(byte state);

    void OnAncCalibrationFailed(AgentPartnerEnum agentPartner);

    void onAudioPathChanged(byte type);

    void notifyA2dpInfo(A2dpInfo a2dpInfo);

    void notifyFieldTrialRelatedNV(byte gainStage, FieldTrialRelatedNV nv);

    void notifyGetAntennaInfo(byte role, AntennaInfo antennaInfo);

    void notifySetAudioPath(byte status);

    void notifyRhoDone(boolean hasCp, int moduleId);

    void notifyQueryVpLanguage(List<String> languages);

    void notifyGetVpIndex(byte index);

    void notifySetVpIndex(boolean enable);

    /**
     * Receives true when byte 7 of a successful set-game-mode reply is non-zero.
     */
    void onGameModeStateChanged(boolean stateOn);

    void notifyTouchOnOff(byte onOff);

    void notifyDeviceAddr(byte role, boolean isValid, String deviceAddr);

    void notifySdkVersion(String sdkVersion);
}
