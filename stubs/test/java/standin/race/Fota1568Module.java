/*
 * Stand-in for a pair of earbuds (test scope): the FOTA commands of the AB1568 family
 * (libfota1568), and those the AB155x and AB1562 families share with it. Two buds, bud 0 plays
 * right; one of them is the agent that holds the link and relays to the partner. Each bud has a
 * version, a battery level, a FOTA state word (257 idle) and a FOTA partition of real flash: erase
 * sets a 4 KB sector to 0xFF, program ANDs bytes in. The integrity check verifies the image in the
 * partition: "LVFW", total length (LE), CRC32 of the bytes after the header fields (LE), 32 bytes
 * of ASCII version, body; see {@link #image}. Commit reboots both buds into the image they hold
 * when each is ready (785 TWS, 529 single) and verified; the earbuds then drop the link and take
 * the phone's next one.
 */
package standin.race;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

import standin.RaceEarbuds;
import standin.RaceModule;

public class Fota1568Module implements RaceModule {
    public static final int STATE_IDLE = 0x0101;
    public static final int PARTITION_ADDRESS = 0x00200000;
    public static final int PARTITION_LENGTH = 0x40000;
    private static final byte STORAGE_TYPE = 0x00;
    /** The buds take this long to reboot before they take a link again. */
    private static final long REBOOT_MS = 300;

    public static class Bud {
        public String version;
        public int battery = 90;
        public int state = STATE_IDLE;
        public final byte[] flash = new byte[PARTITION_LENGTH];
        public final boolean[] erased = new boolean[PARTITION_LENGTH / 4096];

        Bud(String version) {
            this.version = version;
        }
    }

    public final Bud[] buds;
    /** Index of the agent bud. */
    public int agent = 0;
    private boolean mIsFotaStarted = false;

    public Fota1568Module(String version) {
        buds = new Bud[]{new Bud(version), new Bud(version)};
    }

