package com.clj.fastble.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;

import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.bean.TwsListParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Saved earbuds go through Parcel.marshall (MMKVUtils.setLinkedTwsInfo/getLinkedTwsInfo): the BleDevice part must come back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleDeviceParcelTest {

    @Test
    public void linkedListSurvivesMarshallAndUnmarshall() {
        byte[] record = {2, 1, 6, 3, (byte) 0xff, 0x41, 0x6e};
        TwsListItemBean bean = new TwsListItemBean(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"), -61, record, 123456789L);
        bean.m_id = "11:22:33:44:55:66";
        bean.m_newName = "TWS-A";
        TwsListParcelable list = new TwsListParcelable();
        list.list.add(bean);

        Parcel out = Parcel.obtain();
        list.writeToParcel(out, 0);
        byte[] bytes = out.marshall();
        out.recycle();
        Parcel in = Parcel.obtain();
        in.unmarshall(bytes, 0, bytes.length);
        in.setDataPosition(0);
        TwsListItemBean back = TwsListParcelable.CREATOR.createFromParcel(in).list.get(0);

        assertEquals("11:22:33:44:55:66", back.getMac());
        assertEquals(-61, back.getRssi());
        assertArrayEquals(record, back.getScanRecord());
        assertEquals(123456789L, back.getTimestampNanos());
        assertEquals("TWS-A", back.m_newName);
    }
}
