package com.meldero.am.tws.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import com.meldero.am.tws.bean.TwsListItemBean;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** What MMKVUtils stores outlives the process: language, saved earbuds, colour swatches, delays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class MMKVUtilsTest {

    /** The two lines of MyApplication.onCreate that open the store, as at the next start. */
    private static void restart() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        MMKVUtils.init();
    }

    @Test
    public void settingsAndSavedEarbudsSurviveARestart() {
        // MyApplication.onCreate found no language stored and took it from the locale.
        assertEquals(3, MMKVUtils.language.get());
        TwsListItemBean bean = new TwsListItemBean(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"),
                -50, new byte[]{2, 1, 6}, 0);
        bean.newName.set("My Buds");
        MMKVUtils.sHadLinked.clear();
        MMKVUtils.sHadLinked.add(bean);
        MMKVUtils.setLinkedTwsInfo();
        MMKVUtils.setLocalFlashColorList(Arrays.asList("#FA0000", "#593BF6"));
        MMKVUtils.setSdkDelay(80);

        restart();
        MMKVUtils.language.set(-1);
        MMKVUtils.sHadLinked.clear();
        MMKVUtils.getLanguage();
        MMKVUtils.getLinkedTwsInfo();
        assertEquals(3, MMKVUtils.language.get());
        assertEquals(1, MMKVUtils.sHadLinked.size());
        assertEquals("11:22:33:44:55:66", MMKVUtils.sHadLinked.get(0).getMac());
        assertEquals("My Buds", MMKVUtils.sHadLinked.get(0).newName.get());
        // The scan record comes back too: a reconnect reads the classic address from it.
        assertArrayEquals(new byte[]{2, 1, 6}, MMKVUtils.sHadLinked.get(0).getScanRecord());
        assertEquals(Arrays.asList("#FA0000", "#593BF6"), MMKVUtils.getLocalFlashColorList());
        assertEquals(80, MMKVUtils.getSdkDelay());
    }
}
