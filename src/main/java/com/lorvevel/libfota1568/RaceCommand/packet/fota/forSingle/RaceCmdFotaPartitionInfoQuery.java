/*
 * Builds RACE command 0x1C00 of type TYPE_CMD_NEED_RESP; the caller supplies the whole payload,
 * which this class never inspects.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * RACE command: FOTA partition info query.
 */
public class RaceCmdFotaPartitionInfoQuery extends RacePacket {
    public RaceCmdFotaPartitionInfoQuery(byte[] payload) {
        super(TYPE_CMD_NEED_RESP, 0x1C00, payload);
    }
}
