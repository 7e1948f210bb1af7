/*
 * Shared machinery of every FOTA stage. start() has the subclass build its commands into a queue
 * and, keyed by a string, into a map. The manager then drains the queue through pollCmdPacket.
 * Only responses that pass isExpectedResp reach handleResp, which pulls the status byte and lets
 * the subclass tick the matching command in the map. The stage counts as completed once every
 * mapped command is marked successful. The static partition maps and counters are shared by all
 * stages, so an erase stage must fill them before the program stages build their packets.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the FOTA stages. genRacePackets fills the command queue and the map the responses are
 * checked against; the manager sends the queue and hands each response with this stage's RACE id
 * and response type to parsePayloadAndCheckCompeted(length, packet, status byte [6], type).
 */
public abstract class FotaStage implements ILorvevelFotaStage {
    /**
     * 4 KB partitions of the image, keyed by the hex of their flash address, per side; filled by
     * the erase-status stages (TWS) or the single erase stage.
     */
    public static LinkedHashMap<String, PARTITION_DATA> gTwsLeftDeviceDiffPartitions = new LinkedHashMap<>();
    /**
     * Right side's partitions, read by the TWS stages when the agent or the partner is the right
     * earbud.
     */
    public static LinkedHashMap<String, PARTITION_DATA> gTwsRightDeviceDiffPartitions = new LinkedHashMap<>();
    /**
     * Set from the partition count by the single erase stage.
     */
    public static int gTotalEraseCmdCount = 0;
    public static int gTotalWriteCmdCount = 0;
    public static int gTotalRelayEraseCmdCount = 0;
    public static int gTotalRelayWriteCmdCount = 0;
    public static int gRealEraseCmdCount = 0;
    /**
     * Number of 256-byte pages per program command. With 2, each write carries 512 bytes, so a
     * 4096-byte partition takes 8 commands.
     */
    public static int gPageCountOfWriteCmd = 2;

    protected String TAG = "FotaStage";
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected LorvevelRaceOtaMgr mOtaMgr;
    protected int mRaceId;
    protected int mRaceRespType = RacePacket.TYPE_RESPONSE;
    protected Queue<RacePacket> mCmdPacketQueue = new ConcurrentLinkedQueue<>();
    protected Map<String, RacePacket> mCmdPacketMap = new ConcurrentHashMap<>();
    /**
     * Response timeout the manager reads through getRspTimeoutMs.
     */
    protected int mRspTimeoutMs = 5000;
    protected boolean mIsErrorOccurred = false;
    /**
     * Stays EXCEPTION when a stage raises the error flag without setting its own code, as
     * parseFlashResp does.
     */
    protected LorvevelFotaErrorEnum mErrorCode = LorvevelFotaErrorEnum.EXCEPTION;
    protected SKIP_TYPE mSkipType = SKIP_TYPE.None;
    protected int mCompletedCmdCount = 0;
    protected int mTotalCmdCount = 0;
    protected int mIntExtPartLen;
    private boolean mIsStopped = false;
    /**
     * Stages the manager should drop, grouped by the skip type this stage may end with.
     */
    private final Map<SKIP_TYPE, List<ILorvevelFotaStage>> mStagesForSkip = new EnumMap<>(SKIP_TYPE.class);

    public FotaStage(LorvevelRaceOtaMgr otaMgr) {
        mOtaMgr = otaMgr;
        mIntExtPartLen = otaMgr.getExtFlashReadSize();
    }

    public abstract void genRacePackets();

