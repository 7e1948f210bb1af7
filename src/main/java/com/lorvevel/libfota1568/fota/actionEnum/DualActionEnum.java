package com.lorvevel.libfota1568.fota.actionEnum;

/**
 * Next action of a TWS FOTA, picked from the queried state words.
 */
public enum DualActionEnum {
    UNKNOWN,
    StartFota,
    TwsCommit,
    RoleSwitch
}
