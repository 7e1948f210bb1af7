/*
 * Drives the main detail screen for a connected pair of wireless earbuds, rendering battery,
 * sound-effect, noise-mode and lighting state held in the shared MMKVUtils.sDetailInfo object and
 * sending read or write JSON commands to the earbuds through the CommonUtils task queue. State
 * changes come back as EventBus events, handled on the main thread, which refresh the matching
 * views or the disconnect overlay. Lifecycle callbacks start and stop a 30-second battery poll,
 * while checkVersion asks for app and firmware update info and combines both answers into one "has
 * new" flag. A left drawer hosts navigation to the other settings screens.
 */
package com.meldero.am.tws.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.VersionInfoBean;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.common.dialog.FinishDialog;
import com.meldero.am.tws.common.view.CustomeMovebutton;
import com.meldero.am.tws.databinding.ActivityTwsDetailBindingImpl;
import com.meldero.am.tws.event.ChangeLanguageEvent;
import com.meldero.am.tws.event.ClosePageEvent;
import com.meldero.am.tws.event.DetailPageConnectEvent;
import com.meldero.am.tws.event.DevicesInfoEvent;
import com.meldero.am.tws.event.GetVersionEvent;
import com.meldero.am.tws.event.NetworkChangeEvent;
import com.meldero.am.tws.event.OTASuccessEvent;
import com.meldero.am.tws.net.ResultCallback;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.DensityUtils;
import com.meldero.am.tws.utils.FileLogUtils;
import com.meldero.am.tws.utils.ImageLoadUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.NetWorkUtils;
import com.meldero.am.tws.utils.PermissionUtils;
import com.meldero.am.tws.utils.ToastUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.utils.BluetoothUtils;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;
import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

/**
 * Also implements SkinCompatSupportable, so the skin library calls applySkin whenever the skin
 * changes, letting this screen refresh bindings and status-bar colours itself.
 */
public class TwsDetailActivity extends BaseActivity implements SkinCompatSupportable {

    /**
     * Set true in onCreate and reset to false only on the double-back exit path, so other code can
     * tell whether this screen has been opened in the current process.
     */
    public static boolean sHadOpen;
    /**
     * Bluetooth address of the SPP link in sDetailInfo, recorded in onCreate only when both
     * sDetailInfo and its mSPP are non-null.
     */
    public static String sLastSspId;

    private com.meldero.am.tws.databinding.ActivityTwsDetailBindingImpl binding;
    /**
     * Rotating "reconnecting" animation on the try-again button; non-null only while a connect
     * attempt is being shown, and cancelled on every connection event.
     */
    private RotateAnimation mAnimationHeader;
    private BluetoothDevice mBluetoothDevice;
    /**
     * True between onCreate and the first onResume, so that first resume delays the battery poll
     * rather than firing it at once.
     */
    private boolean mFromCreate;
    private VersionInfoBean.DataBean mTwsDataBean;
    /**
     * Dialog asking the user to update earbud firmware; kept so that an OTASuccessEvent can
     * dismiss it.
     */
    private FinishDialog mPleaseOtaDialog;
    /**
     * Self-rescheduling battery poll, rebuilt on every onResume and removed from the handler in
     * onPause.
     */
    private Runnable mChargeRunnable;
    private Runnable mGetInfoRunnable;
    /**
     * mCheckTimes counts version-check answers received and mCheckResult sums their results; both
     * are volatile and changed in the synchronized updateVersion because the network callbacks may
     * run off the main thread.
     */
    private volatile int mCheckTimes;
    private volatile int mCheckResult;

    /**
     * Time of the last back press outside the drawer, used for the press-twice-to-exit window; it
     * starts at 0, so the first press always lands outside the window.
     */
    long mLastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sHadOpen = true;
        mFromCreate = true;
        // The layout binding reads from MMKVUtils.sDetailInfo directly, so that object must
        // already be filled in before this screen starts.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tws_detail);
        binding.setActivity(this);
        binding.setInfoBean(MMKVUtils.sDetailInfo);
        binding.setTwsListItemBean(MMKVUtils.sDetailInfo.mBleDevice);
        MMKVUtils.setLinkedTwsInfo();

