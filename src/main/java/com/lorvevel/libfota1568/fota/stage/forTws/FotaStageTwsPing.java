/*
 * Sends one ping with the given role and completes on its successful answer. The static counter is
 * shared by all ping instances. The caller raises it with updateCounter for each unanswered ping,
 * and a successful answer clears it.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/**
 * Keeps the link alive between transfer and commit. The counter counts pings sent since the last
 * answer. Payload: role.
 */
public class FotaStageTwsPing extends FotaStage {
    /**
     * Static and synchronized, so every ping stage and caller thread sees one count.
     */
    private static int gNoRespCounter = 0;
    private byte mRole;

    public FotaStageTwsPing(LorvevelRaceOtaMgr otaMgr, byte role) {
        super(otaMgr);
        mRole = role;
        mRaceId = 0x1C15;
        TAG = "TwsPing";
    }

    public static synchronized void resetCounter() {
        gNoRespCounter = 0;
    }

    /**
     * Returns the count after raising it, e.g. 3 after the third unanswered ping.
     */
    public static synchronized int updateCounter() {
        return ++gNoRespCounter;
    }

    @Override
    public void genRacePackets() {
        RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId, new byte[]{mRole});
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte status, int raceType) {
        RacePacket cmd = mCmdPacketMap.get(TAG);
        if (status != 0 || cmd.isRespStatusSuccess()) {
            return false;
        }
        cmd.setIsRespStatusSuccess();
        // Any answered ping clears the count, whichever instance sent it.
        resetCounter();
        return true;
    }
}
