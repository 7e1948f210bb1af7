package com.lorvevel.libfota1568.RaceCommand.packet;

/**
 * The RACE frame of libbase, with what the FOTA stages add: a payload set after construction,
 * whether its response has come back with status 0, and whether the device was told to start
 * FOTA.
 */
public class RacePacket extends com.lorvevel.libbase.RaceCommand.packet.RacePacket {
    private static boolean gIsFotaStarted = false;
    private boolean mIsRespStatusSuccess = false;

    public RacePacket(byte type, int raceId) {
        super(type, raceId);
    }

    public RacePacket(byte type, int raceId, byte[] payload) {
        super(type, raceId, payload);
    }

    public void setPayload(byte[] payload) {
        mPayload = payload == null ? new byte[0] : payload;
    }

    public boolean isRespStatusSuccess() {
        return mIsRespStatusSuccess;
    }

    public void setIsRespStatusSuccess() {
        mIsRespStatusSuccess = true;
    }

    /**
     * Set once the device has been asked to start FOTA; cancel() asks the device to cancel only
     * while it is set.
     */
    public static void setIsFotaStarted(boolean isStarted) {
        gIsFotaStarted = isStarted;
    }

    public static boolean isFotaStarted() {
        return gIsFotaStarted;
    }
}
