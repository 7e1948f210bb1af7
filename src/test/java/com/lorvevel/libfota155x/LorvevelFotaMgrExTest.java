package com.lorvevel.libfota155x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;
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
 * FOTA of the AB155x family through LorvevelFotaMgrEx, built as AB155xFotaControl builds it, over
 * an SPP link to stand-in earbuds that report an AB155x chip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvevelFotaMgrExTest {
    static final String ADDR = "00:11:22:33:44:66";

    final Context mCtx = RuntimeEnvironment.getApplication();
    final LorvevelLinker mLinker = new LorvevelLinker(mCtx);
    final List<String> mEvents = new CopyOnWriteArrayList<>();
    final List<Integer> mProgress = new CopyOnWriteArrayList<>();
    RaceEarbuds mEars;
    LorvevelFotaMgrEx mMgr;
    File mRight;
    File mLeft;

    @After
    public void tearDown() {
        if (mMgr != null)
            mMgr.destroy();
        mLinker.releaseAllResource();
    }

    @Test
    public void dualUpdateWritesEachSideItsImageCommitsRebootsAndReportsTheNewVersions() throws Exception {
        connect(Fota1568Module.image("2.0.0R", 20000), Fota1568Module.image("2.0.0L", 20000));
        mMgr.start(new SppLinkParam(ADDR), 50, false, true, true);
        awaitEvent("transferred");
        // the partner's image (left: the agent, bud 0, plays right) goes first, then the agent's
        int partnerDone = mEvents.indexOf("partner done");
        assertTrue(mEvents.indexOf("progress 100") < partnerDone && partnerDone < mEvents.lastIndexOf("progress 100"));
        assertTrue(mEvents.contains("action TwsCommit"));

        mMgr.startCommitProcess(60);
        awaitEvent("rebooted");
        assertEquals("2.0.0R", mEars.fota1568.buds[0].version);
        assertEquals("2.0.0L", mEars.fota1568.buds[1].version);

        mEvents.clear();
        mMgr.getTwsFwVersion();
        awaitEvent("version 1 2.0.0L");
        assertEquals(List.of("right true", "version 0 2.0.0R", "version 1 2.0.0L"), mEvents);
    }

    @Test
    public void singleUpdateCommitsAndRebootsTheConnectedEarbud() throws Exception {
        byte[] image = Fota1568Module.image("3.0.0", 9000);
        connect(image, image);
        mMgr.start(new SppLinkParam(ADDR), 50, true, false, true);
        awaitEvent("transferred");
        assertTrue(mEvents.contains("action Commit"));
        assertFalse(mEvents.contains("partner done"));

        mMgr.startCommitProcess(60);
        awaitEvent("rebooted");
        assertEquals("3.0.0", mEars.fota1568.buds[0].version);
        assertEquals("1.0.0", mEars.fota1568.buds[1].version);

        mEvents.clear();
        mMgr.getSingleFwVersion();
        awaitEvent("version 0 3.0.0");
    }

    @Test
    public void lowBatteryMissingOversizedAndCorruptImagesFail() throws Exception {
        byte[] image = Fota1568Module.image("2.0.0", 9000);
        connect(image, image);
        mEars.fota1568.buds[1].battery = 30;
        mMgr.start(new SppLinkParam(ADDR), 50, false, true, true);
        assertEquals("failed 4", awaitFailure());
        assertTrue(mEvents.contains("battery low"));
        assertFalse(mEars.receivedIds.contains(0x1C08));

        mEars.fota1568.buds[1].battery = 90;
        reset();
        mMgr.setFilePath(mRight.getPath() + ".gone", mLeft.getPath());
        mMgr.start(new SppLinkParam(ADDR), 50, false, true, true);
        assertEquals("failed 1", awaitFailure());

        reset();
        Files.write(mRight.toPath(), Fota1568Module.image("2.0.0", Fota1568Module.PARTITION_LENGTH));
        mMgr.setFilePath(mRight.getPath(), mLeft.getPath());
        mMgr.start(new SppLinkParam(ADDR), 50, false, true, true);
        assertEquals("failed 2", awaitFailure());
        assertFalse(mEars.receivedIds.contains(0x1C53));

        reset();
        byte[] bad = image.clone();
        bad[5000] ^= 1;
        Files.write(mRight.toPath(), bad);
        mMgr.start(new SppLinkParam(ADDR), 50, false, true, true);
        assertEquals("failed 0", awaitFailure());
        // the partner's good image was marked ready, the agent's corrupt one never
        assertEquals(0x0311, mEars.fota1568.buds[1].state);
        assertEquals(Fota1568Module.STATE_IDLE, mEars.fota1568.buds[0].state);
    }

    @Test
    public void cancelDuringTransferTellsTheEarbuds() throws Exception {
        byte[] image = Fota1568Module.image("2.0.0", 200000);
        connect(image, image);
        mMgr.start(new SppLinkParam(ADDR), 50, false, true, true);
        long end = System.currentTimeMillis() + 10000;
        while (mProgress.isEmpty() && System.currentTimeMillis() < end)
            idle();
        assertFalse(mProgress.isEmpty());

        mMgr.cancel();
        assertEquals("failed 5", awaitFailure());
        assertTrue(mEars.receivedIds.contains(0x1C03));
        assertFalse(mEars.fota1568.isFotaStarted());
    }

    void reset() {
        mEvents.clear();
        mEars.receivedIds.clear();
    }

    /** Opens the link as LorvevelConnector does and builds the manager on it. */
    void connect(byte[] right, byte[] left) throws Exception {
        mRight = File.createTempFile("fota-r", ".bin");
        mLeft = File.createTempFile("fota-l", ".bin");
        mRight.deleteOnExit();
        mLeft.deleteOnExit();
        Files.write(mRight.toPath(), right);
        Files.write(mLeft.toPath(), left);
        mEars = new RaceEarbuds(ADDR);
        mEars.chipName = "AB1558";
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
        mMgr = new LorvevelFotaMgrEx(ADDR, mLinker, new SppLinkParam(ADDR));
        mMgr.setFilePath(mRight.getPath(), mLeft.getPath());
        mMgr.addLorvevelFotaListener("test", new LorvevelFotaExListener() {
            @Override
            public void onProgressChanged(int stage, int percent) {
                mProgress.add(percent);
                if (percent == 100)
                    mEvents.add("progress 100");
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
            public void onRhoNotification(int rhoState) {
            }

            @Override
            public void onAgentChannelReceived(boolean isRightChannel) {
                mEvents.add("right " + isRightChannel);
            }

            @Override
            public void onDeviceRebooted() {
                mEvents.add("rebooted");
            }
        });
        mMgr.addListener("test", new LorvevelFotaListener() {
            @Override
            public void notifyStateEnum(byte role, String curState, int curResult) {
            }

            @Override
            public void notifyCompleted(String msg) {
            }

            @Override
            public void notifyBatterLevelLow() {
                mEvents.add("battery low");
            }

            @Override
            public void notifyStatus(String msg) {
            }

            @Override
            public void notifyError(int stageId, int errTableId, String msg) {
            }

            @Override
            public void notifyInterrupted(String msg) {
            }

            @Override
            public void notifyPartnerTransferComplete() {
                mEvents.add("partner done");
            }

            @Override
            public void onVersionReceived(byte role, String version) {
                mEvents.add("version " + role + " " + version);
            }

            @Override
            public void onModelNameReceived(String modelName) {
            }

            @Override
            public void onRhoNotification(int rhoState) {
            }

            @Override
            public void onAgentChannelReceived(boolean isRightChannel) {
            }

            @Override
            public void onBatteryStatusReceived(byte role, int level) {
            }

            @Override
            public void onProgressUpdated(String file_name, int percent, int offset, int send_percent, int total_len, int seek_size) {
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
