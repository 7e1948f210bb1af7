/*
 * Sends one query and passes both 16-bit state words from the first successful response of at
 * least 11 bytes to the manager. The manager uses them to decide the next action.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/**
 * Reads the FOTA state words of both sides. Response: status [6], agent state [7..8], partner
 * state [9..10], high byte first.
 */
public class FotaStage_00_TwsQueryState extends FotaStage {
    public FotaStage_00_TwsQueryState(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        mRaceId = 0x1C05;
        TAG = "00_TwsQueryState";
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = TWS Query State");
        RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte status, int raceType) {
        RacePacket cmd = mCmdPacketMap.get(TAG);
        if (status != 0 || dataLen < 11 || cmd.isRespStatusSuccess()) {
            return false;
        }
        cmd.setIsRespStatusSuccess();
        // Each word is two bytes, high first. For example 0x01, 0x02 gives 0x0102 = 258 for the
        // agent, read from bytes 7 and 8.
        mOtaMgr.setTwsFotaState(((payload[7] & 0xFF) << 8) | (payload[8] & 0xFF),
                ((payload[9] & 0xFF) << 8) | (payload[10] & 0xFF));
        return true;
    }
}
