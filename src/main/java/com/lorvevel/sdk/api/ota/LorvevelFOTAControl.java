/*
 * Declares the firmware-update contract for one device: setup before a transfer and cleanup after
 * it, queries for update and file-system versions per target, starting and stopping the data
 * transfer, and applying the new firmware. Progress comes back both by polling getOTAStatus and
 * getCurrentProgress and through registered listeners, as FotaStatus values and int progress.
 */
package com.lorvevel.sdk.api.ota;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.FotaStatus;

/** Firmware update of one chip family. */
public interface LorvevelFOTAControl {
    LorvevelDevice getDevice();

    void preTransferInit();

    void postTransferCleanup();

    FotaStatus getOTAStatus();

    int getCurrentProgress();

    FotaInfo requestDFUInfo();

    FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTarget);

    RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTarget);

    boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener fotaStatusListener);

    boolean stopDataTransfer();

    boolean applyNewFirmware(int value);

    void registerOTAStatusListener(LorvevelFOTAStatusListener fotaStatusListener);

    void unregisterOTAStatusListener(LorvevelFOTAStatusListener fotaStatusListener);

    void destroy();

    interface LorvevelFOTAStatusListener {
        void onFotaStatusChanged(FotaStatus fotaStatus);

        void onFotaProgressChanged(int progress);
    }
}
