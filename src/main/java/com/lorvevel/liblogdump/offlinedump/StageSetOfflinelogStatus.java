package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Turns the offline log on (1) or off (0); a reset follows. A failure ends the queue, so no reset runs.
 */
public class StageSetOfflinelogStatus extends DumpStage {
    public static final int RACE_ID = 0x1E11;

    public StageSetOfflinelogStatus(LorvevelDumpMgr mgr, byte status) {
        super(mgr, RACE_ID, status);
        mIsStopWhenFail = true;
    }
}
