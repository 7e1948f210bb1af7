/*
 * Erases the flash of a single device ahead of programming. It first cuts the FOTA image into
 * 4096-byte partitions at consecutive addresses from the FOTA start address and stores them in the
 * shared left-side map. It then queues one erase per unerased partition and keys each command by
 * id, address and role so that parseFlashResp can match the echoed response. The program stage
 * that follows reads the same map, so this stage must start before it.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.io.InputStream;
import java.util.LinkedHashMap;

/**
 * Erases every 4 KB partition of the FOTA range that the image covers and that is not erased
 * yet. Command 0x0404: role, storage type, address (4), length (4); the response echoes status,
 * role and address.
 */
public class FotaStage_11_DiffFlashPartitionEraseStorage extends FotaStage {
    /**
     * Public so the relay program stage can send erases with the same id.
     */
    public static final int RACE_STORAGE_ERASE = 0x0404;

    public FotaStage_11_DiffFlashPartitionEraseStorage(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        mRaceId = RACE_STORAGE_ERASE;
        TAG = "11_DiffFlashPartitionEraseStorage";
    }

    /**
     * Role 0 addresses the connected device; the relay stage overrides this with 1.
     */
    protected byte getRole() {
        return 0;
    }

    /**
     * A single device has no erase-status query, so the image is cut into partitions here.
     */
    protected LinkedHashMap<String, PARTITION_DATA> getPartitions() {
        // Replaces the shared left map on each call, so later stages see only the partitions of
        // the latest cut.
        gTwsLeftDeviceDiffPartitions = new LinkedHashMap<>();
        int address = mOtaMgr.getFotaPartitionStartAddress();
        byte[] buf = new byte[4096];
        try (InputStream is = mOtaMgr.getFotaInputStream()) {
            int readSize;
            // Each read of up to 4096 bytes becomes one partition; a short last read is padded
            // with 0xFF by PARTITION_DATA.
            while ((readSize = is.read(buf)) != -1) {
                byte[] key = Converter.intToByteArray(address);
                gTwsLeftDeviceDiffPartitions.put(Converter.byte2HexStr(key), new PARTITION_DATA(key, buf, readSize));
                // Addresses step by 4096, e.g. a start of 0x00100000 gives 0x00100000, 0x00101000,
                // 0x00102000 for a 10000-byte image.
                address += 4096;
            }
        } catch (Exception e) {
            // A read failure is only logged, so the partitions read so far still get erased.
            gLogger.e(e);
        }
        gTotalEraseCmdCount = gTwsLeftDeviceDiffPartitions.size();
        // Rounds up the 16 pages per partition divided by the pages per write. With 3 partitions
        // and 2 pages per write this gives (48 + 1) / 2 = 24, and with 3 pages per write it gives
        // (48 + 2) / 3 = 16.
        gTotalWriteCmdCount = (gTotalEraseCmdCount * 16 + gPageCountOfWriteCmd - 1) / gPageCountOfWriteCmd;
        return gTwsLeftDeviceDiffPartitions;
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = Erase Partitions");
        byte[] length = Converter.intToByteArray(4096);
        for (PARTITION_DATA partition : getPartitions().values()) {
            // Partitions built by the single getPartitions start unerased, so every one of them
            // gets an erase.
            if (partition.mIsErased) {
                continue;
            }
            byte[] payload = new byte[10];
            payload[0] = getRole();
            payload[1] = (byte) mOtaMgr.getFotaStorageType();
            System.arraycopy(partition.mAddr, 0, payload, 2, 4);
            System.arraycopy(length, 0, payload, 6, 4);
            RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, RACE_STORAGE_ERASE, payload);
            mCmdPacketQueue.offer(cmd);
            mCmdPacketMap.put(flashCmdKey(RACE_STORAGE_ERASE, partition.mAddr, getRole()), cmd);
        }
        // Records how many erases were actually queued, which can be fewer than the partitions
        // when some are already erased.
        gRealEraseCmdCount = mCmdPacketQueue.size();
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte status, int raceType) {
        return parseFlashResp(payload, status);
    }
}
