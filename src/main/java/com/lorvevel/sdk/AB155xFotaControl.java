/*
 * Runs a firmware-over-the-air update of one device through a LorvevelFotaMgrEx and passes its
 * callbacks on to the SDK-wide fields of LorvevelSDK and to status listeners. The version query,
 * transfer start, cancel and commit each take mUnfairLocker: first with an immediate try, then
 * with a timed wait. This lets only one of these calls run at a time. requestDFUInfo blocks on
 * mFlowLock until onVersionReceived has gathered the versions it needs and notifies, or until the
 * wait times out. The mode flag mIsMCSyncFOTA is set by the version query or by the transfer
 * start. It decides both how versions are collected and how transfer progress is scaled before it
 * reaches the listeners.
 */
package com.lorvevel.sdk;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelFotaExListener;
import com.lorvevel.libfota155x.LorvevelFotaListener;
import com.lorvevel.libfota155x.LorvevelFotaMgrEx;
import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Drives firmware transfer and commit for one device through LorvevelFotaMgrEx and translates its
 * callbacks into the SDK's global FOTA status and its listeners.
 */
public class AB155xFotaControl implements LorvevelFOTAControl {
    protected String TAG = AB155xFotaControl.class.getSimpleName();
    LorvevelLinker mLorvevelLinker;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    LorvevelFotaMgrEx mLorvevelFotaMgrEx;
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Listener passed to the latest startDataTransfer call; it is notified before the queued
     * listeners.
     */
    LorvevelFOTAControl.LorvevelFOTAStatusListener mLorvevelFOTAStatusListener;
    FotaInfo mFotaInfo;
    String mLeftVersion, mRightVersion;
    /**
     * Extra listeners; registration skips duplicates, and iteration and changes synchronize on the
     * queue itself.
     */
    ConcurrentLinkedQueue<LorvevelFOTAControl.LorvevelFOTAStatusListener> mFotaStatusListenerQueue;
    /**
     * Serializes the public FOTA calls; each caller releases it in finally only if the calling
     * thread holds it.
     */
    ReentrantLock mUnfairLocker = new ReentrantLock();
    /**
     * In milliseconds; the version wait uses it as is, while lock acquisition waits twice as long
     * (10000 ms).
     */
    private final int API_TIMEOUT = 5000;
    /**
     * Set by onAgentChannelReceived; decides whether the agent's or the partner's version is
     * stored as the left side.
     */
    private boolean mAgentIsRightSide = false;
    /**
     * Last scaled progress value, returned by getCurrentProgress.
     */
    private int mCurrentProgress = 0;
    /**
     * Set by notifyPartnerTransferComplete and cleared at each transfer start; in dual mode it
     * moves progress into the upper half.
     */
    private boolean mIsPartnerTransferComplete = false;
    /**
     * True selects dual mode: two versions are collected and progress is halved. It defaults to
     * true, so requestDFUInfo() without a target asks for both versions.
     */
    private boolean mIsMCSyncFOTA = true;
    /**
     * Monitor that requestDFUInfo waits on and that onVersionReceived and stopDataTransfer notify.
     */
    private Object mFlowLock = new Object();

    public AB155xFotaControl(LorvevelConnector connector) {
        mLorvevelConnector = connector;
        mLorvevelDevice = connector.getDevice();
        mLorvevelLinker = mLorvevelConnector.getLorvevelLinker();
        mFotaStatusListenerQueue = new ConcurrentLinkedQueue<>();
        LinkParam linkParam;
        // Link parameters follow the device's preferred protocol: GATT for BLE, SPP for anything
        // else. The same target address is also given to the manager.
        if (mLorvevelDevice.getPreferredProtocol() == com.lorvevel.sdk.api.utils.ConnectionProtocol.PROTOCOL_BLE) {
            linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
        } else {
            linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }
        mLorvevelFotaMgrEx = new LorvevelFotaMgrEx(mLorvevelDevice.getTargetAddr(), mLorvevelLinker, linkParam);
        // Both listeners are registered under TAG. The Ex listener drives progress, status and
        // role-switch flags, and the other delivers versions and the partner-complete signal.
        mLorvevelFotaMgrEx.addLorvevelFotaListener(TAG, mLorvevelFotaExListener);
        mLorvevelFotaMgrEx.addListener(TAG, mLorvevelFotaListener);
    }

