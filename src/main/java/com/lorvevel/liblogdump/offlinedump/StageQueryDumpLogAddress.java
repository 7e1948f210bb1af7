/*
 * Asks for one region of a dump type with the payload [type ordinal, region index] and reports the
 * reply's address (byte 7) and length (byte 11) under that type and index.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Reads the address and length of one region of a dump type.
 */
public class StageQueryDumpLogAddress extends DumpStage {
    public static final int RACE_ID = 0x1E14;
    private DumpTypeEnum mDumpType;
    private int mRegionIndex;

    public StageQueryDumpLogAddress(LorvevelDumpMgr mgr, DumpTypeEnum dumpType, int dumpRegionIndex) {
        // The index is sent as a single byte, while mRegionIndex keeps the full int that the
        // listeners receive back.
        super(mgr, RACE_ID, (byte) dumpType.ordinal(), (byte) dumpRegionIndex);
        mDumpType = dumpType;
        mRegionIndex = dumpRegionIndex;
    }

    @Override
    protected void parseData(byte[] packet) {
        gLorvevelDumpListenerMgr.notifyUpdateDumpAddrLength(mRegionIndex, int32At(packet, 7), mDumpType, int32At(packet, 11));
    }
}
