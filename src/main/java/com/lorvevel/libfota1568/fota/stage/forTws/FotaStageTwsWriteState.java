/*
 * Sends one command that stores a FOTA state word on the partner, and completes on the first
 * successful response. The state's low 16 bits go out high byte first.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/**
 * Writes the FOTA state word of the partner. Payload: state, high byte first.
 */
public class FotaStageTwsWriteState extends FotaStage {
    private int mState;

    public FotaStageTwsWriteState(LorvevelRaceOtaMgr otaMgr, int state) {
        super(otaMgr);
        mState = state;
        mRaceId = 0x1C16;
        TAG = "TwsWriteState";
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = TWS Write Partner State " + mState);
        // For example a state of 0x0201 is sent as 0x02, 0x01.
        RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId, new byte[]{(byte) (mState >> 8), (byte) mState});
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte status, int raceType) {
        RacePacket cmd = mCmdPacketMap.get(TAG);
        // A refusing status returns false without raising the error flag; a duplicate success is
        // ignored.
        if (status != 0 || cmd.isRespStatusSuccess()) {
            return false;
        }
        cmd.setIsRespStatusSuccess();
        return true;
    }
}
