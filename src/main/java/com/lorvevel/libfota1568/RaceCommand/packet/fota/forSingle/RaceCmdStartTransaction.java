package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * RACE command without payload: FOTA start transaction.
 */
public class RaceCmdStartTransaction extends RacePacket {
    public RaceCmdStartTransaction() {
        super(TYPE_CMD_NEED_RESP, 0x1C0A);
    }
}
