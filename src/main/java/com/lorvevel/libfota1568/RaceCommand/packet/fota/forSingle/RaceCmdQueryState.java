package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * RACE command without payload: FOTA query state.
 */
public class RaceCmdQueryState extends RacePacket {
    public RaceCmdQueryState() {
        super(TYPE_CMD_NEED_RESP, 0x1C04);
    }
}
