package com.lorvevel.libfota155x.constant;

/** What a TWS pair is ready for next. */
public enum FotaDualActionEnum {
    UNKNOWN,
    StartFota,
    TwsCommit,
}
