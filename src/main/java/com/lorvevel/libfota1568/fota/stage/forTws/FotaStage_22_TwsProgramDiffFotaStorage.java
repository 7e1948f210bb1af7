/*
 * Reuses the single program stage for the agent, taking partitions from the map that matches the
 * agent's channel.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_12_ProgramDiffFotaStorage;

import java.util.LinkedHashMap;

/**
 * Programs the agent's image partitions.
 */
public class FotaStage_22_TwsProgramDiffFotaStorage extends FotaStage_12_ProgramDiffFotaStorage {
    public FotaStage_22_TwsProgramDiffFotaStorage(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "22_TwsProgramDiffFotaStorage";
    }

    @Override
    protected LinkedHashMap<String, PARTITION_DATA> getPartitions() {
        // Must pick the same side as the TWS erase stage so that the programmed partitions are the
        // ones just erased.
        return mOtaMgr.checkAgentIsRight() ? gTwsRightDeviceDiffPartitions : gTwsLeftDeviceDiffPartitions;
    }
}
