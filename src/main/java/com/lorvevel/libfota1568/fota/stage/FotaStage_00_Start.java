/*
 * Builds the one RACE request that starts a firmware update, and handles its reply. genRacePackets
 * queues the request and stores it in mCmdPacketMap under TAG, where the parse method later looks
 * it up, so it must run first.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;

public class FotaStage_00_Start extends FotaStage {
    private boolean mIsTws;

    public FotaStage_00_Start(LorvevelRaceOtaMgr otaMgr, boolean isTws) {
        super(otaMgr);
        // RACE id of the FOTA start request
        mRaceId = 7176;
        mIsTws = isTws;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        TAG = FotaStage_00_Start.class.getSimpleName();
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = FOTA Start");

        // payload: target (1 = single, 3 = both TWS sides), FOTA mode
        byte[] payload = {0x1, 0x0};
        byte fotaMode;
        // When true, the target is 3 and the mode comes from the dual settings; otherwise the
        // target is 1 and the mode comes from the single settings.
        if (mIsTws) {
            payload[0] = 3;
            fotaMode = (byte) mOtaMgr.getFotaDualSettings().fotaMode.getValue();
        }
        else {
            payload[0] = 1;
            fotaMode = (byte) mOtaMgr.getFotaSingleSettings().fotaMode.getValue();
        }
        payload[1] = fotaMode;
        RacePacket racePacket = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, 7176, payload);
        // The started flag is raised before the request is queued, and a nonzero reply status
        // lowers it again.
        RacePacket.setIsFotaStarted(true);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte status, int raceType) {
        RacePacket request = mCmdPacketMap.get(TAG);
        // A reply that arrives after a success was already recorded does not complete the stage.
        if (request.isRespStatusSuccess()) {
            return false;
        }
        if (status == 0) {
            request.setIsRespStatusSuccess();
        }
        else {
            RacePacket.setIsFotaStarted(false);
        }
        // The first reply completes the stage whether its status is zero or not.
        return true;
    }
}
