package com.lorvevel.libfota1568.RaceCommand.packet;

/**
 * One RACE frame of the FOTA library: head 0x05, type, length (LE, id + payload), RACE id (LE),
 * payload. It also remembers whether its response has come back with status 0.
 */
public class RacePacket {
    public static final byte START_CHANNEL_BYTE = 0x05;
    private static boolean gIsFotaStarted = false;

    private byte mType;
    private int mRaceId;
    private byte[] mPayload = new byte[0];
    private boolean mIsRespStatusSuccess = false;

    public RacePacket(byte type, int raceId) {
        mType = type;
        mRaceId = raceId;
    }

    public RacePacket(byte type, int raceId, byte[] payload) {
        this(type, raceId);
        setPayload(payload);
    }

    public void setPayload(byte[] payload) {
        mPayload = payload == null ? new byte[0] : payload;
    }

    public int getRaceId() {
        return mRaceId;
    }

    public byte[] getRaw() {
        int len = mPayload.length + 2;
        byte[] raw = new byte[len + 4];
        raw[0] = START_CHANNEL_BYTE;
        raw[1] = mType;
        raw[2] = (byte) len;
        raw[3] = (byte) (len >> 8);
        raw[4] = (byte) mRaceId;
        raw[5] = (byte) (mRaceId >> 8);
        System.arraycopy(mPayload, 0, raw, 6, mPayload.length);
        return raw;
    }

    public boolean isRespStatusSuccess() {
        return mIsRespStatusSuccess;
    }

    public void setIsRespStatusSuccess() {
        mIsRespStatusSuccess = true;
    }

    /**
     * Set once the device has been asked to start FOTA; cancel() only asks the device to cancel
     * while it is set.
     */
    public static void setIsFotaStarted(boolean isStarted) {
        gIsFotaStarted = isStarted;
    }

    public static boolean isFotaStarted() {
        return gIsFotaStarted;
    }
}
