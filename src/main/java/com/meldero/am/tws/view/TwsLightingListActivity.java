/*
 * Lets the user pick a lighting effect and its interval for the earbuds, sending each choice as a
 * one-key JSON command queued through CommonUtils.addTask. The seek bar starts from the stored
 * lighting_effect_interval, and on release it stores the new value and sends it. clickLight stores
 * the chosen effect index, sends the command for that index, and opens TwsSettingLightingActivity
 * when an already selected effect is tapped again. Both paths stop with a retry toast while
 * disconnected.
 */
package com.meldero.am.tws.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.meldero.am.tws.R;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.databinding.ActivityTwsLightingListBindingImpl;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.FileLogUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.ToastUtils;

import me.blankm.widget.IndicatorSeekBar;
import me.blankm.widget.OnSeekChangeListener;
import me.blankm.widget.SeekParams;

/**
 * @Description 灯光选择类
 */
public class TwsLightingListActivity extends BaseActivity {

    private ActivityTwsLightingListBindingImpl binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_tws_lighting_list);
        binding.setActivity(this);

        // Starts from the stored value, so the bar matches the interval last saved.
        binding.lightingEffectInterval.setProgress(MMKVUtils.sDetailInfo.lighting_effect_interval.get());
        binding.lightingEffectInterval.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // While disconnected, the bar snaps back to the stored value, so it never shows an
                // interval that was not saved.
                if (CommonUtils.isDisConnect()) {
                    ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
                    seekBar.setProgress(MMKVUtils.sDetailInfo.lighting_effect_interval.get());
                    return;
                }

                // The value is stored before the task is queued because the task reads it back
                // from MMKV when it runs, not from the seek bar.
                MMKVUtils.sDetailInfo.lighting_effect_interval.set(seekBar.getProgress());

                CommonUtils.addTask(new Runnable() {
                    @Override
                    public void run() {
                        // For example, progress 3 sends {"TWS-RGB-MODULE":3}.
                        CommonUtils.sendJson("{\"TWS-RGB-MODULE\":" + MMKVUtils.sDetailInfo.lighting_effect_interval.get() + "}", CommonUtils.sBleWriteCallback);
                    }
                });
            }
        });
    }

    public void goBack() {
        finish();
    }

    public void clickLight(final int position) {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        FileLogUtils.saveLog("KK" + System.currentTimeMillis() + ":" +  CommonUtils.sLastClickTime);

        //防止快速点击
        if (CommonUtils.clickQuick()) {
            return;
        }

        FileLogUtils.saveLog("KK" + "1:" + System.currentTimeMillis() + ":" +  CommonUtils.sLastClickTime);

        // The previous effect is read before it is overwritten, so the repeat-tap check at the end
        // can compare it.
        final int last = MMKVUtils.sDetailInfo.effection.get();
        MMKVUtils.sDetailInfo.effection.set(position);
        MMKVUtils.setEffectionModel(position);

        if (position == 0) {
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    // Breath here and streamer (position 2) both send effectionColor_0, while
                    // flashing sends effectionColor_1.
                    CommonUtils.sendJson("{\"TWS-RGB-BREATH\":" + MMKVUtils.sDetailInfo.effectionColor_0.get() + "}", CommonUtils.sBleWriteCallback);
                }
            });
        } else  if (position == 1) {
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.sendJson("{\"TWS-RGB-FLASHING\":" + MMKVUtils.sDetailInfo.effectionColor_1.get() + "}", CommonUtils.sBleWriteCallback);
                }
            });
        } else  if (position == 2) { // 流水灯
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.sendJson("{\"TWS-RGB-STREAMER\":" + MMKVUtils.sDetailInfo.effectionColor_0.get() + "}", CommonUtils.sBleWriteCallback);
                }
            });
        } else  if (position == 3) {
            // Position 3 picks its command by the firmware check against "2.7.14": a breath
            // command with a fixed value when the check is true, and the black-warrior default
            // command otherwise.
            if (CommonUtils.compareVersionForBlackWarrior("2.7.14",CommonUtils.sTwsVersion)) {
                CommonUtils.addTask(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.sendJson("{\"TWS-RGB-BREATH\":16384000}",CommonUtils.sBleWriteCallback);
                    }
                });

            } else {
                CommonUtils.addTask(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.sendJson("{\"TWS-RGB-BLACK-WARRIOR-DEFAULT\":on}", CommonUtils.sBleWriteCallback);
                    }
                });
            }
        }

        // Only positions 0 and 1 open the colour settings, and only when tapped while already
        // selected. For example, last 1 and position 1 opens the screen, while last 0 and position
        // 1 just switches the effect.
        if(last == position && (position !=2 && position != 3)) {
            Intent intent = new Intent(TwsLightingListActivity.this, TwsSettingLightingActivity.class);
            startActivity(intent);
        }
    }
}
