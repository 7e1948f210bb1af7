package com.lorvevel.liblogdump;

/**
 * One line for AirDumpLogger.
 */
public class LogEvent {
    public int logType;
    public String logStr;
}
