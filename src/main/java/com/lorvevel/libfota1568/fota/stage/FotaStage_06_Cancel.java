/*
 * Sends a FOTA cancel command with a reason byte. On the first reply with status 0 it clears the
 * started flag and reports USER_CANCELED to the manager. Any raceType is accepted here, unlike the
 * stages that compare it with mRaceRespType.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;

public class FotaStage_06_Cancel extends FotaStage {

    private byte mReason;
    private boolean mIsTws = false;

    public FotaStage_06_Cancel(LorvevelRaceOtaMgr adapter, boolean isTWS, byte reason) {
        super(adapter);
        mRaceId = 0x1C03;
        mIsTws = isTWS;
        mReason = reason;
        // Allows 3000 ms for the cancel reply.
        mRspTimeoutMs = 3000;
        TAG = "FotaStage_06_Cancel";
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = FOTA Cancel");
        // Node type is 0x01 for a single device and 0x03 for TWS, so TWS with reason 0x02 builds
        // the payload {0x07, 0x03, 0x02}.
        byte nodeType = 0x01;
        if (mIsTws) {
            nodeType = 0x03;
        }
        byte[] payload = new byte[]{(byte) 0x07, nodeType, mReason};
        RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, 0x1C03, payload);
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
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

        // The started flag is cleared through a static call on RacePacket, so it is not tied to
        // this command object.
        RacePacket.setIsFotaStarted(false);
        cmd.setIsRespStatusSuccess();
        mOtaMgr.notifyErrorCode(LorvevelFotaErrorEnum.USER_CANCELED);
        return true;
    }
}
