/*
 * Stand-in for a pair of earbuds (test scope): the device-control commands of libmmi, libmmi1568,
 * libmmi158x and libanc, answered from the pair's state below.
 */
package standin.race;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.RaceEarbuds;
import standin.RaceModule;

/**
 * A set changes what the next get returns. Ids and layouts are the ones the managers send
 * (0x2D.., 0x2C82/0x2C83, 0x2E.., 0x2F..); replies are 0x5B with the status first, results of
 * measurements 0x5D.
 */
public class MmiModule implements RaceModule {
    /** Index 0 is the agent (the earbud on the link), 1 the partner. */
    public boolean agentRight = true;
    public boolean partnerExisting = true;
    public final int[] battery = {80, 70};
    public String name = "Stand-in Buds";
    public boolean nameIsDefault = true;
    public final String[] fwVersion = {"1.0.0", "1.0.0"};
    public int vid = 0x0E8D, pid = 0x1568;
    public int chipId = 0x1585;
    /** Each earbud's key map: gesture id to action id; even ids belong to the right earbud. */
    public final List<Map<Integer, Integer>> keyMap = new ArrayList<>();
    public final int[] vaIndex = {0, 0};
    public int ancFilter = 0;
    public short ancGain = 100, passThruGain = 100;
    public final Map<Integer, byte[]> nv = new HashMap<>();
    public final int[] sealing = {80, 75};
    public boolean gameMode, autoPlayPause = true, touch = true, advancedPassthrough;
    public boolean autoPowerOff = true;
    public int autoPowerOffSeconds = 600;
    public int shareMode;
    public boolean sidetoneOn;
    public short sidetoneLevel = 100;
    public int earCanalStatus = 1, earCanalFilter = 2, earCanalDefaultFilter = 1;
    public boolean environmentDetectionOn;
    /** Non-zero: why environment detection can't run (1 ANC off, 2 partner, 3 feature, 4 pass-through). */
    public int environmentDetectionError;
    public int environmentLevel = 2, ffGain = 150, fbGain = -50, agentNoise = 40, partnerNoise = 45;
    public byte[] userTriggerCoef = {1, 2, 3, 4};
    public int userTriggerOffset = -3;
    public byte[] factoryCoef = {9, 9};
    public final byte[][] ancCoef = {factoryCoef, factoryCoef};

    public MmiModule() {
        keyMap.add(defaultKeyMap(0));
        keyMap.add(defaultKeyMap(1));
        nv.put(0xE18C, new byte[]{0x10, 0, 100, 0, 100, 0});
        nv.put(0xE1E0, new byte[12]);
    }

    /** The factory key map of one earbud: the gestures of its side, action 10 + id. */
    Map<Integer, Integer> defaultKeyMap(int role) {
        Map<Integer, Integer> map = new TreeMap<>();
        for (int id = sideParity(role); id < 8; id += 2) {
            map.put(id, 10 + id);
        }
        return map;
    }

    /** 0 for the right earbud's even gesture ids, 1 for the left's odd ones. */
    int sideParity(int role) {
        return (role == 0) == agentRight ? 0 : 1;
    }

    @Override
    public boolean handle(RaceEarbuds ears, int type, int raceId, byte[] payload) {
        if (!isMine(raceId)) {
            return false;
        }
        List<byte[]> indications = new ArrayList<>();
        byte[] data = answer(raceId, payload, indications);
        if (data != null) {
            ears.sendResponse(raceId, (byte) 0, data);
        }
        for (byte[] indication : indications) {
            if (indication[0] == RaceEarbuds.TYPE_RESPONSE) {
                ears.sendResponse(raceId, indication[1], Arrays.copyOfRange(indication, 2, indication.length));
            } else {
                ears.sendIndication(raceId, indication);
            }
        }
        return true;
    }

    boolean isMine(int id) {
        return (id >= 0x2D01 && id <= 0x2D20) || id == 0x2C82 || id == 0x2C83
                || (id >= 0x2E01 && id <= 0x2E04) || (id >= 0x2F01 && id <= 0x2F0B);
    }

