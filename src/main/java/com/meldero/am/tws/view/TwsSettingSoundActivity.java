/*
 * Lets the user pick a sound mode for the connected device: the choice is stored in
 * MMKVUtils.sDetailInfo.soundModeType1 and then sent as a USER-DPS-EQ JSON command through the
 * CommonUtils task queue. onEventMainThread copies the value of any type-5 DevicesInfoEvent into
 * the same field.
 */
package com.meldero.am.tws.view;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.meldero.am.tws.R;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.databinding.ActivityTwsSettingSoundBindingImpl;
import com.meldero.am.tws.event.DevicesInfoEvent;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TwsSettingSoundActivity extends BaseActivity {

    private ActivityTwsSettingSoundBindingImpl binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tws_setting_sound);
        binding.setActivity(this);
    }

    public void goBack() {
        finish();
    }

    /**
     * The connection check comes before the quick-click check, so every tap while disconnected
     * shows the retry toast. The type is stored before the write is queued, so the field changes
     * even before the command is sent.
     */
    public void chooseSoundType(final int type) {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }
        if (CommonUtils.clickQuick()) return;

        MMKVUtils.sDetailInfo.soundModeType1.set(type);
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"USER-DPS-EQ\":" + type + "}", CommonUtils.sBleWriteCallback);
                // This event comes back to onEventMainThread, which sets soundModeType1 again to
                // the same type.
                EventBus.getDefault().post(new DevicesInfoEvent(5, type));
            }
        });
    }

    /**
     * Only type 5 is handled here; null events and every other type are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DevicesInfoEvent event) {
        if (event != null) {
            if (event.mType == 5) {
                MMKVUtils.sDetailInfo.soundModeType1.set(event.mIntValue);
            }
        }
    }
}
