/*
 * Stand-in for a pair of earbuds (test scope): the log-dump commands of liblogdump (online log,
 * minidump and offline log regions in flash, ANC and 2-mic dumps, CPU log filters, module log
 * table, boot reason), answered from the state below. While a dump is on, its data is streamed
 * as indications.
 */
package standin.race;

import com.lorvevel.liblogdump.ancdump.StageAncDump;
import com.lorvevel.liblogdump.cpufilter.StageQueryCpuFilterInfo;
import com.lorvevel.liblogdump.cpufilter.StageSaveCpuFilter;
import com.lorvevel.liblogdump.cpufilter.StageSetCpuFilterInfo;
import com.lorvevel.liblogdump.minidump.StageGetBootReason;
import com.lorvevel.liblogdump.minidump.StageGetDumpAddress;
import com.lorvevel.liblogdump.minidump.StageQueryMinidumpStatus;
import com.lorvevel.liblogdump.minidump.StageQueryMinidumpStatus1562;
import com.lorvevel.liblogdump.minidump.StageSetMinidumpStatus;
import com.lorvevel.liblogdump.minidump.StageSetMinidumpStatus1562;
import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.liblogdump.offlinedump.StageGetDumpRegionInfo;
import com.lorvevel.liblogdump.offlinedump.StageGetExceptionLogAddress;
import com.lorvevel.liblogdump.offlinedump.StageQueryDumpLogAddress;
import com.lorvevel.liblogdump.offlinedump.StageQueryOfflinelogStatus;
import com.lorvevel.liblogdump.offlinedump.StageReset;
import com.lorvevel.liblogdump.offlinedump.StageReset1562;
import com.lorvevel.liblogdump.offlinedump.StageSetOfflinelogStatus;
import com.lorvevel.liblogdump.offlinedump.StageTriggerLogDump;
import com.lorvevel.liblogdump.onlinedump.StageContinueQueryModuleInfo;
import com.lorvevel.liblogdump.onlinedump.StageGetBuildInfo;
import com.lorvevel.liblogdump.onlinedump.StageOnlineDump;
import com.lorvevel.liblogdump.onlinedump.StageQueryModuleInfo;
import com.lorvevel.liblogdump.onlinedump.StageSetModuleInfo;
import com.lorvevel.liblogdump.stage.StageAssert;
import com.lorvevel.liblogdump.stage.StageReadPage;
import com.lorvevel.liblogdump.twomicdump.StageTwoMicDump;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.RaceEarbuds;
import standin.RaceModule;

/**
 * Replies are 0x5B with the status first (the resets answer with a 0x5C frame). Addresses and
 * lengths are 4 bytes, little-endian. Streams: online log lines as 0x0F10, ANC data as 0x0E0A,
 * 2-mic PCM (16-bit LE, 18 samples a frame) as 0x0E0B.
 */
public class DumpModule implements RaceModule {
    public static final int PAGE = 256;
    public static final int MINIDUMP_ADDR = 0x08300000;
    public static final int EXCEPTION_ADDR = 0x08310000;
    public static final int OFFLINE_ADDR = 0x08320000;
    /** 2-mic samples per frame; the phone's lines take the frame length. */
    public static final int MIC_SAMPLES = 18;

    /** The log the firmware keeps: streamed when the online log starts, written to flash by a trigger. */
    public final List<String> log = new CopyOnWriteArrayList<>(Arrays.asList(
            "[M:APP C:info F: L: ]: power on", "[M:BT C:info F: L: ]: link up", "[M:AUD C:warn F: L: ]: underrun"));
    public volatile String buildInfo = "standin-fw 1.0.0 build 20261217";
    public volatile String bootReason = "power on";
    public volatile byte minidumpStatus = 1;
    public volatile byte offlineLogStatus = 0;
    public volatile int resets;
    /** Flash regions by start address; a region's length is a whole number of pages. */
    public final Map<Integer, byte[]> flash = new ConcurrentHashMap<>();
    public volatile byte[] ancData = new byte[700];
    public volatile short[] micPcm = new short[MIC_SAMPLES * 3];
    /** CPU log filters: core → {info, filter}; saved holds what survives a restart. */
    public final Map<Byte, byte[]> cpuFilter = new ConcurrentHashMap<>();
    public final Map<Byte, byte[]> savedCpuFilter = new ConcurrentHashMap<>();
    /** Module log table, 4 bytes an entry (cpu, module, level, on/off), 2 entries a page. */
    public final List<byte[]> modules = new CopyOnWriteArrayList<>();
    public volatile boolean onlineDumping, ancDumping, micDumping;
    private int mModulePage;

