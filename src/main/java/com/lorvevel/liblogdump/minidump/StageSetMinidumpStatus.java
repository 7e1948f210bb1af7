package com.lorvevel.liblogdump.minidump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Turns the minidump on (1) or off (0); a reset follows. A failure ends the queue, so no reset runs.
 */
public class StageSetMinidumpStatus extends DumpStage {
    public static final int RACE_ID = 0x1E05;

    public StageSetMinidumpStatus(LorvevelDumpMgr mgr, byte status) {
        super(mgr, RACE_ID, status);
        mIsStopWhenFail = true;
    }
}
