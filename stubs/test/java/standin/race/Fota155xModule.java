/*
 * Stand-in for a pair of earbuds (test scope): the FOTA commands of the AB155x family
 * (libfota155x). It answers only while the earbuds report an AB155x chip, or an AB1562 chip, whose
 * transfer uses the same commands (see Fota1562Module). The two buds are those of Fota1568Module
 * (ears.fota1568), which also answers the FOTA commands both families share (start, partition
 * info, integrity check, single commit, cancel, state query); this module adds agent channel,
 * battery, version, sector erase, page write, state write, partner state and the TWS commit, which
 * reboots both buds into the images they hold once both are ready (0x0311) and verified.
 */
package standin.race;

import standin.RaceEarbuds;
import standin.RaceModule;

public class Fota155xModule implements RaceModule {
    @Override
    public boolean handle(RaceEarbuds ears, int type, int raceId, byte[] p) {
        if (!ears.chipName.startsWith("AB155") && !ears.chipName.startsWith("AB1562")) {
            return false;
        }
        Fota1568Module fota = ears.fota1568;
        synchronized (fota) {
            switch (raceId) {
                case 0x1C50: // agent channel: bud 0 plays right
                    ears.sendResponse(raceId, (byte) 0, (byte) (fota.agent == 0 ? 1 : 0));
                    break;
                case 0x1C51: // battery
                    ears.sendResponse(raceId, (byte) 0, p[0], (byte) fota.bud(p[0]).battery);
                    break;
                case 0x1C52: // version
                    Fota1568Module.sendVersion(ears, raceId, p[0], fota.bud(p[0]).version);
                    break;
                case 0x1C53: // erase a sector
                case 0x1C54: // write: flash bits only go from 1 to 0
                    fota.write(ears, raceId, p, raceId == 0x1C53);
                    break;
                case 0x1C55: // state word of a bud
                    fota.bud(p[0]).state = ((p[1] & 0xFF) << 8) | (p[2] & 0xFF);
                    ears.sendResponse(raceId, (byte) 0);
                    break;
                case 0x1C56: // partner state word
                    ears.sendResponse(raceId, (byte) 0, (byte) (fota.bud(1).state >> 8), (byte) fota.bud(1).state);
                    break;
                case 0x1C57: // TWS commit
                    fota.commit(ears, raceId, true, 0x0311, null);
                    break;
                default:
                    return false;
            }
        }
        return true;
    }
}
