package com.lorvevel.libfota1568.RaceCommand.packet.fota;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * Asks one role which 4 KB partitions of a flash range are erased. Payload: role, storage type,
 * address (4 bytes), length (4 bytes).
 */
public class RaceCmdStorageGetPartitionErasedStatus extends RacePacket {
    public RaceCmdStorageGetPartitionErasedStatus(byte role, int storageType, byte[] address, byte[] length) {
        super(TYPE_CMD_NEED_RESP, 0x0433);
        byte[] payload = new byte[10];
        payload[0] = role;
        payload[1] = (byte) storageType;
        System.arraycopy(address, 0, payload, 2, 4);
        System.arraycopy(length, 0, payload, 6, 4);
        setPayload(payload);
    }
}
