/*
 * Toggles the earbuds' noise-control mode from a list of three options. Each tap first passes a
 * connection check and a rapid-tap check, then reads the stored mode. If the stored mode is off
 * (1), it switches to the mode for the tapped row; if it is already that row's mode, it switches
 * back to off. It writes the new value to the shared detail info and queues a JSON write that
 * carries it. Per the code's own comments, row 1 maps to 3, row 2 to 2 and row 3 to 4.
 */
package com.meldero.am.tws.view;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.meldero.am.tws.R;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.databinding.ActivityTwsDenoiseListBindingImpl;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.ToastUtils;

public class TwsSettingDenoiseActivity extends BaseActivity {
    private ActivityTwsDenoiseListBindingImpl binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tws_denoise_list);
        // Hands this activity to the layout binding so that layout expressions can call goBack and
        // clickDenoise.
        binding.setActivity(this);
    }


    /**
     * 返回
     */
    public void goBack() {
        this.finish();
    }

    /**
     * 点击
     */
    public void clickDenoise(final int position) {
        //断连
        if (CommonUtils.isDisConnect()) {
            // When disconnected, the tap only shows a toast and returns before any stored state
            // changes.
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }
        // When clickQuick reports true, the tap is dropped, with no state change and no write.
        if (CommonUtils.clickQuick()) {
            return;
        }

        // The toggle is decided from the stored value, not from a fresh device reply. If another
        // row's mode is active (for example stored 2 while row 1 is tapped), neither branch
        // matches and nothing is sent.
        int mLastNoiseControl = MMKVUtils.sDetailInfo.noise_controls.get();

        if (position == 1) {//主动降噪
            if (mLastNoiseControl == 1) {//关
                // The value is stored before the task is queued. The runnable reads noise_controls
                // when it runs, so it sends whatever value the field holds at that moment.
                MMKVUtils.sDetailInfo.noise_controls.set(3);
                CommonUtils.addTask(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.sendJson("{\"DENOISE-MODULE\":" + MMKVUtils.sDetailInfo.noise_controls.get() + "}", CommonUtils.sBleWriteCallback);
                    }
                });
            } else if (mLastNoiseControl == 3) {
                MMKVUtils.sDetailInfo.noise_controls.set(1);
                CommonUtils.addTask(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.sendJson("{\"DENOISE-MODULE\":" + MMKVUtils.sDetailInfo.noise_controls.get() + "}", CommonUtils.sBleWriteCallback);
                    }
                });
            }
        } else if (position == 2) {//通透
            // Same toggle as row 1, between off (1) and 2.
            if (mLastNoiseControl == 1) {//关
                MMKVUtils.sDetailInfo.noise_controls.set(2);
                CommonUtils.addTask(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.sendJson("{\"DENOISE-MODULE\":" + MMKVUtils.sDetailInfo.noise_controls.get() + "}", CommonUtils.sBleWriteCallback);
                    }
                });
            } else if (mLastNoiseControl == 2) {
                MMKVUtils.sDetailInfo.noise_controls.set(1);
                CommonUtils.addTask(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.sendJson("{\"DENOISE-MODULE\":" + MMKVUtils.sDetailInfo.noise_controls.get() + "}", CommonUtils.sBleWriteCallback);
                    }
                });
            }
        } else if (position == 3) {//强力
            // Same toggle between off (1) and 4.
            if (mLastNoiseControl == 1) {//关
                MMKVUtils.sDetailInfo.noise_controls.set(4);
                CommonUtils.addTask(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.sendJson("{\"DENOISE-MODULE\":" + MMKVUtils.sDetailInfo.noise_controls.get() + "}", CommonUtils.sBleWriteCallback);
                    }
                });

            } else if (mLastNoiseControl == 4) {
                MMKVUtils.sDetailInfo.noise_controls.set(1);
                CommonUtils.addTask(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.sendJson("{\"DENOISE-MODULE\":" + MMKVUtils.sDetailInfo.noise_controls.get() + "}", CommonUtils.sBleWriteCallback);
                    }
                });
            }
        }
    }
}
