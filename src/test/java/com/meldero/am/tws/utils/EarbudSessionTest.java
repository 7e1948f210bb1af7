package com.meldero.am.tws.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.event.DevicesInfoEvent;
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

/** The command queue of the earbud session, on the stand-in earbuds: one command per reply, first tasks ahead, silence and a lost link. */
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
        EventBus.getDefault().register(this);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mEarbuds = new StandInEarbuds(RuntimeEnvironment.getApplication(), "Buds", "11:22:33:44:55:66", "AA:BB:CC:DD:EE:01").start();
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
    public void queueSendsOneCommandPerReplyPutsFirstTasksAheadAndGoesOnAfterSilenceOrALostLink() {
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
        // The earbuds don't answer a key they don't know: CommJosn resends it three times, then reports failure.
        CommonUtils.addTask(() -> {
            order.add("D");
            CommonUtils.sendJson("{\"NO-SUCH-KEY\":1}", CommonUtils.sBleWriteCallback);
        });
        CommonUtils.addTask(() -> order.add("E"));
        idleUntil(() -> order.size() == 5);
        // B runs only after A's reply has stored EQ 2.
        assertEquals(Arrays.asList("C", "A", "B2", "D", "E"), order);
        List<String> received = mEarbuds.getReceived();
        assertEquals(Arrays.asList("{\"USER-DPS-EQ\":3}", "{\"USER-DPS-EQ\":2}", "{\"NO-SUCH-KEY\":1}", "{\"NO-SUCH-KEY\":1}",
                "{\"NO-SUCH-KEY\":1}", "{\"NO-SUCH-KEY\":1}"), received.subList(received.size() - 6, received.size()));
        assertTrue(mEvents.contains(12));

        // The earbuds go: the page hears status 0, and a command queued then is neither sent nor waited for.
        mEarbuds.stop();
        idleUntil(() -> MMKVUtils.sDetailInfo.mBleDevice.linkStatus.get() == 0);
        CommonUtils.addTask(() -> CommonUtils.sendJson("{\"USER-DPS-EQ\":1}", CommonUtils.sBleWriteCallback));
        CommonUtils.addTask(() -> order.add("F"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("F", order.get(5));
        assertEquals(received.size(), mEarbuds.getReceived().size());
    }
}
