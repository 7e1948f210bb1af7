/*
 * Wraps a list of TwsListItemBean so the whole list can travel in a Parcel: writeToParcel writes
 * it with writeList, and the private constructor rebuilds it with readList into a new ArrayList.
 */
package com.meldero.am.tws.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TwsListParcelable implements Parcelable {
    public List<TwsListItemBean> list;

    /**
     * Starts with an empty list for the caller to fill before writing.
     */
    public TwsListParcelable() {
        list = new ArrayList<>();
    }

    public static final Creator<TwsListParcelable> CREATOR = new Creator<TwsListParcelable>() {
        @Override
        public TwsListParcelable[] newArray(int size) {
            return new TwsListParcelable[size];
        }

        @Override
        public TwsListParcelable createFromParcel(Parcel in) {
            return new TwsListParcelable(in);
        }
    };

    private TwsListParcelable(Parcel in) {
        list = new ArrayList<>();
        // The TwsListItemBean class loader lets readList find the item class and its CREATOR when
        // each element is recreated.
        in.readList(list, TwsListItemBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
    }
}
