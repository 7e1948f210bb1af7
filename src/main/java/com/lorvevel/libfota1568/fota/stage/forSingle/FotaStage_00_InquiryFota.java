/*
 * Asks the device for its FOTA partition, then checks that the firmware file fits. The reply gives
 * partition ID, storage type, start address and length, and each is stored in the manager. The
 * file size is then read from the manager's input stream, rounded up to whole 4096-byte pages and
 * compared with the partition length minus 4096. An oversized file or an exception sets
 * mIsErrorOccurred and mErrorCode. The method still returns true, so the error reaches callers
 * through the error state, not the return value.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.RaceCmdFotaPartitionInfoQuery;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.io.InputStream;

public class FotaStage_00_InquiryFota extends FotaStage{

    public FotaStage_00_InquiryFota(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        mRaceId = 0x1C00;
        TAG = "00_InquiryFota";
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = Query Partition Info");
        byte[] payload = new byte[]{0x00};

        // The query carries a single payload byte, 0x00.
        RaceCmdFotaPartitionInfoQuery dummyCmd = new RaceCmdFotaPartitionInfoQuery(payload);
        mCmdPacketQueue.offer(dummyCmd);
        mCmdPacketMap.put(TAG, dummyCmd);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte statusEventType, int raceType) {
        // A non-zero status returns false without reading the payload.
        if (statusEventType != 0) {
            return false;
        }

        RacePacket cmd = mCmdPacketMap.get(TAG);

        if (cmd.isRespStatusSuccess()) {
            return false;
        }

        // The command is marked before any field is read, so a later duplicate reply returns false
        // even if this parse does not finish.
        cmd.setIsRespStatusSuccess();

        // parse payload for partition ID, address
        byte rspPartitionID = payload[7];
        mOtaMgr.setPartitionId(rspPartitionID);
        gLogger.d(TAG, "variable = partition ID: " + rspPartitionID);

        byte fotaStorageType = payload[8];
        mOtaMgr.setFotaStorageType(fotaStorageType);
        gLogger.d(TAG, "variable = storageType: " + fotaStorageType);

        // Bytes 9 to 12 hold the start address and bytes 13 to 16 the length, each decoded from
        // four bytes by Converter.bytesToInt32.
        byte[] addByte = new byte[4];
        System.arraycopy(payload, 9, addByte, 0, 4);
        int addInt = Converter.bytesToInt32(addByte);
        mOtaMgr.setFotaPartitionStartAddress(addInt);
        gLogger.d(TAG, "variable = partitionAddress: " + Converter.byte2HexStr(addByte) + " =  " + addInt);

        byte[] lenByte = new byte[4];
        System.arraycopy(payload, 13, lenByte, 0, 4);

        int lenInt = Converter.bytesToInt32(lenByte);
        mOtaMgr.setFotaPartitionLength(lenInt);
        gLogger.d(TAG, "variable = partitionLength: " + Converter.byte2HexStr(lenByte) + "  = " + lenInt);

        InputStream fotaIS = mOtaMgr.getFotaInputStream();
        int fileRightRealSize, fileLeftRealSize;
        int fileRightSizeLimit, fileLeftSizeLimit;

        // Each limit is the partition length minus one 4096-byte page; for example, a
        // 1,048,576-byte partition gives a limit of 1,044,480.
        if (mOtaMgr.checkAgentIsRight()) {
            fileRightSizeLimit = mOtaMgr.getFotaPartitionLength() - 4096;
            fileLeftSizeLimit = mOtaMgr.getFotaPartitionLength() - 4096;
        } else {
            fileLeftSizeLimit = mOtaMgr.getFotaPartitionLength() - 4096;
            fileRightSizeLimit = mOtaMgr.getFotaPartitionLength() - 4096;
        }

        try {
            // available() on the manager's stream is taken as the file size and read for both
            // sides, so both sizes start equal.
            fileRightRealSize = fotaIS.available();
            fileLeftRealSize = fotaIS.available();

            //make sure real FW size will be divisible by page size 4096
            if (fileRightRealSize % 4096 != 0) {
                fileRightRealSize = (fileRightRealSize / 4096 + 1) * 4096;
            }

            if (fileLeftRealSize % 4096 != 0) {
                fileLeftRealSize = (fileLeftRealSize / 4096 + 1) * 4096;
            }

            // A limit of zero or less, which happens when the partition length is 4096 or smaller,
            // skips the size check.
            if (fileRightSizeLimit > 0 && fileRightRealSize > fileRightSizeLimit) {
                gLogger.e(TAG, "error = Right Bin File Size is too large");
                mIsErrorOccurred = true;
                mErrorCode = LorvevelFotaErrorEnum.FOTA_BIN_FILE_SIZE_TOO_LARGE;
            }

            if (fileLeftSizeLimit > 0 && fileLeftRealSize > fileLeftSizeLimit) {
                gLogger.e(TAG, "error = Left Bin File Size is too large");
                mIsErrorOccurred = true;
                mErrorCode = LorvevelFotaErrorEnum.FOTA_BIN_FILE_SIZE_TOO_LARGE;
            }
        } catch (Exception e) {
            gLogger.e(e);
            mIsErrorOccurred = true;
            mErrorCode = LorvevelFotaErrorEnum.EXCEPTION;
        }
        return true;
    }
}
