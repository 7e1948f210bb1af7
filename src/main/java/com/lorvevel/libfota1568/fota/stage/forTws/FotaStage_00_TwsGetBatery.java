/*
 * Asks one role for its battery level, reports it to the manager and compares it with the
 * threshold in the dual settings. The command is marked answered even when the level is too low.
 * So the stage ends with both the command done and the error flag set, and the manager sees the
 * failure through isErrorOccurred.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/**
 * Reads the battery level of one role and fails the run with BATTERY_LOW below the threshold.
 * Payload: role. Response: status [6], role [7], level [8].
 */
public class FotaStage_00_TwsGetBatery extends FotaStage {
    private byte mRole;

    public FotaStage_00_TwsGetBatery(LorvevelRaceOtaMgr otaMgr, byte role) {
        super(otaMgr);
        mRole = role;
        mRaceId = 0x1C12;
        TAG = "00_TwsGetBatery";
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = Get Battery " + mRole);
        RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId, new byte[]{mRole});
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte status, int raceType) {
        RacePacket cmd = mCmdPacketMap.get(TAG);
        if (status != 0 || dataLen < 9 || payload[7] != mRole || cmd.isRespStatusSuccess()) {
            return false;
        }
        cmd.setIsRespStatusSuccess();
        // Reads the byte as unsigned, so a raw byte of -56 becomes 200.
        int level = payload[8] & 0xFF;
        // The level is reported before the threshold check, so the app learns it even when the run
        // then fails.
        mOtaMgr.notifyBatteryStatus(mRole, level);
        // Strictly below fails: with a threshold of 30, a level of 30 passes and 29 fails.
        if (level < mOtaMgr.getFotaDualSettings().batteryThreshold) {
            gLogger.e(TAG, "error = battery level " + level + " is lower than the threshold");
            mIsErrorOccurred = true;
            mErrorCode = LorvevelFotaErrorEnum.BATTERY_LOW;
        }
        return true;
    }
}
