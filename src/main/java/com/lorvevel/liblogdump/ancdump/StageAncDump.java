package com.lorvevel.liblogdump.ancdump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Starts or stops the ANC dump: payload [0A, on 01 / off 00, ANC data type]. While on, the device streams the data as 0x0E0A indications.
 */
public class StageAncDump extends DumpStage {
    public static final int RACE_ID = 0x0E0A;

    public StageAncDump(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID, new byte[3]);
    }
}
