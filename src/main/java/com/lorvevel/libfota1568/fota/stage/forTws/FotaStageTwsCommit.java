package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/**
 * Asks both sides to apply the new image; they reboot and drop the link. A non-zero status is
 * COMMIT_FAIL.
 */
public class FotaStageTwsCommit extends FotaStage {
    public FotaStageTwsCommit(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        mRaceId = 0x1C1A;
        TAG = "TwsCommit";
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = TWS Commit");
        RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte status, int raceType) {
        RacePacket cmd = mCmdPacketMap.get(TAG);
        if (status != 0) {
            mIsErrorOccurred = true;
            mErrorCode = LorvevelFotaErrorEnum.COMMIT_FAIL;
            return false;
        }
        if (cmd.isRespStatusSuccess()) {
            return false;
        }
        cmd.setIsRespStatusSuccess();
        return true;
    }

    @Override
    public boolean isErrorOccurred() {
        // the link drop that follows the commit is awaited under the response timer
        if (!mIsErrorOccurred) {
            mOtaMgr.startRspTimer();
        }
        return super.isErrorOccurred();
    }
}
