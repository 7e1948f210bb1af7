/*
 * Asks for the minidump region with an empty 0x1E03 request and reports it to the listeners as
 * region 0, with the address from reply bytes 7 to 10 and the length from bytes 11 to 14.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Reads the minidump region: address and length (4 bytes each, LE).
 */
public class StageGetDumpAddress extends DumpStage {
    public static final int RACE_ID = 0x1E03;

    public StageGetDumpAddress(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID);
    }

    @Override
    protected void parseData(byte[] packet) {
        gLorvevelDumpListenerMgr.notifyUpdateDumpAddrLength(0, int32At(packet, 7), DumpTypeEnum.Minidump, int32At(packet, 11));
    }
}
