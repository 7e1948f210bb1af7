package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Sets the log filter of one CPU core until the device restarts; StageSaveCpuFilter keeps it.
 */
public class StageSetCpuFilterInfo extends DumpStage {
    public static final int RACE_ID = 0x0F31;

    public StageSetCpuFilterInfo(LorvevelDumpMgr mgr, byte core, byte info, byte filter) {
        super(mgr, RACE_ID, core, info, filter);
    }
}
