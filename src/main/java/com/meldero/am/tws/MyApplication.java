/*
 * Sets up the process once at launch. It restores stored settings and the skin theme, picks a
 * default language from the device locale on first run, and configures BLE scanning, HTTP, image
 * loading and file logging. It then installs Bluetooth listeners that react to bonding, adapter
 * on/off and classic connect/disconnect. These listeners and the activity lifecycle callbacks
 * share static state: sActivity, updated on every resume, is the page handed to reconnect calls,
 * detail-page updates and the break dialog. Flags in CommonUtils, MMKVUtils and TwsDetailActivity
 * decide whether a reconnect opens the detail page. Bond and connect work is deferred, by a 3 s
 * handler post and a 300 ms timer respectively.
 */
package com.meldero.am.tws;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.common.dialog.OneButtonDialog;
import com.meldero.am.tws.common.view.SkinGradientRoundProgressViewManager;
import com.meldero.am.tws.event.BTStateChangeEvent;
import com.meldero.am.tws.event.ClosePageEvent;
import com.meldero.am.tws.event.DetailPageConnectEvent;
import com.meldero.am.tws.event.DevicesInfoEvent;
import com.meldero.am.tws.net.NetworkConnectChangedReceiver;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.FileLogUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.utils.ToastUtils;
import com.meldero.am.tws.view.BluetoothActivity;
import com.meldero.am.tws.view.MainActivity;
import com.meldero.am.tws.view.SplashActivityDefault;
import com.meldero.am.tws.view.TwsDetailActivity;
import com.meldero.am.tws.view.TwsVersionActivity;
import com.clj.fastble.BleManager;
import com.clj.fastble.bluetooth.CommJosn;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BluetoothSPPDevice;
import com.clj.fastble.interfaces.IBTBoudListener;
import com.clj.fastble.interfaces.IBTConnectListener;
import com.clj.fastble.interfaces.IBTScanListener;
import com.clj.fastble.interfaces.IBTStateListener;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.BluetoothHelper;
import com.clj.fastble.utils.BluetoothUtils;
import com.clj.fastble.utils.FileLogUtils2;
import com.clj.fastble.utils.MyLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;
import skin.support.app.SkinCardViewInflater;
import skin.support.constraint.app.SkinConstraintViewInflater;
import skin.support.design.app.SkinMaterialViewInflater;

public class MyApplication extends Application {

    /**
     * One break dialog is shared by the adapter-off and disconnect handlers. Both check isShowing
     * before creating another, and the connect path dismisses it once a reconnect completes.
     */
    public static OneButtonDialog mBreakOneButtonDialog;
    /**
     * Set in onActivityResumed to the most recently resumed activity. Nothing in this class clears
     * it on pause or destroy.
     */
    public static Activity sActivity;
    //正在扫描的标签
    public static volatile boolean sHadScan = false;
    //是否初始化过金典扫描参数
    public static volatile boolean sHadInitBlueTooth = false;
    //扫描超时时间
    public static long sScanRuleTime;
    /**
     * Assigned first thing in onCreate. getAppContext returns null before that point.
     */
    private static Context context;
    /**
     * Values for APP_STATUS. A newly started process always begins at APP_STATUS_KILLED, because
     * the static initializer runs again.
     */
    public static final int APP_STATUS_KILLED = 0;

    public static final int APP_STATUS_NORMAL = 1;

    // app从被杀死到重新被打开的标记
    public static int APP_STATUS = APP_STATUS_KILLED;

    /**
     * Created once per Application. The getter returns this same instance, so every caller reads
     * and mutates one shared LayoutParams.
     */
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    public WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // MMKV must be initialized before MMKVUtils.init and every later MMKVUtils read. The
        // returned storage root directory is logged further down.
        String rootDir =  MMKV.initialize(this);

