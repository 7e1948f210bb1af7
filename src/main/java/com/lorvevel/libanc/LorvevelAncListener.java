/*
 * Declares the callbacks a client implements to hear ANC command results, device status and data,
 * trigger results and environment detection reports. Each instance registers with
 * LorvevelAncListenerMgr under a tag and is called synchronously on whatever thread calls the
 * manager's notify method.
 */
package com.lorvevel.libanc;

import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;

/**
 * Callbacks that LorvevelAncListenerMgr broadcasts to every registered listener. Each notify there
 * maps to one method here, e.g. notifyAncTurnOn calls OnAncTurnOn.
 */
public interface LorvevelAncListener {
    void OnRespSuccess(String cmdId);

    void onStopped(String reason);

    void onResponseTimeout();

    void OnAncTurnOn(final byte err);

    void notifyUpdateDeviceStatus(final int type, final int status);

    /**
     * data arrives as a plain Object and is passed through unchanged, so its runtime type depends
     * on the caller of notifyUpdateDeviceData.
     */
    void notifyUpdateDeviceData(final int type, final Object data);

    void notifyAncUserTriggerResult(final AncUserTriggerSettings settings);

    void notifyAncUserTriggerState(String address);

    void notifySetAncPassThruGain(short gainValue);

    void notifyEarCanalCompensationStatus(byte component, byte module, byte status);

    void notifyAncStatus(byte leftGain, short rightGain);

    void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo environmentDetectionInfo);

    void notifyEnvironmentDetectionStatus(byte eventId, byte status);
}
