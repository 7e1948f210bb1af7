package standin.race;

import java.nio.charset.StandardCharsets;

import standin.RaceEarbuds;
import standin.RaceModule;

/**
 * Stand-in earbuds, FOTA side of the AB1562 family (libfota1562), a part of the stand-in earbuds
 * (a device that is not rebuilt). It answers only while the earbuds report an AB1562 chip. The
 * transfer commands are the AB155x family's, answered by {@link Fota155xModule} and
 * {@link Fota1568Module} on the buds of ears.fota1568; this module adds the file system: its type
 * (kept apart from the firmware or not), each bud's ROFS version, and the commit of a
 * file-system image (state 0x0322 TWS, 0x0222 single), which reboots the buds with the ROFS
 * version of the verified image they hold and leaves their firmware as it is.
 */
public class Fota1562Module implements RaceModule {
    private static final long REBOOT_MS = 300;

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
                case 0x1C61: { // ROFS version
                    byte[] v = fsVersions[bud(fota, p[0])].getBytes(StandardCharsets.US_ASCII);
                    byte[] r = new byte[1 + v.length];
                    r[0] = p[0];
                    System.arraycopy(v, 0, r, 1, v.length);
                    ears.sendResponse(raceId, (byte) 0, r);
                    return true;
                }
                case 0x1C57: // TWS commit
                case 0x1C02: { // single commit
                    boolean tws = raceId == 0x1C57;
                    int[] buds = tws ? new int[]{0, 1} : new int[]{bud(fota, 0)};
                    for (int b : buds) {
                        if (fota.buds[b].state != (tws ? 0x0322 : 0x0222)) {
                            return false; // a firmware commit
                        }
                    }
                    boolean ready = true;
                    for (int b : buds) {
                        ready &= Fota1568Module.imageVersion(fota.buds[b]) != null;
                    }
                    ears.sendFrame((byte) (tws ? 0x5B : 0x5A), raceId, new byte[]{(byte) (ready ? 0 : 1)});
                    if (ready) {
                        for (int b : buds) {
                            fsVersions[b] = Fota1568Module.imageVersion(fota.buds[b]);
                            fota.buds[b].state = Fota1568Module.STATE_IDLE;
                        }
                        ears.dropLink();
                        new Thread(() -> {
                            try {
                                Thread.sleep(REBOOT_MS);
                                ears.startSpp();
                            } catch (Exception e) {
                                throw new IllegalStateException(e);
                            }
                        }, "Fota1562Reboot").start();
                    }
                    return true;
                }
                default:
                    return false;
            }
        }
    }

    private static int bud(Fota1568Module fota, int role) {
        return role == 0 ? fota.agent : 1 - fota.agent;
    }
}
