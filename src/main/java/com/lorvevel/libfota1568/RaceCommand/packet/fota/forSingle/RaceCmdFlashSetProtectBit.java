/*
 * Builds RACE command 0x0702 of type TYPE_CMD_NEED_RESP, carrying whatever payload the caller has
 * already built.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * RACE command: flash protect bit.
 */
public class RaceCmdFlashSetProtectBit extends RacePacket {
    public RaceCmdFlashSetProtectBit(byte[] payload) {
        super(TYPE_CMD_NEED_RESP, 0x0702, payload);
    }
}
