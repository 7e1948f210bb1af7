package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * RACE command: FOTA partition info query.
 */
public class RaceCmdFotaPartitionInfoQuery extends RacePacket {
    public RaceCmdFotaPartitionInfoQuery(byte[] payload) {
        super((byte) 0x5A, 0x1C00, payload);
    }
}
