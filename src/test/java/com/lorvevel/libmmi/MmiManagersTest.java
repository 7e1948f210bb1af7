package com.lorvevel.libmmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.RaceEarbuds;

/**
 * The device-control managers over a host linked to stand-in earbuds: each request goes out as
 * RACE, and the earbuds' reply comes back as the listener calls the device controls rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MmiManagersTest {
    static final String ADDR = "00:11:22:33:44:77";

    final LorvevelLinker mLinker = new LorvevelLinker(RuntimeEnvironment.getApplication());
    /** Each listener call as "name arg arg ...". */
    final BlockingQueue<String> mCalls = new LinkedBlockingQueue<>();
    RaceEarbuds mEars;
    AbstractHost mHost;

    @Before
    public void setUp() throws Exception {
        mEars = new RaceEarbuds(ADDR).startSpp();
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put("test", (HostStateListener) recorder(HostStateListener.class, events));
        assertNotNull(mLinker.connect(new SppLinkParam(ADDR), listeners));
        assertEquals("onHostConnected", events.poll(5, TimeUnit.SECONDS));
        mLinker.init(ADDR);
        assertEquals("onHostInitialized", events.poll(5, TimeUnit.SECONDS));
        mHost = mLinker.getHost(ADDR);
    }

    @After
    public void tearDown() {
        mLinker.releaseAllResource();
    }

    @Test
    public void batteryOfBothEarbuds() throws Exception {
        LorvevelMmiMgr mgr = mmiMgr();
        mEars.mmi.battery[1] = 44;
        mgr.getBattery(AgentPartnerEnum.AGENT.getId());
        mgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        assertEquals("OnBattery 0 80", next());
        assertEquals("OnBattery 1 44", next());
    }

    @Test
    public void keyMapSetThenGetKeepsEachSidesGestures() throws Exception {
        LorvevelMmiMgr mgr = mmiMgr();
        KeyActionInfo.gToSetGestureSetting = new ArrayList<>(Arrays.asList(
                new LorvevelGestureInfo(0, 50), new LorvevelGestureInfo(3, 53)));
        mgr.setKeyMap(true, true);
        assertEquals("notifySetKeyMap 0 true", next());
        assertEquals("notifyReloadNv 0 true", next());
        assertEquals("notifySetKeyMap 1 true", next());
        assertEquals("notifyReloadNv 1 true", next());

        KeyActionInfo.gGotGestureSetting.clear();
        mgr.getKeyMap(true, true);
        next();
        next();
        // The right agent keeps the even gesture, the left partner the odd one.
        assertEquals("0:50 3:53", gestures(KeyActionInfo.gGotGestureSetting));
    }

    @Test
    public void sidetoneStagesSetThenGet() throws Exception {
        LorvevelMmiMgr1568 mgr = new LorvevelMmiMgr1568(ADDR, mHost, new SppLinkParam(ADDR));
        mgr.addListener("test", (LorvevelMmiListener1568) recorder(LorvevelMmiListener1568.class, mCalls));
        mgr.setSidetoneState(true);
        mgr.setSidetoneLevel((short) 300);
        assertEquals("notifySidetoneState 1", next());
        assertEquals("notifySidetoneLevel 300", next());

        mgr.getSidetoneState();
        mgr.getSidetoneLevel();
        assertEquals("notifySidetoneState 1", next());
        assertEquals("notifySidetoneLevel 300", next());
        mgr.destroy();
    }

    @Test
    public void environmentDetectionRefusalEndsTheInfoQuery() throws Exception {
        LorvevelAncMgr mgr = new LorvevelAncMgr(ADDR, mHost, new SppLinkParam(ADDR));
        mgr.addListener("test", (LorvevelAncListener) recorder(LorvevelAncListener.class, mCalls));
        mEars.mmi.environmentDetectionError = 1;
        mgr.getEnvironmentDetectionStatus();
        mgr.getEnvironmentDetectionInfo();
        assertEquals("notifyEnvironmentDetectionStatus 1 0", next());

        mEars.mmi.environmentDetectionError = 0;
        mgr.setEnvironmentDetectionStatus(true);
        assertEquals("notifyEnvironmentDetectionStatus 0 1", next());
        assertEquals(0, Collections.frequency(mEars.receivedIds, 0x2F06));
        mgr.destroy();
    }

    @Test
    public void refusalStopsAndSilenceTimesOut() throws Exception {
        LorvevelMmiMgr mgr = mmiMgr();
        mEars.failingIds.add(0x2D03);
        mgr.getBattery(AgentPartnerEnum.AGENT.getId());
        mgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        assertEquals("onStopped MmiStageGetBattery", next());

        mEars.silent = true;
        mgr.checkPartnerExistence();
        assertEquals("onResponseTimeout", next());

        mEars.silent = false;
        mgr.checkPartnerExistence();
        assertEquals("notifyPartnerIsExisting true", next());
        // The partner's read, queued behind the refused one, was dropped.
        assertEquals(1, Collections.frequency(mEars.receivedIds, 0x2D03));
    }

    LorvevelMmiMgr mmiMgr() {
        LorvevelMmiMgr mgr = new LorvevelMmiMgr(ADDR, mHost, new SppLinkParam(ADDR));
        mgr.addListener("test", (LorvevelMmiListener) recorder(LorvevelMmiListener.class, mCalls));
        mgr.setMgrStopWhenFail(true);
        return mgr;
    }

    String next() throws InterruptedException {
        String call = mCalls.poll(5, TimeUnit.SECONDS);
        assertNotNull("no listener call", call);
        return call;
    }

    static String gestures(List<LorvevelGestureInfo> list) {
        StringBuilder sb = new StringBuilder();
        for (LorvevelGestureInfo g : list) {
            sb.append(sb.length() > 0 ? " " : "").append(g.getGestureId()).append(':').append(g.getActionId());
        }
        return sb.toString();
    }

    /** A listener that records each call with its plain arguments. */
    static Object recorder(Class<?> type, final BlockingQueue<String> calls) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? (Object) (proxy == args[0])
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "recorder";
            }
            StringBuilder sb = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                if (!(arg instanceof List) && !(arg instanceof byte[])) {
                    sb.append(' ').append(arg);
                }
            }
            calls.add(sb.toString());
            return null;
        });
    }
}
