package com.lorvevel.libfota1568.fota;

/**
 * Why a FOTA run failed. AB1568FotaControl passes the ordinal to FotaStatus.getEnum, so the order
 * follows FotaStatus: every error FotaStatus names sits at that status's code, the others after.
 */
public enum LorvevelFotaErrorEnum {
    PROVISIONAL_ORDER,
    EXCEPTION,
    FOTA_BIN_FILE_NOT_FOUND,
    FOTA_START_FAIL,
    BATTERY_LOW,
    USER_CANCELED,
    ABNORMALLY_DISCONNECTED,
    COMMIT_FAIL,
    FOTA_BIN_FILE_SIZE_TOO_LARGE,
    INTERRUPTED,
    PING_FAIL
}