    public DumpModule() {
        for (int i = 0; i < ancData.length; i++)
            ancData[i] = (byte) (i * 7);
        for (int i = 0; i < micPcm.length; i++)
            micPcm[i] = (short) (i * 300 - 4000);
        byte[] exception = new byte[PAGE];
        Arrays.fill(exception, (byte) 0xEE);
        flash.put(EXCEPTION_ADDR, exception);
        cpuFilter.put((byte) 0, new byte[]{1, 2});
        cpuFilter.put((byte) 1, new byte[]{1, 5});
        savedCpuFilter.putAll(cpuFilter);
        for (byte m = 0; m < 3; m++)
            modules.add(new byte[]{0, m, 2, 1});
    }

    @Override
    public boolean handle(RaceEarbuds ears, int type, int raceId, byte[] p) {
        switch (raceId) {
            case StageReadPage.RACE_ID:
                readPage(ears, addr(p, 2));
                return true;
            case StageAssert.RACE_ID:
                ears.sendResponse(raceId, (byte) 0);
                bootReason = "assert";
                flash.put(MINIDUMP_ADDR, pages(("ASSERT " + buildInfo + "\n" + String.join("\n", log)).getBytes(StandardCharsets.US_ASCII)));
                return true;
            case StageGetBootReason.RACE_ID:
                ears.sendResponse(raceId, (byte) 0, bootReason.getBytes(StandardCharsets.US_ASCII));
                return true;
            case StageGetDumpAddress.RACE_ID:
                region(ears, raceId, MINIDUMP_ADDR);
                return true;
            case StageGetExceptionLogAddress.RACE_ID:
                region(ears, raceId, EXCEPTION_ADDR);
                return true;
            case StageQueryMinidumpStatus.RACE_ID:
            case StageQueryMinidumpStatus1562.RACE_ID:
                ears.sendResponse(raceId, (byte) 0, minidumpStatus);
                return true;
            case StageSetMinidumpStatus.RACE_ID:
            case StageSetMinidumpStatus1562.RACE_ID:
                minidumpStatus = p[0];
                ears.sendResponse(raceId, (byte) 0);
                return true;
            case StageQueryOfflinelogStatus.RACE_ID:
                ears.sendResponse(raceId, (byte) 0, offlineLogStatus);
                return true;
            case StageSetOfflinelogStatus.RACE_ID:
                offlineLogStatus = p[0];
                ears.sendResponse(raceId, (byte) 0);
                return true;
            case StageReset.RACE_ID:
            case StageReset1562.RACE_ID:
                resets++;
                ears.sendFrame(RaceEarbuds.TYPE_CMD_NO_RESP, raceId, new byte[]{0});
                return true;
            case StageTriggerLogDump.RACE_ID:
                flash.put(OFFLINE_ADDR, pages((String.join("\n", log) + "\n").getBytes(StandardCharsets.US_ASCII)));
                ears.sendResponse(raceId, (byte) 0);
                return true;
            case StageGetDumpRegionInfo.RACE_ID: {
                List<Integer> regions = regions(p[0]);
                int total = 0;
                for (int a : regions)
                    total += flash.get(a).length;
                ears.sendResponse(raceId, (byte) 0, concat(new byte[]{(byte) regions.size()}, le(total)));
                return true;
            }
            case StageQueryDumpLogAddress.RACE_ID: {
                List<Integer> regions = regions(p[0]);
                if (p[1] >= regions.size())
                    ears.sendResponse(raceId, (byte) 0x01);
                else
                    region(ears, raceId, regions.get(p[1]));
                return true;
            }
            case StageOnlineDump.RACE_ID:
                onlineDumping = p[0] == 1;
                ears.sendResponse(raceId, (byte) 0);
                for (String line : onlineDumping ? log : new ArrayList<String>())
                    ears.sendIndication(0x0F10, line.getBytes(StandardCharsets.US_ASCII));
                return true;
            case StageGetBuildInfo.RACE_ID:
                ears.sendResponse(raceId, (byte) 0, buildInfo.getBytes(StandardCharsets.US_ASCII));
                return true;
            case StageQueryModuleInfo.RACE_ID:
            case StageContinueQueryModuleInfo.RACE_ID: {
                mModulePage = raceId == StageQueryModuleInfo.RACE_ID ? 0 : mModulePage + 1;
                int from = Math.min(mModulePage * 2, modules.size()), to = Math.min(from + 2, modules.size());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(to < modules.size() ? 1 : 0);
                for (byte[] entry : modules.subList(from, to))
                    out.write(entry, 0, 4);
                ears.sendResponse(raceId, (byte) 0, out.toByteArray());
                return true;
            }
            case StageSetModuleInfo.RACE_ID:
                for (byte[] entry : modules)
                    if (entry[0] == p[0] && entry[1] == p[1]) {
                        entry[2] = p[2];
                        entry[3] = p[3];
                    }
                ears.sendResponse(raceId, (byte) 0);
                return true;
            case StageQueryCpuFilterInfo.RACE_ID: {
                byte[] f = cpuFilter.get(p[0]);
                if (f == null)
                    ears.sendResponse(raceId, (byte) 0x01);
                else
                    ears.sendResponse(raceId, (byte) 0, p[0], f[0], f[1]);
                return true;
            }
            case StageSetCpuFilterInfo.RACE_ID:
                cpuFilter.put(p[0], new byte[]{p[1], p[2]});
                ears.sendResponse(raceId, (byte) 0);
                return true;
            case StageSaveCpuFilter.RACE_ID:
                savedCpuFilter.putAll(cpuFilter);
                ears.sendResponse(raceId, (byte) 0);
                return true;
            case StageAncDump.RACE_ID:
                ancDumping = p[1] == 1;
                ears.sendResponse(raceId, (byte) 0);
                for (int from = 0; ancDumping && from < ancData.length; from += 100)
                    ears.sendIndication(raceId, Arrays.copyOfRange(ancData, from, Math.min(ancData.length, from + 100)));
                return true;
            case StageTwoMicDump.RACE_ID:
                micDumping = p[0] == 1;
                ears.sendResponse(raceId, (byte) 0);
                for (int from = 0; micDumping && from < micPcm.length; from += MIC_SAMPLES) {
                    byte[] frame = new byte[MIC_SAMPLES * 2];
                    for (int i = 0; i < MIC_SAMPLES; i++) {
                        frame[2 * i] = (byte) micPcm[from + i];
                        frame[2 * i + 1] = (byte) (micPcm[from + i] >> 8);
                    }
                    ears.sendIndication(raceId, frame);
                }
                return true;
            default:
                return false;
        }
    }

