package com.lorvevel.libfota1562.constant;

/** What a single device is ready for next. */
public enum FotaSingleActionEnum {
    UNKNOWN,
    StartFota,
    Commit,
    /** The new firmware runs; the file-system image is written next. */
    RestoreNewFileSystem,
}
