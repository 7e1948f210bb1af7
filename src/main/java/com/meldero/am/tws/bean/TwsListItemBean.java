/*
 * Extends the fastble BleDevice with observable state for one list row: link status, effect and
 * colors, header flag, delete-check state, id and name. Most observables are paired with a plain
 * m_ field. Parceling writes only those m_ fields after the superclass data, so values held in the
 * observables do not travel through a Parcel. Equality compares the values held by the id fields.
 */
package com.meldero.am.tws.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.clj.fastble.data.BleDevice;

public class TwsListItemBean extends BleDevice {
	private static BluetoothDevice bluetoothDevice;

	public ObservableInt linkStatus = new ObservableInt();
    public int m_linkStatus;
	public ObservableInt canLinkStatus = new ObservableInt();
    public int m_canLinkStatus;
    public ObservableInt effection = new ObservableInt(1); /*先使用设备，1特效固定，2 3d*/
    public int m_effection;
    public ObservableInt effectionColor_2 = new ObservableInt(0x345678);
    public int m_effectionColor_2;
    public ObservableInt effectionColor_3 = new ObservableInt(0x345678);
    public int m_effectionColor_3;

    /**
     * TwsListAdapter sets this to 1 only for row 0 on the scan or first My page, and to 0 on every
     * other bind.
     */
    public ObservableInt showHeader = new ObservableInt();
    public int m_showHeader;

    /**
     * TwsListAdapter.clickItem flips between 1 and 2 and leaves 0 untouched, so a row in state 0
     * goes on to the connect path.
     */
    public ObservableInt delCheck = new ObservableInt(0);/*0-初始状态，没有展开，1-验证删除选择状态，2-删除选中状态*/

    public ObservableField<String> id = new ObservableField<>();
    public String m_id;
    public ObservableField<String> newName = new ObservableField<>();
    public String m_newName;

	/**
	 * Passes the static bluetoothDevice field to BleDevice; this class never assigns that field.
	 */
	public TwsListItemBean() {
		super(bluetoothDevice);
	}

	public TwsListItemBean(BluetoothDevice device) {
		super(device);
	}

	public TwsListItemBean(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
		super(device, rssi, scanRecord, timestampNanos);
	}

    /**
     * Reads must follow writeToParcel exactly: superclass data, six ints, then two strings. Any
     * change in order shifts every later value.
     */
    protected TwsListItemBean(Parcel in) {
        super(in);
        this.m_linkStatus = in.readInt();
        this.m_canLinkStatus = in.readInt();
        this.m_effection = in.readInt();
        this.m_effectionColor_2 = in.readInt();
        this.m_effectionColor_3 = in.readInt();
        this.m_showHeader = in.readInt();
        this.m_id = in.readString();
        this.m_newName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the m_ mirrors, not the observables; the Parcel constructor reads them back in the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.m_linkStatus);
        dest.writeInt(this.m_canLinkStatus);
        dest.writeInt(this.m_effection);
        dest.writeInt(this.m_effectionColor_2);
        dest.writeInt(this.m_effectionColor_3);
        dest.writeInt(this.m_showHeader);
        dest.writeString(this.m_id);
        dest.writeString(this.m_newName);
    }
    /**
     * When TwsListParcelable rebuilds its list with readList, each item is created through this
     * creator.
     */
    public static final Parcelable.Creator<TwsListItemBean> CREATOR = new Parcelable.Creator<TwsListItemBean>() {
        @Override
        public TwsListItemBean createFromParcel(Parcel source) {
            return new TwsListItemBean(source);
        }

        @Override
        public TwsListItemBean[] newArray(int size) {
            return new TwsListItemBean[size];
        }
    };

    /**
     * Two beans whose id fields both hold "A1" are equal even if every other field differs. If
     * this bean's id field or its value is null, or the other id value differs, the result is
     * false, so two beans without ids match only when they are the same object. List lookups such
     * as contains or remove therefore match by id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TwsListItemBean bean = (TwsListItemBean) obj;
        String id1 = this.id == null ? null : this.id.get();
        if (id1 != null && bean.id != null) {
                return id1.equals(bean.id.get());
            }
        return false;
    }
}
