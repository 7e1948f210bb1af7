/*
 * Sends an empty 0x1E15 request and reports the exception log region to the listeners as region 0,
 * with the address from reply byte 7 and the length from byte 11.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Reads the address and length of the exception log region.
 */
public class StageGetExceptionLogAddress extends DumpStage {
    public static final int RACE_ID = 0x1E15;

    public StageGetExceptionLogAddress(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID);
    }

    @Override
    protected void parseData(byte[] packet) {
        gLorvevelDumpListenerMgr.notifyUpdateDumpAddrLength(0, int32At(packet, 7), DumpTypeEnum.ExceptionLog, int32At(packet, 11));
    }
}
