package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * Prepares one role (0 agent, 1 partner) for an active-mode FOTA. Payload: role.
 */
public class RaceCmdFotaActiveFotaPreparation extends RacePacket {
    public RaceCmdFotaActiveFotaPreparation(byte agentOrClient) {
        super(TYPE_CMD_NEED_RESP, 0x1C19, new byte[]{agentOrClient});
    }
}
