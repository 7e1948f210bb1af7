/*
 * Sends the same integrity request as the non-relay stage, but always for recipient 0x01, with the
 * storage type from the manager. Status 0 marks the command and sets the skip type to None. Any
 * other status asks to skip the partner state and integrity stages and sets the error flag. There
 * is no recipient fallback here, and mCompletedCmdCount is never changed.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;

import java.io.ByteArrayOutputStream;

public class FotaStage_04_CheckIntegrityRelay extends FotaStage {
    /**
     * The recipient is fixed at 0x01 and is not set by the constructor.
     */
    private byte mRecipient = 0x01;
    private boolean mIsCompleted = false;

    public FotaStage_04_CheckIntegrityRelay(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        mRaceId = 0x1C01;
        TAG = "FotaStage_04_CheckIntegrityRelay";
        mRaceRespType = RacePacket.TYPE_INDICATION;
    }

    @Override
    public void genRacePackets() {
        byte[] payload = null;
        RacePacket cip = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, 0x1C01);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(0x01);
        baos.write(mRecipient);
        int storageType = mOtaMgr.getFotaStorageType();
        baos.write(storageType);
        payload = baos.toByteArray();
        cip.setPayload(payload);

        mCmdPacketQueue.offer(cip);
        mCmdPacketMap.put(TAG, cip);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte statusEventType, int raceType) {

        RacePacket cip = mCmdPacketMap.get(TAG);
        if (cip != null) {
            // The stage counts as completed once any reply arrives while the command is stored,
            // before the status is checked.
            mIsCompleted = true;
            if (cip.isRespStatusSuccess()) {
                return false;
            }
        }

        // These three bytes are logged only; the outcome depends solely on statusEventType.
        byte recipientNum = payload[7];
        gLogger.d(TAG, String.format("state = recipientCount: %02X", recipientNum));

        byte recipient = payload[8];
        gLogger.d(TAG, String.format("state = recipient: %02X", recipient));

        byte storageType = payload[9];
        gLogger.d(TAG, String.format("state = storageType: %02X", storageType));

        if (statusEventType == 0) {
            cip.setIsRespStatusSuccess();
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.None;
            return true;
        } else {
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages;
            mIsErrorOccurred = true;
            return true;
        }
    }

    @Override
    public boolean isCompleted() {
        return mIsCompleted;
    }
}
