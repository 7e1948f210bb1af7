/*
 * Observable state for a device list page: a page type and two observable item lists that notify
 * bound views when they change.
 */
package com.meldero.am.tws.bean;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableInt;

public class ListTwsBean {
    public static final int PAGE_SCAN = 1, PAGE_MY = 1, PAGE_OPEN = 0;
    public ObservableInt pageType = new ObservableInt();
    public ObservableArrayList<TwsListItemBean> list = new ObservableArrayList<>();
    public ObservableArrayList<TwsListItemBean> listOther = new ObservableArrayList<>();
}