        MMKVUtils.init();
        //默认主题
        SkinCompatManager.withoutActivity(this)
                .addInflater(new SkinAppCompatViewInflater())           // 基础控件换肤初始化
                .addInflater(new SkinMaterialViewInflater())            // material design 控件换肤初始化[可选]
                .addInflater(new SkinConstraintViewInflater())          // ConstraintLayout 控件换肤初始化[可选]
                .addInflater(new SkinCardViewInflater())                // CardView v7 控件换肤初始化[可选]
                .setSkinStatusBarColorEnable(false)                     // 关闭状态栏换肤，默认打开[可选]
                .setSkinWindowBackgroundEnable(false)                   // 关闭windowBackground换肤，默认打开[可选]
                .loadSkin();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);    // 使用 vector XML 或者 AnimatedVectorDrawable 时，请打开
        SkinCompatManager.getInstance().restoreDefaultTheme();
        // 电量圆环由自己的 inflater 创建
        SkinGradientRoundProgressViewManager.init(this);


        // Puts these cross-screen flags in their starting state before any activity or Bluetooth
        // callback reads them.
        sHadInitBlueTooth = false;
        TwsDetailActivity.sHadOpen = false;
        CommonUtils.sUserDisconnect = false;
        BluetoothActivity.sHadOpenBluetooth = false;
        //Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // A stored language of -1 means none has been chosen yet, so only then is the locale
        // mapped: zh→1, ja→3, ko→4, and anything else→2. For example, a French device reports "fr"
        // and stores 2.
        MMKVUtils.getLanguage();
        if (MMKVUtils.language.get() == -1) {
            String language = "";
            try {
                // If reading the locale throws, language stays empty and falls through to the
                // default value 2.
                language = getResources().getConfiguration().locale.getLanguage();
            } catch (Exception e) {

            }
            if ("zh".equals(language)) {
                MMKVUtils.language.set(1);
            } else if ("ja".equals(language)) {
                MMKVUtils.language.set(3);
            } else if ("ko".equals(language)) {
                MMKVUtils.language.set(4);
            } else {
                MMKVUtils.language.set(2);
            }

            // Applies the value just chosen. When a language was already stored, this block and
            // the call are skipped.
            MMKVUtils.setLanguage();
        }
        // onCreate runs on the main thread, so this Handler posts onto the main looper. The bond
        // listener's delayed reconnect depends on it being set here.
        CommonUtils.sHandler = new Handler();
        Log.e("appLog", rootDir);
        // Copies the stored delay values into CommJosn statics so the Bluetooth library code reads
        // them from there.
        CommJosn.sAppDelay = MMKVUtils.getAppDelay();
        CommJosn.sSdkDelay = MMKVUtils.getSdkDelay();

        Log.e("appLog", "app:" + CommJosn.sAppDelay);
        Log.e("appLog", "sdk:" + CommJosn.sSdkDelay);


        // Both file loggers must be ready before the listeners below start calling saveLog.
        FileLogUtils.init(this);
        FileLogUtils2.init(this);

        // Runs before the listeners are installed; those listeners read MMKVUtils.sDetailInfo and
        // sHadLinked.
        MMKVUtils.getLinkedTwsInfo();


        Fresco.initialize(this);
        initBlu();

        initHttp();
        ToastUtils.init();


        // BluetoothUtils.initBlueTooth is called only on API 30 (R) and lower.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            BluetoothUtils.initBlueTooth(getBaseContext());
        }
        // All four listeners are attached before mBluetoothHelper.init(this) runs further down.
        mBluetoothHelper = new BluetoothHelper();
        mBluetoothHelper.setBTScanListener(new IBTScanListener() {
            @Override
            public void onScanStart() {
                // Each new scan starts from empty found-device and bond lists.
                MMKVUtils.sBluetoothDevice.clear();
                MMKVUtils.sHadBonds.clear();
                FileLogUtils.saveLog("SDK调用金典蓝牙：onScanStar");
            }

            @Override
            public void onScanStop(List<BluetoothDevice> scanResultList) {
                FileLogUtils.saveLog("SDK调用金典蓝牙：onScanStop");
                // Resets the rebond status to 0 whenever a scan stops. A successful bond sets it
                // to 2.
                CommonUtils.sReBondStatus = 0;
            }

            @Override
            public void onFindDevice(BluetoothDevice bluetoothDevice) {
                // BluetoothDevice equality compares addresses, so a device reported several times
                // during one scan is stored and logged once.
                if (!MMKVUtils.sBluetoothDevice.contains(bluetoothDevice)) {
                    FileLogUtils.saveLog("SDK调用金典蓝牙onFindDevice：" + bluetoothDevice.getAddress() + bluetoothDevice.getName());

                    MMKVUtils.sBluetoothDevice.add(bluetoothDevice);
                }
            }
        });
        mBluetoothHelper.setBTBoudListener(new IBTBoudListener() {
            @Override
            public void onBondStateChange(BluetoothDevice bluetoothDevice) {
                FileLogUtils.saveLog("onBondStateChange" + bluetoothDevice.getBondState());
                // BOND_NONE, BOND_BONDING and BOND_BONDED are 10, 11 and 12, so this matches
                // bonding or bonded and clears sShowFail for both.
                if (bluetoothDevice.getBondState() >= BluetoothDevice.BOND_BONDING) {
                    CommonUtils.sShowFail = false;
                }
                FileLogUtils.saveLog("" + bluetoothDevice.getBondState());
                // Once bonded, the guide page is closed, any pending bond runnable is removed, and
                // the matching BleDevice is looked up for the delayed reconnect.
                if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    CommonUtils.sReBondStatus = 2;
                    EventBus.getDefault().post(new ClosePageEvent(ClosePageEvent.GUIDE_ACTIVITY));
                    CommonUtils.removeBondRunnable();
                    BleDevice bleDevice = CommonUtils.getBleDevice(bluetoothDevice);

                    FileLogUtils.saveLog(bluetoothDevice.getBondState()+"" + TwsDetailActivity.sHadOpen + bleDevice);
                    if (CommonUtils.sHandler != null) {
                        // Waits 3000 ms on the main handler before reconnecting. If sHandler were
                        // null, the bond would be logged but no reconnect attempted.
                        CommonUtils.sHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Any exception inside the delayed task is caught and logged, so a
                                // failed reconnect is recorded in the log.
                                try {

                                    // This local shadows the listener's bluetoothDevice parameter.
                                    // From here on, the name refers to the SPP device parsed from
                                    // the BLE scan record.
                                    BluetoothSPPDevice bluetoothDevice = null;
                                    if (bleDevice != null) {
                                        bluetoothDevice = BluetoothUtils.getBluetoothDevice(false, bleDevice.getScanRecord());
                                    }
                                    boolean open = false;
                                    // open becomes true only when a previous SPP id exists and
                                    // differs from this device's SPP address. For example, a last
                                    // id of "aa" and a new address "bb" gives true, while an equal
                                    // address or an empty last id gives false.
                                    if (!TextUtils.isEmpty(TwsDetailActivity.sLastSspId) && bluetoothDevice != null && !TwsDetailActivity.sLastSspId.equals(bluetoothDevice.getBluetoothAddress())) {
                                        open = true;
                                    }
                                    FileLogUtils.saveLog("log2:" + TwsDetailActivity.sLastSspId);
                                    FileLogUtils.saveLog("log1:2" + open);
                                    if (bleDevice != null) {
                                        // Only connect type 2 with a parsed SPP device leads to a
                                        // connect; other types just log the type.
                                        int type = CommonUtils.connectType(bleDevice);

                                        FileLogUtils.saveLog(type+"");

                                        if (type == 2) {

                                            if(bluetoothDevice != null){
                                                TwsListItemBean twsListItemBean = new TwsListItemBean(bleDevice.getDevice(), bleDevice.getRssi(), bleDevice.getScanRecord(), bleDevice.getTimestampNanos());
                                                twsListItemBean.id.set(bleDevice.getMac());
                                                twsListItemBean.newName.set(bleDevice.getName());
                                                // Marks the rebuilt list item as connectable before
                                                // handing it to CommonUtils.connect.
                                                twsListItemBean.canLinkStatus.set(1);;
                                                // The detail page is requested when the device
                                                // differs from the last one or the detail page is
                                                // not open. With sHadOpen true and the same device,
                                                // the flag is false.
                                                CommonUtils.connect(sActivity, twsListItemBean, open || !TwsDetailActivity.sHadOpen, bluetoothDevice, null);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("appLog", "bond reconnect failed", e);
                                    FileLogUtils.saveLog("bond reconnect failed：" + e);
                                }
                            }
                        }, 3000);
                    }
                }
            }
        });
        mBluetoothHelper.setBTStateListener(new IBTStateListener() {
            @Override
            public void onStateChange(int state) {
                FileLogUtils.saveLog("onStateChange：" + state);
                // When the adapter turns off, page 2 gets its stored link status zeroed and a
                // DetailPageConnectEvent(0). Page 1 gets the break dialog unless
                // TwsVersionActivity.sStatus is 2. Any other page value is only logged.
                if (state == BluetoothAdapter.STATE_OFF) {
                    int page = CommonUtils.getCurrentPage(sActivity);
                    if (page == 2) {
                        MMKVUtils.sDetailInfo.mBleDevice.linkStatus.set(0);
                        EventBus.getDefault().post(new DetailPageConnectEvent(0));
                    } else if (page == 1) {
                        if (TwsVersionActivity.sStatus != 2) {
                            try {
                                // A new dialog is made only when none is showing. Exceptions from
                                // creating or showing it are swallowed.
                                if (mBreakOneButtonDialog != null && mBreakOneButtonDialog.isShowing()) {
                                } else {
                                    mBreakOneButtonDialog = new OneButtonDialog(sActivity, 2);
                                    mBreakOneButtonDialog.show();
                                }
                            } catch (Exception E) {

                            }
                        }
                    }
                } else if (state == BluetoothAdapter.STATE_ON) {
                    // Adapter on posts BTStateChangeEvent. Transitional states such as turning on
                    // or off are only logged.
                    EventBus.getDefault().post(new BTStateChangeEvent());
                }
            }


        });
        mBluetoothHelper.setBTConnectListener(new IBTConnectListener() {
            @Override
            public void onConnected(BluetoothDevice device) {

                System.out.println("hehehe蓝牙已连接");

                // The connected flag is set immediately; the reconnect logic waits for the timer.
                MMKVUtils.isConnected.set(true);


                FileLogUtils.saveLog("onConnected：" + device.getAddress() + device.getName());
                // Each connect event creates its own Timer. The task runs 300 ms later on that
                // timer's background thread, not the main thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // Acts only when the connected device matches the stored SPP device and
                        // TwsVersionActivity.sStatus is not 2.
                        if (BluetoothUtils.BluetoothMacComparison(device, MMKVUtils.sDetailInfo.mSPP)) {
                            if (TwsVersionActivity.sStatus != 2) {
                                // Drops the GATT callback and all BLE connections before
                                // reconnecting through CommonUtils.connect.
                                BleManager.getInstance().removeConnectGattCallback(MMKVUtils.sDetailInfo.mBleDevice);

                                BleManager.getInstance().disconnectAllDevice();

                                BleDevice bleDevice = CommonUtils.getBleDevice(device);

                                boolean open = false;

                                BluetoothSPPDevice bluetoothDevice = null;
                                if (bleDevice != null) {
                                    FileLogUtils.saveLog("log3:");
                                    bluetoothDevice = BluetoothUtils.getBluetoothDevice(false, bleDevice.getScanRecord());
                                }
                                // open is true for a different device than the last SPP id.
                                // Otherwise it is true only when getCurrentPage returns 0 or less,
                                // so the same device on page 1 gives false.
                                if (!TextUtils.isEmpty(TwsDetailActivity.sLastSspId) && bluetoothDevice != null && !TwsDetailActivity.sLastSspId.equals(bluetoothDevice.getBluetoothAddress())) {
                                    open = true;
                                }
                                else {
                                    int page = CommonUtils.getCurrentPage(sActivity);
                                    if (page <= 0) {
                                        open = true;
                                    }
                                }
                                FileLogUtils.saveLog("onConnected：open" + open);
                                // With no linked devices stored, nothing is reconnected and any
                                // break dialog stays on screen.
                                if(MMKVUtils.sHadLinked.size() == 0){
                                    return;
                                }
                                // The completion runnable dismisses the break dialog if it is
                                // still showing, swallowing any exception.
                                CommonUtils.connect(sActivity, MMKVUtils.sDetailInfo.mBleDevice, open, null, new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (mBreakOneButtonDialog != null && mBreakOneButtonDialog.isShowing()) {
                                                mBreakOneButtonDialog.dismiss();
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            }
                        }
                    }
                }, 300);

            }

            @Override
            public void onDisConnecting(BluetoothDevice device) {

            }

            @Override
            public void onDisConnect(BluetoothDevice device) {
                System.out.println("hehehe蓝牙已断开");
                MMKVUtils.isConnected.set(false);
                // The retry toast is shown for every disconnect, before the device filter below.
                ToastUtils.show(getString(CommonUtils.getString(R.string.connect_fail_retry)));
                FileLogUtils.saveLog("onDisConnect：" + device.getAddress() + device.getName());
                // While the detail page is open, only the stored SPP device matters. The address
                // is lowercased and stripped of colons before comparing, so "AA:BB:CC:DD:EE:FF"
                // becomes "aabbccddeeff". Other devices are logged as "add" and ignored.
                if (MMKVUtils.sDetailInfo != null && TwsDetailActivity.sHadOpen) {
                    if (!device.getAddress().toLowerCase().replace(":", "").equals(MMKVUtils.sDetailInfo.mSPP.getBluetoothAddress())) {
                        FileLogUtils.saveLog("add");
                        return;
                    }
                }
                int page = CommonUtils.getCurrentPage(sActivity);
                if (page == 2) {
                    ((TwsDetailActivity) sActivity).setBluetoothDevice(device);
                    EventBus.getDefault().post(new DetailPageConnectEvent(0));
                } else if (page == 1) {
                    if (TwsVersionActivity.sStatus != 2) {
                        try {
                            // A dialog already on screen gets the new device instead of a second
                            // dialog being created.
                            if (mBreakOneButtonDialog != null && mBreakOneButtonDialog.isShowing()) {
                                mBreakOneButtonDialog.setBluetoothDevice(device);
                            } else {
                                mBreakOneButtonDialog = new OneButtonDialog(sActivity, 2, device);
                                mBreakOneButtonDialog.show();
                            }
                        } catch (Exception e) {

                        }
                    }
                }

            }

            @Override
            public void onConnectedDevice(List<BluetoothDevice> lastConnectedDevice) {
                // Only the count of previously connected devices is logged.
                FileLogUtils.saveLog("onConnectedDevice：" + lastConnectedDevice.size());
            }

            @Override
            public void onConnecting(BluetoothDevice bluetoothDevice) {
                FileLogUtils.saveLog("onConnecting：" + bluetoothDevice.getAddress());

            }

        });

        mBluetoothHelper.init(this);


        // Library logs go to gaia_Log/log under the app-specific external files directory.
        MyLog.BleLog_PATH_SDCARD_DIR = getExternalFilesDir(null).getPath() + File.separator + "gaia_Log/log";

        MyLog.d("we","we");

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                FileLogUtils.saveLog("activity：" + activity.toString());
                try {
                    // Duplicate-launch guard: if an activity of the same class as the previous one
                    // is created within 2000 ms, the earlier instance is finished. MainActivity
                    // and TwsDetailActivity are exempt. For example, two taps 500 ms apart opening
                    // the same page leave only the second.
                    if (sLastOpen != null && !(activity instanceof MainActivity) && !(activity instanceof TwsDetailActivity)
                            && sLastOpen.getLocalClassName().equals(activity.getLocalClassName()) && Math.abs(sLastOpenTime - System.currentTimeMillis()) < 2000) {
                        sLastOpen.finish();
                        sLastOpen = null;
                    }
                    // Every created activity becomes the reference for the next duplicate check,
                    // along with its creation time.
                    sLastOpen = activity;
                    sLastOpenTime = System.currentTimeMillis();
                } catch (Exception e) {

                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Any destroy clears the reference, even one for a different activity, so the next
                // creation is never treated as a duplicate.
                sLastOpen = null;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });

        // The receiver is registered at runtime for Wi-Fi on/off, Wi-Fi connection and
        // connectivity changes, and stays registered for the life of the process.
        NetworkConnectChangedReceiver networkConnectChangedReceiver = new NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");//wifi开关状态
        filter.addAction("android.net.wifi.STATE_CHANGE");//wifi连接状态
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");//网络连接
        registerReceiver(networkConnectChangedReceiver, filter);
        // EventBus rejects a subscriber class with no @Subscribe methods, so the DevicesInfoEvent
        // handler below is what makes this registration succeed.
        EventBus.getDefault().register(this);

    }

    //记录最后一次启动的页面
    private static Activity sLastOpen;
    private static long sLastOpenTime;

    private BluetoothHelper mBluetoothHelper;

    private void initBlu() {
        // 15 000 ms scan timeout, also exposed statically for other code.
        sScanRuleTime = 15 * 1000;
        BleManager.getInstance().init(this);

        // Enables library logging, allows 1 reconnect attempt after 5000 ms, and sets a 20 s
        // connect timeout and a 5 s per-operation timeout.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);

        UUID.fromString("5052494d-2dab-0341-6972-6f6861424c45");
        // The scan rule has no service filter and autoConnect off, and ends scans after
        // sScanRuleTime.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(null)  // 只扫描指定服务的设备，可选
                .setDeviceMac("")                  // 只扫描指定mac的设备，可选
                .setAutoConnect(false)      // 连接时的autoConnect参数，可选，默认false
                .setScanTimeOut(sScanRuleTime)              // 扫描超时时间，可选
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }


    private void initHttp() {
        EasyHttp.init(this);//默认初始化
        // Sets the base URL that relative requests are resolved against, with debug logging under
        // the tag "EasyHttp".
        EasyHttp.getInstance().setBaseUrl("https://api.vendor.example").debug("EasyHttp", true);
    }

    public static Context getAppContext() {
        return MyApplication.context;
    }

    /**
     * Restarts the UI at the splash page. NEW_TASK is required when starting from the application
     * context, and CLEAR_TASK finishes the activities already in that task.
     */
    public static void reInitApp() {
        Intent intent = new Intent(getAppContext(), SplashActivityDefault.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getAppContext().startActivity(intent);


    }

    /**
     * Runs on the main thread for each DevicesInfoEvent; the body does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DevicesInfoEvent event) {
    }

}
