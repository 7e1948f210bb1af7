/*
 * Stand-in for a pair of earbuds (test scope): the chip queries every chip family answers
 * (chip name, device type, NVDM version), from the state of RaceEarbuds.
 */
package standin.race;

import com.lorvevel.libcommon.LorvevelCommonMgr;

import java.nio.charset.StandardCharsets;

import standin.RaceEarbuds;
import standin.RaceModule;

public class CommonModule implements RaceModule {
    @Override
    public boolean handle(RaceEarbuds ears, int type, int raceId, byte[] payload) {
        switch (raceId) {
            case LorvevelCommonMgr.RACE_ID_READ_CHIP_NAME:
                ears.sendResponse(raceId, (byte) 0, ears.chipName.getBytes(StandardCharsets.US_ASCII));
                return true;
            case LorvevelCommonMgr.RACE_ID_GET_DEVICE_TYPE:
                ears.sendResponse(raceId, (byte) 0, ears.deviceType, ears.hybridType);
                return true;
            case LorvevelCommonMgr.RACE_ID_GET_NVDM_VERSION:
                ears.sendResponse(raceId, (byte) 0, ears.nvdmVersion);
                return true;
            default:
                return false;
        }
    }
}