    /** A valid image of this version with size bytes in all. */
    public static byte[] image(String version, int size) {
        byte[] image = new byte[size];
        for (int i = 44; i < size; i++) {
            image[i] = (byte) (i * 31 + 7);
        }
        image[0] = 'L';
        image[1] = 'V';
        image[2] = 'F';
        image[3] = 'W';
        putInt(image, 4, size);
        byte[] v = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, image, 12, Math.min(v.length, 32));
        CRC32 crc = new CRC32();
        crc.update(image, 12, size - 12);
        putInt(image, 8, (int) crc.getValue());
        return image;
    }

    Bud bud(int role) {
        return buds[role == 0 ? agent : 1 - agent];
    }

    @Override
    public synchronized boolean handle(RaceEarbuds ears, int type, int raceId, byte[] p) {
        byte ok = 0;
        switch (raceId) {
            case 0x1C08: // start
                mIsFotaStarted = true;
                ears.sendFrame(RaceEarbuds.TYPE_INDICATION, raceId, new byte[]{ok});
                break;
            case 0x1C19: // active FOTA preparation
                ears.sendFrame(RaceEarbuds.TYPE_INDICATION, raceId, new byte[]{ok, p[0]});
                break;
            case 0x1C1C: // transmit interval
                ears.sendFrame(RaceEarbuds.TYPE_INDICATION, raceId, new byte[]{ok, p[1], 0x01, 0x14, 0x00});
                break;
            case 0x1C00: { // partition info
                byte[] r = new byte[11];
                r[1] = 0x01;
                r[2] = STORAGE_TYPE;
                putInt(r, 3, PARTITION_ADDRESS);
                putInt(r, 7, PARTITION_LENGTH);
                ears.sendFrame(RaceEarbuds.TYPE_RESPONSE, raceId, r);
                break;
            }
            case 0x0702: // flash protect bit
            case 0x1C0A: // start transaction
            case 0x1C15: // ping
                ears.sendFrame(RaceEarbuds.TYPE_RESPONSE, raceId, new byte[]{ok});
                break;
            case 0x0433: { // erased status, one bit per sector, MSB first
                int address = getInt(p, 2) - PARTITION_ADDRESS;
                int sectors = getInt(p, 6) / 4096;
                byte[] r = new byte[13 + (sectors + 7) / 8];
                r[2] = p[0];
                System.arraycopy(p, 2, r, 3, 8);
                r[11] = (byte) ((sectors + 7) / 8);
                r[12] = (byte) (((sectors + 7) / 8) >> 8);
                for (int i = 0; i < sectors; i++) {
                    int sector = address / 4096 + i;
                    if (sector < bud(p[0]).erased.length && bud(p[0]).erased[sector]) {
                        r[13 + i / 8] |= (byte) (0x80 >> (i % 8));
                    }
                }
                ears.sendFrame(RaceEarbuds.TYPE_INDICATION, raceId, r);
                break;
            }
            case 0x0404: // erase a sector
            case 0x0402: // program
                write(ears, raceId, p, raceId == 0x0404);
                break;
            case 0x1C01: // integrity check
                ears.sendFrame(RaceEarbuds.TYPE_INDICATION, raceId, new byte[]{(byte) (imageVersion(bud(p[1])) != null ? 0 : 1), 0x01, p[1], p[2]});
                break;
            case 0x1C06: // agent state
            case 0x1C16: // partner state
                bud(raceId == 0x1C06 ? 0 : 1).state = ((p[0] & 0xFF) << 8) | (p[1] & 0xFF);
                ears.sendFrame(RaceEarbuds.TYPE_RESPONSE, raceId, new byte[]{ok});
                break;
            case 0x1C04: // state of a single device
                ears.sendFrame(RaceEarbuds.TYPE_RESPONSE, raceId, new byte[]{ok, (byte) (bud(0).state >> 8), (byte) bud(0).state});
                break;
            case 0x1C05: // state of both
                ears.sendFrame(RaceEarbuds.TYPE_RESPONSE, raceId, new byte[]{ok, (byte) (bud(0).state >> 8), (byte) bud(0).state,
                        (byte) (bud(1).state >> 8), (byte) bud(1).state});
                break;
            case 0x1C13: // agent channel
                ears.sendFrame(RaceEarbuds.TYPE_RESPONSE, raceId, new byte[]{ok, (byte) (agent == 0 ? 1 : 0)});
                break;
            case 0x1C12: // battery
                ears.sendFrame(RaceEarbuds.TYPE_RESPONSE, raceId, new byte[]{ok, p[0], (byte) bud(p[0]).battery});
                break;
            case 0x1C14: // version
                sendVersion(ears, raceId, p[0], bud(p[0]).version);
                break;
            case 0x1C18: // role switch
                agent = 1 - agent;
                ears.sendFrame(RaceEarbuds.TYPE_RESPONSE, raceId, new byte[]{ok});
                break;
            case 0x1C03: // cancel
                mIsFotaStarted = false;
                buds[0].state = buds[1].state = STATE_IDLE;
                ears.sendFrame(RaceEarbuds.TYPE_RESPONSE, raceId, new byte[]{ok});
                break;
            case 0x1C1A: // TWS commit
            case 0x1C02: // single commit
                if (commit(ears, raceId, raceId == 0x1C1A, raceId == 0x1C1A ? 0x0311 : 0x0211, null)) {
                    mIsFotaStarted = false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /** Erases a sector of the bud named by p[0], or programs the bytes after the address into it. */
    void write(RaceEarbuds ears, int raceId, byte[] p, boolean erase) {
        Bud bud = bud(p[0]);
        int address = getInt(p, 2) - PARTITION_ADDRESS;
        int len = erase ? 4096 : p.length - 6;
        boolean inside = address >= 0 && address + len <= PARTITION_LENGTH;
        if (inside && erase) {
            Arrays.fill(bud.flash, address, address + len, (byte) 0xFF);
        } else if (inside) {
            for (int i = 0; i < len; i++) {
                bud.flash[address + i] &= p[6 + i];
            }
        }
        if (inside) {
            bud.erased[address / 4096] = erase;
        }
        ears.sendFrame(RaceEarbuds.TYPE_RESPONSE, raceId, new byte[]{(byte) (inside ? 0 : 1), p[0], p[2], p[3], p[4], p[5]});
    }

    /** Answers a version query of the bud in this role. */
    static void sendVersion(RaceEarbuds ears, int raceId, byte role, String version) {
        byte[] v = version.getBytes(StandardCharsets.US_ASCII);
        byte[] r = new byte[2 + v.length];
        r[1] = role;
        System.arraycopy(v, 0, r, 2, v.length);
        ears.sendFrame(RaceEarbuds.TYPE_RESPONSE, raceId, r);
    }

    /**
     * Answers a TWS commit (both buds) or a single one (the agent). When each of those buds is in
     * this state and holds a verified image, it takes the image's version (as its ROFS version in
     * fsVersions when that is given, else as its firmware version) and goes idle, and the earbuds
     * reboot: they drop the link and take the phone's next one REBOOT_MS later.
     */
    boolean commit(final RaceEarbuds ears, int raceId, boolean tws, int state, String[] fsVersions) {
        int[] which = tws ? new int[]{0, 1} : new int[]{agent};
        boolean ready = true;
        for (int b : which) {
            ready &= buds[b].state == state && imageVersion(buds[b]) != null;
        }
        ears.sendFrame((byte) (tws ? 0x5B : 0x5A), raceId, new byte[]{(byte) (ready ? 0 : 1)});
        if (ready) {
            for (int b : which) {
                if (fsVersions != null) {
                    fsVersions[b] = imageVersion(buds[b]);
                } else {
                    buds[b].version = imageVersion(buds[b]);
                }
                buds[b].state = STATE_IDLE;
            }
            ears.dropLink();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(REBOOT_MS);
                        ears.startSpp();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }, "FotaReboot").start();
        }
        return ready;
    }

    public boolean isFotaStarted() {
        return mIsFotaStarted;
    }

    /** The version of the valid image in the bud's partition, or null. */
    static String imageVersion(Bud bud) {
        byte[] f = bud.flash;
        int length = getInt(f, 4);
        if (f[0] != 'L' || f[1] != 'V' || f[2] != 'F' || f[3] != 'W' || length < 44 || length > PARTITION_LENGTH) {
            return null;
        }
        CRC32 crc = new CRC32();
        crc.update(f, 12, length - 12);
        if ((int) crc.getValue() != getInt(f, 8)) {
            return null;
        }
        return new String(f, 12, 32, StandardCharsets.US_ASCII).trim();
    }

    private static void putInt(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }

    private static int getInt(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }
}