    public abstract boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte status, int raceType);

    @Override
    public void start() {
        gLogger.d(TAG, "function = start()");
        mIsStopped = false;
        genRacePackets();
        // Only filled from the queue when genRacePackets left the total at 0. A stage that sets
        // its own total there keeps it, and the relay stage relies on this to count only its
        // writes.
        if (mTotalCmdCount == 0) {
            mTotalCmdCount = mCmdPacketQueue.size();
        }
        // Called after the queue is filled, so the manager can poll commands at once.
        mOtaMgr.onStageStarted();
    }

    @Override
    public void stop() {
        mIsStopped = true;
        // Drops any commands not yet sent; responses are refused from now on by isExpectedResp.
        mCmdPacketQueue.clear();
    }

    @Override
    public boolean isStopped() {
        return mIsStopped;
    }

    @Override
    public RacePacket pollCmdPacket() {
        return mIsStopped ? null : mCmdPacketQueue.poll();
    }

    @Override
    public int getRspTimeoutMs() {
        return mRspTimeoutMs;
    }

    @Override
    public boolean isExpectedResp(int raceId, int raceType) {
        // A stopped stage accepts no responses, and a response must carry both this stage's RACE
        // id and its response type.
        return !mIsStopped && raceId == mRaceId && raceType == mRaceRespType;
    }

    @Override
    public boolean handleResp(int raceId, byte[] packet, int raceType) {
        // dataLen is the whole packet length, so the parsers' offsets count from the packet start
        // (status at 6, fields from 7). A packet of six bytes or fewer arrives with status 0 and
        // is left to each parser's length check.
        return parsePayloadAndCheckCompeted(packet.length, packet, packet.length > 6 ? packet[6] : 0, raceType);
    }

    @Override
    public boolean isCompleted() {
        // An empty map counts as completed. A failed flash command is never marked successful, so
        // it keeps the stage from completing.
        for (RacePacket cmd : mCmdPacketMap.values()) {
            if (!cmd.isRespStatusSuccess()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isErrorOccurred() {
        return mIsErrorOccurred;
    }

    @Override
    public LorvevelFotaErrorEnum getErrorCode() {
        return mErrorCode;
    }

    @Override
    public SKIP_TYPE getSkipType() {
        return mSkipType;
    }

    /**
     * The given stage is dropped from the manager's queue when this stage ends with skipType.
     */
    public void addStageForPartialSkip(SKIP_TYPE skipType, ILorvevelFotaStage stage) {
        if (!mStagesForSkip.containsKey(skipType)) {
            mStagesForSkip.put(skipType, new ArrayList<ILorvevelFotaStage>());
        }
        mStagesForSkip.get(skipType).add(stage);
    }

    @Override
    public List<ILorvevelFotaStage> getStagesForSkip(SKIP_TYPE skipType) {
        List<ILorvevelFotaStage> stages = mStagesForSkip.get(skipType);
        // Returns a new empty list when nothing was registered, so callers need no null check.
        return stages == null ? new ArrayList<ILorvevelFotaStage>() : stages;
    }

    @Override
    public int getCompletedCmdCount() {
        return mCompletedCmdCount;
    }

    @Override
    public int getTotalCmdCount() {
        return mTotalCmdCount;
    }

    /**
     * Response of an erase or program command: status [6], role [7], address [8..11]. A refused
     * command fails the run.
     */
    protected boolean parseFlashResp(byte[] payload, byte status) {
        // Shorter than 12 bytes cannot hold the echoed address; such a response counts as not
        // answered.
        if (payload.length < 12) {
            return false;
        }
        byte[] addr = Arrays.copyOfRange(payload, 8, 12);
        // The RACE id sits at bytes 4 and 5, low byte first. For example 0x04, 0x04 gives 0x0404
        // (erase) and 0x02, 0x04 gives 0x0402 (program).
        int raceId = (payload[4] & 0xFF) | ((payload[5] & 0xFF) << 8);
        RacePacket cmd = mCmdPacketMap.get(flashCmdKey(raceId, addr, payload[7]));
        // An unknown key or an already-answered command returns false, so a repeated response is
        // neither counted twice nor able to flip a success to a failure.
        if (cmd == null || cmd.isRespStatusSuccess()) {
            return false;
        }
        // A refused command still returns true, since the response did answer it, but the command
        // stays unsuccessful and the error flag is raised.
        if (status != 0) {
            gLogger.e(TAG, "error = flash command failed at " + Converter.byte2HexStr(addr));
            mIsErrorOccurred = true;
            return true;
        }
        cmd.setIsRespStatusSuccess();
        mCompletedCmdCount++;
        return true;
    }

    protected static String flashCmdKey(int raceId, byte[] addr, byte role) {
        // The same id, address bytes and role must be used when queuing and when parsing. For
        // example id 0x0404 at an address becomes "1028:" followed by the hex of the four address
        // bytes and the role byte.
        return raceId + ":" + Converter.byte2HexStr(addr) + Converter.byte2HexStr(role);
    }

    /**
     * One 4 KB partition of the image. The data is copied, and the bytes past len are 0xFF like
     * erased flash.
     */
    public static class PARTITION_DATA {
        public byte[] mAddr;
        public byte[] mData;
        public int mDataLen;
        public boolean mIsErased = false;

        public PARTITION_DATA(byte[] addr, byte[] data, int len) {
            mAddr = addr;
            // A negative length is clamped to 0, which leaves the partition all 0xFF.
            mDataLen = Math.max(len, 0);
            mData = new byte[4096];
            Arrays.fill(mData, (byte) 0xFF);
            System.arraycopy(data, 0, mData, 0, mDataLen);
        }
    }
}
