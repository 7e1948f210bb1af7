package com.lorvevel.libfota1568.fota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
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
 * Rules of LorvevelFotaMgr1568 over an SPP link to the stand-in earbuds: the queried state word
 * picks the next action, and images that do not fit or do not check out end the run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvevelFotaMgr1568Test {
    static final String ADDR = "00:11:22:33:44:55";

    final Context mCtx = RuntimeEnvironment.getApplication();
    final LorvevelLinker mLinker = new LorvevelLinker(mCtx);
    final List<String> mEvents = new CopyOnWriteArrayList<>();
    RaceEarbuds mEars;
    LorvevelFotaMgr1568 mMgr;

    @After
    public void tearDown() {
        if (mMgr != null)
            mMgr.destroy();
        mLinker.releaseAllResource();
    }

    @Test
    public void singleDeviceStateWordDecidesTheNextAction() throws Exception {
        byte[] image = Fota1568Module.image("3.0.0", 9000);
        connect(image);
        // the image is in place and the device says 529 (transfer done): nothing is programmed
        Fota1568Module.Bud bud = mEars.fota1568.buds[0];
        System.arraycopy(image, 0, bud.flash, 0, image.length);
        bud.state = 0x0211;
        mMgr.start(50, false, false, false);
        awaitEvent("transferred");
        assertFalse(mEars.receivedIds.contains(0x0402));

        mMgr.startCommitProcess(60);
        awaitEvent("rebooted");
        assertEquals("3.0.0", bud.version);
    }

    @Test
    public void oversizedAndBadImagesFail() throws Exception {
        connect(Fota1568Module.image("2.0.0", Fota1568Module.PARTITION_LENGTH));
        mMgr.start(50, false, true, false);
        assertEquals("failed FOTA_BIN_FILE_SIZE_TOO_LARGE", awaitFailure());
        assertFalse(mEars.receivedIds.contains(0x0404));

        byte[] bad = Fota1568Module.image("2.0.0", 9000);
        bad[5000] ^= 1;
        writeImage(bad);
        mMgr.start(50, false, true, false);
        assertEquals("failed EXCEPTION", awaitFailure());
        assertFalse(mEars.receivedIds.contains(0x1C06));
        assertEquals(Fota1568Module.STATE_IDLE, mEars.fota1568.buds[0].state);
    }

    File mImage;

    void writeImage(byte[] image) throws Exception {
        Files.write(mImage.toPath(), image);
        mEvents.clear();
        mEars.receivedIds.clear();
    }

    /** Opens the link as LorvevelConnector does and builds the manager on it. */
    void connect(byte[] image) throws Exception {
        mImage = File.createTempFile("fota", ".bin");
        mImage.deleteOnExit();
        Files.write(mImage.toPath(), image);
        mEars = new RaceEarbuds(ADDR).startSpp();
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
        mMgr = new LorvevelFotaMgr1568(mLinker, new SppLinkParam(ADDR));
        mMgr.setFilePath(mImage.getPath());
        mMgr.registerLorvevelOtaListener(new LorvevelFotaListener() {
            @Override
            public void onProgressChanged(int progress, AgentPartnerEnum role) {
            }

            @Override
            public void onTransferStartNotification() {
            }

            @Override
            public void onTransferCompleted() {
                mEvents.add("transferred");
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onFailed(LorvevelFotaErrorEnum error) {
                mEvents.add("failed " + error);
            }

            @Override
            public void onRhoNotification() {
            }

            @Override
            public void onRhoCompleted() {
            }

            @Override
            public void onDeviceRebooted() {
                mEvents.add("rebooted");
            }
        });
    }

    /** Runs the main looper (the manager's next steps are posted there) until the event comes. */
    void awaitEvent(String event) {
        long end = System.currentTimeMillis() + 20000;
        while (!mEvents.contains(event) && System.currentTimeMillis() < end) {
            for (String e : mEvents)
                assertFalse("before " + event + ": " + mEvents, e.startsWith("failed"));
            idle();
        }
        assertTrue("no " + event + " in " + mEvents, mEvents.contains(event));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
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
}
