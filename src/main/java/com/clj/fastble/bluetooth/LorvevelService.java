/*
 * Android bound service that initializes the Lorvevel SDK when created and tears down its
 * managers, the SDK and the linker when destroyed. Clients bind through LocalBinder, then call
 * initSPPOTA or initBLEOTA. These register a connection listener, start a connect, and store the
 * connector's linker and link parameters on the service. getLorvevelCommonMgr,
 * getLorvevelLogDumpMgr and getHost need that state first. startOTAThread runs a dual-target
 * firmware transfer on a background thread, using a battery threshold. Static holders pair each
 * ExtraKey with a bin path that starts as null.
 */
package com.clj.fastble.bluetooth;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.LorvevelConnector;
import com.lorvevel.sdk.LorvevelSDK;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.clj.fastble.R;

import java.util.UUID;

/**
 * Service that owns the Lorvevel SDK lifetime and the current link's address, protocol, linker and
 * managers.
 */
public class LorvevelService extends Service {

    static LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Each constant pairs a numeric id with a string key. getName returns that key, not the enum
     * constant's own name.
     */
    public enum ExtraKey{
        FOTA_BIN_PATH_L (1, "L_FotaBinPath"),
        FOTA_BIN_PATH_R (2, "R_FotaBinPath"),
        ROFS_BIN_PATH_L (3, "L_RofsBinPath"),
        ROFS_BIN_PATH_R (4, "R_RofsBinPath"),
        FS_IMG_PATH_L (5, "L_FsImgPath");
        private int mValue;
        private String mName;
        private ExtraKey(int value, String name)
        {
            this.mValue = value;
            this.mName = name;
        }
        public int getValue()
        {
            return this.mValue;
        }
        public String getName()
        {
            return this.mName;
        }
    }

    /**
     * BinPath stays null until a caller assigns it. The key fixes which slot the path is for.
     */
    public static class AutoTestBinPath{
        public ExtraKey ExtraKey;
        public String BinPath = null;
        public AutoTestBinPath(ExtraKey key)
        {
            ExtraKey = key;
        }
    }

    public static AutoTestBinPath gAutoTestBinPathFotaL = new AutoTestBinPath(ExtraKey.FOTA_BIN_PATH_L);
    public static AutoTestBinPath gAutoTestBinPathFotaR = new AutoTestBinPath(ExtraKey.FOTA_BIN_PATH_R);
    public static AutoTestBinPath gAutoTestBinPathRofsL = new AutoTestBinPath(ExtraKey.ROFS_BIN_PATH_L);
    public static AutoTestBinPath gAutoTestBinPathRofsR = new AutoTestBinPath(ExtraKey.ROFS_BIN_PATH_R);
    public static AutoTestBinPath gAutoTestBinPathFsImgL = new AutoTestBinPath(ExtraKey.FS_IMG_PATH_L);


    private static final String TAG = "Lorvevel_" + "LorvevelService";
    private LorvevelCommonMgr mLorvevelCommonMgr;
    private LorvevelDumpMgr mLorvevelLogDumpMgr;
    private String mTargetAddr;
    /**
     * Stays PROTOCOL_UNKNOWN until one of the saveLinkParam overloads runs.
     */
    private ConnectionProtocol mTargetPhy = ConnectionProtocol.PROTOCOL_UNKNOWN;
    private LinkParam mLinkParam;
    private LorvevelLinker mLorvevelLinker;
    /**
     * Created once per service, so every bind returns the same binder, which exposes this
     * instance.
     */
    private final IBinder mBinder = new LocalBinder();
    Notification.Builder mNotificationBuilder;
    public static final int notifyID = 21862;

    public LorvevelService() {}

    public class LocalBinder extends Binder {
        public LorvevelService getService() {
            return LorvevelService.this;
        }
    }
    // Service
    public void onCreate() {
        gLogger.d(TAG, "onCreate");
        super.onCreate();
        //foreground
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent = null;
        // From Android 12, a PendingIntent must declare mutability, so FLAG_IMMUTABLE is used
        // there; older releases take FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(),  0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(),  0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        setForeground(getResources().getString(R.string.app_name));

        // The SDK must be initialized here before initSPPOTA or initBLEOTA fetch the connector
        // from it.
        LorvevelSDK.getInst().init(this);
    }

