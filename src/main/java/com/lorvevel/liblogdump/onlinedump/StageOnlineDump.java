package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Starts (payload 01) or stops (00) the online log; while on, the device streams its log as indications 0x0F10, 0x0F11, 0x0F40, 0x0F41 and 0x1E09.
 */
public class StageOnlineDump extends DumpStage {
    public static final int RACE_ID = 0x1E08;

    public StageOnlineDump(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID, new byte[1]);
    }
}
