package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;

import java.util.List;

/**
 * One step of a FOTA run: it makes its RACE commands, checks their responses and tells the
 * manager whether it completed, failed or lets later stages be skipped.
 */
public interface ILorvevelFotaStage {
    enum SKIP_TYPE {
        None,
        All_stages,
        WritePartnerStateCheckIntegrity_stages,
        CompareErase_stages,
        Compare_stages
    }

    void start();

    void stop();

    boolean isStopped();

    /**
     * Next command to send, or null when all have been sent.
     */
    RacePacket pollCmdPacket();

    int getRspTimeoutMs();

    boolean isExpectedResp(int raceId, int raceType);

    /**
     * @return true when the response answered one of the commands
     */
    boolean handleResp(int raceId, byte[] packet, int raceType);

    boolean isCompleted();

    boolean isErrorOccurred();

    LorvevelFotaErrorEnum getErrorCode();

    SKIP_TYPE getSkipType();

    List<ILorvevelFotaStage> getStagesForSkip(SKIP_TYPE skipType);

    int getCompletedCmdCount();

    int getTotalCmdCount();
}
