/*
 * Sends role-1 commands that the agent relays to the partner: an erase for each unerased partner
 * partition, then all writes, in one queue. Erase responses carry the erase id, so isExpectedResp
 * maps that id to the program id to let them through. Both kinds of response are matched by
 * parseFlashResp. Progress counts only writes, because erase answers are undone from the completed
 * count and the total excludes the erases.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_11_DiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_12_ProgramDiffFotaStorage;
import com.lorvevel.libutils.Converter;

import java.util.LinkedHashMap;

/**
 * Programs the relay image into the partner through the agent: first erases the partner's
 * partitions that are not erased, then writes them. Only the writes count as progress.
 */
public class FotaStage_22_TwsProgramDiffFotaStorageRelay extends FotaStage_12_ProgramDiffFotaStorage {
    public FotaStage_22_TwsProgramDiffFotaStorageRelay(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "22_TwsProgramDiffFotaStorageRelay";
    }

    @Override
    protected byte getRole() {
        // Role 1 addresses the partner through the agent, and becomes part of each command key.
        return 1;
    }

    @Override
    protected LinkedHashMap<String, PARTITION_DATA> getPartitions() {
        // The partner is the opposite side of the agent, so a right agent sends the left map.
        return mOtaMgr.checkAgentIsRight() ? gTwsLeftDeviceDiffPartitions : gTwsRightDeviceDiffPartitions;
    }

    @Override
    public void genRacePackets() {
        int erase = FotaStage_11_DiffFlashPartitionEraseStorage.RACE_STORAGE_ERASE;
        gLogger.d("", "fota_step = Relay Erase and Program Partner");
        for (PARTITION_DATA partition : getPartitions().values()) {
            // Erases are queued first, so the partner's partitions are cleared before any write
            // reaches them.
            if (!partition.mIsErased) {
                byte[] payload = new byte[10];
                payload[0] = getRole();
                payload[1] = (byte) mOtaMgr.getFotaStorageType();
                System.arraycopy(partition.mAddr, 0, payload, 2, 4);
                System.arraycopy(Converter.intToByteArray(4096), 0, payload, 6, 4);
                RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, erase, payload);
                mCmdPacketQueue.offer(cmd);
                mCmdPacketMap.put(flashCmdKey(erase, partition.mAddr, getRole()), cmd);
            }
        }
        int eraseCount = mCmdPacketQueue.size();
        super.genRacePackets();
        // With 3 unerased partitions and 2 pages per write, the queue holds 3 + 24 commands and
        // the total becomes 24. start() keeps this value because it is no longer 0.
        mTotalCmdCount = mCmdPacketQueue.size() - eraseCount;
    }

    @Override
    public boolean isExpectedResp(int raceId, int raceType) {
        // Lets erase responses (0x0404) pass the id check meant for 0x0402; other ids are checked
        // unchanged.
        return super.isExpectedResp(raceId == FotaStage_11_DiffFlashPartitionEraseStorage.RACE_STORAGE_ERASE ? mRaceId : raceId, raceType);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte status, int raceType) {
        int completed = mCompletedCmdCount;
        boolean isAnswered = super.parsePayloadAndCheckCompeted(dataLen, payload, status, raceType);
        // Compares only the low id byte at index 4: 0x02 means a write and 0x04 an erase. An erase
        // answer restores the earlier count, so it does not add to progress.
        if (payload[4] != (byte) mRaceId) {
            mCompletedCmdCount = completed;
        }
        return isAnswered;
    }
}
