/*
 * Shared base for the app's screens. It styles the status bar from the current skin, and it
 * restarts the app instead of building a screen when the process state is not normal. It keeps
 * permission and Bluetooth/location state in sync through PermissionUtils.updateInfo. Between
 * onStart and onStop it listens for Bluetooth adapter state broadcasts and for changes to the
 * allowed location providers setting. Permission results and returns from the settings screens
 * trigger the same refresh. From onCreate until onDestroy it subscribes to ClosePageEvent on
 * EventBus, so other code can close whole groups of screens at once.
 */
package com.meldero.am.tws.common;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.R;
import com.meldero.am.tws.event.BoothUseEvent;
import com.meldero.am.tws.event.CloseBluetoothActivityEvent;
import com.meldero.am.tws.event.ClosePageEvent;
import com.meldero.am.tws.helper.DialogHelper;
import com.meldero.am.tws.receiver.BlueToothStatusReceiver;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.FileLogUtils;
import com.meldero.am.tws.utils.PermissionUtils;
import com.meldero.am.tws.utils.ToastUtils;
import com.meldero.am.tws.view.BluetoothActivity;
import com.meldero.am.tws.view.LinkGuideActivity;
import com.meldero.am.tws.view.SplashActivityDefault;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

/**
 * 基础activity
 */
public class BaseActivity extends AppCompatActivity implements SkinCompatSupportable {
    /**
     * Main-thread handler for subclasses. onDestroy drops all of its pending callbacks, and it
     * stays null when onCreate returns early to restart the app.
     */
    protected Handler mHandler;
    /**
     * True from onCreate and onResume until onPause. An OTHER_ACTIVITY close request finishes only
     * screens where this is false, meaning screens that are not in the foreground.
     */
    private boolean mIsResume;
    /**
     * Receiver created by registerReceiver(listener) in onStart and unregistered in onStop.
     */
    private BlueToothStatusReceiver blueToothStatusReceiver;
    private LocationManager mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the skin name, then styles the status bar. The "legion" skin gets a dark status-bar
        // font and its own background color, and any other skin name uses the default background
        // color. applySkin repeats the same setup.
        System.out.println(SkinPreference.getInstance().getSkinName() + "皮肤名称");

        //ImmersionBar沉浸式状态栏配置
        ImmersionBar.with(this)
                .statusBarDarkFont(SkinPreference.getInstance().getSkinName().equals("legion"), 0.2f)
                .statusBarColor(SkinPreference.getInstance().getSkinName().equals("legion") ? R.color.main_back_ground_legion : R.color.main_back_ground)
                .fitsSystemWindows(true)
                .init();


        // Every screen except the splash checks the process-wide status. If it is not normal, the
        // app is reinitialised and this screen finishes immediately, returning before the handler,
        // EventBus registration and action-bar setup below.
        if (!(this instanceof SplashActivityDefault)) {
            if (MyApplication.APP_STATUS != MyApplication.APP_STATUS_NORMAL) {
                FileLogUtils.saveLog("re_init");
                MyApplication.reInitApp();
                finish();
                return;
            }
        }

