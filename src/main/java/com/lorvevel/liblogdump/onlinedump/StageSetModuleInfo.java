package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Sets the online log of one module: cpu, module, log level, on/off.
 */
public class StageSetModuleInfo extends DumpStage {
    public static final int RACE_ID = 0x0F22;

    public StageSetModuleInfo(LorvevelDumpMgr mgr, byte cpu, byte module, byte level, byte onOff) {
        super(mgr, RACE_ID, cpu, module, level, onOff);
    }
}
