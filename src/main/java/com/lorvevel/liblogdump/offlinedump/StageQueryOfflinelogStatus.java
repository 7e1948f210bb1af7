package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Reads whether the device keeps an offline log in flash (1 on, 0 off).
 */
public class StageQueryOfflinelogStatus extends DumpStage {
    public static final int RACE_ID = 0x1E10;

    public StageQueryOfflinelogStatus(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID);
    }

    @Override
    protected void parseData(byte[] packet) {
        gLorvevelDumpListenerMgr.notifyOfflineLogStatus(packet[7]);
    }
}
