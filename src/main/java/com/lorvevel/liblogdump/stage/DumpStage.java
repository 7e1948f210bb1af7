package com.lorvevel.liblogdump.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpListenerMgr;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

/**
 * Common part of the dump stages: the request is one RACE command with payload; the reply has
 * the same id and mRespType, its status at byte 6 (0 = OK) and its data from byte 7. An error
 * status is reported to the listeners. A stage is sent once more after a failure or timeout.
 */
public abstract class DumpStage implements ILorvevelDumpStage {
    private static final int MAX_RETRY = 1;

    protected LorvevelDumpMgr mMgr;
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected LorvevelDumpListenerMgr gLorvevelDumpListenerMgr = LorvevelDumpListenerMgr.getInstance();
    protected int mRaceId;
    protected byte mRaceType = RacePacket.TYPE_CMD_NEED_RESP;
    protected byte mRespType = RacePacket.TYPE_RESPONSE;
    public byte[] payload;
    protected boolean mIsRespSuccess = false;
    protected boolean mIsStopWhenFail = false;
    private int mRetryCount = 0;

    protected DumpStage(LorvevelDumpMgr mgr, int raceId, byte... payload) {
        mMgr = mgr;
        mRaceId = raceId;
        this.payload = payload;
    }

    @Override
    public void start() {
        gLogger.d(getSimpleName(), "start: " + Converter.byte2HexStr(payload));
        mMgr.sendCommand(new RacePacket(mRaceType, mRaceId, payload));
    }

    @Override
    public void stop() {
        gLogger.d(getSimpleName(), "stop");
    }

    @Override
    public boolean isExpectedResp(int raceId, byte raceType, byte[] packet) {
        return raceId == mRaceId && raceType == mRespType;
    }

    @Override
    public void handleResp(int raceId, byte[] packet, byte raceType) {
        mIsRespSuccess = packet.length > 6 && packet[6] == 0;
        if (mIsRespSuccess) {
            parseData(packet);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(getSimpleName(),
                    packet.length > 6 ? Converter.byte2HexStr(packet[6]) : "");
        }
    }

    /**
     * Reads the data of a successful reply (from byte 7).
     */
    protected void parseData(byte[] packet) {
    }

    @Override
    public boolean isRespStatusSuccess() {
        return mIsRespSuccess;
    }

    @Override
    public boolean doRetry() {
        if (mRetryCount >= MAX_RETRY) {
            return false;
        }
        mRetryCount++;
        gLogger.d(getSimpleName(), "retry " + mRetryCount);
        start();
        return true;
    }

    @Override
    public boolean isStopWhenFail() {
        return mIsStopWhenFail;
    }

    @Override
    public String getSimpleName() {
        return getClass().getSimpleName();
    }

    @Override
    public byte getRespType() {
        return mRespType;
    }

    protected static int int32At(byte[] packet, int offset) {
        return Converter.bytesToInt32(new byte[]{packet[offset], packet[offset + 1], packet[offset + 2], packet[offset + 3]});
    }
}
