/*
 * Contract for loading earphone list items for a given page type and reporting the results through
 * a listener.
 */
package com.meldero.am.tws.model;

import android.app.Activity;

import com.meldero.am.tws.base.BaseLoadListener;
import com.meldero.am.tws.bean.TwsListItemBean;

public interface ITwsListModel {

    void loadBlueToothTwsData(Activity activity,BaseLoadListener<TwsListItemBean> baseLoadListener,int pageType);
}
