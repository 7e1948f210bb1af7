/*
 * Sends the dump type's ordinal as a one-byte 0x1E13 request and reports the reply's region count
 * and total length to the listeners, tagged with that type.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Reads how many regions a dump type has and their total length.
 */
public class StageGetDumpRegionInfo extends DumpStage {
    public static final int RACE_ID = 0x1E13;
    private DumpTypeEnum mDumpType;

    public StageGetDumpRegionInfo(LorvevelDumpMgr mgr, DumpTypeEnum dumpType) {
        super(mgr, RACE_ID, (byte) dumpType.ordinal());
        mDumpType = dumpType;
    }

    @Override
    protected void parseData(byte[] packet) {
        // The count is read as an unsigned byte, so 0xFF gives 255, not -1; the total length
        // follows at bytes 8 to 11.
        gLorvevelDumpListenerMgr.notifyOfflineLogRegion(packet[7] & 0xFF, int32At(packet, 8), mDumpType);
    }
}
