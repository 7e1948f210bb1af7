/*
 * Sends one flash set-protect-bit command with payload 0x00 and completes on the first reply with
 * status 0, without reading the reply payload. Its race ID 0x0702 differs from the 0x1Cxx IDs used
 * by the other stages.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.RaceCmdFlashSetProtectBit;
import com.lorvevel.libfota1568.fota.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_01_Unlock extends FotaStage {

    public FotaStage_01_Unlock(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        mRaceId = 0x0702;
        TAG = "01_Unlock";
    }

    @Override
    public void genRacePackets() {
        // The single byte 0x00 is the only input given to RaceCmdFlashSetProtectBit.
        byte[] payload0 = new byte[]{(byte) 0x00};
        RaceCmdFlashSetProtectBit dummyCmd0 = new RaceCmdFlashSetProtectBit(payload0);
        mCmdPacketQueue.offer(dummyCmd0);
        mCmdPacketMap.put(TAG, dummyCmd0);
    }

    @Override
    public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte statusEventType, int raceType) {
        if (statusEventType != 0) {
            return false;
        }
        RacePacket rawdata = mCmdPacketMap.get(TAG);
        // A reply already counted returns false, so only the first successful reply completes the
        // stage.
        if (rawdata.isRespStatusSuccess()) {
            return false;
        }
        rawdata.setIsRespStatusSuccess();

        return true;
    }

}
