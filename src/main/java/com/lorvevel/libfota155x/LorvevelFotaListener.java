package com.lorvevel.libfota155x;

import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;

/**
 * What LorvevelFotaMgrEx reads from the earbuds during a FOTA run: versions, batteries, state
 * words, and the steps of the transfer.
 */
public interface LorvevelFotaListener {
    /** A side's FOTA state word, as hex text ("02 11") and as a number. */
    void notifyStateEnum(byte role, String curState, int curResult);

    void notifyCompleted(String msg);

    void notifyBatterLevelLow();

    void notifyStatus(String msg);

    void notifyError(int stageId, int errTableId, String msg);

    void notifyInterrupted(String msg);

    void notifyPartnerTransferComplete();

    void onVersionReceived(byte role, String version);

    void onModelNameReceived(String modelName);

    void onRhoNotification(int rhoState);

    void onAgentChannelReceived(boolean isRightChannel);

    void onBatteryStatusReceived(byte role, int level);

    void onProgressUpdated(String file_name, int percent, int offset, int send_percent, int total_len, int seek_size);

    void onAvailableSingleActionUpdated(FotaSingleActionEnum singleAction);

    void onAvailableDualActionUpdated(FotaDualActionEnum dualAction);
}
