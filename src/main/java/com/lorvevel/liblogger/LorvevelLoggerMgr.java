/*
 * Hands out one logger per link address, whose messages start with "[addr] ", and the shared
 * logger with no prefix when the address is null. Loggers are made on first request and kept in a
 * concurrent map.
 */
package com.lorvevel.liblogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one logger per link address.
 */
public class LorvevelLoggerMgr {
    private static final LorvevelLoggerMgr gSingletonInstance = new LorvevelLoggerMgr();

    private final ConcurrentHashMap<String, LorvevelLogger> mAddrLoggerMap = new ConcurrentHashMap<>();

    public static LorvevelLoggerMgr getInstance() {
        return gSingletonInstance;
    }

    /**
     * A null address gets the shared logger.
     */
    public LorvevelLogger getLogger(String addr) {
        if (addr == null)
            return LorvevelLogger.getInstance();
        LorvevelLogger logger = mAddrLoggerMap.get(addr);
        if (logger == null) {
            // putIfAbsent followed by get means threads racing on a new address all receive the
            // one instance that won; any other logger made in the race is dropped.
            mAddrLoggerMap.putIfAbsent(addr, new LorvevelLogger("[" + addr + "] "));
            logger = mAddrLoggerMap.get(addr);
        }
        return logger;
    }
}
