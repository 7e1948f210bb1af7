/*
 * Asks both devices of the pair which 4 KB blocks of the update partition are already erased,
 * using each device's own image and start address and splitting each range into queries of at most
 * mIntExtPartLen bytes. genRacePackets runs doPartitionsGeneration once per role; each run fills
 * that role's side map and queues its queries. parsePayloadAndCheckCompeted marks each answered
 * query and appends its status bytes and bit count to per-role buffers. When isCompleted finds
 * every query answered, checkEraseStatus turns the collected bits into per-block erased flags and
 * counts, and mSkipType is chosen from them.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.RaceCmdStorageGetPartitionErasedStatus;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class FotaStage_23_TwsGetPartitionEraseStatusStorageExt extends FotaStage {

    /**
     * Queue size after both roles' queries are offered; used only in the progress log.
     */
    private int mInitialQueuedSize = 0;
    private int mResonseCounter = 0;
    /**
     * Per role, the side map size and erased count written by checkEraseStatus and compared by
     * isCompleted.
     */
    private int mAgentPartitionNum;
    private int mClientPartitionNum;
    private int mAgentErasedNum;
    private int mClientErasedNum;
    /**
     * Status bytes of every answered part of a role, appended in arrival order and read only once
     * all queries are answered.
     */
    private ByteArrayOutputStream mAgentEraseStatus;
    private ByteArrayOutputStream mClientEraseStatus;
    /**
     * Sum of the bit counts over a role's answered parts; this is the bit limit passed to
     * checkEraseStatus.
     */
    private int mAgentTotalBitNum;
    private int mClientTotalBitNum;

    public FotaStage_23_TwsGetPartitionEraseStatusStorageExt(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        mRaceId = 1075;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        TAG = "23_TwsGetEraseStatusExt";

        mAgentEraseStatus = new ByteArrayOutputStream();
        mClientEraseStatus = new ByteArrayOutputStream();
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = TWS Get Partition Erase Status");
        InputStream isAgent = mOtaMgr.getFotaInputStream();
        InputStream isClient = mOtaMgr.getFotaInputStreamPartner();

        gTwsLeftDeviceDiffPartitions = new LinkedHashMap<>();
        gTwsRightDeviceDiffPartitions = new LinkedHashMap<>();
        // The agent image fills the right map when the agent is on the right, otherwise the left;
        // the partner image fills the other map.
        doPartitionsGeneration(AgentPartnerEnum.AGENT, isAgent, mOtaMgr.checkAgentIsRight() ? gTwsRightDeviceDiffPartitions : gTwsLeftDeviceDiffPartitions);
        doPartitionsGeneration(AgentPartnerEnum.PARTNER, isClient, mOtaMgr.checkAgentIsRight() ? gTwsLeftDeviceDiffPartitions : gTwsRightDeviceDiffPartitions);

        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;
        // The two maps come from different images and can differ in size, so each side gets its
        // own counts.
        gTotalEraseCmdCount = gTwsLeftDeviceDiffPartitions.values().size();
        // Ceiling division of pages by pages per write command, with 16 pages per 4 KB block: 3
        // blocks at 5 pages per command give 48 / 5 = 9, remainder 3, so 10.
        gTotalWriteCmdCount = gTotalEraseCmdCount * 16 / gPageCountOfWriteCmd;
        if ((gTotalEraseCmdCount * 16) % gPageCountOfWriteCmd != 0) {
            gTotalWriteCmdCount++;
        }

        gTotalRelayEraseCmdCount = gTwsRightDeviceDiffPartitions.values().size();
        gTotalRelayWriteCmdCount = gTotalRelayEraseCmdCount * 16 / gPageCountOfWriteCmd;
        if ((gTotalRelayEraseCmdCount * 16) % gPageCountOfWriteCmd != 0) {
            gTotalRelayWriteCmdCount++;
        }

        gLogger.d(TAG, "variable = mInitialQueuedSize: " + String.valueOf(mInitialQueuedSize));
    }

    /**
     * Reads one role's image into 4 KB entries of the given map, then queues erase-status queries
     * over the same range. Each query is keyed by address hex plus the role id hex, so both roles
     * can use the same address.
     */
    void doPartitionsGeneration(AgentPartnerEnum role, InputStream is, LinkedHashMap<String, PARTITION_DATA> partitions) {
        int currentAddress;
        int readSize;
        int totalStream;
        int totalPartNum;
        int lastPartLen;
        if(role == AgentPartnerEnum.AGENT) {
            currentAddress = mOtaMgr.getFotaPartitionStartAddress();
        } else {
            currentAddress = mOtaMgr.getFotaPartitionStartAddressPartner();
        }

        byte[] partitionData = new byte[4096];
        // Filled once; each read overwrites only readSize bytes, and readSize is kept with the
        // entry as its valid length.
        Arrays.fill(partitionData, (byte) 0xFF);

        try {

            readSize = 0;
            totalStream = 0;
            while( (readSize=is.read(partitionData)) != -1 ) {
                // Each read adds a full 4096 to the range even when short; three reads give
                // 12,288.
                totalStream += 4096;
                byte[] key = Converter.intToByteArray(currentAddress);
                String keyStr = Converter.byte2HexStr(key);
                partitions.put(keyStr, new PARTITION_DATA(key, partitionData, readSize));
                currentAddress += 4096;
            }

            // split the total length into full-size parts and a last remainder part
            totalPartNum = totalStream/mIntExtPartLen;
            // Example: 40,960 bytes with a part length of 16,384 give two full parts and a last
            // part of 8,192.
            lastPartLen = totalStream%mIntExtPartLen;
            byte[] partLenArray = Converter.intToByteArray(mIntExtPartLen);
            byte[] lastPartLenArray = Converter.intToByteArray(lastPartLen);

            // The address restarts at the role's start, because the read loop moved it past the
            // image.
            if(role == AgentPartnerEnum.AGENT) {
                currentAddress = mOtaMgr.getFotaPartitionStartAddress();
            } else {
                currentAddress = mOtaMgr.getFotaPartitionStartAddressPartner();
            }
            for(int i=0; i<totalPartNum; i++) {
                byte[] partitionAddress = Converter.intToByteArray(currentAddress);
                String partitionAddressStr = Converter.byte2HexStr(partitionAddress);
                String mapKey = partitionAddressStr + Converter.byte2HexStr(role.getId());
                RacePacket packet = new RaceCmdStorageGetPartitionErasedStatus(role.getId(),
                        mOtaMgr.getFotaStorageType(), partitionAddress, partLenArray);
                mCmdPacketQueue.offer(packet);
                mCmdPacketMap.put(mapKey, packet);

                // Parts are contiguous: with a part length of 16,384 the queries start at start,
                // start + 0x4000, and the last one at start + 0x8000.
                currentAddress += mIntExtPartLen;
            }

            // There is no last part when the range is an exact multiple of the part length.
            if(lastPartLen > 0) {
                byte[] partitionAddress = Converter.intToByteArray(currentAddress);
                String partitionAddressStr = Converter.byte2HexStr(partitionAddress);
                String mapKey = partitionAddressStr + Converter.byte2HexStr(role.getId());
                RacePacket packet = new RaceCmdStorageGetPartitionErasedStatus(role.getId(),
                        mOtaMgr.getFotaStorageType(), partitionAddress, lastPartLenArray);
                mCmdPacketQueue.offer(packet);
                mCmdPacketMap.put(mapKey, packet);
            }

        } catch (IOException e) {
            mOtaMgr.notifyAppListenerError(e.getMessage());
            return;
        }
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int payloadLen, byte[] payload, byte status, int raceType) {
        // Returning false leaves the query unanswered, so isCompleted keeps waiting.
        if (raceType != mRaceRespType) {
            gLogger.d(TAG, "variable = raceType: " + raceType);
            return false;
        }

        if (status != 0x00) {
            return false;
        }

        // The header fields end at offset 18. Offset 8 holds the role, 9-12 the part address,
        // 13-16 the part length and 17-18 the number of status bytes, with the status bytes from
        // 19.
        if (payload == null || payload.length < 19) {
            return false;
        }

        byte resvByte = payload[7];
        byte role = payload[8];
        gLogger.d(TAG, "variable = role: " + Converter.byte2HexStr(role));
        byte[] partitionAddressArray = new byte[4];
        System.arraycopy(payload, 9, partitionAddressArray, 0, 4);
        gLogger.d(TAG, "variable = partitionAddress: " + Converter.byte2HexStr(partitionAddressArray));
        byte[] totalPartitionLenArray = new byte[4];
        System.arraycopy(payload, 13, totalPartitionLenArray, 0, 4);
        gLogger.d(TAG, "variable = partitionLength: " + Converter.byte2HexStr(totalPartitionLenArray));

        int totalPartitionLen = Converter.bytesToInt32(totalPartitionLenArray);
        // One bit per 4 KB block of this part: 16,384 bytes give 4 bits.
        int totalBitNum = totalPartitionLen/4096;
        gLogger.d(TAG, "variable = totalBitNum: " + String.valueOf(totalBitNum));

        byte[] eraseStatusSizeArray = new byte[2];
        System.arraycopy(payload, 17, eraseStatusSizeArray, 0, 2);
        gLogger.d(TAG, "variable = eraseStatusSize: " + Converter.byte2HexStr(eraseStatusSizeArray));
        int eraseStatusByteLen = Converter.bytesToU16(eraseStatusSizeArray[1], eraseStatusSizeArray[0]);
        gLogger.d(TAG, "variable = eraseStatusByteLen: " + String.valueOf(eraseStatusByteLen));
        // Rejects a status count larger than what follows offset 19, so the copy below stays in
        // bounds.
        if (eraseStatusByteLen > payload.length - 19) {
            return false;
        }

        byte[] eraseStatus = new byte[eraseStatusByteLen];
        System.arraycopy(payload, 19, eraseStatus, 0, eraseStatusByteLen);
        gLogger.d(TAG, "variable = eraseStatus: " + Converter.byte2HexStr(eraseStatus));

        String mapKey = Converter.byte2HexStr(partitionAddressArray) + Converter.byte2HexStr(role);

        RacePacket packet = mCmdPacketMap.get(mapKey);
        // A response that matches no query returns true without storing anything.
        if (packet == null) {
            return true;
        }

        // A repeated answer is rejected, so status bytes are never appended twice.
        if (packet.isRespStatusSuccess()) {
            return false;
        }

        packet.setIsRespStatusSuccess();

        // collect the status bits of all parts; they are evaluated once every response arrived
        if (role == 0) {
            // Any role other than 0 goes to the client buffers. Whole status bytes are appended,
            // so bit positions line up with blocks only when parts arrive in address order and
            // each part before the last has a bit count that is a multiple of 8.
            mAgentTotalBitNum += totalBitNum;
            try {
                mAgentEraseStatus.write(eraseStatus);
            } catch (IOException e) {
                gLogger.e(e);
            }
        } else {
            mClientTotalBitNum += totalBitNum;
            try {
                mClientEraseStatus.write(eraseStatus);
            } catch (IOException e) {
                gLogger.e(e);
            }
        }
        mResonseCounter++;
        gLogger.d(TAG, "state = " + String.format("GetPartitionEraseStatus: %d / %d",
                mResonseCounter, mInitialQueuedSize));
        return true;
    }

    /**
     * Applies one role's collected bits to the side map chosen by role and agent side, sets a
     * block's erased flag from its bit (most significant bit first), and stores the map size and
     * erased count for isCompleted.
     */
    private void checkEraseStatus(byte role, int totalBitNum, byte[] eraseStatus) {
        gLogger.d(TAG, "state = role:" + role + "; isRight:" + mOtaMgr.checkAgentIsRight());


        LinkedHashMap<String, PARTITION_DATA> partitions;
        boolean isAgent;
        isAgent = role == 0;
        // XOR picks the physical side: the agent uses the left map when the agent is on the left
        // and the right map otherwise, and the client gets the opposite side.
        if (isAgent ^ mOtaMgr.checkAgentIsRight() ) {
            partitions = gTwsLeftDeviceDiffPartitions;
        } else {
            partitions = gTwsRightDeviceDiffPartitions;
        }

        int erasedNum = 0;
        boolean isErased;
        List<PARTITION_DATA> partitionList = new ArrayList(partitions.values());
        // one bit per 4 KB partition, most significant bit first
        for (int i=0; i<totalBitNum && i<partitionList.size() && i/8<eraseStatus.length; i++) {
            // The loop stops at the smallest of bit count, map entries and status bytes; bit i =
            // 10 reads byte 1 with mask 0x80 >> 2 = 0x20.
            int bytePos = i/8;
            int bitPos = i%8;
            int mask = 0x80 >> bitPos;
            isErased = (eraseStatus[bytePos] & mask) == mask;
            partitionList.get(i).mIsErased = isErased;
            if (isErased) {
                erasedNum++;
            }
            gLogger.d(TAG, "state = partition " + String.valueOf(i) + " isErased: " + String.valueOf(isErased));
        }

        // Blocks the loop never reached are not counted, so erased count equals map size only when
        // every entry got a set bit.
        if (isAgent) {
            mAgentPartitionNum = partitions.size();
            mAgentErasedNum = erasedNum;
        } else {
            mClientPartitionNum = partitions.size();
            mClientErasedNum = erasedNum;
        }
    }

    @Override
    public boolean isCompleted() {
        boolean isCompleted = true;
        // Done only when every query in mCmdPacketMap is marked answered; one pending query makes
        // it false.
        Iterator<RacePacket> iter = mCmdPacketMap.values().iterator();
        RacePacket packet;
        while(iter.hasNext()) {
            packet = iter.next();
            if (!packet.isRespStatusSuccess()) {
                isCompleted = false;
                break;
            }
        }

        if (isCompleted) {
            gLogger.d(TAG, "state = all resp collected");
            // Flags are built from the full buffers here, so they cover all parts at once; role 0
            // is the agent and role 1 the client.
            checkEraseStatus((byte)0, mAgentTotalBitNum, mAgentEraseStatus.toByteArray());
            checkEraseStatus((byte)1, mClientTotalBitNum, mClientEraseStatus.toByteArray());
            List<PARTITION_DATA> leftPartitions = new ArrayList<>(gTwsLeftDeviceDiffPartitions.values());
            List<PARTITION_DATA> rightPartitions = new ArrayList<>(gTwsRightDeviceDiffPartitions.values());

            // All blocks erased on both sides selects CompareErase_stages; otherwise, if the first
            // block of each side is erased, Compare_stages is selected; if neither holds,
            // mSkipType is left as it was.
            if ((mAgentErasedNum == mAgentPartitionNum) && (mClientErasedNum == mClientPartitionNum)) {
                gLogger.d(TAG, "state = SKIP_TYPE.CompareErase_stages");
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages;
            } else if (leftPartitions.get(0).mIsErased && rightPartitions.get(0).mIsErased ) {
                gLogger.d(TAG, "state = SKIP_TYPE.Compare_stages");
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.Compare_stages;
            }
        }

        return isCompleted;
    }

}
