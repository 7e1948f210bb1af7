/*
 * Queries the FOTA state and stores the two state bytes from the reply in the manager as history.
 * Only the first reply with status 0 is stored; non-zero status and repeated replies return false.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.RaceCmdQueryState;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_00_QueryState extends FotaStage{
    public FotaStage_00_QueryState(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        mRaceId = 0x1C04;
        TAG = "00_QueryState";
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = FOTA QueryState");
        RaceCmdQueryState queryState = new RaceCmdQueryState();
        mCmdPacketQueue.offer(queryState);
        mCmdPacketMap.put(TAG, queryState);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte statusEventType, int raceType) {
        if (statusEventType != 0) {
            return false;
        }

        RacePacket cmd = mCmdPacketMap.get(TAG);

        if (cmd.isRespStatusSuccess()) {
            return false;
        }
        // Marked before the bytes are read, so a duplicate reply cannot overwrite the stored
        // history.
        cmd.setIsRespStatusSuccess();

        // The active state comes from byte 7 and the inactive state from byte 8, and they are
        // stored in that order as a two-element array.
        byte activeState = payload[7];
        byte inactiveState = payload[8];
        byte[] historyState = new byte[]{activeState, inactiveState};
        mOtaMgr.setHistoryState(historyState);
        return true;
    }
}
