package com.lorvevel.libfota1562.constant;

/** What a TWS pair is ready for next. */
public enum FotaDualActionEnum {
    UNKNOWN,
    StartFota,
    TwsCommit,
    /** The new firmware runs on both earbuds; the file-system image is written next. */
    RestoreNewFileSystem,
}
