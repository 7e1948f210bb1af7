package com.lorvevel.liblogdump.offlinedump;

/**
 * Kinds of dump regions in the device's flash; the ordinal is the byte sent in requests.
 */
public enum DumpTypeEnum {
    Minidump, OfflineLog, ExceptionLog
}
