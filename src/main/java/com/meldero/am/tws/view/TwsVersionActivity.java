/*
 * Shows one of two update pages, picked by the launching intent's "type" extra: an app-update page
 * (type 1) or an earbud firmware page (any other value). For firmware, the update button checks
 * that both earbuds are at 50 percent or more. It then starts and binds the Lorvevel service and
 * downloads the image; a confirm dialog leads to installFile. installFile finds the bonded device
 * that matches the stored SPP address, initialises SPP OTA and starts the OTA thread two seconds
 * later. mStatusListener then drives the rest from FOTA callbacks: progress with a one-minute
 * stall watchdog, applying the firmware on reboot, success handling, or the failure dialog. The
 * static sStatus tracks the phase across these steps: 0 idle or failed, 1 starting the install, 2
 * after applyNewFirmware.
 */
package com.meldero.am.tws.view;

import static com.meldero.am.tws.utils.MMKVUtils.sDetailInfo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.lorvevel.sdk.LorvevelConnector;
import com.lorvevel.sdk.LorvevelSDK;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.FotaStatus;
import com.meldero.am.tws.MyApplication;
import com.meldero.am.tws.R;
import com.meldero.am.tws.common.BaseActivity;
import com.meldero.am.tws.common.dialog.CommonProgressDialog;
import com.meldero.am.tws.common.dialog.FinishDialog;
import com.meldero.am.tws.common.dialog.OneButtonDialog;
import com.meldero.am.tws.common.dialog.UpdateFailDialog;
import com.meldero.am.tws.databinding.ActivityTwsVersionBinding;
import com.meldero.am.tws.event.GetVersionEvent;
import com.meldero.am.tws.event.OTASuccessEvent;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.DownloadRunnable;
import com.meldero.am.tws.utils.FileLogUtils;
import com.meldero.am.tws.utils.VersionFileProvider;
import com.clj.fastble.BleManager;
import com.clj.fastble.bluetooth.LorvevelService;
import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * @Package: com.meldero.am.tws.view
 * @Description: Tws固件升级
 */

