package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

import java.util.Arrays;

/**
 * Reads the first page of the module table. The reply holds status, a more-pages flag and the
 * page's entries (4 bytes each: cpu, module, level, on/off). While more pages follow, the next
 * page is queued (StageContinueQueryModuleInfo) and runs right after this stage.
 */
public class StageQueryModuleInfo extends DumpStage {
    public static final int RACE_ID = 0x0F20;

    public StageQueryModuleInfo(LorvevelDumpMgr mgr) {
        this(mgr, RACE_ID);
    }

    protected StageQueryModuleInfo(LorvevelDumpMgr mgr, int raceId) {
        super(mgr, raceId);
    }

    @Override
    public void handleResp(int raceId, byte[] packet, byte raceType) {
        super.handleResp(raceId, packet, raceType);
        if (!mIsRespSuccess) {
            gLorvevelDumpListenerMgr.notifyUpdateModuleInfo(new byte[0], false);
        }
    }

    @Override
    protected void parseData(byte[] packet) {
        gLorvevelDumpListenerMgr.notifyUpdateModuleInfo(Arrays.copyOfRange(packet, 8, packet.length), true);
        if (packet[7] != 0) {
            mMgr.queryModuleInfoContinue();
        }
    }
}