    public void onDestroy() {
        gLogger.d(TAG, "onDestroy");
        // Managers are destroyed before the SDK and the linker is released after it. Each field is
        // nulled so that a getter would build a fresh instance.
        if (mLorvevelLogDumpMgr != null) {
            mLorvevelLogDumpMgr.destroy();
            mLorvevelLogDumpMgr = null;
        }
        if (mLorvevelCommonMgr != null) {
            mLorvevelCommonMgr.destroy();
            mLorvevelCommonMgr = null;
        }
        LorvevelSDK.getInst().destroy();
        if (mLorvevelLinker != null) {
            mLorvevelLinker.releaseAllResource();
            mLorvevelLinker = null;
        }
        // Foreground remove
        stopForeground(true);
        super.onDestroy();
    }

    public void onTaskRemoved(Intent rootIntent) {
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean onUnbind(Intent intent) { return super.onUnbind(intent); }

    public String getTargetAddr() {
        return mTargetAddr;
    }
    public ConnectionProtocol getTargetPhy()
    {
        return mTargetPhy;
    }
    /**
     * Synchronized with the manager getters, so reading the linker does not overlap a manager
     * rebuild.
     */
    public synchronized LorvevelLinker getLorvevelLinker() {
        return mLorvevelLinker;
    }

    /**
     * Lazily builds the dump manager and rebuilds it when the saved link type or address no longer
     * matches. Needs saveLinkParam and setLorvevelLinker first, since mLinkParam and mLorvevelLinker
     * are dereferenced.
     */
    public synchronized LorvevelDumpMgr getLorvevelLogDumpMgr() {
        if(mLorvevelLogDumpMgr == null) {
            gLogger.d(TAG, "create LorvevelDumpMgr");
            // The manager is bound to the host that the linker returns for the current address
            // when it is created.
            mLorvevelLogDumpMgr = new LorvevelDumpMgr(mTargetAddr, mLorvevelLinker.getHost(mTargetAddr), mLinkParam, getApplicationContext());
        } else if ( (mLinkParam.getLinkType() != mLorvevelLogDumpMgr.getLinkParam().getLinkType()) ||
                (!mLinkParam.getLinkAddress().equals(mLorvevelLogDumpMgr.getLinkParam().getLinkAddress())) ) {
            // The old manager is destroyed before being replaced, so two managers never stay live
            // for different links.
            mLorvevelLogDumpMgr.destroy(); gLogger.d(TAG, "re-create LorvevelDumpMgr");
            mLorvevelLogDumpMgr = new LorvevelDumpMgr(mTargetAddr, mLorvevelLinker.getHost(mTargetAddr), mLinkParam, getApplicationContext());
        }
        return mLorvevelLogDumpMgr;
    }

    /**
     * Same create-or-rebuild rule as getLorvevelLogDumpMgr, applied to the common manager.
     */
    public synchronized LorvevelCommonMgr getLorvevelCommonMgr() {
        if(mLorvevelCommonMgr == null) {
            gLogger.d(TAG, "create LorvevelCommonMgr");
            // Unlike the dump manager, this one is built without an application context.
            mLorvevelCommonMgr = new LorvevelCommonMgr(mTargetAddr, mLorvevelLinker.getHost(mTargetAddr), mLinkParam);


        } else if ( (mLinkParam.getLinkType() != mLorvevelCommonMgr.getLinkParam().getLinkType()) ||
                (!mLinkParam.getLinkAddress().equals(mLorvevelCommonMgr.getLinkParam().getLinkAddress())) ) {
            mLorvevelCommonMgr.destroy(); gLogger.d(TAG, "re-create LorvevelCommonMgr");
            mLorvevelCommonMgr = new LorvevelCommonMgr(mTargetAddr, mLorvevelLinker.getHost(mTargetAddr), mLinkParam);
        }
        return mLorvevelCommonMgr;
    }

    public void setForeground(String message) {
    }

    /**
     * Records the SPP address, protocol and parameters. Existing managers are left alone and are
     * rebuilt on the next getter call if the link type or address changed.
     */
    public void saveLinkParam(SppLinkParam spp)
    {
        gLogger.d(TAG, "connect SPP");
        mTargetAddr = spp.getLinkAddress();
        mTargetPhy = ConnectionProtocol.PROTOCOL_SPP;
        mLinkParam= spp;

    }
    /**
     * BLE counterpart of the SPP overload, with the same effect on the getters.
     */
    public void saveLinkParam(GattLinkParam ble)
    {
        gLogger.d(TAG, "connect BLE");
        mTargetAddr = ble.getLinkAddress();
        mTargetPhy = ConnectionProtocol.PROTOCOL_BLE;
        mLinkParam= ble;

    }
    public void setLorvevelLinker(LorvevelLinker linker) {
        mLorvevelLinker = linker;
    }
    /**
     * Needs setLorvevelLinker first, because the linker is dereferenced without a check.
     */
    public AbstractHost getHost() {
        return mLorvevelLinker.getHost(mTargetAddr);
    }

    private static String CURRENT_UUID = UuidTable.LORVEVEL_SPP_UUID.toString();
    /**
     * Parses the fixed SPP UUID string anew on each call.
     */
    public static UUID getCurrentUUID(){return UUID.fromString(CURRENT_UUID);}

    /**
     * Registers the listener before connecting, so connection events reach it. secondaryProtocol
     * is fixed to SPP, so the branch always runs and connects with the SPP UUID. Afterwards the
     * connector's linker and an SppLinkParam for the same address are stored on the service.
     */
    public static void initSPPOTA(LorvevelService service,LorvevelConnector.LorvevelConnectionListener listener,String address,String devName) {
        LinkTypeEnum linkTypeEnum = LinkTypeEnum.SPP;
        ConnectionProtocol preferProtocol = ConnectionProtocol.PROTOCOL_SPP;
        ConnectionProtocol secondaryProtocol = ConnectionProtocol.PROTOCOL_SPP;
        LorvevelConnector connector = LorvevelSDK.getInst().getLorvevelDeviceConnector();
        connector.registerConnectionListener(listener);
        LorvevelDevice device = new LorvevelDevice();
        // TestDeviceStrategy gives the device a 90-second connect timeout and up to three retries.
        device.setApiStrategy(new TestDeviceStrategy());
        device.setTargetAddr(address);
        device.setDeviceName(devName);

        if (secondaryProtocol == ConnectionProtocol.PROTOCOL_SPP) {
            device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
            connector.connect(device, new ConnectionUUID(getCurrentUUID()));
        }



        service.setLorvevelLinker(connector.getLorvevelLinker());

        service.saveLinkParam(new SppLinkParam(address,getCurrentUUID()));
    }

    /**
     * Same sequence as initSPPOTA, but it connects over BLE without a UUID argument and stores a
     * GattLinkParam with the service, TX and RX UUIDs.
     */
    public static void initBLEOTA(LorvevelService service,LorvevelConnector.LorvevelConnectionListener listener, String address,String devName) {
        ConnectionProtocol preferProtocol = ConnectionProtocol.PROTOCOL_BLE;
        ConnectionProtocol secondaryProtocol = ConnectionProtocol.PROTOCOL_BLE;
        LorvevelConnector connector = LorvevelSDK.getInst().getLorvevelDeviceConnector();
        connector.registerConnectionListener(listener);
        LorvevelDevice device = new LorvevelDevice();
        device.setApiStrategy(new TestDeviceStrategy());
        device.setTargetAddr(address);
        device.setDeviceName(devName);

        if (secondaryProtocol == ConnectionProtocol.PROTOCOL_BLE) {
            device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_BLE);
            connector.connect(device);
        }

        service.setLorvevelLinker(connector.getLorvevelLinker());

        service.saveLinkParam(new GattLinkParam(address,UuidTable.LORVEVEL_GATT_SERVICE_UUID,UuidTable.LORVEVEL_GATT_TX_UUID,UuidTable.LORVEVEL_GATT_RX_UUID));
    }