public class TwsVersionActivity extends BaseActivity {
    private ActivityTwsVersionBinding binding;
    /**
     * 1 selects the app page and any other value selects the firmware page; onCreate defaults it
     * to 1 when the intent has no "type" extra.
     */
    private int mType;
    /**
     * Download address from the intent; downloadFile returns without downloading while it is null.
     */
    private String mUrl;
    private String mDes;
    private String mVersion;
    /**
     * Reused for two dialogs: the download-finished prompt (FinishDialog type 0) and the
     * upgrade-succeeded prompt (type 1).
     */
    private FinishDialog mDownloadFinishDialog;
    private FinishDialog mInstallFinishDialog;
    private CommonProgressDialog mProgressBar;
    private FinishDialog.Listener mInstallFinishListener;
    /**
     * onActivityResult restarts downloadFile for this request code whatever the resultCode is.
     */
    private static final int REQUEST_CODE_UNKNOWN_APP = 2001;
    /**
     * Last FOTA percentage seen; installFile resets it to 0 before starting the OTA thread, so the
     * first non-zero progress callback counts as a change.
     */
    private int mLastProgress;
    /**
     * Stall watchdog, created lazily on the first progress change and then removed and reposted on
     * every later change; onDestroy removes it so it cannot fire after the activity is gone.
     */
    private Runnable mTimeOutRunnable;
    /**
     * Written by BatteryInfoListener from the battery reply requested in installFile's timer task.
     */
    private int mMasterLevel;
    /**
     * Set once a firmware update starts; onDestroy then turns the connector's reopen flag off and
     * disconnects it.
     */
    private boolean mHadUpdateTws;
    private UpdateFailDialog mUpdateFailDialog;
    /**
     * Static, so it outlives any single instance; onCreate and onDestroy both reset it to 0.
     */
    public static int sStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sStatus = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // Missing "type" falls back to 1, the app page; url, info and version stay null when
            // absent.
            mType = intent.getIntExtra("type", 1);
            mUrl = intent.getStringExtra("url");
            mDes = intent.getStringExtra("info");
            mVersion = intent.getStringExtra("version");
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tws_version);
        binding.setActivity(this);
        if (mType == 1) {
            binding.titleText.setText(CommonUtils.getString(R.string.new_app));
            binding.version.setText(CommonUtils.sTwsAppVersion);
            // The alpha and label only change how the button looks; update() checks the same
            // haveNewApp or haveNewTws flag again before doing anything.
            if (sDetailInfo.haveNewApp.get() == 1) {
                binding.update.setAlpha(1f);
                binding.update.setText(CommonUtils.getString(R.string.update_now_tws));
            } else {
                binding.update.setAlpha(0.3f);
                binding.update.setText(CommonUtils.getString(R.string.is_new));
            }
            binding.warningInfo.setVisibility(View.GONE);
            binding.warningTitle.setVisibility(View.GONE);
        } else {
            binding.titleText.setText(CommonUtils.getString(R.string.new_tws));
            binding.version.setText(CommonUtils.sTwsVersion);
            if (sDetailInfo.haveNewTws.get() == 1) {
                binding.update.setAlpha(1f);
                binding.update.setText(CommonUtils.getString(R.string.update_now_tws));
            } else {
                binding.update.setAlpha(0.3f);
                binding.update.setText(CommonUtils.getString(R.string.is_new));
            }
        }
        binding.newDesTws.setText(mDes);
        binding.newVersion.setText(mVersion);
        // Replaces the version text set in the branch above with the current-version label
        // followed by the stored version string.
        if (mType == 1) {
            binding.version.setText(getString(CommonUtils.getString(R.string.now_version)) + CommonUtils.sTwsAppVersion);
        } else {
            binding.version.setText(getString(CommonUtils.getString(R.string.now_version)) + CommonUtils.sTwsVersion);

        }
        // Both buttons only dismiss mInstallFinishDialog; the null checks keep a callback from
        // failing when that dialog was never created.
        mInstallFinishListener = new FinishDialog.Listener() {
            @Override
            public void ok() {
                if (mInstallFinishDialog != null) {
                    mInstallFinishDialog.dismiss();
                }
            }

            @Override
            public void cancel() {
                if (mInstallFinishDialog != null) {
                    mInstallFinishDialog.dismiss();
                }
            }
        };
        // On the app page the update button is hidden and the store prompt view is shown in its
        // place.
        if (mType == 1) {
            binding.update.setVisibility(View.GONE);
        }
        if (mType == 1) {
            binding.pleaseGoToGooglePlay.setVisibility(View.VISIBLE);
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for REQUEST_CODE_UNKNOWN_APP restarts the download, including a cancelled
        // one.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_UNKNOWN_APP:
                downloadFile();
                break;
            default:
        }
    }

    /**
     * 返回
     */
    public void goBack() {
        finish();
    }

    /**
     * 立即更新
     */
    public void update() {
        // Returns at once when CommonUtils.clickQuick() returns true, so quick repeated taps do
        // not start a second download.
        if (CommonUtils.clickQuick()) {
            return;
        }
        if (mType == 1) {
            //apk
            if (sDetailInfo.haveNewApp.get() == 1) {
                //更新apk
                downloadFile();
            }

        } else {
            // Both earbuds must report at least 50; for example, left 60 and right 45 fails the
            // check and shows OneButtonDialog instead of updating.
            if (sDetailInfo.batteryRight.get() >= 50 && sDetailInfo.batteryLeft.get() >= 50) {
                //固件升级
                if (sDetailInfo.haveNewTws.get() == 1) {
                    // Order matters: start the service, drop any earlier binding so repeated
                    // updates do not stack connections, bind again, then download.
                    // mLorvevelService is only filled in later by onServiceConnected.
                    mHadUpdateTws = true;
                    setupBluetoothService();
                    if (mServiceConnection != null) {
                        unbindService(mServiceConnection);
                    }
                    mServiceConnection = new myServiceConnection();
                    bindService(mServiceIntent, mServiceConnection, Context.BIND_NOT_FOREGROUND);
                    downloadFile();
                }
            } else {
                OneButtonDialog dialog = new OneButtonDialog(this, 1);
                dialog.show();
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        sStatus = 0;
        // The listener is unregistered only when a service was bound and the SDK returns a FOTA
        // control, matching the condition used when it was registered.
        if (mLorvevelService != null && LorvevelSDK.getInst().getLorvevelFotaControl() != null) {
            LorvevelSDK.getInst().getLorvevelFotaControl().unregisterOTAStatusListener(mStatusListener);
        }
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        // After a firmware attempt, the reopen flag is cleared before disconnect() so the SDK
        // connector is left closed when the page goes away.
        if (mHadUpdateTws) {
            LorvevelSDK.getInst().getLorvevelDeviceConnector().setReopenFlag(false);
            LorvevelSDK.getInst().getLorvevelDeviceConnector().disconnect();
        }
        if (mHandler != null && mTimeOutRunnable != null) {
            mHandler.removeCallbacks(mTimeOutRunnable);
        }
    }

    private LorvevelService mLorvevelService = null;
    private Intent mServiceIntent = null;
    private ServiceConnection mServiceConnection = null;

    /**
     * Takes the service object from the LocalBinder in onServiceConnected and clears both
     * references on disconnect, so onDestroy skips unbinding a connection that is already gone.
     */
    class myServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FileLogUtils.saveLog("SDK回调_onScanStartedonServiceConnected");
            mLorvevelService = ((LorvevelService.LocalBinder) service).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            FileLogUtils.saveLog("SDK回调_onScanStartedonServiceDisconnected");
            // Unbinds using the current field value before nulling it; afterwards onDestroy's null
            // check stops a second unbind.
            unbindService(mServiceConnection);
            mServiceConnection = null;
            mLorvevelService = null;
        }
    }

    /**
     * Starts LorvevelService with an explicit intent and keeps that intent in mServiceIntent,
     * because update() binds to the service with the same intent right after this call.
     */
    private void setupBluetoothService() {
        mServiceIntent = new Intent(this, LorvevelService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startService(mServiceIntent);
        } else {
            startService(mServiceIntent);
        }
    }

    private void initOtaSdk() {

        // Initial Lorvevel SDK
        String tempAdd = "";
        // tempAdd and tempName stay empty unless a bonded device matches; an empty value triggers
        // the failure path below.
        String tempName = "";
        try {
            // Any exception while reading bonded devices, such as a missing adapter, is only
            // logged, and the empty address then leads to doFail.
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                FileLogUtils.saveLog("Paired Device: " + device.getName() + ", " + device.getAddress());
                if (sDetailInfo != null) {
                    // Matches by address with colons removed and case ignored, so
                    // "AA:BB:CC:11:22:33" compares as "aabbcc112233" against mSPP's address; if
                    // several devices match, the last one wins.
                    if (sDetailInfo.mSPP != null && device.getAddress().toLowerCase().replaceAll(":", "").equals(sDetailInfo.mSPP.getBluetoothAddress().toLowerCase())) {
                        tempAdd = device.getAddress();
                        tempName = device.getName();
                    }
                }
            }
        } catch (Exception e) {
            FileLogUtils.saveLog("Paired Device: " + e.toString());

        }
        FileLogUtils.saveLog("Paired Device: " + tempAdd + ", " + tempName);

        // Resets sStatus to 0 before doFail; installFile checks sStatus right after calling this
        // method and stops when it is no longer 1.
        if (TextUtils.isEmpty(tempAdd) || TextUtils.isEmpty(tempName)) {
            sStatus = 0;
            doFail();
            return;
        }
        // Passes the bound service, which is still null if onServiceConnected has not run yet,
        // along with the matched address and name; the listener only logs status codes and message
        // IDs.
        LorvevelService.initSPPOTA(mLorvevelService, new LorvevelConnector.LorvevelConnectionListener() {

            @Override
            public void onStatusChanged(int status) {
                FileLogUtils.saveLog("SDK回调_onScanStarted" + "S" + status);
            }

            @Override
            public void onDataReceived(LorvevelBaseMsg msg) {
                FileLogUtils.saveLog("SDK回调_onScanStarted" + msg.getMsgID());
            }
        }, tempAdd, tempName);
    }


    /**
     * Deletes earlier downloads first, even when mUrl is null, then shows a non-cancellable
     * progress dialog and runs DownloadRunnable. Its progress and finish callbacks are posted to
     * mHandler, so updates are dropped while mHandler is null.
     */
    private void downloadFile() {
        //删除旧的文件
        FileLogUtils.deleteAllApp();
        if (mUrl == null) {
            return;
        }
        mProgressBar = new CommonProgressDialog(this, 0);
        mProgressBar.setCancelable(false);
        mProgressBar.setCanceledOnTouchOutside(false);
        // The file id is the URL text after the last '/', with '?' and '=' removed; for example
        // "fw/a.bin?v=2" gives "a.binv2", and the same id names the file for installFile or
        // openAPKFile.
        int startIndex = mUrl.lastIndexOf("/");
        String fileName = mUrl.substring(startIndex + 1);
        //去掉?和=
        if (fileName.contains("?") || fileName.contains("=")) {
            fileName = fileName.replaceAll("\\?", "").replaceAll("=", "");
        }
        final String id = fileName;
        File file = new File(FileLogUtils.getAppDir() + id);
        //删除旧的文件
        FileLogUtils.deleteAllApp();
        //显示进度条
        mProgressBar.show();
        DownloadRunnable downloadRunnable = new DownloadRunnable(mUrl, id, new DownloadRunnable.DownloadListenner() {
            @Override
            public void progress(int pro) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Converts the percentage to a fraction for the dialog; 45 becomes
                                // 0.45.
                                mProgressBar.progressChange(pro / 100f);
                            } catch (Exception e) {
                                //ignore
                            }
                            ;
                        }
                    });
                }
            }

            @Override
            public void finish(final boolean succ) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (succ) {
                                    //下载完成弹框
                                    if (mProgressBar != null) {
                                        mProgressBar.dismiss();
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                    // The app page hands the file straight to the installer. The
                                    // firmware page asks first, and confirming calls installFile
                                    // and keeps the screen on during flashing.
                                    if (mType == 1) {
                                        openAPKFile(id);
                                        //安装apk
                                    } else {
                                        mDownloadFinishDialog = new FinishDialog(TwsVersionActivity.this, 0);
                                        mDownloadFinishDialog.setListener(new FinishDialog.Listener() {
                                            @Override
                                            public void ok() {
                                                if (mDownloadFinishDialog != null) {
                                                    mDownloadFinishDialog.dismiss();
                                                }
                                                installFile(id);
                                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                            }

                                            @Override
                                            public void cancel() {
                                                if (mDownloadFinishDialog != null) {
                                                    mDownloadFinishDialog.dismiss();
                                                }
                                            }
                                        });
                                        mDownloadFinishDialog.show();
                                    }
                                } else {
                                    //下载不完成
                                    if (mProgressBar != null) {
                                        mProgressBar.dismiss();
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                }
                            } catch (Exception e) {
                                //ignore
                            }
                            ;
                        }
                    });
                }
                ;

            }
        });
        downloadRunnable.start();
    }

    /**
     * Needs at least one BLE device connected through BleManager, or it returns silently with
     * sStatus unchanged.
     */
    private void installFile(String id) {
        List<BleDevice> connectedDevices = BleManager.getInstance().getAllConnectedDevice();
        if (connectedDevices.size() == 0) {
            return;
        }
        // Set to 1 before initOtaSdk, which resets it to 0 when no bonded device matches; the
        // check below relies on that reset.
        sStatus = 1;//开始升级
        initOtaSdk();
        if (sStatus != 1) {
            return;
        }

        // The task runs once on the Timer's own thread after 2000 ms. It requests battery and
        // dual-target DFU info, registers mStatusListener, resets mLastProgress, then starts the
        // OTA thread on the downloaded file.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                LorvevelSDK.getInst().getLorvevelDeviceControl().getBatteryInfo(new BatteryInfoListener());
                LorvevelSDK.getInst().getLorvevelFotaControl().requestDFUInfo(FotaSettings.FotaTargetEnum.Dual);

                if (mLorvevelService != null && LorvevelSDK.getInst().getLorvevelFotaControl() != null) {
                    LorvevelSDK.getInst().getLorvevelFotaControl().registerOTAStatusListener(mStatusListener);
                }
                mLastProgress = 0;
                LorvevelService.startOTAThread(FileLogUtils.getAppDir() + id, "50");
            }
        };
        timer.schedule(task, 2000);
        // The install progress dialog (type 1) is shown right away on the main thread, before the
        // delayed task starts the OTA; later progress callbacks update it.
        mProgressBar = new CommonProgressDialog(this, 1);
        mProgressBar.setCancelable(false);
        mProgressBar.setCanceledOnTouchOutside(false);
        mProgressBar.show();
    }


    private boolean checkPermission() {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getPackageManager().canRequestPackageInstalls();
        }
        return flag;
    }

    /**
     * Every path ends in startActionFile; on Android O and later it queries
     * canRequestPackageInstalls first.
     */
    public void openAPKFile(String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                startActionFile(id);
            } else {
                startActionFile(id);
            }
        } else {
            startActionFile(id);
        }
    }

    /**
     * On Android N and later, the APK is shared through VersionFileProvider with the authority
     * processName + ".versionProvider" and a read grant; older versions use a plain file Uri.
     * ActivityNotFoundException propagates to the caller, whose try block in the download finish
     * runnable catches it.
     */
    private void startActionFile(String id) throws ActivityNotFoundException {
        File appFile = new File(FileLogUtils.getAppDir(), id);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        Uri apkFileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkFileUri = VersionFileProvider.getUriForFile(this, getApplicationInfo().processName + ".versionProvider", appFile);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkFileUri = Uri.fromFile(appFile);
        }
        installIntent.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
        startActivity(installIntent);
    }

    /**
     * Logs the connected devices as JSON, removes the GATT callback for the stored device,
     * disconnects everything, then reconnects to sDetailInfo.mBleDevice through
     * CommonUtils.connect.
     */
    public void reConnect() {
        List<BleDevice> connectedDevices = BleManager.getInstance().getAllConnectedDevice();
        if (connectedDevices != null) {
            FileLogUtils.saveLog(new Gson().toJson(connectedDevices));
        }
        BleManager.getInstance().removeConnectGattCallback(sDetailInfo.mBleDevice);
        BleManager.getInstance().disconnectAllDevice();
        CommonUtils.connect(this, sDetailInfo.mBleDevice, false, null, null);
    }

    /**
     * Status callbacks are moved onto the UI thread with runOnUiThread; progress callbacks update
     * shared fields directly and post only the dialog change to mHandler.
     */
    LorvevelFOTAControl.LorvevelFOTAStatusListener mStatusListener = new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
        @Override
        public void onFotaStatusChanged(FotaStatus fotaStatus) {
            TwsVersionActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String msg = null;
                    switch (fotaStatus) {
                        // The default, BATTERY_LOW and USER_CANCELLED cases do the same thing
                        // (dismiss the dialog, allow sleep, doFail) and differ only in the logged
                        // message; putting default first does not change which case matches.
                        default:
                            mProgressBar.dismiss();
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            doFail();
                            msg = "FOTA Failed";
                            break;
                        case BATTERY_LOW:
                            mProgressBar.dismiss();
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            doFail();
                            msg = "FOTA BATTERY_LOW";
                            break;
                        case USER_CANCELLED:
                            mProgressBar.dismiss();
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            doFail();
                            msg = "FOTA Cancelled";
                            break;
                        // On success the pending-firmware flag is cleared and the version becomes
                        // "V" plus the intent's version ("1.2.3" gives "V1.2.3"). Then
                        // GetVersionEvent and OTASuccessEvent are posted and BLE is reconnected
                        // before the finish dialog appears.
                        case STATUS_SUCCEED:
                            sStatus = 0;
                            FileLogUtils.saveLog("固件升级:123");

                            //修改升级状态
                            sDetailInfo.haveNewTws.set(0);
                            CommonUtils.sTwsVersion = "V" + mVersion;
                            EventBus.getDefault().post(new GetVersionEvent());
                            EventBus.getDefault().post(new OTASuccessEvent());
                            reConnect();

                            try {
                                // This already runs on the UI thread, so runOnUiThread executes
                                // the block immediately rather than queueing it.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            FileLogUtils.saveLog("固件升级:2222");
                                            mDownloadFinishDialog = new FinishDialog(TwsVersionActivity.this, 1);
                                            mDownloadFinishDialog.setListener(new FinishDialog.Listener() {
                                                @Override
                                                public void ok() {
                                                    if (CommonUtils.clickQuick2()) {
                                                        return;
                                                    }
                                                    if (mDownloadFinishDialog != null) {
                                                        mDownloadFinishDialog.dismiss();
                                                    }

                                                    finish();
                                                }

                                                @Override
                                                public void cancel() {
                                                    if (mDownloadFinishDialog != null) {
                                                        mDownloadFinishDialog.dismiss();
                                                    }
                                                }
                                            });
                                            mDownloadFinishDialog.show();
                                            // Stamps sLastClickTime2 when the dialog appears; ok()
                                            // checks CommonUtils.clickQuick2() before dismissing
                                            // the dialog and finishing the activity.
                                            CommonUtils.sLastClickTime2 = System.currentTimeMillis();
                                        } catch (Exception e) {
                                            //ignore
                                        }
                                    }
                                });


                            } catch (Exception e) {
                                //ignore
                            }
                            msg = "FOTA Succeed";
                            break;
                        case STATUS_STARTED:
                            msg = "FOTA started";
                            break;
                        // One second after the reboot status, a Timer hops back to the UI thread
                        // to call applyNewFirmware(60) and set sStatus to 2.
                        case STATUS_REBOOT:
                            Timer timer = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    TwsVersionActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            FileLogUtils.saveLog("固件升级:FOTA submit2");

                                            LorvevelSDK.getInst().getLorvevelFotaControl().applyNewFirmware(60);
                                            sStatus = 2;
                                        }
                                    });
                                }
                            };
                            timer.schedule(task, 1000);
                            msg = "FOTA submit";
                            break;
                    }
                    FileLogUtils.saveLog("固件升级:" + msg);

                }
            });
        }

        @Override
        public void onFotaProgressChanged(final int progress) {

            if (mLastProgress != progress) {
                // Logs the previous value, since mLastProgress is only updated further down.
                FileLogUtils.saveLog("固件升级:" + String.valueOf(mLastProgress));

                if (mTimeOutRunnable == null) {
                    mTimeOutRunnable = new Runnable() {
                        public void run() {
                            try {
                                if (mProgressBar != null) {
                                    mProgressBar.dismiss();
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                                doFail();
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    };
                }
                if (mHandler != null) {
                    mHandler.removeCallbacks(mTimeOutRunnable);
                }
                // The 60 s watchdog is re-armed only while progress is 98 or lower; for example, a
                // stall at 40 for one minute triggers doFail, while after 99 or 100 no new timeout
                // is scheduled.
                if (mHandler != null && progress <= 98) {
                    mHandler.postDelayed(mTimeOutRunnable, 60000);//1分钟
                }
                mLastProgress = progress;

                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reads mLastProgress when the runnable runs, not when it was
                                // posted, so it shows the newest percentage if several changes
                                // arrive close together.
                                mProgressBar.progressChange(mLastProgress / 100f);
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    });
                }
            }
        }

    };

    /**
     * Only onRead stores anything: on STATUS_SUCCESS with a message, its content is cast to
     * LorvevelBatteryInfo and the master level kept; onChanged ignores updates.
     */
    class BatteryInfoListener implements LorvevelDeviceListener {
        //LorvevelLink callback
        public void onRead(LorvevelStatusCode status, LorvevelBaseMsg msgObj) {
            if (status == LorvevelStatusCode.STATUS_SUCCESS && msgObj != null) {
                LorvevelBatteryInfo objBatteryInfo = (LorvevelBatteryInfo) msgObj.getMsgContent();
                mMasterLevel = objBatteryInfo.getMasterLevel();
            }
        }

        public void onChanged(LorvevelStatusCode status, LorvevelBaseMsg msgObj) {

        }
    }

    /**
     * 升级失败
     */
    private void doFail() {
        // Shares the clickQuick debounce, so a failure reported right after another guarded call
        // is dropped. The dialog is built only while mUpdateFailDialog is null, and once that
        // field is set later failures show nothing new; ok() calls MyApplication.reInitApp().
        if (CommonUtils.clickQuick()) {
            return;
        }
        if (mHandler != null) {
            if (mUpdateFailDialog == null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FileLogUtils.saveLog("升级失败弹框");
                        mUpdateFailDialog = new UpdateFailDialog(TwsVersionActivity.this);
                        mUpdateFailDialog.setListener(new UpdateFailDialog.Listener() {
                            @Override
                            public void ok() {
                                MyApplication.reInitApp();
                            }
                        });
                        mUpdateFailDialog.show();
                    }
                });
            }

        }
    }

}
