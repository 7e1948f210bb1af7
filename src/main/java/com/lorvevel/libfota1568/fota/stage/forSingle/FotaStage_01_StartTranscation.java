/*
 * Sends a start-transaction command and completes on the first reply with status 0. The reply
 * payload is never read. A non-zero status or a repeated reply returns false.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.RaceCmdStartTransaction;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_01_StartTranscation extends FotaStage {

    public FotaStage_01_StartTranscation(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        mRaceId = 0x1C0A;
        TAG = "01_StartTranscation";
    }

    @Override
    public void genRacePackets() {
        // The command is built entirely by RaceCmdStartTransaction, with no arguments from this
        // stage.
        RaceCmdStartTransaction startTransaction = new RaceCmdStartTransaction();
        mCmdPacketQueue.offer(startTransaction);
        mCmdPacketMap.put(TAG, startTransaction);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte statusEventType, int raceType) {
        if (statusEventType != 0) {
            return false;
        }

        RacePacket startTransaction = mCmdPacketMap.get(TAG);

        // Guards against counting a second reply for the same command.
        if (startTransaction.isRespStatusSuccess()) {
            return false;
        }
        startTransaction.setIsRespStatusSuccess();

        return true;
    }
}