        mHandler = new Handler();
        mIsResume = true;
        // Registers for ClosePageEvent; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // If the theme provides a support action bar, it is hidden.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Handles answers to the two permission requests made through PermissionUtils. permissions and
     * grantResults are parallel arrays, so index i of one matches index i of the other. If a
     * permission is denied and shouldShowRequestPermissionRationale returns false, as it does
     * after the user chose not to be asked again, a toast is shown and the system settings open. A
     * grant refreshes the shared state, and any exception is swallowed.
     */
    @Override
    public synchronized void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                        int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == PermissionUtils.REQUEST_CODE_LOCATION_PERMISSION) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int result = grantResults[i];
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                ToastUtils.show(getString(CommonUtils.getString(R.string.please_location)));
                                PermissionUtils.openSystemSetting(this);
                            }
                        } else {
                            PermissionUtils.updateInfo(this);
                        }
                    }
                }
            } else if (requestCode == PermissionUtils.REQUEST_CODE_BLUETOOTH_PERMISSION) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int result = grantResults[i];
                    if (permission.equals(Manifest.permission.BLUETOOTH_SCAN)) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN)) {
                                ToastUtils.show(getString(CommonUtils.getString(R.string.please_booth)));
                                PermissionUtils.openSystemSetting(this);
                            }
                        } else {
                            PermissionUtils.updateInfo(this);
                            // Besides refreshing, a granted scan permission is announced with
                            // BoothUseEvent for any subscriber.
                            EventBus.getDefault().post(new BoothUseEvent());
                        }
                    }
                }
            }
        } catch (Exception igono) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the location-settings or system-settings screen re-reads the state,
        // since the user may have changed it there.
        if (requestCode == PermissionUtils.REQUEST_CODE_LOCATION_SETTINGS || requestCode == PermissionUtils.REQUEST_CODE_SYSTEM_SETTING) {
            PermissionUtils.updateInfo(this);
        }
    }

    /**
     * Runs on the main thread. ALL_ACTIVITY finishes every subscribed screen. PERMISSION_ACTIVITY
     * finishes BluetoothActivity, which first posts CloseBluetoothActivityEvent, and
     * LinkGuideActivity. GUIDE_ACTIVITY finishes only LinkGuideActivity, and OTHER_ACTIVITY
     * finishes only screens that are currently paused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClosePageEvent event) {
        if (event != null) {
            if (event.mPageType == ClosePageEvent.ALL_ACTIVITY) {
                finish();
            } else if (event.mPageType == ClosePageEvent.PERMISSION_ACTIVITY && this instanceof BluetoothActivity) {
                EventBus.getDefault().post(new CloseBluetoothActivityEvent());
                finish();
            } else if (event.mPageType == ClosePageEvent.PERMISSION_ACTIVITY && this instanceof LinkGuideActivity) {
                finish();
            } else if (event.mPageType == ClosePageEvent.GUIDE_ACTIVITY && this instanceof LinkGuideActivity) {
                finish();
            } else if (event.mPageType == ClosePageEvent.OTHER_ACTIVITY && !mIsResume) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // mHandler is null when onCreate returned early for a restart.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Non-splash screens close the dialog held by the DialogHelper singleton so it is not left
        // attached to this finished screen.
        if (!(this instanceof SplashActivityDefault)) {
            DialogHelper.getInstance().close();
        }
        try {
            // The app-wide connection-break dialog is dismissed here, except when
            // LinkGuideActivity is destroyed. Exceptions from dismissing are ignored.
            if (!(this instanceof LinkGuideActivity)) {
                if (MyApplication.mBreakOneButtonDialog != null && MyApplication.mBreakOneButtonDialog.isShowing()) {
                    MyApplication.mBreakOneButtonDialog.dismiss();
                }
            }
        } catch (Exception igono) {
        }
    }


    /**
     * Fires when the allowed location providers setting changes (registered in onStart) and
     * refreshes the shared permission state. It is created with no Handler.
     */
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            PermissionUtils.updateInfo(BaseActivity.this);
        }
    };

    /**
     * Refreshes the shared state on every Bluetooth adapter state change; the status value is not
     * used.
     */
    private final BlueToothStatusReceiver.Listener mListener = new BlueToothStatusReceiver.Listener() {
        @Override
        public void onReceive(int status) {
            PermissionUtils.updateInfo(BaseActivity.this);
        }
    };

    /**
     * Registers a new receiver for adapter on/off broadcasts with the given listener. Each call
     * replaces the stored receiver, so only the latest one is unregistered in onStop.
     */
    protected void registerReceiver(BlueToothStatusReceiver.Listener listener) {
        blueToothStatusReceiver = new BlueToothStatusReceiver(listener);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(blueToothStatusReceiver, filter);
    }

    /**
     * Unregisters the receiver from the last registerReceiver(listener) call; does nothing if none
     * was made.
     */
    private void unregisterReceiver() {
        if (blueToothStatusReceiver != null) {
            unregisterReceiver(blueToothStatusReceiver);
        }
    }


    /**
     * The receiver and observer registered here are removed in onStop, so they exist only while
     * the screen is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        registerReceiver(mListener);
        getContentResolver()
                .registerContentObserver(Settings.Secure.getUriFor(
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
                        false,
                        mGpsMonitor
                );
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(mGpsMonitor);
        unregisterReceiver();
    }


    /**
     * Uses the skin library's delegate, so views inflated in this activity are created through it.
     */
    @Override
    public AppCompatDelegate getDelegate() {
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    /**
     * Called through SkinCompatSupportable; reapplies the same skin-dependent status-bar styling
     * as onCreate.
     */
    @Override
    public void applySkin() {

        ImmersionBar.with(this)
                .statusBarDarkFont(SkinPreference.getInstance().getSkinName().equals("legion"), 0.2f)
                .statusBarColor(SkinPreference.getInstance().getSkinName().equals("legion") ? R.color.main_back_ground_legion : R.color.main_back_ground)
                .fitsSystemWindows(true)
                .init();
    }

}
