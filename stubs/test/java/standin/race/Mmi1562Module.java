/*
 * Stand-in for a pair of earbuds (test scope): the device-control commands only the AB1562 MMI
 * manager sends (share mode, pairing mode, link history, device link), answered from the pair's
 * state below while the earbuds report an AB1562 chip. The commands it shares with libmmi are
 * MmiModule's.
 */
package standin.race;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.RaceEarbuds;
import standin.RaceModule;

/**
 * Ids 0x2D30..0x2D35; replies are 0x5B with the status first. A device-link change is pushed as
 * device data (0x2D36: type 2, old, new, address, name).
 */
public class Mmi1562Module implements RaceModule {
    /** 0 off, 1 receiving side, 2 sharing side. */
    public int shareMode;
    public int pairingMode;
    /** Each phone the earbuds have linked: status (1 connected, 0 not), address, name. */
    public final List<Link> links = new ArrayList<>();

    public static class Link {
        public int status;
        public final byte[] address;
        public final String name;

        public Link(int status, byte[] address, String name) {
            this.status = status;
            this.address = address;
            this.name = name;
        }

        /** status, address, name padded to 30 bytes */
        byte[] bytes() {
            byte[] out = new byte[37];
            out[0] = (byte) status;
            System.arraycopy(address, 0, out, 1, 6);
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(n, 0, out, 7, Math.min(30, n.length));
            return out;
        }
    }

    public Mmi1562Module() {
        links.add(new Link(1, new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, "Phone A"));
        links.add(new Link(0, new byte[]{0x21, 0x32, 0x43, 0x54, 0x65, 0x76}, "Tablet B"));
    }

    @Override
    public boolean handle(RaceEarbuds ears, int type, int raceId, byte[] p) {
        if (!ears.chipName.startsWith("AB1562") || raceId < 0x2D30 || raceId > 0x2D35) {
            return false;
        }
        switch (raceId) {
            case 0x2D30:
                ears.sendResponse(raceId, (byte) 0, (byte) shareMode);
                break;
            case 0x2D31: {
                // The side asked for is entered, or left when the earbuds are on it.
                int side = p[0] != 0 ? 2 : 1;
                shareMode = shareMode == side ? 0 : side;
                ears.sendResponse(raceId, (byte) 0);
                break;
            }
            case 0x2D32:
                ears.sendResponse(raceId, (byte) 0, (byte) pairingMode);
                break;
            case 0x2D33:
                pairingMode = p[0];
                ears.sendResponse(raceId, (byte) 0, (byte) pairingMode);
                break;
            case 0x2D34: {
                byte[] out = {(byte) links.size()};
                for (Link link : links) {
                    out = concat(out, link.bytes());
                }
                ears.sendResponse(raceId, (byte) 0, out);
                break;
            }
            default: {
                // 0x2D35: the link to the address takes the state the action names.
                byte[] address = Arrays.copyOfRange(p, 1, 7);
                Link link = null;
                for (Link l : links) {
                    if (Arrays.equals(l.address, address)) {
                        link = l;
                        break;
                    }
                }
                if (link == null) {
                    ears.sendResponse(raceId, (byte) 1);
                    break;
                }
                int old = link.status;
                link.status = p[0];
                ears.sendResponse(raceId, (byte) 0);
                ears.sendIndication(0x2D36, concat(new byte[]{2, (byte) old}, link.bytes()));
                break;
            }
        }
        return true;
    }

    static byte[] concat(byte[] a, byte[] c) {
        byte[] out = Arrays.copyOf(a, a.length + c.length);
        System.arraycopy(c, 0, out, a.length, c.length);
        return out;
    }
}
