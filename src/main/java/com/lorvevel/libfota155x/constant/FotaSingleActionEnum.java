package com.lorvevel.libfota155x.constant;

/** What a single device is ready for next. */
public enum FotaSingleActionEnum {
    UNKNOWN,
    StartFota,
    Commit,
}
