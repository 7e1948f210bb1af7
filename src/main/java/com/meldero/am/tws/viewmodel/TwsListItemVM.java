/*
 * Passes Bluetooth scan results and progress from the list model on to observers as LiveData.
 * loadScan starts a scan through TwsListModelImpl with this object as the listener, and the
 * model's callbacks post the list to liveData and status strings to status. postValue is used, so
 * the callbacks may arrive on any thread; observers receive the value on the main thread.
 */
package com.meldero.am.tws.viewmodel;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.meldero.am.tws.base.BaseLoadListener;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.model.ITwsListModel;
import com.meldero.am.tws.model.TwsListModelImpl;
import com.meldero.am.tws.utils.FileLogUtils;

import java.util.List;

public class TwsListItemVM implements BaseLoadListener<TwsListItemBean> {

    private ITwsListModel mTwsListModel;


    /**
     * Stored from the constructor, where DATA_OPEN and DATA_MY_TWS are the named values.
     */
    private int mLoadType = 0;

    public static final int DATA_OPEN = 0;

    public static final int DATA_MY_TWS = 1;




    /**
     * 数据
     */
    public MutableLiveData<List<TwsListItemBean>> liveData = new MutableLiveData<>();

    /**
     * 状态
     */
    public MutableLiveData<String> status = new MutableLiveData<>();



    public TwsListItemVM(int loadType) {
        mTwsListModel = new TwsListModelImpl();
        mLoadType = loadType;
    }

    /**
     * 蓝牙扫描
     *
     * @param activity
     * @param pageType
     */
    public void loadScan(Activity activity, int pageType) {
        // Logs the page type and activity, then hands this object to the model as the callback
        // target for the scan.
        FileLogUtils.saveLog("SDK回调_onREc: "+ pageType +activity.toString());
        mTwsListModel.loadBlueToothTwsData(activity, this, pageType);
    }



    @Override
    public void loadSuccess(List<TwsListItemBean> data) {
        if (liveData != null) {
            liveData.postValue(data);
        }
    }

    @Override
    public void loadFailure(String msg) {
        if (status != null) {
            status.postValue(msg);
        }
    }

    @Override
    public void loadStart() {
        if (status != null) {
            // status carries "1" for start and "2" for complete, while failures post their message
            // text, so observers tell them apart by value.
            status.postValue("1");
        }
    }

    @Override
    public void loadComplete() {
        if (status != null) {
            status.postValue("2");
        }
    }

}
