package com.lorvevel.libcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.RaceEarbuds;

/**
 * The link and chip handshake the connector runs: LorvevelLinker opens the host, the host is
 * initialized once connected, and LorvevelCommonMgr reads chip name, NVDM version and device type
 * from the stand-in earbuds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChipHandshakeTest {
    static final String ADDR = "00:11:22:33:44:55";

    final Context mCtx = RuntimeEnvironment.getApplication();
    final LorvevelLinker mLinker = new LorvevelLinker(mCtx);
    final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();
    LorvevelCommonMgr mMgr;

    @After
    public void tearDown() {
        if (mMgr != null)
            mMgr.destroy();
        mLinker.releaseAllResource();
    }

    @Test
    public void sppLinkReadsTheChipAndDisconnects() throws Exception {
        RaceEarbuds ears = new RaceEarbuds(ADDR).startSpp();
        ears.chipName = "AB1568";
        ears.nvdmVersion = 2;
        connect(new SppLinkParam(ADDR));

        mMgr.readChipName();
        assertEquals("chip true AB1568", next());
        mMgr.getNvdmVersion();
        assertEquals("nvdm true 2", next());
        mMgr.getDeviceType();
        assertEquals("type 1 0", next());

        assertTrue(mLinker.disconnect(ADDR));
        assertEquals("disconnected", next());
        assertFalse(mLinker.isConnected(ADDR));
    }

    @Test
    public void gattLinkReadsTheChipAndDisconnects() throws Exception {
        RaceEarbuds ears = new RaceEarbuds(ADDR).startGatt();
        ears.chipName = "AB1585_DUAL_CHIP";
        connect(new GattLinkParam(ADDR));

        mMgr.readChipName();
        assertEquals("chip true AB1585_DUAL_CHIP", next());

        assertTrue(mLinker.disconnect(ADDR));
        assertEquals("disconnected", next());
    }

    @Test
    public void errorStatusStopsAndSilenceTimesOut() throws Exception {
        RaceEarbuds ears = new RaceEarbuds(ADDR).startSpp();
        ears.failingIds.add(LorvevelCommonMgr.RACE_ID_READ_CHIP_NAME);
        connect(new SppLinkParam(ADDR));
        mMgr.setMgrStopWhenFail(true);

        mMgr.readChipName();
        assertEquals("stopped ReadChipName", next());

        ears.silent = true;
        mMgr.getDeviceType();
        assertEquals("timeout", next());
    }

    @Test
    public void earbudsDroppingTheLinkDisconnectsTheHost() throws Exception {
        RaceEarbuds ears = new RaceEarbuds(ADDR).startSpp();
        connect(new SppLinkParam(ADDR));

        ears.dropLink();

        assertEquals("disconnected", next());
        assertFalse(mLinker.isConnected(ADDR));
    }

    /** Connects as LorvevelConnector does and builds the manager once the host is initialized. */
    void connect(LinkParam param) throws Exception {
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put("test", new HostStateListener() {
            @Override
            public void onHostConnected() {
                mEvents.add("connected");
                mLinker.init(ADDR);
            }

            @Override
            public void onHostDisconnected() {
                mEvents.add("disconnected");
            }

            @Override
            public void onHostInitialized() {
                mEvents.add("initialized");
            }

            @Override
            public void onHostError(int error) {
                mEvents.add("error " + error);
            }

            @Override
            public void onHostWaitingConnectable() {
            }
        });
        assertNotNull(param instanceof SppLinkParam ? mLinker.connect((SppLinkParam) param, listeners)
                : mLinker.connect((GattLinkParam) param, listeners));
        assertEquals("connected", next());
        assertEquals("initialized", next());

        mMgr = new LorvevelCommonMgr(ADDR, mLinker.getHost(ADDR), param);
        mMgr.addListener("test", new LorvevelCommonListener() {
            @Override
            public void OnRespSuccess(String stageName) {
            }

            @Override
            public void onStopped(String stageName) {
                mEvents.add("stopped " + stageName);
            }

            @Override
            public void onResponseTimeout() {
                mEvents.add("timeout");
            }

            @Override
            public void onNotifyReadChipName(boolean isSuccess, String chipName) {
                mEvents.add("chip " + isSuccess + " " + chipName);
            }

            @Override
            public void onNotifyReadDeviceType(byte deviceType, byte hybridType) {
                mEvents.add("type " + deviceType + " " + hybridType);
            }

            @Override
            public void onNotifyAvailableDstId(byte castType, byte size) {
            }

            @Override
            public void onNotifyReadNvdmVersion(boolean isSuccess, byte nvdmVersion) {
                mEvents.add("nvdm " + isSuccess + " " + nvdmVersion);
            }
        });
    }

    String next() throws InterruptedException {
        String event = mEvents.poll(5, TimeUnit.SECONDS);
        return event == null ? "nothing within 5 s" : event;
    }
}
