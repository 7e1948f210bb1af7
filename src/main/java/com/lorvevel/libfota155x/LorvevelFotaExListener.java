package com.lorvevel.libfota155x;

/**
 * Course of a FOTA run of LorvevelFotaMgrEx. Errors are FotaStatus codes; progress is 0-100 for
 * the image of one side.
 */
public interface LorvevelFotaExListener {
    void onProgressChanged(int stage, int percent);

    void onTransferCompleted();

    void onCompleted();

    void onFailed(int stage, int error);

    void onRhoNotification(int rhoState);

    void onAgentChannelReceived(boolean isRightChannel);

    void onDeviceRebooted();
}
