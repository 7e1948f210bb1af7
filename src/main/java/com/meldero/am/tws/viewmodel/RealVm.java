/*
 * ViewModel whose loadData fetches RealModel's string and publishes it with setValue, so it must
 * be called on the main thread.
 */
package com.meldero.am.tws.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class RealVm extends ViewModel {



    private RealModel mModel = new RealModel();

    public MutableLiveData<String> liveData = new MutableLiveData<>();

    public void loadData() {
        String value = mModel.loadDataFromNet();
        liveData.setValue(value);
    }





}
