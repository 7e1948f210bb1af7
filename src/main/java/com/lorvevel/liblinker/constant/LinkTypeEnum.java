package com.lorvevel.liblinker.constant;

/** Kind of physical link of a host. */
public enum LinkTypeEnum {
    UNKNOWN,
    SPP,
    GATT_LE,
}
