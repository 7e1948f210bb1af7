package com.lorvevel.sdk.api.utils;

/**
 * State of a firmware update. The failure values carry the error codes of the FOTA libraries:
 * codes 0 and up, in the order of their error enums (the FOTA controls pass an error enum's
 * ordinal or a library error code to getEnum). The progress states sit above 0x100.
 */
public enum FotaStatus {
    EXCEPTION(0),
    FOTA_BIN_FILE_NOT_FOUND(1),
    FOTA_BIN_FILE_SIZE_TOO_LARGE(2),
    FOTA_START_FAIL(3),
    BATTERY_LOW(4),
    USER_CANCELLED(5),
    ABNORMALLY_DISCONNECTED(6),
    COMMIT_FAIL(7),
    INTERRUPTED(8),
    PING_FAIL(9),
    RESPONSE_TIMEOUT(10),

    STATUS_UNKNOWN(0x100),
    STATUS_STARTED(0x101),
    STATUS_REBOOT(0x102),
    STATUS_SUCCEED(0x103),
    STATUS_AUTO_REBOOT(0x104),
    STATUS_READY_TO_UPDATE_FILESYSTEM(0x105);

    private final int mValue;

    FotaStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The status with this code; an unknown code is an EXCEPTION.
     */
    public static FotaStatus getEnum(int value) {
        for (FotaStatus status : values()) {
            if (status.mValue == value)
                return status;
        }
        return EXCEPTION;
    }
}
