package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Makes the device write its buffered log into the offline log regions.
 */
public class StageTriggerLogDump extends DumpStage {
    public static final int RACE_ID = 0x1E12;

    public StageTriggerLogDump(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID);
    }
}
