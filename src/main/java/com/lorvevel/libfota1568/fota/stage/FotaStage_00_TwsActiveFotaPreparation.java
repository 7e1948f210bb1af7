/*
 * Sends one active FOTA preparation command carrying the agent-or-client byte, and completes on
 * the first successful indication reply. genRacePackets queues the command and also stores it
 * under TAG. parsePayloadAndCheckCompeted uses that stored packet's success flag so a second
 * matching reply returns false instead of completing the stage twice.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws.RaceCmdFotaActiveFotaPreparation;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;

public class FotaStage_00_TwsActiveFotaPreparation extends FotaStage {

    private byte mAgentOrClient;

    public FotaStage_00_TwsActiveFotaPreparation(LorvevelRaceOtaMgr adapter, byte agentOrClient) {
        super(adapter);
        mAgentOrClient = agentOrClient;
        // Only indication-type replies are parsed; any other raceType is logged and rejected.
        mRaceRespType = RacePacket.TYPE_INDICATION;
        TAG = "TwsActiveFota";
    }

    @Override
    public void genRacePackets() {
        RacePacket cmd = new RaceCmdFotaActiveFotaPreparation(mAgentOrClient);
        // mRaceId is copied from the built packet instead of being set as a constant in the
        // constructor.
        mRaceId = cmd.getRaceId();
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte statusEventType, int raceType) {
        if (raceType != mRaceRespType) {
            gLogger.d(TAG, "state = raceType: " + raceType);
            return false;
        }

        if (statusEventType != 0) {
            return false;
        }

        RacePacket cmd = mCmdPacketMap.get(TAG);

        // A reply already counted for this command is not counted again, so duplicates return
        // false.
        if (cmd.isRespStatusSuccess()) {
            return false;
        }
        cmd.setIsRespStatusSuccess();

        // Byte 7 of the reply is only logged, not stored anywhere.
        byte agentOtClient = payload[7];
        gLogger.d(TAG, String.format("state = agentOrClient: %d", agentOtClient));
        return true;
    }
}
