package com.lorvevel.liblogdump;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.liblogdump.stage.StageReadPage;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.LorvevelSDK;
import com.lorvevel.sdk.SdkConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.RaceEarbuds;
import standin.race.DumpModule;

/**
 * The log dumps through LorvevelDumpMgr built as LorvevelService.getLorvevelLogDumpMgr builds it,
 * on the host of the SPP link LorvevelSDK's connector holds to the stand-in earbuds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvevelDumpMgrTest {
    /**
     * The one address SdkConnection connects to, used to find the link host and to build the link
     * parameters.
     */
    static final String ADDR = SdkConnection.ADDR;

    final Context mCtx = RuntimeEnvironment.getApplication();
    /**
     * Both Recorders add to this queue and await takes from it. The timed poll lets await run the
     * looper between reads.
     */
    final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();
    RaceEarbuds mEars;
    DumpModule mDump;
    LorvevelDumpMgr mMgr;

    @Before
    public void connect() throws Exception {
        mEars = SdkConnection.connect("AB1568", true);
        mDump = mEars.dump;
        // The host is taken from the SDK's own linker, so the manager uses the link the SDK
        // already opened rather than opening another.
        AbstractHost host = LorvevelSDK.getInst().getLorvevelDeviceConnector().getLorvevelLinker().getHost(ADDR);
        mMgr = new LorvevelDumpMgr(ADDR, host, new SppLinkParam(ADDR, UuidTable.LORVEVEL_SPP_UUID), mCtx);
        mMgr.addListener("test", new Recorder(""));
        // This Recorder passes on only log lines, prefixed "online ". Each online log line
        // therefore arrives twice: once as "log …" from the first listener and once as "online log
        // …" from this one.
        mMgr.addListener("OnlineLogTabFragment", new Recorder("online "));
    }

    @After
    public void tearDown() {
        // Stops any page read a test left running, then destroys the manager and the SDK so the
        // next test connects from scratch.
        mMgr.stopDump();
        mMgr.destroy();
        LorvevelSDK.getInst().destroy();
    }

    @Test
    public void onlineDumpStreamsTheLogToItsFileUntilStopped() throws Exception {
        mMgr.startOnlineLogger("OnlineLog", "online.log");
        mMgr.startOnlineDump();
        assertTrue(mMgr.isBusy());
        await("success StageOnlineDump");
        for (String line : mDump.log)
            await("online log " + line);
        // The file must hold each log line followed by "\n", in order, as plain ASCII.
        assertFileHolds(mMgr.getNewLogFileName(), (String.join("\n", mDump.log) + "\n").getBytes(StandardCharsets.US_ASCII));

        mMgr.stopOnlineDump();
        // Stopping reports success for the same stage name that starting did.
        await("success StageOnlineDump");
        assertFalse(mDump.onlineDumping);
        assertFalse(mMgr.isBusy());
        mMgr.stopOnlineLogger();

        File buildInfo = new File(mCtx.getExternalFilesDir(null), "build_info.txt");
        mMgr.getBuildInfo(buildInfo.getPath());
        await("success StageGetBuildInfo");
        assertFileHolds(buildInfo.getPath(), mDump.buildInfo.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void minidumpAndOfflineLogAreReadPageByPageIntoTheirFiles() throws Exception {
        mMgr.setMinidumpStatus((byte) 0);
        await("success StageSetMinidumpStatus");
        await("success StageReset");
        assertEquals(1, mDump.resets);
        mMgr.queryMinidumpStatus();
        // After status 0 is set, the query reports 0 back through OnUpdateExceptionStatus.
        await("exception 0");

        for (int i = 0; i < 8; i++)
            mDump.log.add("[M:APP C:info F: L: ]: tick " + i);
        mMgr.makeAssert();
        await("success StageAssert");
        mMgr.getReason();
        await("boot assert");
        mMgr.getMimiDumpAddress();
        // The address event reads as region 0, start address, dump type, then length, so the
        // minidump is 512 bytes long.
        await("addr 0 " + DumpModule.MINIDUMP_ADDR + " Minidump 512");
        // 512 bytes are read as two pages of 256, and each page reports one StageReadPage success.
        readDump(DumpModule.MINIDUMP_ADDR, 512, "minidump.bin");

        mMgr.triggerLogDump();
        await("success StageTriggerLogDump");
        mMgr.queryDumpRegion(DumpTypeEnum.OfflineLog);
        // The offline log has one region of 512 bytes in total.
        await("region 1 512 OfflineLog");
        mMgr.queryDumpLogAddress(DumpTypeEnum.OfflineLog, 0);
        await("addr 0 " + DumpModule.OFFLINE_ADDR + " OfflineLog 512");
        readDump(DumpModule.OFFLINE_ADDR, 512, "offline.log");
    }

    /** Reads a region of two pages and checks the file against the earbuds' flash. */
    void readDump(int addr, int length, String fileName) throws Exception {
        mMgr.startDump(addr, length, fileName, "Dump");
        await("success StageReadPage");
        await("success StageReadPage");
        assertFileHolds(mMgr.getNewLogFileName(), mDump.flash.get(addr));
        mMgr.stopDump();
    }

    @Test
    public void ancAndTwoMicDumpsWriteTheStreamedDataUntilStopped() throws Exception {
        mMgr.startAncDump((byte) 2);
        await("success StageAncDump");
        assertFileHolds(mMgr.getNewLogFileName(), mDump.ancData);
        mMgr.stopAncDump((byte) 2);
        await("success StageAncDump");
        assertFalse(mDump.ancDumping);

        mMgr.startAirDump();
        await("success StageTwoMicDump");
        StringBuilder lines = new StringBuilder();
        // The samples are cut into lines of MIC_SAMPLES values, separated by spaces; trim removes
        // the trailing space and "\n" ends each line. For example, 1, 2, 3 gives "1 2 3\n".
        for (int from = 0; from < mDump.micPcm.length; from += DumpModule.MIC_SAMPLES) {
            StringBuilder line = new StringBuilder();
            for (int i = from; i < from + DumpModule.MIC_SAMPLES; i++)
                line.append(mDump.micPcm[i]).append(' ');
            String text = line.toString().trim() + "\n";
            await("log " + text);
            lines.append(text);
        }
        // The listeners get each line before the file logger does, and a stopped logger takes no
        // more lines, so the file is awaited before the dump is stopped.
        File[] files = new File(Environment.getExternalStorageDirectory(), "2MicDump").listFiles();
        // Exactly one file must have been created in the 2MicDump directory under external
        // storage.
        assertEquals(1, files.length);
        assertFileHolds(files[0].getPath(), lines.toString().getBytes(StandardCharsets.US_ASCII));
        mMgr.stopAirDump();
        await("success StageTwoMicDump");
        assertFalse(mDump.micDumping);
    }

    @Test
    public void cpuFilterAndModuleTableAreReadSetAndSaved() throws Exception {
        mMgr.queryCpuFilterInfo((byte) 1);
        // Before anything is set, core 1 reports info 1 and filter 5.
        await("cpu 1 1 5");
        mMgr.setCpuFilterInfo((byte) 1, (byte) 3, (byte) 4);
        await("success StageSetCpuFilterInfo");
        mMgr.saveCpuFilter();
        await("success StageSaveCpuFilter");
        assertArrayEquals(new byte[]{3, 4}, mDump.savedCpuFilter.get((byte) 1));
        mMgr.queryCpuFilterInfo((byte) 1);
        await("cpu 1 3 4");

        mMgr.setModuleInfo((byte) 0, 2, (byte) 4, (byte) 0);
        await("success StageSetModuleInfo");
        // Three entries come in two pages; the second is asked for by the first reply.
        mMgr.queryModuleInfo();
        // The third four-byte entry, 00 02 04 00, is the one setModuleInfo(0, 2, 4, 0) wrote. The
        // first page carries the other two entries.
        await("module true 00 00 02 01 00 01 02 01");
        await("module true 00 02 04 00");
        await("success StageContinueQueryModuleInfo");
    }

    @Test
    public void errorStatusStopsTheDumpAndSilenceTimesOut() throws Exception {
        mEars.failingIds.add(StageReadPage.RACE_ID);
        // 3 * 256 bytes means three pages.
        mMgr.startDump(DumpModule.EXCEPTION_ADDR, 3 * 256, "exception.bin", "Minidump");
        await("error StageReadPage FF");
        await("stopped StageReadPage");
        // The failed page was sent twice (one retry); the two pages after it never were.
        assertEquals(2, count(StageReadPage.RACE_ID));

        mEars.silent = true;
        mMgr.queryOfflinelogStatus();
        await("timeout StageQueryOfflinelogStatus");
    }

    long count(int raceId) {
        return mEars.receivedIds.stream().filter(id -> id == raceId).count();
    }

    /** Waits for the event, running the main looper the manager starts stages on. */
    void await(String expected) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        // All awaits share the same limit, SdkConnection.WAIT_SECONDS.
        long end = System.currentTimeMillis() + SdkConnection.WAIT_SECONDS * 1000;
        while (System.currentTimeMillis() < end) {
            // The manager starts its stages on the main looper, so the looper must be idled on
            // every pass or nothing gets sent.
            shadowOf(Looper.getMainLooper()).idle();
            String event = mEvents.poll(20, TimeUnit.MILLISECONDS);
            if (expected.equals(event))
                return;
            if (event != null)
                seen.add(event);
        }
        // The failure message lists every event that came in while waiting, which shows an event
        // that arrived out of order.
        fail("no \"" + expected + "\"; saw " + seen);
    }

    /** The log threads write behind the events, so the file is read until it holds all. */
    static void assertFileHolds(String path, byte[] expected) throws Exception {
        File file = new File(path);
        long end = System.currentTimeMillis() + SdkConnection.WAIT_SECONDS * 1000;
        byte[] content = new byte[0];
        // content starts out empty, so an empty expected array passes without the file ever being
        // read. A missing file counts as empty.
        while (!Arrays.equals(expected, content) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            content = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
        }
        assertArrayEquals(expected, content);
    }

    /**
     * Turns each listener callback into a short string on mEvents, in the form the tests await.
     */
    class Recorder implements LorvevelDumpListener {
        final String mPrefix;

        Recorder(String prefix) {
            mPrefix = prefix;
        }

        void add(String event) {
            // the online listener is asked only for the online log
            if (mPrefix.isEmpty() || event.startsWith("log "))
                mEvents.add(mPrefix + event);
        }

        @Override
        public void OnRespSuccess(String stageName) {
            add("success " + stageName);
        }

        @Override
        public void OnUpdateLog(String log) {
            add("log " + log);
        }

        /**
         * Nothing is recorded here, so no test can await a log count.
         */
        @Override
        public void OnUpdateLogCount() {
        }

        @Override
        public void OnNotifyError(String stageName, String status) {
            add("error " + stageName + " " + status);
        }

        @Override
        public void OnUpdateOfflineLogStatus(byte status) {
            add("offline " + status);
        }

        @Override
        public void OnUpdateExceptionStatus(byte status) {
            add("exception " + status);
        }

        @Override
        public void OnUpdateBootReason(String reason) {
            add("boot " + reason);
        }

        @Override
        public void OnUpdateDumpAddrLength(int regionIndex, int startAddress, DumpTypeEnum dumpType, int length) {
            add("addr " + regionIndex + " " + startAddress + " " + dumpType + " " + length);
        }

        @Override
        public void OnUpdateOfflineLogRegion(int regionCount, int totalLength, DumpTypeEnum dumpType) {
            add("region " + regionCount + " " + totalLength + " " + dumpType);
        }

        @Override
        public void OnUpdateModuleInfo(byte[] moduleInfo, boolean isSuccess) {
            // The module bytes arrive as space-separated hex pairs, such as "00 02 04 00", which
            // is the form the module test awaits.
            add("module " + isSuccess + " " + Converter.byte2HexStr(moduleInfo));
        }

        @Override
        public void OnUpdateCpuFilterInfo(byte core, byte info, byte filter) {
            add("cpu " + core + " " + info + " " + filter);
        }

        @Override
        public void OnResponseTimeout(String stageName) {
            add("timeout " + stageName);
        }

        @Override
        public void onStopped(String stageName) {
            add("stopped " + stageName);
        }
    }
}
