package com.lorvevel.libmmi1562;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.RaceEarbuds;

/**
 * The AB1562 MMI manager, built as AB1562DeviceControl builds it, over a host linked to stand-in
 * earbuds reporting an AB1562 chip: each request's reply comes back as the listener calls the
 * control relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Mmi1562MgrTest {
    static final String ADDR = "00:11:22:33:44:62";

    final LorvevelLinker mLinker = new LorvevelLinker(RuntimeEnvironment.getApplication());
    /** Each listener call as "name arg arg ...", byte arrays as text. */
    final BlockingQueue<String> mCalls = new LinkedBlockingQueue<>();
    RaceEarbuds mEars;
    LorvevelMmiMgr mMgr;

    @Before
    public void setUp() throws Exception {
        mEars = new RaceEarbuds(ADDR);
        mEars.chipName = "AB1562";
        mEars.startSpp();
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put("test", (HostStateListener) recorder(HostStateListener.class, events));
        assertNotNull(mLinker.connect(new SppLinkParam(ADDR), listeners));
        assertEquals("onHostConnected", events.poll(5, TimeUnit.SECONDS));
        mLinker.init(ADDR);
        assertEquals("onHostInitialized", events.poll(5, TimeUnit.SECONDS));
        mMgr = new LorvevelMmiMgr(ADDR, mLinker.getHost(ADDR), new SppLinkParam(ADDR));
        mMgr.addListener("AB1562DeviceControl", (LorvevelMmiListener) recorder(LorvevelMmiListener.class, mCalls));
        mMgr.setMgrStopWhenFail(true);
    }

    @After
    public void tearDown() {
        mMgr.destroy();
        mLinker.releaseAllResource();
    }

    @Test
    public void twsStatusAndBatteryOfBothRoles() throws Exception {
        mEars.mmi.agentRight = false;
        mEars.mmi.battery[1] = 44;
        mMgr.checkAgentChannel();
        mMgr.checkPartnerExistence();
        mMgr.getBattery(AgentPartnerEnum.AGENT.getId());
        mMgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        assertEquals("notifyAgentIsRight false", next());
        assertEquals("notifyPartnerIsExisting true", next());
        assertEquals("OnBattery 0 80", next());
        assertEquals("OnBattery 1 44", next());
    }

    @Test
    public void nameSetThenDeviceInfo() throws Exception {
        mMgr.setClassicDeviceName("My Buds", true);
        assertEquals("OnRespSuccess MmiStageSetClassicDeviceNameRelay", next());
        mMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);
        mMgr.getFwVersion(AgentPartnerEnum.PARTNER);
        mMgr.getFwInfo(AgentPartnerEnum.PARTNER);
        assertEquals("notifyDeviceName 0 true false My Buds", next());
        assertEquals("notifyFwVersion 1 1.0.0", next());
        assertEquals("notifyFwInfo 1 0E8D 1568", next());
    }

    @Test
    public void ancPassThroughSetSavedThenGet() throws Exception {
        // As doSetAncSettings sends a saved pass-through filter 9 with gain 2.5.
        mMgr.getAncData();
        mMgr.turnAncOn((byte) 9, (byte) 4);
        mMgr.setAncPassThruGain((short) 250);
        mMgr.saveAncData(new byte[]{1, 9, 0, 0, 100, 0, (byte) 250, 0, 0, 0, 0, 0}, true);
        assertEquals("notifyReadAncNv [0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", next());
        assertEquals("OnPassThrough 9", next());
        assertEquals("notifySetAncPassThruGain 250", next());
        assertEquals("OnRespSuccess MmiStage_WriteNV", next());
        assertEquals(9, mEars.mmi.nv.get(0xE1E0)[1]);

        mMgr.getAncStatus();
        mMgr.getPassThruGain();
        assertEquals("notifyAncStatus 9 100", next());
        assertEquals("notifyGetPassThruGain 250", next());
        mMgr.turnAncOff();
        assertEquals("OnAncTurnOff 0", next());
        assertEquals(0, mEars.mmi.ancFilter);
    }

    @Test
    public void gestureSetThenGetAndMultiAiReadBack() throws Exception {
        KeyActionInfo.gToSetGestureSetting = new ArrayList<>(Arrays.asList(
                new LorvevelGestureInfo(2, 60), new LorvevelGestureInfo(5, 65)));
        mMgr.setKeyMap(true, true);
        assertEquals("notifySetKeyMap 0 true", next());
        assertEquals("notifyReloadNv 0 true", next());
        assertEquals("notifySetKeyMap 1 true", next());
        assertEquals("notifyReloadNv 1 true", next());
        KeyActionInfo.gGotGestureSetting.clear();
        mMgr.getKeyMap(true, true);
        assertEquals("notifyGetKeyMap 0 true", next());
        assertEquals("notifyGetKeyMap 1 true", next());
        assertEquals(Arrays.asList("2:60", "5:65"), gestures(KeyActionInfo.gGotGestureSetting));

        // The set completes through the read-back of both earbuds.
        mMgr.setVaIndex((byte) 2, true);
        assertEquals("notifySetVaIndex 1 true", next());
        assertEquals("notifySetVaIndex 0 true", next());
        assertEquals("notifyGetVaIndex 0 true 2", next());
        assertEquals("notifyGetVaIndex 1 true 2", next());
    }

    @Test
    public void shareAndPairingModeSetThenGet() throws Exception {
        mMgr.setShareMode(true);
        mMgr.getShareModeState();
        assertEquals("notifySetShareModeStatus 0", next());
        assertEquals("notifyShareModeState 2", next());
        // Asking for the side the earbuds are on leaves share mode.
        mMgr.setShareMode(true);
        mMgr.getShareModeState();
        assertEquals("notifySetShareModeStatus 0", next());
        assertEquals("notifyShareModeState 0", next());

        mMgr.setPairingModeState(true);
        mMgr.getPairingModeState();
        assertEquals("notifyPairingModeState 1", next());
        assertEquals("notifyPairingModeState 1", next());
    }

    @Test
    public void linkHistoryThenDeviceLinkPushesTheNewState() throws Exception {
        mMgr.getLinkHistory();
        String history = next();
        assertEquals(mEars.mmi1562.links.size(), Integer.parseInt(history.split(" ")[1]));
        byte[] tablet = mEars.mmi1562.links.get(1).address;
        mMgr.setDeviceLink((byte) 1, tablet);
        // type 2 (device link status): old 0, new 1, address, name
        String push = next();
        byte[] data = bytes(push.substring(push.indexOf('[')));
        assertEquals("notifyUpdateDeviceData 2", push.substring(0, push.indexOf(" [")));
        assertEquals(0, data[0]);
        assertEquals(1, data[1]);
        assertEquals(Arrays.toString(tablet), Arrays.toString(Arrays.copyOfRange(data, 2, 8)));
        assertEquals("Tablet B", new String(data, 8, 8, StandardCharsets.UTF_8));
        assertEquals(1, mEars.mmi1562.links.get(1).status);
    }

    @Test
    public void sealingOfThePairAndItsRefusal() throws Exception {
        mEars.mmi.sealing[0] = 80;
        mEars.mmi.sealing[1] = 60;
        mMgr.doLeakageDetection(true);
        assertEquals("notifyLeakageDetectionStatus 0 0 [1, 80, 60] PARTNER", next());
        // A measurement the earbuds refuse ends with a response, not an indication.
        mEars.failingIds.add(0x2D17);
        mMgr.doLeakageDetection(true);
        assertEquals("onStopped MmiStageLeakageDetection", next());
    }

    @Test
    public void refusalStopsTheQueueAndSilenceTimesOut() throws Exception {
        mEars.failingIds.add(0x2D03);
        mMgr.getBattery(AgentPartnerEnum.AGENT.getId());
        mMgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        assertEquals("onStopped MmiStageGetBattery", next());
        mEars.failingIds.add(0x2D1A);
        mMgr.getAutoPlayPauseStatus();
        assertEquals("notifyIrOnOff -1", next());

        mEars.silent = true;
        mMgr.getGameModeState();
        assertEquals("onResponseTimeout", next());
        mEars.silent = false;
        mMgr.setGameModeState(true);
        mMgr.getGameModeState();
        assertEquals("OnGameModeStateChanged true", next());
        assertEquals("notifyGameModeState 1", next());
    }

    String next() throws InterruptedException {
        String call = mCalls.poll(5, TimeUnit.SECONDS);
        assertNotNull("no listener call", call);
        return call;
    }

    static List<String> gestures(List<LorvevelGestureInfo> list) {
        List<String> out = new ArrayList<>();
        for (LorvevelGestureInfo g : list) {
            out.add(g.getGestureId() + ":" + g.getActionId());
        }
        return out;
    }

    static byte[] bytes(String text) {
        String[] parts = text.substring(1, text.length() - 1).split(", ");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = Byte.parseByte(parts[i]);
        }
        return out;
    }

    /** A listener that records each call with its arguments (lists left out). */
    static Object recorder(Class<?> type, final BlockingQueue<String> calls) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? (Object) (proxy == args[0])
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "recorder";
            }
            StringBuilder sb = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof byte[]) {
                    sb.append(' ').append(Arrays.toString((byte[]) arg));
                } else if (!(arg instanceof List)) {
                    sb.append(' ').append(arg);
                }
            }
            calls.add(sb.toString());
            return null;
        });
    }
}
