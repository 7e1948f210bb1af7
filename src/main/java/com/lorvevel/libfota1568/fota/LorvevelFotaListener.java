package com.lorvevel.libfota1568.fota;

import com.lorvevel.libbase.constant.AgentPartnerEnum;

/**
 * Progress and result of a FOTA run, as told to the SDK's FOTA control.
 */
public interface LorvevelFotaListener {
    void onProgressChanged(int progress, AgentPartnerEnum role);

    void onTransferStartNotification();

    void onTransferCompleted();

    void onCompleted();

    void onFailed(LorvevelFotaErrorEnum error);

    void onRhoNotification();

    void onRhoCompleted();

    void onDeviceRebooted();
}