    /** Applies the command; returns the 0x5B data after the status, or null for none. */
    byte[] answer(int id, byte[] p, List<byte[]> indications) {
        switch (id) {
            case 0x2D01: return b(agentRight ? 1 : 0);
            case 0x2D02: return b(partnerExisting ? 1 : 0);
            case 0x2D03: return b(p[0], battery[p[0]]);
            case 0x2D04: return concat(b(p[0], nameIsDefault ? 1 : 0), name.getBytes(StandardCharsets.UTF_8));
            case 0x2D05:
                name = new String(p, 1, p.length - 1, StandardCharsets.UTF_8);
                nameIsDefault = false;
                return new byte[0];
            case 0x2D06: return concat(b(p[0]), fwVersion[p[0]].getBytes(StandardCharsets.US_ASCII));
            case 0x2D07: return b(p[0], vid, vid >> 8, pid, pid >> 8);
            case 0x2D08: return new byte[0];
            case 0x2D09:
            case 0x2E01: return concat(b(p[1]), keyMapBytes(keyMap.get(p[1])));
            case 0x2D0A:
            case 0x2E02: {
                // The earbud keeps the gestures of its side; none given restores its factory map.
                int role = p[1];
                Map<Integer, Integer> map = new TreeMap<>();
                for (int i = 0; i < (p[2] & 0xFF); i++) {
                    int gesture = p[3 + 2 * i] & 0xFF;
                    if (gesture % 2 == sideParity(role)) {
                        map.put(gesture, p[4 + 2 * i] & 0xFF);
                    }
                }
                keyMap.set(role, map.isEmpty() ? defaultKeyMap(role) : map);
                return b(role);
            }
            case 0x2D0B:
            case 0x2E03: return b(p[0]);
            case 0x2D0C: return b(p[1], vaIndex[p[1]]);
            case 0x2D0D:
                vaIndex[p[0]] = p[1];
                return b(p[0]);
            case 0x2D10:
            case 0x2F01: return b(ancFilter, ancGain, ancGain >> 8);
            case 0x2D11: return b(passThruGain, passThruGain >> 8);
            case 0x2D12:
            case 0x2F03:
                ancFilter = p[0];
                return new byte[0];
            case 0x2D13:
                ancFilter = 0;
                return new byte[0];
            case 0x2D14: {
                // The gain goes to the family of the filter that is on.
                short gain = (short) ((p[0] & 0xFF) | (p[1] << 8));
                if (ancFilter >= 1 && ancFilter <= 4) {
                    ancGain = gain;
                } else {
                    passThruGain = gain;
                }
                return b(p[0], p[1]);
            }
            case 0x2D15: {
                int key = (p[0] & 0xFF) | ((p[1] & 0xFF) << 8);
                return concat(b(p[0], p[1]), nv.getOrDefault(key, new byte[0]));
            }
            case 0x2D16: {
                byte[] value = new byte[p.length - 3];
                System.arraycopy(p, 3, value, 0, value.length);
                nv.put((p[0] & 0xFF) | ((p[1] & 0xFF) << 8), value);
                return new byte[0];
            }
            case 0x2D17:
                // The result comes as an indication: status, result code, role, valid flag, values.
                indications.add(b(0, 0, 1, 1, sealing[0], sealing[1]));
                return null;
            case 0x2D18: return b(gameMode ? 1 : 0);
            case 0x2D19:
                gameMode = p[0] != 0;
                return b(p[0]);
            case 0x2D1A: return b(autoPlayPause ? 1 : 0);
            case 0x2D1B:
                autoPlayPause = p[0] != 0;
                return b(p[0]);
            case 0x2C83: return concat(b(p[0], p[1]), module(p[0] | (p[1] << 8)));
            case 0x2C82:
                setModule(p[0] | (p[1] << 8), p);
                return b(p[0], p[1]);
            case 0x2E04: return concat(b(p[0], chipId, chipId >> 8), b(0x00, 0x0D, 0x18, 0x00, 0x00, p[0] + 1));
            case 0x2F02: return b(earCanalStatus, earCanalFilter, earCanalDefaultFilter);
            case 0x2F04:
            case 0x2F05:
                if (id == 0x2F05 && environmentDetectionError == 0) {
                    environmentDetectionOn = p[0] != 0;
                }
                return statusOnly(id, environmentDetectionError, environmentDetectionOn ? 1 : 0, indications);
            case 0x2F06:
                return b(environmentLevel, ffGain, ffGain >> 8, fbGain, fbGain >> 8, agentNoise, agentNoise >> 8, partnerNoise, partnerNoise >> 8);
            case 0x2F08: {
                // Acknowledged, then each earbud's measurement: status, side, offset, coefficients.
                int sides = p[0] != 0 ? 2 : 1;
                for (int side = 0; side < sides; side++) {
                    indications.add(concat(b(0, side, userTriggerOffset, userTriggerOffset >> 8, userTriggerCoef.length), userTriggerCoef));
                }
                return new byte[0];
            }
            case 0x2F09: return new byte[0];
            case 0x2F0A:
                ancCoef[0] = factoryCoef;
                ancCoef[1] = factoryCoef;
                return new byte[0];
            case 0x2F0B: {
                int leftLen = p[5] & 0xFF;
                ancCoef[0] = Arrays.copyOfRange(p, 6, 6 + leftLen);
                ancCoef[1] = Arrays.copyOfRange(p, 7 + leftLen, 7 + leftLen + (p[6 + leftLen] & 0xFF));
                return new byte[0];
            }
            default:
                return new byte[0];
        }
    }

