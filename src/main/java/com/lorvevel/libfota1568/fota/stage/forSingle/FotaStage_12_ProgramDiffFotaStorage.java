/*
 * Writes every partition held in the shared map to flash, one command per chunk of
 * gPageCountOfWriteCmd pages. Each command is keyed by id, chunk address and role, so
 * parseFlashResp can tick it off from the address the device echoes. Because the whole 4096-byte
 * buffer is sent, unused tail bytes go out as 0xFF.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.util.LinkedHashMap;

/**
 * Programs the image partitions, gPageCountOfWriteCmd pages of 256 bytes per command. Command
 * 0x0402: role, storage type, address (4), data; the response echoes status, role and address.
 */
public class FotaStage_12_ProgramDiffFotaStorage extends FotaStage {
    public static final int RACE_STORAGE_PAGE_PROGRAM = 0x0402;

    public FotaStage_12_ProgramDiffFotaStorage(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        mRaceId = RACE_STORAGE_PAGE_PROGRAM;
        TAG = "12_ProgramDiffFotaStorage";
    }

    protected byte getRole() {
        return 0;
    }

    protected LinkedHashMap<String, PARTITION_DATA> getPartitions() {
        return gTwsLeftDeviceDiffPartitions;
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = Program Partitions");
        // With 2 pages a chunk is 512 bytes, giving 8 commands per partition.
        int chunk = gPageCountOfWriteCmd * 256;
        for (PARTITION_DATA partition : getPartitions().values()) {
            int base = Converter.bytesToInt32(partition.mAddr);
            for (int offset = 0; offset < 4096; offset += chunk) {
                // Trims the last chunk when the chunk size does not divide 4096. With 3 pages (768
                // bytes) the offsets run 0 to 3840, and the last chunk carries 256 bytes.
                int len = Math.min(chunk, 4096 - offset);
                byte[] addr = Converter.intToByteArray(base + offset);
                byte[] payload = new byte[6 + len];
                payload[0] = getRole();
                payload[1] = (byte) mOtaMgr.getFotaStorageType();
                System.arraycopy(addr, 0, payload, 2, 4);
                System.arraycopy(partition.mData, offset, payload, 6, len);
                RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, RACE_STORAGE_PAGE_PROGRAM, payload);
                mCmdPacketQueue.offer(cmd);
                // The key uses the chunk's own address, not the partition's, because each response
                // echoes the chunk address.
                mCmdPacketMap.put(flashCmdKey(RACE_STORAGE_PAGE_PROGRAM, addr, getRole()), cmd);
            }
        }
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte status, int raceType) {
        return parseFlashResp(payload, status);
    }
}
