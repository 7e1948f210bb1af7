package com.lorvevel.libfota1568.fota;

/**
 * Why a FOTA run failed. AB1568FotaControl passes the ordinal to FotaStatus.getEnum, so the order
 * is that of the FotaStatus error codes.
 */
public enum LorvevelFotaErrorEnum {
    EXCEPTION,
    FOTA_BIN_FILE_NOT_FOUND,
    FOTA_BIN_FILE_SIZE_TOO_LARGE,
    FOTA_START_FAIL,
    BATTERY_LOW,
    USER_CANCELED,
    ABNORMALLY_DISCONNECTED,
    COMMIT_FAIL,
    INTERRUPTED,
    PING_FAIL
}
