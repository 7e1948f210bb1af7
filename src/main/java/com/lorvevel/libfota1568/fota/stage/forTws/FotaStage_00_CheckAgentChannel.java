/*
 * Sends one query without a payload and hands the manager the agent's channel from the first
 * successful response that carries the channel byte.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/**
 * Asks which channel the agent plays. Response: status [6], channel [7] (1 = right).
 */
public class FotaStage_00_CheckAgentChannel extends FotaStage {
    public FotaStage_00_CheckAgentChannel(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        mRaceId = 0x1C13;
        TAG = "00_CheckAgentChannel";
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = Check Agent Channel");
        RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte status, int raceType) {
        RacePacket cmd = mCmdPacketMap.get(TAG);
        // At least 8 bytes are needed to reach the channel at index 7; an earlier success makes
        // later responses be ignored.
        if (status != 0 || dataLen < 8 || cmd.isRespStatusSuccess()) {
            return false;
        }
        cmd.setIsRespStatusSuccess();
        // Any channel value other than 1 is taken as left.
        mOtaMgr.setAgentIsRight(payload[7] == 1);
        return true;
    }
}