        TypedValue value = new TypedValue();
        // Resolves the animated image through the skin resources so the active skin can supply its
        // own variant of the resource.
        SkinCompatResources.getValue(this, R.mipmap.tws_detail_webp, value, true);
        ImageLoadUtils.loadWeb(binding.gifImg, value.resourceId, 4000, null);
        // Without the inherited handler none of the delayed work below can run, so the app is
        // reinitialised and this screen closes before anything else is scheduled.
        if (mHandler == null) {
            MyApplication.reInitApp();
            finish();
            return;
        }
        // Swaps the one-shot animated image for the static one at 4500 ms, that is the 4000 ms
        // play duration given to loadWeb plus a 500 ms margin.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.gifImg.setVisibility(View.INVISIBLE);
                binding.gifImg1.setVisibility(View.VISIBLE);
            }
        }, 4000+500);
        binding.left.setProgress(MMKVUtils.sDetailInfo.batteryLeft.get());
        binding.right.setProgress(MMKVUtils.sDetailInfo.batteryRight.get());
        binding.charge.setProgress(MMKVUtils.sDetailInfo.batteryBox.get());

        // Tells other open screens to close, leaving this one as the base of the stack.
        EventBus.getDefault().post(new ClosePageEvent(ClosePageEvent.OTHER_ACTIVITY));
        mGetInfoRunnable = new Runnable() {
            @Override
            public void run() {
                getInfo();
            }
        };
        // Version check runs before bindInfo; its answers arrive later through callbacks, so order
        // here does not change what the views show.
        checkVersion();
        bindInfo();
        if (MMKVUtils.sDetailInfo != null && MMKVUtils.sDetailInfo.mSPP != null) {
            FileLogUtils.saveLog("log:" + MMKVUtils.sDetailInfo.mSPP.getBluetoothAddress());
            sLastSspId = MMKVUtils.sDetailInfo.mSPP.getBluetoothAddress();
        }
    }

    private CustomeMovebutton customeMovebutton;
    private WindowManager wm;

    private WindowManager.LayoutParams wmParams;

    /**
     * The overlay button needs the "draw over other apps" permission on API 23 and up; if it is
     * missing, the system settings page is opened with request code 10, and onActivityResult
     * finishes the job.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // 启动Activity让用户授权
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 10);
            } else {
                showSuspendedButton();
            }
        } else {
            showSuspendedButton();
        }
    }

    /**
     * 展示悬浮小球
     */
    void showSuspendedButton(){
        // Uses the application context's WindowManager so the overlay is not tied to this
        // activity's window.
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // The layout params object comes from the application and is changed in place, so any
        // other holder of it sees these values.
        wmParams = ((MyApplication) getApplication()).getMywmParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        //设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        //以屏幕左上角为原点，设置x、y初始值
        wmParams.x = screenWidth-150;
        wmParams.y = screenHeight-110;
        //设置悬浮球的长宽
        wmParams.width = DensityUtils.dip2px(55f,this);
        wmParams.height = DensityUtils.dip2px(55f,this);

        //将悬浮球初始化
        customeMovebutton = new CustomeMovebutton(getApplicationContext());
        // Each tap on the floating button toggles between the default skin and the built-in skin
        // whose name is tested here, and the skin library then calls applySkin on supporting
        // screens.
        customeMovebutton.setImageResource(R.mipmap.ic_detail_light_legion);
        //添加悬浮球
        wm.addView(customeMovebutton, wmParams);
        //注册监听
        customeMovebutton.setOnSpeakListener(new CustomeMovebutton.OnSpeakListener() {
            @Override
            public void onSpeakListener() {

                if (SkinPreference.getInstance()
                        .getSkinName().equals("legion")){
                    //恢复原有的皮肤
                    SkinCompatManager.getInstance().restoreDefaultTheme();
                }else {
                    //切换到 legion 皮肤
                    SkinCompatManager.getInstance().loadSkin("legion", SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN);
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers the overlay-permission request sent by checkPermission; it checks the
        // permission again because the result code alone does not say whether it was granted.
        if(requestCode == 10){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // 判断是否获得了权限
                    Toast.makeText(this, "not granted", Toast.LENGTH_SHORT).show();
                } else {
                    showSuspendedButton();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay button exists only after showSuspendedButton ran, so the null check skips
        // removal when it was never added.
        if (customeMovebutton != null) {
            wm.removeView(customeMovebutton);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each run asks for left, right and case battery levels as three separate queued tasks,
        // but only while the disconnect overlay is hidden; it then re-posts itself every 30 s for
        // as long as it stays on the handler.
        mChargeRunnable = new Runnable() {
            @Override
            public void run() {
                if (binding.disconnectLayout.getVisibility() != View.VISIBLE) {
                    CommonUtils.addTask(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.sendJson("{\"UPDATE-PARA\":\"BAT-L\"}", CommonUtils.sBleWriteCallback);
                        }
                    });
                    CommonUtils.addTask(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.sendJson("{\"UPDATE-PARA\":\"BAT-R\"}", CommonUtils.sBleWriteCallback);
                        }
                    });
                    CommonUtils.addTask(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.sendJson("{\"UPDATE-PARA\":\"BAT-CHA\"}", CommonUtils.sBleWriteCallback);
                        }
                    });
                }
                if (mHandler != null && mChargeRunnable != null) {
                    mHandler.postDelayed(mChargeRunnable, 30 * 1000);
                }
            }
        };
        if (mHandler != null) {
            // Coming back from another screen polls at once; on the first resume after onCreate
            // the poll waits 30 s.
            if (!mFromCreate) {
                mHandler.post(mChargeRunnable);
            } else {
                mHandler.postDelayed(mChargeRunnable, 30 * 1000);
            }
        }
        mFromCreate = false;
        // Refreshes sound and lighting labels on each resume, since settings screens opened from
        // here may have changed them.
        updateSoundName();
        updateLight();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the poll while hidden; the runnable reposts itself only when it actually runs, so
        // removing it here ends the cycle until the next onResume.
        if (mHandler != null && mChargeRunnable != null) {
            mHandler.removeCallbacks(mChargeRunnable);
        }
    }

    /**
     * Static, so any caller can trigger a full refresh; it queues ten single-key read requests,
     * each as its own task so the queue sends them one at a time, and the answers come back as
     * DevicesInfoEvent updates.
     */
    public static void getInfo() {
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"BT-TWSVERSION\"}", CommonUtils.sBleWriteCallback);
            }
        });
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"BAT-L\"}", CommonUtils.sBleWriteCallback);
            }
        });
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"BAT-R\"}", CommonUtils.sBleWriteCallback);
            }
        });
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"BT-NAME\"}", CommonUtils.sBleWriteCallback);
            }
        });
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"DENOISE\"}", CommonUtils.sBleWriteCallback);
            }
        });
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"BAT-CHA\"}", CommonUtils.sBleWriteCallback);
            }
        });
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"USER-DPS-EQ\"}", CommonUtils.sBleWriteCallback);
            }
        });
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"TWS-RGB-SHOW-MODE\"}", CommonUtils.sBleWriteCallback);
            }
        });
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"TWS-RGB-FLASHING\"}", CommonUtils.sBleWriteCallback);
            }
        });
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"UPDATE-PARA\":\"TWS-RGB-BREATH\"}", CommonUtils.sBleWriteCallback);
            }
        });
    }

    public void showMenu() {
        // The quick-click guard runs first, then the drawer is blocked while the disconnect
        // overlay is visible.
        if (CommonUtils.clickQuick()) {
            return;
        }
        if (binding.disconnectLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // Acts as a toggle; opening the drawer also re-runs the version check so the update marker
        // shown in it is current.
        if (binding.main.isDrawerOpen(Gravity.LEFT)) {
            binding.main.closeDrawer(Gravity.LEFT);
        } else {
            checkVersion();
            binding.main.openDrawer(Gravity.LEFT);
        }
    }

    public void openMyTws() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        binding.main.closeDrawer(Gravity.LEFT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeLanguageEvent event) {
        // Re-reads each static label after a language change, as those texts are set in code and
        // are not rebound by the layout.
        binding.myTws.setText(getString(CommonUtils.getString(R.string.my_tws)));
        binding.language.setText(getString(CommonUtils.getString(R.string.language_switch)));
        binding.manual.setText(getString(CommonUtils.getString(R.string.manual)));
        binding.light.setText(getString(CommonUtils.getString(R.string.lighting_1)));
        binding.sound1.setText(getString(CommonUtils.getString(R.string.sound_effect_setting)));
        binding.light1.setText(getString(CommonUtils.getString(R.string.lighting_effect_setting)));
        binding.about.setText(getString(CommonUtils.getString(R.string.about)));
        binding.tvVoiceType1.setText(CommonUtils.getString(R.string.voice_type_1));
        binding.tvVoiceType2.setText(CommonUtils.getString(R.string.voice_type_2));
        binding.tvVoiceType3.setText(CommonUtils.getString(R.string.voice_type_3));
        updateSoundName();
        updateLight();
    }

    public void editLanguage() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        startActivity(new Intent(this, TwsSettingLanguageActivity.class));
    }

    /**
     * Lets callers supply the classic Bluetooth device; if it is never set, reConnect resolves one
     * from the SPP info.
     */
    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.mBluetoothDevice = bluetoothDevice;
    }

    public void reConnect() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        // Bluetooth must be on before either reconnect path is tried.
        if (!PermissionUtils.isBluetoothOpen()) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.please_open_bu)));
            return;
        }
        // When connectType returns 2 the BLE path is taken: the page status is set to 1 before
        // connecting so the connecting state is shown at once; any other type goes through
        // re-bonding of the classic device.
        if (CommonUtils.connectType(MMKVUtils.sDetailInfo.mBleDevice) == 2) {
            CommonUtils.updatePageStatus(MMKVUtils.sDetailInfo.mBleDevice, 1);
            CommonUtils.connect(this, MMKVUtils.sDetailInfo.mBleDevice, false, null, null);
        } else {
            if (mBluetoothDevice == null) {
                mBluetoothDevice = CommonUtils.getBluetoothDevice(MMKVUtils.sDetailInfo.mSPP);
            }
            if (mBluetoothDevice != null) {
                BluetoothUtils.createOrRemoveBond(2, mBluetoothDevice);
                // The bond time counter is cleared before a new bond attempt starts.
                CommonUtils.sBondBTTime = 0;
                CommonUtils.bondBT(this, MMKVUtils.sDetailInfo.mBleDevice, false);
            } else {
                ToastUtils.show(getString(CommonUtils.getString(R.string.please_connect)));
            }
        }
    }

    public void openManual() {
        // The network check comes before the quick-click guard, so a tap with no network only
        // shows the toast and does not use up the click window.
        if (NetWorkUtils.getNetWorkType(this) == NetWorkUtils.NetWorkType.NONE) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.no_net)));
            return;
        }
        if (CommonUtils.clickQuick()) {
            return;
        }
        Intent intent2 = new Intent();
        intent2.setAction("android.intent.action.VIEW");
        intent2.setData(Uri.parse("https://www.manual.example/tws/user-manual/"));
        startActivity(intent2);
        binding.main.closeDrawer(Gravity.LEFT);
    }

    public void openAbout() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        startActivity(new Intent(this, TwsAboutActivity.class));
        binding.main.closeDrawer(Gravity.LEFT);
    }

    public void goSetting() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        if (binding.disconnectLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // While the drawer is open this button just closes it rather than starting the settings
        // screen.
        if (binding.main.isDrawerOpen(Gravity.LEFT)) {
            binding.main.closeDrawer(Gravity.LEFT);
        } else {
            startActivity(new Intent(this, TwsSettingActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DevicesInfoEvent event) {
        if (event != null) {
            // Routes by event type: 5 refreshes the sound name, 10 and 11 the lighting, -3 the
            // battery bars, and every other type is ignored; for example the type 4 event posted
            // by showText changes nothing here.
            if (event.mType == 5) {
                updateSoundName();
            } else if (event.mType != 10 && event.mType != 11) {
                if (event.mType == -3) {
                    updateBattery();
                }
            } else {
                updateLight();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DetailPageConnectEvent event) {
        if (event != null) {
            // Connection updates are dropped after a user-requested disconnect so the overlay does
            // not come back during exit.
            if (CommonUtils.sUserDisconnect) {
                return;
            }
            // Any running reconnect spinner is cancelled first, so a new status always starts from
            // a stopped animation.
            if (mAnimationHeader != null) {
                mAnimationHeader.cancel();
                mAnimationHeader = null;
            }
            // Status 0 shows the disconnect overlay and the noise-mode highlight matching
            // deNoiseMode 1, 2 or 3; status 1 starts the spinner once; status -1 only changes the
            // text; any other value hides the overlay and all three highlights.
            if (event.mStatus == 0) {
                binding.tryAgainText.setText(CommonUtils.getString(R.string.no_connect));
                binding.disconnectLayout.setVisibility(View.VISIBLE);
                binding.progressLayout.setVisibility(View.INVISIBLE);
                if (MMKVUtils.sDetailInfo.deNoiseMode.get() == 3) {
                    binding.view3.setVisibility(View.VISIBLE);
                } else if (MMKVUtils.sDetailInfo.deNoiseMode.get() == 2) {
                    binding.view2.setVisibility(View.VISIBLE);
                } else if (MMKVUtils.sDetailInfo.deNoiseMode.get() == 1) {
                    binding.view1.setVisibility(View.VISIBLE);
                }
            } else if (event.mStatus == 1) {
                binding.tryAgainText.setText(CommonUtils.getString(R.string.new_connecting));
                if (mAnimationHeader == null) {
                    mAnimationHeader = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_common_loading_dialog_2);
                    binding.tryAgainText.setText(CommonUtils.getString(R.string.new_connecting));
                    binding.tryAgain.startAnimation(mAnimationHeader);
                }
            } else if (event.mStatus == -1) {
                binding.tryAgainText.setText(CommonUtils.getString(R.string.no_connect));
            } else {
                binding.disconnectLayout.setVisibility(View.GONE);
                binding.progressLayout.setVisibility(View.VISIBLE);
                binding.view3.setVisibility(View.GONE);
                binding.view2.setVisibility(View.GONE);
                binding.view1.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OTASuccessEvent event) {
        // Closes the firmware prompt once an update succeeds; the dialog may never have been
        // created, hence the null check.
        if (mPleaseOtaDialog != null) {
            mPleaseOtaDialog.dismiss();
        }
    }

    /**
     * Resets the battery card to its first view, earbuds shown and case hidden, which matches
     * editStatus state 0.
     */
    private void bindInfo() {
        binding.titleText.setText(MMKVUtils.sDetailInfo.newName.get());
        binding.left.setVisibility(View.VISIBLE);
        binding.right.setVisibility(View.VISIBLE);
        binding.charge.setVisibility(View.GONE);
        binding.left.setProgress(MMKVUtils.sDetailInfo.batteryLeft.get());
        binding.right.setProgress(MMKVUtils.sDetailInfo.batteryRight.get());
        binding.charge.setProgress(MMKVUtils.sDetailInfo.batteryBox.get());
        updateSoundName();
        updateLight();
    }

    private void updateLight() {
        // The case label is set here too, so a language change refreshes it along with the
        // lighting text.
        binding.charge.setText(getString(CommonUtils.getString(R.string.charging_case)));
        // effection 2 and 3 hide the colour swatch and fill it with convertToARGB(0); 1 shows
        // effectionColor_1, and any other value, 0 included, shows effectionColor_0.
        if (MMKVUtils.sDetailInfo.effection.get() == 2) {
            binding.light.setText(CommonUtils.getString(R.string.lighting_4));
            CommonUtils.setGradientBackground(binding.lightColor, this, 5, "#" + CommonUtils.convertToARGB(0));
            binding.lightColor.setVisibility(View.INVISIBLE);
        } else if (MMKVUtils.sDetailInfo.effection.get() == 3) {
            binding.light.setText(CommonUtils.getString(R.string.lighting_5));
            CommonUtils.setGradientBackground(binding.lightColor, this, 5, "#" + CommonUtils.convertToARGB(0));
            binding.lightColor.setVisibility(View.INVISIBLE);
        } else if (MMKVUtils.sDetailInfo.effection.get() == 1) {
            binding.light.setText(CommonUtils.getString(R.string.lighting_3));
            CommonUtils.setGradientBackground(binding.lightColor, this, 5, "#" + CommonUtils.convertToARGB(MMKVUtils.sDetailInfo.effectionColor_1.get()));
            binding.lightColor.setVisibility(View.VISIBLE);
        } else {
            binding.light.setText(CommonUtils.getString(R.string.lighting_1));
            CommonUtils.setGradientBackground(binding.lightColor, this, 5, "#" + CommonUtils.convertToARGB(MMKVUtils.sDetailInfo.effectionColor_0.get()));
            binding.lightColor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets all three bars even when some are hidden, so switching the card view later shows
     * current values.
     */
    private void updateBattery() {
        binding.left.setProgress(MMKVUtils.sDetailInfo.batteryLeft.get());
        binding.right.setProgress(MMKVUtils.sDetailInfo.batteryRight.get());
        binding.charge.setProgress(MMKVUtils.sDetailInfo.batteryBox.get());
    }

    private void updateSoundName() {
        Log.e("appLog", "soundModeType:" + MMKVUtils.sDetailInfo.soundModeType1.get());
        Log.e("appLog", "soundModeType:" + MMKVUtils.sDetailInfo.effection.get());

        // Values other than 1, 2 or 3 leave both the stored soundName and the label unchanged.
        if (MMKVUtils.sDetailInfo.soundModeType1.get() == 1) {
            MMKVUtils.sDetailInfo.soundName.set(CommonUtils.getString(R.string.sound_effect_1));
            binding.sound.setText(CommonUtils.getString(R.string.sound_effect_1));
        } else if (MMKVUtils.sDetailInfo.soundModeType1.get() == 2) {
            MMKVUtils.sDetailInfo.soundName.set(CommonUtils.getString(R.string.sound_effect_2));
            binding.sound.setText(CommonUtils.getString(R.string.sound_effect_2));
        } else if (MMKVUtils.sDetailInfo.soundModeType1.get() == 3) {
            MMKVUtils.sDetailInfo.soundName.set(CommonUtils.getString(R.string.sound_effect_3));
            binding.sound.setText(CommonUtils.getString(R.string.sound_effect_3));
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press; otherwise two presses within 3000 ms exit, so
        // presses 2000 ms apart exit and presses 4000 ms apart only show the toast again.
        if (binding.main.isDrawerOpen(Gravity.LEFT)) {
            binding.main.closeDrawer(Gravity.LEFT);
        } else {
            if (Math.abs(System.currentTimeMillis() - mLastClickTime) < 3000) {
                // On exit the flag is cleared, every screen is told to close and BLE is shut down
                // before the process ends.
                sHadOpen = false;
                EventBus.getDefault().post(new ClosePageEvent(ClosePageEvent.ALL_ACTIVITY));
                finishApp();
                System.exit(0);
            } else {
                ToastUtils.show(getString(CommonUtils.getString(R.string.back_to_close)));
            }
            // Recorded after the check, so each press outside the window starts a new window.
            mLastClickTime = System.currentTimeMillis();
        }
    }

    public void finishApp() {
        // Set first so the connection events that the disconnects below may cause are ignored by
        // this screen.
        CommonUtils.sUserDisconnect = true;
        FileLogUtils.saveLog("SDK调用_disconnectAllDevice");
        BleManager.getInstance().disconnectAllDevice();
        FileLogUtils.saveLog("SDK调用_cancelScan");
        BleManager.getInstance().cancelScan();
    }

    public void chooseDeNoiseMode(int type) {
        if (CommonUtils.clickQuick()) {
            return;
        }
        if (binding.disconnectLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // deNoiseMode is written only when the queued task runs, after the command is sent, while
        // the title text and animation update at once.
        CommonUtils.addTask(new Runnable() {
            @Override
            public void run() {
                CommonUtils.sendJson("{\"DENOISE-MODE\":" + type + "}", CommonUtils.sBleWriteCallback);
                MMKVUtils.sDetailInfo.deNoiseMode.set(type);
            }
        }, true);
        showText(type);
    }

    /**
     * Any type other than 1 or 2 shows the third voice-type label.
     */
    private void showText(int type) {
        if (type == 1) {
            binding.nameTitle.setText(CommonUtils.getString(R.string.voice_type_1));
        } else if (type == 2) {
            binding.nameTitle.setText(CommonUtils.getString(R.string.voice_type_2));
        } else {
            binding.nameTitle.setText(CommonUtils.getString(R.string.voice_type_3));
        }
        EventBus.getDefault().post(new DevicesInfoEvent(4, type));
        playNameTextAnim();
    }

    /**
     * Both animators start together through with(): the fade-in runs from 0 to 80 ms and the
     * fade-out, delayed 600 ms, runs from 600 to 680 ms, so the title stays fully visible for
     * about 520 ms.
     */
    private void playNameTextAnim() {
        AnimatorSet set = new AnimatorSet();
        final ObjectAnimator animator = ObjectAnimator.ofFloat(binding.nameTitle, "alpha", 0, 1);
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(binding.nameTitle, "alpha", 1, 0);
        animator.setDuration(80);
        animator2.setDuration(80);
        animator2.setStartDelay(600);
        set.play(animator).with(animator2);
        set.start();
    }

    public void editSound() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        startActivity(new Intent(this, TwsSettingSoundActivity.class));
    }

    public void editLighting() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        // Firmware below the level checked against "2.7.29" gets an update prompt instead of the
        // lighting screens.
        if (CommonUtils.compareVersionForBlackWarrior("2.7.29", CommonUtils.sTwsVersion)) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.tip_please_update)));
            return;
        }
        // A lighting_effect value of 1 blocks editing with a prompt to turn RGB on.
        if (MMKVUtils.sDetailInfo.lighting_effect.get() == 1) {
            ToastUtils.show(getString(CommonUtils.getString(R.string.tip_please_open_rgb)));
            return;
        }
        int effection = MMKVUtils.sDetailInfo.effection.get();
        // effection 0 or 1 opens the colour settings screen, 2 or 3 the lighting list, and any
        // other value opens nothing.
        if (effection == 0 || effection == 1) {
            startActivity(new Intent(this, TwsSettingLightingActivity.class));
        } else if (effection == 2 || effection == 3) {
            startActivity(new Intent(this, TwsLightingListActivity.class));
        }
    }

    /**
     * Current page of the battery card, cycling 0 to 3; it starts at 0, which matches the layout
     * bindInfo sets.
     */
    private int mStatus;

    public void editStatus() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        if (binding.disconnectLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // Each tap moves one step with wrap-around, for example 3 goes to 0: state 0 shows the
        // earbud bars, 1 the case bar, 2 the sound panel and 3 the lighting panel.
        mStatus = (mStatus + 1) % 4;
        if (mStatus == 0) {
            binding.progressL1.setVisibility(View.VISIBLE);
            binding.progressL2.setVisibility(View.GONE);
            binding.progressL3.setVisibility(View.GONE);
            binding.left.setVisibility(View.VISIBLE);
            binding.right.setVisibility(View.VISIBLE);
            binding.charge.setVisibility(View.GONE);
            binding.left.setProgress(MMKVUtils.sDetailInfo.batteryLeft.get());
            binding.right.setProgress(MMKVUtils.sDetailInfo.batteryRight.get());
        } else if (mStatus == 1) {
            binding.progressL1.setVisibility(View.VISIBLE);
            binding.progressL2.setVisibility(View.GONE);
            binding.progressL3.setVisibility(View.GONE);
            binding.left.setVisibility(View.GONE);
            binding.right.setVisibility(View.GONE);
            binding.charge.setVisibility(View.VISIBLE);
            binding.charge.setProgress(MMKVUtils.sDetailInfo.batteryBox.get());
        } else if (mStatus == 2) {
            binding.progressL1.setVisibility(View.INVISIBLE);
            binding.progressL2.setVisibility(View.VISIBLE);
            binding.progressL3.setVisibility(View.GONE);
            updateSoundName();
        } else {
            binding.progressL1.setVisibility(View.INVISIBLE);
            binding.progressL2.setVisibility(View.GONE);
            binding.progressL3.setVisibility(View.VISIBLE);
            updateLight();
        }
    }

    private void checkVersion() {
        // Counters are reset so updateVersion counts only the answers from this round.
        mCheckTimes = 0;
        mCheckResult = 0;
        FileLogUtils.saveLog("checkVersion" + CommonUtils.sTwsVersion + ":" + CommonUtils.sTwsAppVersion);
        CommonUtils.checkAppVersion(1, new ResultCallback<VersionInfoBean>() {
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
            }

            @Override
            public void onResponse(VersionInfoBean response) {
                int result = 0;
                // Marks an app update only when the response has both a URL and a version and
                // compareVersion accepts it against the running app version.
                if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getUrl()) && !TextUtils.isEmpty(response.getData().getVersion()) && CommonUtils.compareVersion(response.getData().getVersion(), CommonUtils.sTwsAppVersion)) {
                    result = 1;
                }
                MMKVUtils.sDetailInfo.haveNewApp.set(result);
                updateVersion(result);
            }
        });
        // The firmware update check is requested only when the comparison against "2.7.13" returns
        // false.
        if (!CommonUtils.compareVersionForBlackWarrior("2.7.13", CommonUtils.sTwsVersion)) {
            CommonUtils.checkAppVersion(2, new ResultCallback<VersionInfoBean>() {
                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                }

                @Override
                public void onResponse(final VersionInfoBean response) {
                    int result = 0;
                    if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getUrl()) && !TextUtils.isEmpty(response.getData().getVersion()) && CommonUtils.compareVersion(response.getData().getVersion(), CommonUtils.sTwsVersion)) {
                        result = 1;
                    }
                    MMKVUtils.sDetailInfo.haveNewTws.set(result);
                    updateVersion(result);
                    // The dialog work is moved to the UI thread because this callback may not run
                    // on it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTwsDataBean = response.getData();
                            // The blocking update prompt is shown only when the comparison against
                            // "2.7.28" returns true, that is for the same firmware levels being
                            // asked to update.
                            if (CommonUtils.compareVersionForBlackWarrior("2.7.28", CommonUtils.sTwsVersion)) {
                                mPleaseOtaDialog = new FinishDialog(TwsDetailActivity.this, 2);
                                mPleaseOtaDialog.setListener(new FinishDialog.Listener() {
                                    @Override
                                    public void cancel() {
                                        if (mPleaseOtaDialog != null) {
                                            mPleaseOtaDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void ok() {
                                        // Uses a separate quick-click guard so repeated taps on OK
                                        // do not open several version screens.
                                        if (CommonUtils.clickQuick2()) {
                                            return;
                                        }
                                        Intent intent = new Intent(TwsDetailActivity.this, TwsVersionActivity.class);
                                        intent.putExtra("type", 2);
                                        // Passes the description, URL and version only when the
                                        // firmware response had data; otherwise the version screen
                                        // gets just the type.
                                        if (mTwsDataBean != null) {
                                            intent.putExtra("info", mTwsDataBean.getDescription());
                                            intent.putExtra("url", mTwsDataBean.getUrl());
                                            intent.putExtra("version", mTwsDataBean.getVersion());
                                        }
                                        startActivity(intent);
                                    }
                                });
                                mPleaseOtaDialog.show();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Combines the two check results: haveNew is written only once two answers are counted, and
     * any positive sum is clamped to 1, so for example 0 + 1 gives 1 and 1 + 1 also gives 1.
     */
    private synchronized void updateVersion(int result) {
        mCheckTimes++;
        mCheckResult += result;
        if (mCheckTimes >= 2) {
            if (mCheckResult > 0) {
                mCheckResult = 1;
            }
            MMKVUtils.sDetailInfo.haveNew.set(mCheckResult);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkChangeEvent event) {
        // Re-checks versions only when the network change leaves a connection up.
        if (event != null && NetWorkUtils.getNetWorkType(this) != NetWorkUtils.NetWorkType.NONE) {
            checkVersion();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GetVersionEvent event) {
        if (event != null) {
            checkVersion();
        }
    }

    @Override
    public void applySkin() {
        // 先改值再还原，触发降噪模式的绑定刷新
        int tempType = MMKVUtils.sDetailInfo.deNoiseMode.get();
        MMKVUtils.sDetailInfo.deNoiseMode.set(30);
        MMKVUtils.sDetailInfo.deNoiseMode.set(tempType);

        // Dark status-bar text and the alternate background colour are used only when the active
        // skin name equals the one tested here; every other skin gets the default colour.
        ImmersionBar.with(this).
                statusBarDarkFont(SkinPreference.getInstance()
                        .getSkinName().equals("legion")
                        ,0.2f)
                .statusBarColor(SkinPreference.getInstance()
                                .getSkinName().equals("legion") ? R.color.main_back_ground_legion: R.color.main_back_ground)
        .fitsSystemWindows(true)
                .init();
    }

    public void editLaboratory() {
        if (CommonUtils.clickQuick()) {
            return;
        }
        startActivity(new Intent(this, EnterLaboratoryActivity.class));
    }
}
