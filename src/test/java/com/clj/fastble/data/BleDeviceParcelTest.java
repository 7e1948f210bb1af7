package com.clj.fastble.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.utils.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saved earbuds go through Parcel.marshall in MMKVUtils: the BleDevice part of each item must come back. */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceParcelTest {

    @Test
    public void savedEarbudsComeBackWithTheirDevice() {
        byte[] record = {2, 1, 6, 3, (byte) 0xff, 0x41, 0x6e};
        TwsListItemBean bean = new TwsListItemBean(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"), -61, record, 123456789L);
        bean.id.set("11:22:33:44:55:66");
        bean.newName.set("TWS-A");
        MMKVUtils.sHadLinked.clear();
        MMKVUtils.sHadLinked.add(bean);
        MMKVUtils.setLinkedTwsInfo();

        MMKVUtils.sHadLinked.clear();
        MMKVUtils.getLinkedTwsInfo();
        TwsListItemBean back = MMKVUtils.sHadLinked.get(0);
        assertEquals("11:22:33:44:55:66", back.getMac());
        assertEquals(-61, back.getRssi());
        assertArrayEquals(record, back.getScanRecord());
        assertEquals(123456789L, back.getTimestampNanos());
        assertEquals("TWS-A", back.newName.get());
    }
}
