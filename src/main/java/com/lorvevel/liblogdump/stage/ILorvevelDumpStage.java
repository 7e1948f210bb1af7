package com.lorvevel.liblogdump.stage;

/**
 * One RACE request of LorvevelDumpMgr's stage queue and the check of its reply.
 */
public interface ILorvevelDumpStage {
    /** Sends the request through the manager's sendCommand. */
    void start();

    /** The stage is cancelled. */
    void stop();

    boolean isExpectedResp(int raceId, byte raceType, byte[] packet);

    void handleResp(int raceId, byte[] packet, byte raceType);

    boolean isRespStatusSuccess();

    /** @return true when the request was sent again (the stage stays current) */
    boolean doRetry();

    /** @return true when a failure of this stage ends the whole queue */
    boolean isStopWhenFail();

    String getSimpleName();

    byte getRespType();
}