    @Override
    public LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    @Override
    public void preTransferInit() {

    }

    @Override
    public void postTransferCleanup() {

    }

    @Override
    public FotaStatus getOTAStatus() {
        // The status is SDK-global rather than per instance, so it shows whatever was last written
        // there.
        return LorvevelSDK.getInst().gFotaStatus;
    }

    @Override
    public int getCurrentProgress() {
        return mCurrentProgress;
    }

    @Override
    public FotaInfo requestDFUInfo() {
        gLogger.d(TAG, "function = " + "requestDFUInfo-begin");
        try {
            // Tries an immediate tryLock, then a timed wait of 10000 ms. If both fail, the fields
            // are not reset and the method returns whatever mFotaInfo already held.
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)) {
                synchronized (mFlowLock) {
                    // Cleared before the query so the callback builds a new FotaInfo; in dual mode
                    // the callback needs both versions to be non-null again.
                    mFotaInfo = null;
                    mLeftVersion = null;
                    mRightVersion = null;
                    if (mIsMCSyncFOTA) {
                        mLorvevelFotaMgrEx.getTwsFwVersion();
                    } else {
                        mLorvevelFotaMgrEx.getSingleFwVersion();
                    }
                    gLogger.d(TAG, "state = " + "FlowLock with timeout 5s");
                    // The request is issued while this thread holds mFlowLock, so the callback's
                    // synchronized block cannot notify before this wait releases the monitor. If
                    // no notify arrives within 5000 ms, mFotaInfo stays null and null is returned.
                    mFlowLock.wait(API_TIMEOUT);
                }
            }
        } catch (Exception e) {
            // Any exception, including an interrupt during either wait, sets the global status to
            // EXCEPTION; the finally block still releases the lock.
            gLogger.e(e);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = " + "requestDFUInfo-end");
        return mFotaInfo;
    }

    @Override
    public RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTargetEnum) {
        // This control provides no ROFS information; the result is always null.
        return null;
    }

    @Override
    public FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTarget) {
        // Only Single selects single mode; every other target takes the dual path.
        switch (fotaTarget) {
            case Single:
                mIsMCSyncFOTA = false;
                break;
            default:
                mIsMCSyncFOTA = true;
                break;
        }
        return requestDFUInfo();
    }

    @Override
    public boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAControl.LorvevelFOTAStatusListener fotaStatusListener) {
        gLogger.d(TAG, "function = " + "startDataTransfer-begin");
        gLogger.d(TAG, "variable = " + "isBackgroundFOTA: " + fotaSettings.isBackgroundFOTA());
        gLogger.d(TAG, "variable = " + "BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());
        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)) {
                // Clearing the partner-complete flag makes a new dual transfer report progress
                // from the lower half again.
                LorvevelSDK.getInst().gIsRoleSwitching = false;
                mIsPartnerTransferComplete = false;
                mLorvevelFOTAStatusListener = fotaStatusListener;
                // The right file path is passed first and the left second.
                mLorvevelFotaMgrEx.setFilePath(fotaSettings.getRightBinFilePath(), fotaSettings.getLeftBinFilePath());

                LinkParam linkParam;
                if (mLorvevelDevice.getPreferredProtocol() == com.lorvevel.sdk.api.utils.ConnectionProtocol.PROTOCOL_BLE) {
                    GattLinkParam gattLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
                    // The transfer link requests high GATT connection priority, which the link
                    // parameters built in the constructor do not set.
                    gattLinkParam.setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    linkParam = gattLinkParam;
                } else {
                    linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
                }
                // Here only Dual selects dual mode, whereas requestDFUInfo(target) treats every
                // non-Single target as dual.
                mIsMCSyncFOTA = fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
                mLorvevelFotaMgrEx.start(linkParam, fotaSettings.getBatteryLevelThrd(), fotaSettings.isBackgroundFOTA(), mIsMCSyncFOTA, true);
                LorvevelSDK.getInst().gIsFotaRunning = true;
                LorvevelSDK.getInst().gFotaStatus = FotaStatus.STATUS_STARTED;
                // STATUS_STARTED is posted to the main looper, so listeners receive it on the main
                // thread after this method may have returned. The runnable reads gFotaStatus when
                // it runs, so any status written in between is the one delivered.
                Handler handler = new Handler(mLorvevelConnector.getLorvevelLinker().getContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);
                    }
                });
            }
        } catch (Exception e) {
            gLogger.e(e);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.EXCEPTION;
            LorvevelSDK.getInst().gIsFotaRunning = false;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = " + "startDataTransfer-end");
        // Returns the global running flag. It is true after a successful start and false after an
        // exception. If the lock was never obtained, it keeps whatever value it had before.
        return LorvevelSDK.getInst().gIsFotaRunning;
    }

    @Override
    public boolean stopDataTransfer() {
        gLogger.d(TAG, "function = " + "stopDataTransfer-begin");
        boolean isCancelSucceed = false;
        // Wakes a requestDFUInfo call blocked on mFlowLock before taking mUnfairLocker, which that
        // waiting call holds. Without this, the cancel would wait until the 5 s version timeout.
        // notify wakes only one waiting thread.
        synchronized (mFlowLock) {
            gLogger.d(TAG, "state = " + "notify FlowLock");
            mFlowLock.notify();
        }
        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)) {
                mLorvevelFotaMgrEx.cancel();
                // True means cancel was called without throwing, not that the transfer has already
                // stopped.
                isCancelSucceed = true;
            }
        } catch (Exception e) {
            gLogger.e(e);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = " + "stopDataTransfer-end");
        return isCancelSucceed;
    }

    @Override
    public boolean applyNewFirmware(int batteryThrd) {
        gLogger.d(TAG, "function = " + "applyNewFirmware-begin");
        boolean isCommitStarted = false;
        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)) {
                // The running flag is set before the commit; onDeviceRebooted or onFailed clears
                // it.
                LorvevelSDK.getInst().gIsFotaRunning = true;
                LorvevelSDK.getInst().gIsRoleSwitching = false;
                mLorvevelFotaMgrEx.startCommitProcess(batteryThrd);
                isCommitStarted = true;

            }

        } catch (Exception e) {
            gLogger.e(e);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.EXCEPTION;
            LorvevelSDK.getInst().gIsFotaRunning = false;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = " + "applyNewFirmware-end");
        // Returns false when the lock was not obtained or the commit threw.
        return isCommitStarted;
    }

    @Override
    public void registerOTAStatusListener(LorvevelFOTAControl.LorvevelFOTAStatusListener fotaStatusListener) {
        gLogger.d(TAG, "function = " + "registerOTAStatusListener-begin");
        synchronized (mFotaStatusListenerQueue) {
            // The check and the add happen together under the queue's monitor, so two concurrent
            // registrations of the same listener cannot both add it.
            if (!mFotaStatusListenerQueue.contains(fotaStatusListener)) {
                mFotaStatusListenerQueue.add(fotaStatusListener);
            }
        }
        gLogger.d(TAG, "function = " + "registerOTAStatusListener-end");
    }

    @Override
    public void unregisterOTAStatusListener(LorvevelFOTAControl.LorvevelFOTAStatusListener fotaStatusListener) {
        gLogger.d(TAG, "function = " + "unregisterOTAStatusListener-begin");
        synchronized (mFotaStatusListenerQueue) {
            if (mFotaStatusListenerQueue.contains(fotaStatusListener)) {
                mFotaStatusListenerQueue.remove(fotaStatusListener);
            }
        }
        gLogger.d(TAG, "function = " + "unregisterOTAStatusListener-end");
    }

    @Override
    public void destroy() {
        gLogger.d(TAG, "function = " + "destroy-begin");
        // Only the manager is torn down; the listener queue and the current listener are kept.
        mLorvevelFotaMgrEx.destroy();
        gLogger.d(TAG, "function = " + "destroy-end");
    }

    /**
     * The caller's listener is notified first, then each queued one. A listener that was both
     * passed to startDataTransfer and registered receives each event twice.
     */
    private void notifyFotaStatus(FotaStatus otaEnum) {
        if (mLorvevelFOTAStatusListener != null) {
            mLorvevelFOTAStatusListener.onFotaStatusChanged(otaEnum);
        }
        synchronized (mFotaStatusListenerQueue) {
            for (LorvevelFOTAControl.LorvevelFOTAStatusListener mOTAStatusListener : mFotaStatusListenerQueue) {
                mOTAStatusListener.onFotaStatusChanged(otaEnum);
            }
        }
    }

    private void notifyFotaProgress(int progress) {
        if (mLorvevelFOTAStatusListener != null) {
            mLorvevelFOTAStatusListener.onFotaProgressChanged(progress);
        }
        synchronized (mFotaStatusListenerQueue) {
            for (LorvevelFOTAControl.LorvevelFOTAStatusListener mOTAStatusListener : mFotaStatusListenerQueue) {
                mOTAStatusListener.onFotaProgressChanged(progress);
            }
        }
    }

    private LorvevelFotaExListener mLorvevelFotaExListener = new LorvevelFotaExListener() {
        @Override
        public void onProgressChanged(int stage, int percent) {
            // In single mode the stage percent is used as is. In dual mode, a percent of 60 after
            // the partner has finished gives 60 / 2 + 50 = 80.
            mCurrentProgress = percent;
            // Dual FOTA: partner transfer fills the first half, agent transfer the second
            if (mIsMCSyncFOTA) {
                mCurrentProgress = percent / 2;
                if (mIsPartnerTransferComplete) {
                    mCurrentProgress += 50;
                }
            }
            // Values above 50 are lowered by one, so 100 is only reported by onTransferCompleted.
            // For example, 80 is reported as 79, 100 in single mode as 99, and 50 stays 50.
            notifyFotaProgress(mCurrentProgress > 50 ? (mCurrentProgress - 1) : mCurrentProgress);
        }

        @Override
        public void onTransferCompleted() {
            gLogger.d(TAG, "function = " + "onTransferCompleted");
            // Progress is reported as 100 before the status changes to STATUS_REBOOT; the running
            // flag is cleared in between.
            notifyFotaProgress(100);
            LorvevelSDK.getInst().gIsFotaRunning = false;
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.STATUS_REBOOT;
            notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);
        }

        @Override
        public void onCompleted() {
            gLogger.d(TAG, "function = " + "onCompleted");
        }

        @Override
        public void onFailed(int stageEnum, int errorEnum) {
            gLogger.d(TAG, "function = " + "onFailed: stageEnum: " + stageEnum + "; errorEnum: " + errorEnum);
            LorvevelSDK.getInst().gIsRoleSwitching = false;
            LorvevelSDK.getInst().gIsFotaRunning = false;
            // File paths are cleared in the manager. The global status is derived from the error
            // code through FotaStatus.getEnum before listeners are told.
            mLorvevelFotaMgrEx.setFilePath(null, null);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.getEnum(errorEnum);
            notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);
        }

        @Override
        public void onRhoNotification(int rhoState) {
            gLogger.d(TAG, "function = " + "onRhoNotification");
            // Set to true only when rhoState is 0; any other value clears it.
            LorvevelSDK.getInst().gIsRoleSwitching = rhoState == 0;
        }

        @Override
        public void onAgentChannelReceived(boolean isRightChannel) {
            gLogger.d(TAG, "function = " + "onAgentChannelReceived" + ": isRightSide: " + isRightChannel);
            // Versions received before this callback are mapped with the default false, which
            // treats the agent as the left side.
            mAgentIsRightSide = isRightChannel;
        }

        @Override
        public void onDeviceRebooted() {
            gLogger.d(TAG, "function = " + "onDeviceRebooted");
            LorvevelSDK.getInst().gIsRoleSwitching = false;
            LorvevelSDK.getInst().gIsFotaRunning = false;
            // A device reboot is treated as success: both flags are cleared and STATUS_SUCCEED is
            // sent to the listeners.
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.STATUS_SUCCEED;
            notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);
        }
    };

    private LorvevelFotaListener mLorvevelFotaListener = new LorvevelFotaListener() {
        @Override
        public void notifyStateEnum(byte bankId, String curState, int curResult) {

        }

        @Override
        public void notifyCompleted(String msg) {

        }

        @Override
        public void notifyBatterLevelLow() {

        }

        @Override
        public void notifyStatus(String msg) {

        }

        @Override
        public void notifyError(int stageId, int errTableId, String msg) {

        }

        @Override
        public void notifyInterrupted(String msg) {

        }

        @Override
        public void notifyPartnerTransferComplete() {
            // Progress callbacks after this point add 50 in dual mode.
            mIsPartnerTransferComplete = true;
        }

        @Override
        public void onVersionReceived(byte role, String version) {
            // With mAgentIsRightSide false, the agent's version is stored as left and the
            // partner's as right. With it true, the mapping is reversed: for example, role AGENT
            // is stored as mRightVersion.
            if ((role == AgentPartnerEnum.AGENT.getId() && !mAgentIsRightSide) ||
                    (role == AgentPartnerEnum.PARTNER.getId() && mAgentIsRightSide)) {
                mLeftVersion = version;
            } else {
                mRightVersion = version;
            }
            // In single mode the first version received completes the query, and the second
            // FotaInfo field is null.
            if (!mIsMCSyncFOTA) {
                synchronized (mFlowLock) {
                    mFotaInfo = new FotaInfo(version, null);
                    gLogger.d(TAG, "state = " + "notify FlowLock");
                    mFlowLock.notify();
                }
            } else {
                // In dual mode, the notify waits until both sides have reported. The agent's
                // version is passed first, so when the agent is on the right the FotaInfo is built
                // as (right, left).
                if (mLeftVersion != null && mRightVersion != null) {
                    synchronized (mFlowLock) {
                        if (mAgentIsRightSide) {
                            mFotaInfo = new FotaInfo(mRightVersion, mLeftVersion);
                        } else {
                            mFotaInfo = new FotaInfo(mLeftVersion, mRightVersion);
                        }
                        gLogger.d(TAG, "state = " + "notify FlowLock");
                        mFlowLock.notify();
                    }
                }
            }
        }

        @Override
        public void onModelNameReceived(String modelName) {

        }

        @Override
        public void onRhoNotification(int rhoState) {

        }

        @Override
        public void onAgentChannelReceived(boolean isRightChannel) {

        }

        @Override
        public void onBatteryStatusReceived(byte battery, int partnerBattery) {

        }

        @Override
        public void onProgressUpdated(String file_name, int percent, int offset, int send_percent, int total_len, int seek_size) {
        }

        @Override
        public void onAvailableSingleActionUpdated(FotaSingleActionEnum singleAction) {

        }

        @Override
        public void onAvailableDualActionUpdated(FotaDualActionEnum dualAction) {
        }
    };
}
