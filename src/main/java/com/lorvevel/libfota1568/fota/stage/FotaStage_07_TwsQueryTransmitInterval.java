/*
 * Queries the transmit interval for the given agent or partner and passes the reply's type and
 * interval to the manager. Only indication replies with status 0 are parsed, and only once per
 * command.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libutils.Converter;

public class FotaStage_07_TwsQueryTransmitInterval extends FotaStage {

    private byte mAgentOrClient;

    public FotaStage_07_TwsQueryTransmitInterval(LorvevelRaceOtaMgr otaMgr, byte agentOrPartner) {
        super(otaMgr);
        mAgentOrClient = agentOrPartner;
        mRaceId = 0x1C1C;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        TAG = "FotaStage_07";
    }

    @Override
    public void genRacePackets() {
        gLogger.d("", "fota_step = Query Transmit Interval");
        // Payload is two bytes: 0x01 followed by the role byte given to the constructor.
        byte[] payload = new byte[]{0x01, mAgentOrClient};
        RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId, payload);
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

        if (cmd.isRespStatusSuccess()) {
            return false;
        }

        byte type = payload[8];

        // The 16-bit interval is built from payload bytes 9 and 10, with byte 10 passed to
        // Converter first.
        short interval = Converter.bytesToShort(payload[10], payload[9]);

        mOtaMgr.notifyTransmitInterval(type, interval);

        // Success is marked only after the manager is notified, so if notifyTransmitInterval
        // throws, the command stays unmarked.
        cmd.setIsRespStatusSuccess();

        return true;
    }
}
