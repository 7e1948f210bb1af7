/*
 * Sends a commit command with payload 0x00 and expects response type 0x5A. A non-zero status
 * records COMMIT_FAIL. The first successful reply completes the stage. isErrorOccurred starts the
 * manager's response timer whenever no error has been flagged.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_05_Commit extends FotaStage {

    public FotaStage_05_Commit(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        mRaceId = 0x1C02;
        // The response type is set directly to 0x5A rather than to a RacePacket constant.
        mRaceRespType = 0x5A;
        TAG = "05_Commit";
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = Commit");
        byte[] payload = {0x00};
        RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte statusEventType, int raceType) {
        // A failed status sets the error but returns false, so the stage reports an error without
        // being completed.
        if (statusEventType != 0) {
            mIsErrorOccurred = true;
            mErrorCode = LorvevelFotaErrorEnum.COMMIT_FAIL;
            return false;
        }

        RacePacket cmd = mCmdPacketMap.get(TAG);

        if (cmd.isRespStatusSuccess()) {
            return false;
        }

        cmd.setIsRespStatusSuccess();

        return true;
    }

    @Override
    public boolean isErrorOccurred() {
        // Each call made while no error is flagged calls startRspTimer again before deferring to
        // the base class.
        if (!mIsErrorOccurred) {
            gLogger.d(TAG, "state = wait for Disconnected/RHO Done event with timeout 15 sec");
            mOtaMgr.startRspTimer();
        }

        return super.isErrorOccurred();
    }
}
