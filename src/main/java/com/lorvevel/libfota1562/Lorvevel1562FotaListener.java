package com.lorvevel.libfota1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;

/**
 * What LorvevelFotaMgrEx1562 reads from the earbuds: versions, batteries, state words, the file
 * system, and the steps of the transfer.
 */
public interface Lorvevel1562FotaListener {
    void onBatteryStatusReceived(byte role, int level);

    void notifyStatus(String msg);

    void notifyError(int errorCode, int wroteSize, String msg);

    void notifyCompleted(String msg);

    void notifyInterrupted(String msg);

    void onProgressUpdated(String fileName, int role, int stage, int total, int percent);

    void onFileSystemVersionReceived(AgentPartnerEnum role, String version);

    /** true: the file system lives apart from the firmware and needs its own image. */
    void onFileSystemTypeReceived(boolean needToUpgrade);

    void onDualFotaInfoUpdated(FotaDualInfo info);

    void onSingleFotaInfoUpdated(FotaSingleInfo info);

    void onAvailableSingleActionUpdated(FotaSingleActionEnum singleAction);

    void onAvailableDualActionUpdated(FotaDualActionEnum dualAction);
}
