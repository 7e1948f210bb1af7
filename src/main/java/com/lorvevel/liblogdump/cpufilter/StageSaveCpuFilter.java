package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Saves the CPU log filters in the device's NV.
 */
public class StageSaveCpuFilter extends DumpStage {
    public static final int RACE_ID = 0x0F32;

    public StageSaveCpuFilter(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID);
    }
}
