package com.lorvevel.libfota1562;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.SppLinkParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.RaceEarbuds;
import standin.race.Fota1568Module;

/**
 * FOTA of the AB1562 family through LorvevelFotaMgrEx1562, built as AB1562FotaControl builds it,
 * over an SPP link to stand-in earbuds that report an AB1562 chip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvevelFotaMgrEx1562Test {
    static final String ADDR = "00:11:22:33:44:62";

    final Context mCtx = RuntimeEnvironment.getApplication();
    final LorvevelLinker mLinker = new LorvevelLinker(mCtx);
    final List<String> mEvents = new CopyOnWriteArrayList<>();
    RaceEarbuds mEars;
    LorvevelFotaMgrEx1562 mMgr;

    @After
    public void tearDown() {
        if (mMgr != null)
            mMgr.destroy();
        mLinker.releaseAllResource();
    }

    @Test
    public void dualUpdateWritesAgentThenPartnerCommitsRebootsAndReportsTheNewVersions() throws Exception {
        connect();
        mMgr.queryDualFotaInfo();
        awaitEvent("dual 2 1.0.0 1.0.0 01 01 01 01");
        assertTrue(mEvents.contains("fs apart false"));

        // bud 0, the agent, plays right
        mMgr.setFilePath(file(Fota1568Module.image("2.0.0R", 20000)), file(Fota1568Module.image("2.0.0L", 20000)), null);
        mMgr.start(new SppLinkParam(ADDR), 50, false, true, true);
        awaitEvent("transferred");
        assertTrue(mEvents.indexOf("progress 0") < mEvents.indexOf("progress 1"));
        assertTrue(mEvents.contains("dual 2 1.0.0 1.0.0 03 11 03 11"));
        assertTrue(mEvents.contains("action TwsCommit"));

        mMgr.startCommitProcess(60);
        awaitEvent("rebooted");
        assertTrue(mEvents.contains("dual 2 2.0.0R 2.0.0L 01 01 01 01"));
        assertEquals("2.0.0R", mEars.fota1568.buds[0].version);
        assertEquals("2.0.0L", mEars.fota1568.buds[1].version);
    }

    @Test
    public void separateFileSystemFollowsTheFirmwareAfterItsRebootAndTakesTheNewRofsVersion() throws Exception {
        connect();
        mEars.fota1562.separateFs = true;
        mMgr.querySingleFotaInfo();
        awaitEvent("single 1.0.0 01 01");
        assertTrue(mEvents.contains("fs apart true"));

        mMgr.setFilePath(file(Fota1568Module.image("3.0.0", 9000)), file(Fota1568Module.image("2.1", 5000)));
        mMgr.start(new SppLinkParam(ADDR), 50, false, false, true);
        awaitEvent("transferred");
        mEvents.remove("transferred");
        mMgr.startCommitProcess(60);
        // the new firmware runs; the file-system image follows without a new start
        awaitEvent("action RestoreNewFileSystem");
        awaitEvent("transferred");
        assertTrue(mEvents.contains("single 3.0.0 02 22"));
        assertFalse(mEvents.contains("rebooted"));
        assertEquals("1.0", mEars.fota1562.fsVersions[0]);

        mMgr.startCommitProcess(60);
        awaitEvent("rebooted");
        assertEquals("3.0.0", mEars.fota1568.buds[0].version);
        assertEquals("1.0.0", mEars.fota1568.buds[1].version);

        mMgr.getRofsVersion(AgentPartnerEnum.AGENT);
        awaitEvent("rofs AGENT 2.1");
    }

    @Test
    public void lowBatteryAndCorruptImageFail() throws Exception {
        connect();
        byte[] image = Fota1568Module.image("2.0.0", 9000);
        mEars.fota1568.buds[1].battery = 30;
        mMgr.setFilePath(file(image), file(image), null);
        mMgr.start(new SppLinkParam(ADDR), 50, false, true, true);
        assertEquals("failed 4", awaitFailure());
        assertFalse(mEars.receivedIds.contains(0x1C08));

        mEars.fota1568.buds[1].battery = 90;
        mEvents.clear();
        byte[] bad = image.clone();
        bad[5000] ^= 1;
        mMgr.setFilePath(file(image), file(bad), null);
        mMgr.start(new SppLinkParam(ADDR), 50, false, true, true);
        // the integrity check of the partner's (left) image fails; the agent's was marked ready
        assertEquals("failed 0", awaitFailure());
        assertEquals(0x0311, mEars.fota1568.buds[0].state);
        assertEquals(Fota1568Module.STATE_IDLE, mEars.fota1568.buds[1].state);
    }

    @Test
    public void cancelDuringTransferTellsTheEarbuds() throws Exception {
        connect();
        String image = file(Fota1568Module.image("2.0.0", 200000));
        mMgr.setFilePath(image, image, null);
        mMgr.start(new SppLinkParam(ADDR), 50, false, true, true);
        awaitEvent("progress 0");

        mMgr.cancel();
        assertEquals("failed 5", awaitFailure());
        assertTrue(mEars.receivedIds.contains(0x1C03));
        assertFalse(mEars.fota1568.isFotaStarted());
    }

    static String file(byte[] content) throws Exception {
        File file = File.createTempFile("fota1562", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        return file.getPath();
    }

    /** Opens the link as LorvevelConnector does and builds the manager on it. */
    void connect() throws Exception {
        mEars = new RaceEarbuds(ADDR);
        mEars.chipName = "AB1562";
        mEars.startSpp();
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put("test", new HostStateListener() {
            @Override
            public void onHostConnected() {
                mLinker.init(ADDR);
            }

            @Override
            public void onHostDisconnected() {
            }

            @Override
            public void onHostInitialized() {
                mEvents.add("initialized");
            }

            @Override
            public void onHostError(int error) {
            }

            @Override
            public void onHostWaitingConnectable() {
            }
        });
        assertNotNull(mLinker.connect(new SppLinkParam(ADDR), listeners));
        awaitEvent("initialized");
        mEvents.clear();
        mMgr = new LorvevelFotaMgrEx1562(ADDR, mLinker, new SppLinkParam(ADDR));
        mMgr.addLorvevelFotaListener("test", new LorvevelFotaExListener1562() {
            @Override
            public void onProgressChanged(int role, int percent) {
                if (!mEvents.contains("progress " + role))
                    mEvents.add("progress " + role);
            }

            @Override
            public void onTransferCompleted() {
                mEvents.add("transferred");
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onFailed(int stage, int error) {
                mEvents.add("failed " + error);
            }

            @Override
            public void onAgentChannelReceived(boolean isRightChannel) {
            }

            @Override
            public void onDeviceRebooted() {
                mEvents.add("rebooted");
            }
        });
        mMgr.addListener("test", new Lorvevel1562FotaListener() {
            @Override
            public void onBatteryStatusReceived(byte role, int level) {
            }

            @Override
            public void notifyStatus(String msg) {
            }

            @Override
            public void notifyError(int errorCode, int wroteSize, String msg) {
            }

            @Override
            public void notifyCompleted(String msg) {
            }

            @Override
            public void notifyInterrupted(String msg) {
            }

            @Override
            public void onProgressUpdated(String fileName, int role, int stage, int total, int percent) {
            }

            @Override
            public void onFileSystemVersionReceived(AgentPartnerEnum role, String version) {
                mEvents.add("rofs " + role + " " + version);
            }

            @Override
            public void onFileSystemTypeReceived(boolean needToUpgrade) {
                mEvents.add("fs apart " + needToUpgrade);
            }

            @Override
            public void onDualFotaInfoUpdated(FotaDualInfo info) {
                mEvents.add("dual " + info.agentAudioChannelSetting + " " + info.agentVersion + " " + info.partnerVersion
                        + " " + info.agentFotaState + " " + info.partnerFotaState);
            }

            @Override
            public void onSingleFotaInfoUpdated(FotaSingleInfo info) {
                mEvents.add("single " + info.agentVersion + " " + info.agentFotaState);
            }

            @Override
            public void onAvailableSingleActionUpdated(FotaSingleActionEnum singleAction) {
                mEvents.add("action " + singleAction);
            }

            @Override
            public void onAvailableDualActionUpdated(FotaDualActionEnum dualAction) {
                mEvents.add("action " + dualAction);
            }
        });
    }

    void awaitEvent(String event) {
        long end = System.currentTimeMillis() + 20000;
        while (!mEvents.contains(event) && System.currentTimeMillis() < end) {
            for (String e : mEvents)
                assertFalse("before " + event + ": " + mEvents, e.startsWith("failed"));
            idle();
        }
        assertTrue("no " + event + " in " + mEvents, mEvents.contains(event));
    }

    String awaitFailure() {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (String e : mEvents)
                if (e.startsWith("failed"))
                    return e;
            idle();
        }
        return "no failure in " + mEvents;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
