package com.lorvevel.liblogdump.stage;

import com.lorvevel.liblogdump.LorvevelDumpMgr;

/**
 * Makes the device assert, so that it writes a minidump and reboots.
 */
public class StageAssert extends DumpStage {
    public static final int RACE_ID = 0x1E01;

    public StageAssert(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID);
    }
}
