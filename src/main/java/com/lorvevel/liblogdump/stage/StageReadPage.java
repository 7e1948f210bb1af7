package com.lorvevel.liblogdump.stage;

import com.lorvevel.liblogdump.LorvevelDumpMgr;

/**
 * Reads one 256-byte flash page: payload [00, 01, address (4 bytes, LE)]. The reply holds status,
 * the page address and the page data; the manager hands it to the dump parser. A failed page ends
 * the dump.
 */
public class StageReadPage extends DumpStage {
    public static final int RACE_ID = 0x0403;

    public StageReadPage(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID, new byte[6]);
        mIsStopWhenFail = true;
    }
}
