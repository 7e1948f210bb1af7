/*
 * Stand-in for a pair of earbuds (test scope): the FOTA commands of the AB1562 family
 * (libfota1562). It answers only while the earbuds report an AB1562 chip. The transfer commands
 * are the AB155x family's, answered by Fota155xModule and Fota1568Module on the buds of
 * ears.fota1568; this module adds the file system: its type (kept apart from the firmware or not),
 * each bud's ROFS version, and the commit of a file-system image (state 0x0322 TWS, 0x0222
 * single), which reboots the buds with the ROFS version of the verified image they hold and leaves
 * their firmware as it is.
 */
package standin.race;

import standin.RaceEarbuds;
import standin.RaceModule;

public class Fota1562Module implements RaceModule {
    /** true: the file system lives apart from the firmware and takes its own image. */
    public volatile boolean separateFs = false;
    /** ROFS version of bud 0 and bud 1. */
    public final String[] fsVersions = {"1.0", "1.0"};

    @Override
    public boolean handle(RaceEarbuds ears, int type, int raceId, byte[] p) {
        if (!ears.chipName.startsWith("AB1562")) {
            return false;
        }
        Fota1568Module fota = ears.fota1568;
        synchronized (fota) {
            switch (raceId) {
                case 0x1C60: // file-system type
                    ears.sendResponse(raceId, (byte) 0, (byte) (separateFs ? 1 : 0));
                    return true;
                case 0x1C61: // ROFS version
                    Fota1568Module.sendVersion(ears, raceId, p[0], fsVersions[p[0] == 0 ? fota.agent : 1 - fota.agent]);
                    return true;
                case 0x1C57: // TWS commit
                case 0x1C02: { // single commit
                    boolean tws = raceId == 0x1C57;
                    int state = tws ? 0x0322 : 0x0222;
                    if (fota.bud(0).state != state || tws && fota.bud(1).state != state) {
                        return false; // a firmware commit
                    }
                    fota.commit(ears, raceId, tws, state, fsVersions);
                    return true;
                }
                default:
                    return false;
            }
        }
    }
}
