package com.lorvevel.liblogdump.minidump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Reads whether the device writes a minidump when it asserts (1 on, 0 off).
 */
public class StageQueryMinidumpStatus extends DumpStage {
    public static final int RACE_ID = 0x1E04;

    public StageQueryMinidumpStatus(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID);
    }

    @Override
    protected void parseData(byte[] packet) {
        gLorvevelDumpListenerMgr.notifyExceptionStatus(packet[7]);
    }
}
