package com.lorvevel.liblogdump.minidump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * AB1562: reads whether the device writes a minidump when it asserts (1 on, 0 off).
 */
public class StageQueryMinidumpStatus1562 extends DumpStage {
    public static final int RACE_ID = 0x0E01;

    public StageQueryMinidumpStatus1562(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID);
    }

    @Override
    protected void parseData(byte[] packet) {
        gLorvevelDumpListenerMgr.notifyExceptionStatus(packet[7]);
    }
}