    private void readPage(RaceEarbuds ears, int addr) {
        for (Map.Entry<Integer, byte[]> region : flash.entrySet()) {
            int offset = addr - region.getKey();
            if (offset >= 0 && offset < region.getValue().length) {
                ears.sendResponse(StageReadPage.RACE_ID, (byte) 0,
                        concat(le(addr), Arrays.copyOfRange(region.getValue(), offset, offset + PAGE)));
                return;
            }
        }
        ears.sendResponse(StageReadPage.RACE_ID, (byte) 0x01);
    }

    /** Replies address and length of the region (length 0 when it holds nothing). */
    private void region(RaceEarbuds ears, int raceId, int addr) {
        byte[] data = flash.get(addr);
        ears.sendResponse(raceId, (byte) 0, concat(le(addr), le(data == null ? 0 : data.length)));
    }

    private List<Integer> regions(byte dumpType) {
        int addr = dumpType == DumpTypeEnum.Minidump.ordinal() ? MINIDUMP_ADDR
                : dumpType == DumpTypeEnum.OfflineLog.ordinal() ? OFFLINE_ADDR : EXCEPTION_ADDR;
        List<Integer> regions = new ArrayList<>();
        if (flash.containsKey(addr))
            regions.add(addr);
        return regions;
    }

    /** The data padded with 0xFF (erased flash) to whole pages. */
    public static byte[] pages(byte[] data) {
        byte[] out = Arrays.copyOf(data, (data.length + PAGE - 1) / PAGE * PAGE);
        Arrays.fill(out, data.length, out.length, (byte) 0xFF);
        return out;
    }

    private static int addr(byte[] p, int at) {
        return (p[at] & 0xFF) | ((p[at + 1] & 0xFF) << 8) | ((p[at + 2] & 0xFF) << 16) | ((p[at + 3] & 0xFF) << 24);
    }

    private static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
