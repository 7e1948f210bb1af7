package com.lorvevel.libbase;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One command of a LorvevelStageMgr: the packets of mCmdPacketQueue, sent in order once
 * genRacePackets has filled them, and the RACE id and type of the reply that answers it. TAG names
 * it in the logs and in the listener calls.
 */
public class RaceStage {
    protected String TAG;
    protected int mRaceId;
    protected byte mRaceRespType;
    protected Queue<RacePacket> mCmdPacketQueue = new ConcurrentLinkedQueue<>();
    /** For a reload: a failure ends the rest of the queued commands. */
    public boolean mAbortOnFail;

    protected RaceStage() {
    }

    /**
     * A command (0x5A) of raceId, answered by a 0x5B response.
     */
    public RaceStage(String tag, int raceId, byte[] payload) {
        this(tag, new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, raceId, payload), RacePacket.TYPE_RESPONSE);
    }

    public RaceStage(String tag, RacePacket packet, byte respType) {
        TAG = tag;
        mRaceId = packet.getRaceId();
        mRaceRespType = respType;
        mCmdPacketQueue.offer(packet);
    }

    /**
     * A stage built with its packet has nothing to add.
     */
    public void genRacePackets() {
    }

    public String getSimpleName() {
        return TAG;
    }

    public int getRaceId() {
        return mRaceId;
    }

    public boolean isExpectedResp(int raceId, byte type) {
        return raceId == mRaceId && type == mRaceRespType;
    }

    /**
     * Packets of the stage, sent one after the other.
     */
    public Queue<RacePacket> getCmdPacketQueue() {
        return mCmdPacketQueue;
    }
}
