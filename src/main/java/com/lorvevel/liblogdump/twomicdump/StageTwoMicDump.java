package com.lorvevel.liblogdump.twomicdump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Starts (payload 01) or stops (00) the 2-mic dump. While on, the device streams 16-bit PCM samples as 0x0E0B indications.
 */
public class StageTwoMicDump extends DumpStage {
    public static final int RACE_ID = 0x0E0B;

    public StageTwoMicDump(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID, new byte[1]);
    }
}
