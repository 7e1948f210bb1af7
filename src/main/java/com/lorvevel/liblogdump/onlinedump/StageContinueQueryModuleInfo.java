package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;

/**
 * Reads the next page of the module table (see StageQueryModuleInfo).
 */
public class StageContinueQueryModuleInfo extends StageQueryModuleInfo {
    public static final int RACE_ID = 0x0F21;

    public StageContinueQueryModuleInfo(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID);
    }
}
