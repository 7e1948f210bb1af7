/*
 * Callbacks the app implements to follow a FOTA run. They report device facts met on the way:
 * battery levels per role, firmware versions, the agent's channel, the parsed single or TWS query
 * results and the next action picked from the state words. They also report progress per stage,
 * and plain-text status, interruption, error and completion messages.
 */
package com.lorvevel.libfota1568.fota;

import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.fotaInfo.DualFotaInfo;
import com.lorvevel.libfota1568.fota.fotaInfo.SingleFotaInfo;

/**
 * Device facts met on the way (battery, versions, channel, states) and plain-text status.
 */
public interface OnLorvevelFotaStatusClientAppListener {
    void onBatteryStatusReceived(byte role, int level);

    void onTransmitIntervalUpdated(byte type, short interval);

    void onProgressUpdated(String stage, int completed, int total, int stageIndex, int stageCount);

    void onAvailableDualActionUpdated(DualActionEnum action);

    void onAvailableSingleActionUpdated(SingleActionEnum action);

    void onDualFotaInfoUpdated(DualFotaInfo info);

    void onSingleFotaInfoUpdated(SingleFotaInfo info);

    void notifyBatterLevelLow();

    void onVersionReceived(byte role, String version);

    void onAgentChannelReceived(boolean isRight);

    void onFotaComplete();

    void notifyStatus(String status);

    void notifyInterrupted(String reason);

    void notifyError(String error);

    void notifyCompleted(String msg);

    void notifyClientExistence(boolean isExisting);

    void onRHO();

    void notifyStateEnum(byte role, String state, int value);
}
