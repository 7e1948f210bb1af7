/*
 * Settings hub for the connected earbuds: shows the sound name and a noise-control summary, opens
 * sub-screens, and sends JSON commands queued through CommonUtils.addTask. onCreate requests the
 * denoise and EQ parameters, and the RGB on/off state when the firmware check against "2.7.29"
 * allows it. Replies arrive as DevicesInfoEvent on the main thread and update
 * MMKVUtils.sDetailInfo. Most entries are gated on isDisConnect, clickQuick and the same version
 * check. Two delay values held in CommJosn can also be edited and stored through MMKVUtils.
 */
package com.meldero.am.tws.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.meldero.am.tws.R;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.databinding.ActivityTwsSettingBindingImpl;
import com.meldero.am.tws.event.DevicesInfoEvent;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.ToastUtils;
import com.clj.fastble.bluetooth.CommJosn;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 设置管理类
 */
public class TwsSettingActivity extends BaseActivity {

    private ActivityTwsSettingBindingImpl binding;
    /**
     * editOnOff ignores clicks while this is false. This class only ever clears it.
     */
    public static boolean isRGBSwitchRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on every creation, so the on/off toggle stays inactive until the flag is set to
        // true again.
        isRGBSwitchRefresh = false;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tws_setting);
        binding.setActivity(this);
        updateSoundName();
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"DENOISE\"}",CommonUtils.sBleWriteCallback);
            }
        });

        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"USER-DPS-EQ\"}",CommonUtils.sBleWriteCallback);
            }
        });

        // The hints show the delays currently in use.
        binding.appEdit.setHint(CommJosn.sAppDelay + "");
        binding.sdkEdit.setHint(CommJosn.sSdkDelay + "");
        binding.appSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Empty or non-numeric text throws and is caught with no message. Negative
                    // numbers are skipped, so the stored and live delay stay unchanged.
                    int delay = Integer.parseInt(binding.appEdit.getEditableText().toString());
                    if (delay >= 0) {
                        MMKVUtils.setAppDelay(delay);
                        // The delay is both stored and applied to the live static value.
                        CommJosn.sAppDelay = delay;
                        ToastUtils.show("app延时设置成功" + CommJosn.sAppDelay);
                    }
                } catch (Exception e) {
                }
            }
        });

        binding.sdkSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int delay = Integer.parseInt( binding.sdkEdit.getEditableText().toString());
                    if (delay >= 0) {
                        MMKVUtils.setSdkDelay(delay);
                        CommJosn.sSdkDelay = delay;
                        ToastUtils.show("sdk延时设置成功" + CommJosn.sSdkDelay);
                    }

                } catch (Exception e) {
                }
            }
        });
        // The RGB state is only requested when a firmware version is known and the check against
        // "2.7.29" is false, the same case in which editOnOff does not ask for an update.
        if (!"".equals(CommonUtils.sTwsVersion) && CommonUtils.compareVersionForBlackWarrior("2.7.29", CommonUtils.sTwsVersion) == false) {
            CommonUtils.addTask(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.sendJson("{\"UPDATE-PARA\":\"TWS-RGB-ONOFF\"}",CommonUtils.sBleWriteCallback);
                }
            });
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The summary is rebuilt on each resume, so it reflects noise_controls as stored when the
        // screen comes back to the front.
        binding.tvDenoiseString.setText(getDenoiseString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DevicesInfoEvent event) {
        if (event == null) {
            return;
        }

        // Type 4 stores the denoise mode, 5 stores the sound mode and renames it, and 101 only
        // refreshes the summary; other types are ignored.
        if(event.mType == 4) { // 降噪
            MMKVUtils.sDetailInfo.deNoiseMode.set(event.mIntValue);
        } else if(event.mType == 5) { // 音效
            MMKVUtils.sDetailInfo.soundModeType1.set(event.mIntValue);
            updateSoundName();
        } else if(event.mType == 101) {
            binding.tvDenoiseString.setText(getDenoiseString());
        }

    }

    private void updateSoundName() {
        // Modes 1 to 3 map to names; any other value leaves soundName as it was.
        if(MMKVUtils.sDetailInfo.soundModeType1.get() == 1 ) {
            MMKVUtils.sDetailInfo.soundName.set(CommonUtils.getString(R.string.sound_effect_1));
        } else if(MMKVUtils.sDetailInfo.soundModeType1.get() == 2 ) {
            MMKVUtils.sDetailInfo.soundName.set(CommonUtils.getString(R.string.sound_effect_2));
        } else if(MMKVUtils.sDetailInfo.soundModeType1.get() == 3 ) {
            MMKVUtils.sDetailInfo.soundName.set(CommonUtils.getString(R.string.sound_effect_3));
        }
    }

    public void goBack() {
        finish();
    }

    /**
     * Sends the new mode, then queues a DENOISE read-back whose reply updates deNoiseMode through
     * the type-4 event. No connection or quick-click check is made here.
     */
    public void chooseDeNoiseMode(final int mode) {
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"DENOISE-MODE\":" + mode + "}",CommonUtils.sBleWriteCallback);
            }
        });

        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"DENOISE\"}",CommonUtils.sBleWriteCallback);
            }
        });
    }

    public void editName() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        if (CommonUtils.clickQuick()) {
            return;
        }
        Intent intent = new Intent(TwsSettingActivity.this, TwsSettingNameActivity.class);
        startActivity(intent);
    }

    public void editSound() {
        // Only the quick-click guard applies, so this screen opens even while disconnected.
        if (CommonUtils.clickQuick()) {
            return;
        }

        Intent intent = new Intent(TwsSettingActivity.this, TwsSettingSoundActivity.class);
        startActivity(intent);
    }

    public void editOnOff() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        if (CommonUtils.clickQuick()) {
            return;
        }

        // When compareVersionForBlackWarrior against "2.7.29" is true, the user is asked to update
        // and nothing is sent.
        if (CommonUtils.compareVersionForBlackWarrior("2.7.29", CommonUtils.sTwsVersion)) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.tip_please_update)));
            return;
        }

        if(!isRGBSwitchRefresh) {
            return;
        }
        // Flips 0 to 1 and any other value to 0; the task reads the stored value when it runs, so
        // 0 sends {"TWS-RGB-ONOFF":1}.
        MMKVUtils.sDetailInfo.lighting_effect.set(MMKVUtils.sDetailInfo.lighting_effect.get() ==0?1:0);

        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"TWS-RGB-ONOFF\":" + MMKVUtils.sDetailInfo.lighting_effect.get() + "}",CommonUtils.sBleWriteCallback);
            }
        });
    }

    public void editOperating() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        if (CommonUtils.clickQuick()) {
            return;
        }

        Intent intent = new Intent(TwsSettingActivity.this, TwsSettingOperatingActivity.class);
        startActivity(intent);
    }

    public void editLighting() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        if (CommonUtils.clickQuick()) {
            return;
        }

        if (CommonUtils.compareVersionForBlackWarrior("2.7.29", CommonUtils.sTwsVersion)) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.tip_please_update)));
            return;
        }
        Intent intent = new Intent(TwsSettingActivity.this, TwsLightingListActivity.class);
        startActivity(intent);
    }

    public void editDenoise() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        if (CommonUtils.clickQuick()) {
            return;
        }

        if (CommonUtils.compareVersionForBlackWarrior("2.7.29", CommonUtils.sTwsVersion)) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.tip_please_update)));
            return;
        }

        Intent intent = new Intent(TwsSettingActivity.this, TwsSettingDenoiseActivity.class);
        startActivity(intent);
    }

    /**
     * Joins labels with "/" by noise_controls: 1 gives all three types, 2 gives types 1 and 3, 3
     * gives types 2 and 3, 4 gives types 1 and 2, and any other value gives an empty string.
     */
    public String getDenoiseString() {
        if(MMKVUtils.sDetailInfo.noise_controls.get() ==1) {
            return getString(CommonUtils.getString(R.string.voice_type_1)) + "/" +
                    getString(CommonUtils.getString(R.string.voice_type_2)) + "/" +
                    getString(CommonUtils.getString(R.string.voice_type_3));
        } else if(MMKVUtils.sDetailInfo.noise_controls.get() ==2) {
            return getString(CommonUtils.getString(R.string.voice_type_1)) + "/" +
                    getString(CommonUtils.getString(R.string.voice_type_3));

        } else  if(MMKVUtils.sDetailInfo.noise_controls.get() ==3) {
            return getString(CommonUtils.getString(R.string.voice_type_2)) + "/" +
                    getString(CommonUtils.getString(R.string.voice_type_3));

        } else  if(MMKVUtils.sDetailInfo.noise_controls.get() ==4) {
            return getString(CommonUtils.getString(R.string.voice_type_1)) + "/" +
                    getString(CommonUtils.getString(R.string.voice_type_2));

        } else {
            return "";
        }

    }

    public void editLaboratory() {
        if (CommonUtils.isDisConnect()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
            return;
        }

        if (CommonUtils.clickQuick()) {
            return;
        }

        Intent intent = new Intent(TwsSettingActivity.this, EnterLaboratoryActivity.class);
        startActivity(intent);
    }
}
