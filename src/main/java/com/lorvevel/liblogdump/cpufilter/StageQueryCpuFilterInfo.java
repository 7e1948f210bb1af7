package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Reads the log filter of one CPU core: core, info, filter.
 */
public class StageQueryCpuFilterInfo extends DumpStage {
    public static final int RACE_ID = 0x0F30;

    public StageQueryCpuFilterInfo(LorvevelDumpMgr mgr, byte core) {
        super(mgr, RACE_ID, core);
    }

    @Override
    protected void parseData(byte[] packet) {
        gLorvevelDumpListenerMgr.notifyCpuFilterInfo(packet[7], packet[8], packet[9]);
    }
}
