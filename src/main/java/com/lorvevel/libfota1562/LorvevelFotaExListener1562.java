package com.lorvevel.libfota1562;

/**
 * Course of a FOTA run of LorvevelFotaMgrEx1562. Errors are FotaStatus codes; progress is 0-100
 * for the image of one side (role 0 agent, 1 partner), 50-100 while the file system is written.
 */
public interface LorvevelFotaExListener1562 {
    void onProgressChanged(int role, int percent);

    void onTransferCompleted();

    void onCompleted();

    void onFailed(int stage, int error);

    void onAgentChannelReceived(boolean isRightChannel);

    void onDeviceRebooted();
}
