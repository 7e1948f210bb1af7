/*
 * Reuses the single erase stage for the agent, but takes partitions from the map of the agent's
 * side instead of cutting the image itself. Only partitions not marked erased get commands.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_11_DiffFlashPartitionEraseStorage;

import java.util.LinkedHashMap;

/**
 * Erases the agent's partitions that the erase-status query found not erased.
 */
public class FotaStage_21_TwsDiffFlashPartitionEraseStorage extends FotaStage_11_DiffFlashPartitionEraseStorage {
    public FotaStage_21_TwsDiffFlashPartitionEraseStorage(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "21_TwsDiffFlashPartitionEraseStorage";
    }

    @Override
    protected LinkedHashMap<String, PARTITION_DATA> getPartitions() {
        // A right agent erases the right map, otherwise the left one.
        return mOtaMgr.checkAgentIsRight() ? gTwsRightDeviceDiffPartitions : gTwsLeftDeviceDiffPartitions;
    }
}
