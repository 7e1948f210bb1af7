/*
 * Asks both devices of the pair (agent as role 0, client as role 1) which 4 KB blocks of the
 * update partition are already erased, and uses the answers to choose which later stages can be
 * skipped. genRacePackets reads the update image in 4096-byte chunks into two maps keyed by
 * address, one per side, and queues one status query per role that covers the whole image length.
 * Each indication goes through parsePayloadAndCheckCompeted, which marks its query answered and
 * copies the per-block erase bits into that role's side map. isCompleted reports done only once
 * every query in mCmdPacketMap is answered, and then sets mSkipType from the erased counts.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.RaceCmdStorageGetPartitionErasedStatus;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libutils.Converter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class FotaStage_23_TwsGetPartitionEraseStatusStorage extends FotaStage {

    /**
     * Queue size right after the queries are offered; used only as the denominator of the progress
     * log.
     */
    private int mInitialQueuedSize = 0;
    /**
     * Counts first answers to known queries; a repeated answer for an already answered query is
     * rejected before it is counted.
     */
    private int mResonseCounter = 0;
    private String mClientCmd_mapKey;
    private String mAgentCmd_mapKey;
    /**
     * Per role, the size of that role's side map and how many of its blocks were reported erased;
     * isCompleted compares each pair to see whether every block is erased.
     */
    private int mAgentPartitionNum;
    private int mClientPartitionNum;
    private int mAgentErasedNum;
    private int mClientErasedNum;
    private byte[] mAgentEraseStatus;
    private byte[] mClientEraseStatus;


    public FotaStage_23_TwsGetPartitionEraseStatusStorage(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        mRaceId = 1075;
        // Responses of any other race type are rejected by parsePayloadAndCheckCompeted.
        mRaceRespType = RacePacket.TYPE_INDICATION;
        TAG = "23_TwsGetEraseStatus";
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = TWS Get Partition Erase Status");
        // Start address of the first block; its hex form plus a role byte is the key that
        // responses are matched by.
        int currentAddress = mOtaMgr.getFotaPartitionStartAddress();
        byte[] partitionAddress = Converter.intToByteArray(currentAddress);
        String partitionAddressStr = Converter.byte2HexStr(partitionAddress);
        InputStream isLeft = mOtaMgr.getFotaInputStream();

        // Fresh maps for each run; insertion order is address order, which the parser relies on
        // when it maps status bit i to the i-th entry.
        gTwsLeftDeviceDiffPartitions = new LinkedHashMap<>();
        gTwsRightDeviceDiffPartitions = new LinkedHashMap<>();
        int totalLength = 0;
        byte[] partitionData = new byte[4096];
        // Filled with 0xFF once; a read overwrites only the first readSize bytes, so readSize is
        // stored with every entry to mark its valid length.
        Arrays.fill(partitionData, (byte)0xFF);

        try {
            int readSize = 0;
            while ((readSize = isLeft.read(partitionData)) != -1) {
                // Each read adds a whole 4 KB block even when short: if every read but the last
                // fills the buffer, a 10,000-byte image gives 3 entries and a queried length of
                // 12,288.
                totalLength += 4096;
                byte[] key = Converter.intToByteArray(currentAddress);
                String keyStr = Converter.byte2HexStr(key);
                // Both sides get an entry with the same key and data, because one image serves
                // both devices here.
                gTwsLeftDeviceDiffPartitions.put(keyStr, new PARTITION_DATA(key, partitionData, readSize));
                gTwsRightDeviceDiffPartitions.put(keyStr, new PARTITION_DATA(key, partitionData, readSize));

                currentAddress = currentAddress + 4096;
            }

            // query the erase status of the whole range on agent and client
            byte[] length = Converter.intToByteArray(totalLength);
            // The key is the address hex followed by the role hex, the same form the parser builds
            // from a response's address and role bytes.
            mAgentCmd_mapKey = partitionAddressStr + Converter.byte2HexStr((byte) 0);
            RacePacket agentPacket = new RaceCmdStorageGetPartitionErasedStatus((byte) 0,
                    mOtaMgr.getFotaStorageType(), partitionAddress, length);
            mCmdPacketQueue.offer(agentPacket);
            mCmdPacketMap.put(mAgentCmd_mapKey, agentPacket);

            mClientCmd_mapKey = partitionAddressStr + Converter.byte2HexStr((byte) 1);
            RacePacket partnerPacket = new RaceCmdStorageGetPartitionErasedStatus((byte) 1,
                    mOtaMgr.getFotaStorageType(), partitionAddress, length);
            mCmdPacketQueue.offer(partnerPacket);
            mCmdPacketMap.put(mClientCmd_mapKey, partnerPacket);

        } catch (IOException e) {
            gLogger.e(e);
            return;
        }

        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;

        gTotalEraseCmdCount = gTwsLeftDeviceDiffPartitions.values().size();
        // Each 4 KB block counts as 16 pages and a write command carries gPageCountOfWriteCmd
        // pages, so this is a ceiling division: 3 blocks at 5 pages per command give 48 / 5 = 9,
        // remainder 3, so 10.
        gTotalWriteCmdCount = gTotalEraseCmdCount * 16 / gPageCountOfWriteCmd;
        if ( (gTotalEraseCmdCount * 16) % gPageCountOfWriteCmd != 0) {
            gTotalWriteCmdCount++;
        }

        // Same count for the relay side; here both maps hold the same number of entries.
        gTotalRelayEraseCmdCount = gTwsRightDeviceDiffPartitions.values().size();
        gTotalRelayWriteCmdCount = gTotalRelayEraseCmdCount * 16 / gPageCountOfWriteCmd;
        if ( (gTotalRelayEraseCmdCount * 16) % gPageCountOfWriteCmd != 0) {
            gTotalRelayWriteCmdCount++;
        }

        gLogger.d(TAG, "state = mInitialQueuedSize: " + String.valueOf(mInitialQueuedSize));
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int payloadLen, byte[] payload, byte status, int raceType) {
        // Returning false leaves the query unanswered, so isCompleted keeps waiting.
        if (raceType != mRaceRespType) {
            gLogger.d(TAG, "state = raceType: " + raceType);
            return false;
        }

        if (status != 0x00) {
            return false;
        }

        // Nineteen bytes reach the end of the two-byte status count. Offset 8 holds the role, 9-12
        // the block address, 13-16 the queried length, 17-18 the number of status bytes, and the
        // status bytes start at 19.
        if (payload == null || payload.length < 19) {
            return false;
        }

        byte resvByte = payload[7];
        byte role = payload[8];
        gLogger.d(TAG, "state = role: " + Converter.byte2HexStr(role));
        byte[] partitionAddressArray = new byte[4];
        System.arraycopy(payload, 9, partitionAddressArray, 0, 4);
        gLogger.d(TAG, "state = partitionAddress: " + Converter.byte2HexStr(partitionAddressArray));
        byte[] totalPartitionLenArray = new byte[4];
        System.arraycopy(payload, 13, totalPartitionLenArray, 0, 4);
        gLogger.d(TAG, "state = partitionLength: " + Converter.byte2HexStr(totalPartitionLenArray));

        int totalPartitionLen = Converter.bytesToInt32(totalPartitionLenArray);
        // One status bit per 4 KB block: a length of 12,288 gives 3 bits.
        int totalBitNum = totalPartitionLen/4096;
        gLogger.d(TAG, "state = totalBitNum: " + String.valueOf(totalBitNum));

        byte[] eraseStatusSizeArray = new byte[2];
        System.arraycopy(payload, 17, eraseStatusSizeArray, 0, 2);
        gLogger.d(TAG, "state = eraseStatusSize: " + Converter.byte2HexStr(eraseStatusSizeArray));
        int eraseStatusByteLen = Converter.bytesToU16(eraseStatusSizeArray[1], eraseStatusSizeArray[0]);
        gLogger.d(TAG, "state = eraseStatusByteLen: " + String.valueOf(eraseStatusByteLen));
        // Rejects a status count larger than what follows offset 19, so the copy below stays in
        // bounds.
        if (eraseStatusByteLen > payload.length - 19) {
            return false;
        }

        byte[] eraseStatus = new byte[eraseStatusByteLen];
        System.arraycopy(payload, 19, eraseStatus, 0, eraseStatusByteLen);
        gLogger.d(TAG, "state = eraseStatus: " + Converter.byte2HexStr(eraseStatus));

        String mapKey = Converter.byte2HexStr(partitionAddressArray) + Converter.byte2HexStr(role);
        gLogger.d(TAG, "state = mapKey: " + mapKey);

        // A response whose key matches no query is still applied to the maps, but it does not
        // advance the counter.
        RacePacket packet = mCmdPacketMap.get(mapKey);
        if (packet != null) {
            if (packet.isRespStatusSuccess()) {
                return false;
            }

            packet.setIsRespStatusSuccess();
            mResonseCounter++;
            gLogger.d(TAG, "state = " + String.format("GetPartitionEraseStatus: %d / %d",
                    mResonseCounter, mInitialQueuedSize));
        }

        LinkedHashMap<String, PARTITION_DATA> partitions;
        boolean isAgent;
        isAgent = role == 0;
        // XOR picks the map by physical side: the agent uses the left map when the agent is on the
        // left and the right map otherwise, and the client gets the opposite side.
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
            // The loop stops at the smallest of reported bits, map entries and status bytes; bit i
            // = 10 reads byte 1 with mask 0x80 >> 2 = 0x20.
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

        // Only entries the loop reached can count as erased, so the count equals the map size only
        // when every entry got a set bit.
        if (isAgent) {
            mAgentPartitionNum = partitions.size();
            mAgentErasedNum = erasedNum;
        } else {
            mClientPartitionNum = partitions.size();
            mClientErasedNum = erasedNum;
        }

        return true;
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
