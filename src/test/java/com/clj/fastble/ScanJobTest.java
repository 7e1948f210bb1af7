package com.clj.fastble;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.meldero.am.tws.base.BaseLoadListener;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.model.TwsListModelImpl;
import com.meldero.am.tws.utils.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInEarbuds;

/** The scan job: MyApplication's BleManager set-up, TwsListModelImpl's BleScanCallback and the advertising stand-in earbuds. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    @Test
    public void scanListsTheAdvertisingEarbudsAndFinishesAtTheRuleTimeout() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInEarbuds earbuds = new StandInEarbuds(RuntimeEnvironment.getApplication(), "Buds", "11:22:33:44:55:66", "AA:BB:CC:DD:EE:01").start();
        final List<String> events = new ArrayList<>();
        final List<TwsListItemBean> shown = new ArrayList<>();
        new TwsListModelImpl().loadBlueToothTwsData(Robolectric.buildActivity(Activity.class).get(), new BaseLoadListener<TwsListItemBean>() {
            @Override
            public void loadStart() {
                events.add("start");
            }

            @Override
            public void loadFailure(String msg) {
                events.add("failure");
            }

            @Override
            public void loadSuccess(List<TwsListItemBean> list) {
                shown.clear();
                shown.addAll(list);
            }

            @Override
            public void loadComplete() {
                events.add("complete");
            }
        }, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("start", events.get(0));
        assertEquals(1, shown.size());
        assertEquals("11:22:33:44:55:66", shown.get(0).id.get());
        assertEquals("Buds", shown.get(0).newName.get());
        assertSame(shown.get(0), MMKVUtils.sDetailInfo.mBleDevice);
        assertEquals("aabbccddee01", MMKVUtils.sDetailInfo.mSPP.getBluetoothAddress());

        // MyApplication's rule stops the scan after 15 s; the list is handed on once more.
        events.clear();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(13000));
        assertEquals("complete", events.get(events.size() - 1));
        assertFalse(TwsListModelImpl.sScanning);
        earbuds.stop();
    }
}