    //紀錄最低可升等電量
    static int mBatteryLevelThrd = 0;


    /**
     * Runs on a new thread, so the caller returns at once. A non-numeric level makes
     * Integer.valueOf throw, which is caught and logged, and the transfer is not started. Example:
     * level "30" sets a threshold of 30.
     */
    public static void startOTAThread(String fwBinPath, String level) {
            new Thread(new Runnable(){

                @Override
                public void run() {
                    try {
                        //FOTA
                        FotaSettings.FotaTypeEnum fotaType = FotaSettings.FotaTypeEnum.Typical;

                        FotaSettings.FotaTargetEnum fotaTarget = FotaSettings.FotaTargetEnum.Dual;

                        if (level!= null&&level.length()>0) {
                            mBatteryLevelThrd = Integer.valueOf(level);
                        }

                        // The same path is passed for both image arguments of the dual-target
                        // settings.
                        FotaSettings fotaSettings = new FotaSettings(fotaType, fotaTarget, fwBinPath, fwBinPath);
                        fotaSettings.setFotaMode(FotaSettings.FotaModeEnum.Active);
                        fotaSettings.setBatteryLevelThrd(mBatteryLevelThrd);
                        LorvevelSDK.getInst().getLorvevelFotaControl().startDataTransfer(fotaSettings, null);
                    } catch (Exception e) {
                        gLogger.e(TAG, e.getMessage());
                    }
                }
            }).start();

    }

}
