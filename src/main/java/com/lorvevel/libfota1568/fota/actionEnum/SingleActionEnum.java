package com.lorvevel.libfota1568.fota.actionEnum;

/**
 * Next action of a single-device FOTA, picked from the queried state word.
 */
public enum SingleActionEnum {
    UNKNOWN,
    StartFota,
    Commit
}
