package com.lorvevel.liblogdump.minidump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * AB1562: turns the minidump on (1) or off (0); a reset follows. A failure ends the queue, so no reset runs.
 */
public class StageSetMinidumpStatus1562 extends DumpStage {
    public static final int RACE_ID = 0x0E02;

    public StageSetMinidumpStatus1562(LorvevelDumpMgr mgr, byte status) {
        super(mgr, RACE_ID, status);
        mIsStopWhenFail = true;
    }
}
