package standin.race;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.RaceEarbuds;
import standin.RaceModule;

/**
 * Stand-in earbuds, FOTA side of the AB155x family (libfota155x), a part of the stand-in earbuds
 * (a device that is not rebuilt). It answers only while the earbuds report an AB155x chip, or an
 * AB1562 chip, whose transfer uses the same commands (see {@link Fota1562Module}). The
 * two buds are those of {@link Fota1568Module} (ears.fota1568), which also answers the FOTA
 * commands both families share (start, partition info, integrity check, single commit, cancel,
 * state query); this module adds agent channel, battery, version, sector erase, page write,
 * state write, partner state and the TWS commit, which reboots both buds into the images they
 * hold once both are ready (0x0311) and verified.
 */
public class Fota155xModule implements RaceModule {
    private static final long REBOOT_MS = 300;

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
                    ears.sendResponse(raceId, (byte) 0, p[0], (byte) bud(fota, p[0]).battery);
                    break;
                case 0x1C52: { // version
                    byte[] v = bud(fota, p[0]).version.getBytes(StandardCharsets.US_ASCII);
                    byte[] r = new byte[1 + v.length];
                    r[0] = p[0];
                    System.arraycopy(v, 0, r, 1, v.length);
                    ears.sendResponse(raceId, (byte) 0, r);
                    break;
                }
                case 0x1C53: // erase a sector
                case 0x1C54: { // write: flash bits only go from 1 to 0
                    Fota1568Module.Bud bud = bud(fota, p[0]);
                    int address = getInt(p, 2) - Fota1568Module.PARTITION_ADDRESS;
                    int len = raceId == 0x1C53 ? 4096 : p.length - 6;
                    boolean inside = address >= 0 && address + len <= Fota1568Module.PARTITION_LENGTH;
                    if (inside && raceId == 0x1C53) {
                        Arrays.fill(bud.flash, address, address + len, (byte) 0xFF);
                    } else if (inside) {
                        for (int i = 0; i < len; i++) {
                            bud.flash[address + i] &= p[6 + i];
                        }
                    }
                    if (inside) {
                        bud.erased[address / 4096] = raceId == 0x1C53;
                    }
                    ears.sendResponse(raceId, (byte) (inside ? 0 : 1), p[0], p[2], p[3], p[4], p[5]);
                    break;
                }
                case 0x1C55: // state word of a bud
                    bud(fota, p[0]).state = ((p[1] & 0xFF) << 8) | (p[2] & 0xFF);
                    ears.sendResponse(raceId, (byte) 0);
                    break;
                case 0x1C56: // partner state word
                    ears.sendResponse(raceId, (byte) 0, (byte) (bud(fota, 1).state >> 8), (byte) bud(fota, 1).state);
                    break;
                case 0x1C57: { // TWS commit
                    boolean ready = true;
                    for (Fota1568Module.Bud bud : fota.buds) {
                        ready &= bud.state == 0x0311 && Fota1568Module.imageVersion(bud) != null;
                    }
                    ears.sendResponse(raceId, (byte) (ready ? 0 : 1));
                    if (ready) {
                        for (Fota1568Module.Bud bud : fota.buds) {
                            bud.version = Fota1568Module.imageVersion(bud);
                            bud.state = Fota1568Module.STATE_IDLE;
                        }
                        ears.dropLink();
                        new Thread(() -> {
                            try {
                                Thread.sleep(REBOOT_MS);
                                ears.startSpp();
                            } catch (Exception e) {
                                throw new IllegalStateException(e);
                            }
                        }, "Fota155xReboot").start();
                    }
                    break;
                }
                default:
                    return false;
            }
        }
        return true;
    }

    private static Fota1568Module.Bud bud(Fota1568Module fota, int role) {
        return fota.buds[role == 0 ? fota.agent : 1 - fota.agent];
    }

    private static int getInt(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }
}
