package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * RACE command: flash protect bit.
 */
public class RaceCmdFlashSetProtectBit extends RacePacket {
    public RaceCmdFlashSetProtectBit(byte[] payload) {
        super((byte) 0x5A, 0x0702, payload);
    }
}
