package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * RACE command without payload: FOTA query state.
 */
public class RaceCmdQueryState extends RacePacket {
    public RaceCmdQueryState() {
        super((byte) 0x5A, 0x1C04);
    }
}