    /** A 0x5B reply whose status is the given code (marked by its first byte in the list). */
    private byte[] statusOnly(int id, int status, int value, List<byte[]> out) {
        out.add(0, b(RaceEarbuds.TYPE_RESPONSE, status, value));
        return null;
    }

    byte[] module(int moduleId) {
        switch (moduleId) {
            case 0x0000: return b(touch ? 1 : 0);
            case 0x0001: return b(advancedPassthrough ? 1 : 0);
            case 0x0002: return b(autoPlayPause ? 1 : 0);
            case 0x0003: return b(autoPowerOff ? 1 : 0, autoPowerOffSeconds, autoPowerOffSeconds >> 8, autoPowerOffSeconds >> 16, autoPowerOffSeconds >> 24);
            case 0x0004: return b(shareMode);
            case 0x0005: return nv.get(0xE1E0);
            case 0x0006: return b(sidetoneLevel, sidetoneLevel >> 8);
            case 0x0007: return b(sidetoneOn ? 1 : 0);
            default: return new byte[0];
        }
    }

    void setModule(int moduleId, byte[] p) {
        switch (moduleId) {
            case 0x0000: touch = p[2] != 0; break;
            case 0x0001: advancedPassthrough = p[2] != 0; break;
            case 0x0002: autoPlayPause = p[2] != 0; break;
            case 0x0003:
                autoPowerOff = p[2] != 0;
                autoPowerOffSeconds = (p[3] & 0xFF) | ((p[4] & 0xFF) << 8) | ((p[5] & 0xFF) << 16) | ((p[6] & 0xFF) << 24);
                break;
            case 0x0004: shareMode = p[2]; break;
            case 0x0006: sidetoneLevel = (short) ((p[2] & 0xFF) | (p[3] << 8)); break;
            case 0x0007: sidetoneOn = p[2] != 0; break;
            default: break;
        }
    }

    static byte[] keyMapBytes(Map<Integer, Integer> map) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(map.size());
        for (Map.Entry<Integer, Integer> e : map.entrySet()) {
            out.write(e.getKey());
            out.write(e.getValue());
        }
        return out.toByteArray();
    }

    static byte[] b(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    static byte[] concat(byte[] a, byte[] c) {
        byte[] out = new byte[a.length + c.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(c, 0, out, a.length, c.length);
        return out;
    }
}
