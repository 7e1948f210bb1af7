package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Resets the device so a new setting takes effect. Sent without response request; the device answers with a 0x5C frame, or drops the link (the manager then cancels the stage).
 */
public class StageReset extends DumpStage {
    public static final int RACE_ID = 0x1E06;

    public StageReset(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID);
        mRaceType = RacePacket.TYPE_CMD_NO_RESP;
        mRespType = RacePacket.TYPE_CMD_NO_RESP;
    }
}
