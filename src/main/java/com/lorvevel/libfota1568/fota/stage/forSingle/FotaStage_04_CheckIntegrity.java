/*
 * Sends an integrity check for the given recipient role, using the storage type saved in the
 * manager, and chooses from the reply which later stages to skip. Completion is tracked by its own
 * flag, which is set as soon as any reply arrives while the command is stored. The parser returns
 * true on success, on the recipient 0x01 case and on failure; failure is signalled only through
 * mIsErrorOccurred. mCompletedCmdCount rises only on the two non-error paths.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;

import java.io.ByteArrayOutputStream;

public class FotaStage_04_CheckIntegrity extends FotaStage {

    private byte mRecipient = 0x00;
    private boolean mIsCompleted = false;

    public FotaStage_04_CheckIntegrity(LorvevelRaceOtaMgr otaMgr, byte relayProviderRole) {
        super(otaMgr);
        mRaceId = 0x1C01;
        mRecipient = relayProviderRole;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        TAG = "04_CheckIntegrity";
    }

    @Override
    public void genRacePackets() {
        byte[] payload = null;
        // The payload is {0x01, recipient, storageType}; ByteArrayOutputStream.write(int) keeps
        // only the low 8 bits of storageType.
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
            // The completion flag is set before the duplicate check, so isCompleted becomes true
            // even when this reply is then rejected as a repeat.
            mIsCompleted = true;
            if (cip.isRespStatusSuccess()) {
                return false;
            }
        }

        // Bytes 7 to 9 are only logged; the branch choice below uses the status and byte 8.
        byte recipientNum = payload[7];
        gLogger.d(TAG, String.format("state = recipientCount: %02X", recipientNum));

        byte recipient = payload[8];
        gLogger.d(TAG, String.format("state = recipient: %02X", recipient));

        byte storageType = payload[9];
        gLogger.d(TAG, String.format("state = storageType: %02X", storageType));

        // There are three outcomes: status 0 is success; a failed status with recipient 0x01 is
        // still treated as success; anything else is an error.
        if (statusEventType == 0) {
            cip.setIsRespStatusSuccess();
            // If the client skip type is All_stages, the skip type becomes None; for any other
            // value, the partner state and integrity stages are skipped.
            if (mOtaMgr.getClientSkipType() != ILorvevelFotaStage.SKIP_TYPE.All_stages) {
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages;
            } else {
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.None;
            }
            mCompletedCmdCount ++;
            return true;
        } else if (recipient == 0x01) {
            cip.setIsRespStatusSuccess();
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages;
            mCompletedCmdCount ++;
            return true;
        } else {
            // On the error path the command stays unmarked and mCompletedCmdCount is unchanged.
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
