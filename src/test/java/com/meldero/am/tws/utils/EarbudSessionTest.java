package com.meldero.am.tws.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.event.DevicesInfoEvent;
import com.meldero.am.tws.view.TwsSettingActivity;
import com.clj.fastble.utils.BluetoothUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInEarbuds;

/** The earbud session through the stand-in earbuds: connect, the command queue and the replies. */
@RunWith(RobolectricTestRunner.class)
public class EarbudSessionTest {
    private final List<Integer> mEvents = new ArrayList<>();
    private StandInEarbuds mEarbuds;

    @Subscribe
    public void onEvent(DevicesInfoEvent event) {
        mEvents.add(event.mType);
    }

    @Before
    public void connect() {
        TwsSettingActivity.isRGBSwitchRefresh = false;
        EventBus.getDefault().register(this);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mEarbuds = new StandInEarbuds(RuntimeEnvironment.getApplication(), "Buds", "11:22:33:44:55:66", "AA:BB:CC:DD:EE:01");
        mEarbuds.set("BAT-L", "42");
        mEarbuds.set("BT-TWSVERSION", "2.7.12");
        mEarbuds.start();
        TwsListItemBean bean = new TwsListItemBean(mEarbuds.getBleDevice(), -50, mEarbuds.scanRecord(), 0);
        bean.id.set(bean.getMac());
        bean.newName.set("Buds");
        CommonUtils.connect(null, bean, false, BluetoothUtils.getBluetoothDevice(false, bean.getScanRecord()), null);
    }

    @After
    public void stop() {
        mEarbuds.stop();
        EventBus.getDefault().unregister(this);
    }

    private static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
        // Runs what is due now, so the queue is idle when the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectReadsTheEarbudsIntoTheDetailInfo() {
        idleUntil(() -> mEarbuds.getReceived().size() >= 10 && !mEvents.isEmpty() && mEvents.contains(10));
        assertEquals("11:22:33:44:55:66", MMKVUtils.sDetailInfo.mBleDevice.getMac());
        assertTrue(MMKVUtils.sHadLinked.contains(MMKVUtils.sDetailInfo.mBleDevice));
        assertEquals("Buds", MMKVUtils.sDetailInfo.newName.get());
        assertEquals(42, MMKVUtils.sDetailInfo.batteryLeft.get());
        assertEquals(75, MMKVUtils.sDetailInfo.batteryRight.get());
        assertEquals(60, MMKVUtils.sDetailInfo.batteryBox.get());
        assertEquals("V2.7.12", CommonUtils.sTwsVersion);
        assertTrue(CommonUtils.compareVersionForBlackWarrior("2.7.13", CommonUtils.sTwsVersion));
        assertEquals(5848054, MMKVUtils.sDetailInfo.effectionColor_0.get());
        assertTrue(mEvents.containsAll(Arrays.asList(-3, 4, 5, 10, 11)));
        assertFalse(CommonUtils.isDisConnect());

        // A reply to a setting, a gesture key and the RGB switch the settings page waits for.
        mEvents.clear();
        CommonUtils.addTask(() -> CommonUtils.sendJson("{\"DENOISE-MODE\":3}", CommonUtils.sBleWriteCallback));
        CommonUtils.addTask(() -> CommonUtils.sendJson("{\"UPDATE-PARA\":\"KEY-TRIBLE-CLICK-R\"}", CommonUtils.sBleWriteCallback));
        CommonUtils.addTask(() -> CommonUtils.sendJson("{\"UPDATE-PARA\":\"TWS-RGB-ONOFF\"}", CommonUtils.sBleWriteCallback));
        idleUntil(() -> TwsSettingActivity.isRGBSwitchRefresh);
        assertEquals(3, MMKVUtils.sDetailInfo.deNoiseMode.get());
        assertEquals(1, MMKVUtils.sDetailInfo.trebleClickRight.get());
        assertEquals(1, MMKVUtils.sDetailInfo.lighting_effect.get());
        assertEquals(Arrays.asList(4, 7), mEvents);
    }

    @Test
    public void queueSendsOneCommandPerReplyAndPutsFirstTasksAhead() {
        idleUntil(() -> mEarbuds.getReceived().size() >= 10 && mEvents.contains(10));
        List<String> order = new ArrayList<>();
        CommonUtils.addTask(() -> {
            order.add("A");
            CommonUtils.sendJson("{\"USER-DPS-EQ\":2}", CommonUtils.sBleWriteCallback);
        });
        CommonUtils.addTask(() -> order.add("B" + MMKVUtils.sDetailInfo.soundModeType1.get()));
        CommonUtils.addTask(() -> {
            order.add("C");
            CommonUtils.sendJson("{\"USER-DPS-EQ\":3}", CommonUtils.sBleWriteCallback);
        }, true);
        idleUntil(() -> order.size() == 3);
        // B runs only after A's reply has stored EQ 2.
        assertEquals(Arrays.asList("C", "A", "B2"), order);
        List<String> received = mEarbuds.getReceived();
        assertEquals(Arrays.asList("{\"USER-DPS-EQ\":3}", "{\"USER-DPS-EQ\":2}"), received.subList(received.size() - 2, received.size()));
    }
}
