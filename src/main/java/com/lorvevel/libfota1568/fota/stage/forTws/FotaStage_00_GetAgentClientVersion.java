/*
 * Requests the firmware version of one role and passes it to the manager as text. Only a
 * successful response that echoes the same role is accepted, so a response for the other side does
 * not complete this stage.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import java.nio.charset.StandardCharsets;

/**
 * Reads the firmware version of one role. Payload: role. Response: status [6], role [7], ASCII
 * version [8..].
 */
public class FotaStage_00_GetAgentClientVersion extends FotaStage {
    private byte mRole;

    public FotaStage_00_GetAgentClientVersion(LorvevelRaceOtaMgr otaMgr, byte role) {
        super(otaMgr);
        mRole = role;
        mRaceId = 0x1C14;
        TAG = "00_GetAgentClientVersion";
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = Get Version " + mRole);
        RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId, new byte[]{mRole});
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte status, int raceType) {
        RacePacket cmd = mCmdPacketMap.get(TAG);
        // The role at index 7 must equal the requested one; otherwise the response is treated as
        // unanswered.
        if (status != 0 || dataLen < 8 || payload[7] != mRole || cmd.isRespStatusSuccess()) {
            return false;
        }
        cmd.setIsRespStatusSuccess();
        // The text runs from index 8 to the packet end; trim drops padding such as spaces or NUL
        // bytes. A packet of exactly 8 bytes gives an empty version.
        mOtaMgr.notifyVersion(mRole, new String(payload, 8, dataLen - 8, StandardCharsets.US_ASCII).trim());
        return true;
    }
}
