/*
 * Runs firmware-over-the-air updates for one side or for both agent and partner sides of a device
 * by wrapping LorvevelFotaMgr1568. Construction picks a BLE GATT or SPP link from the device's
 * preferred protocol, builds the manager and registers two callback objects with it. The public
 * calls requestDFUInfo, startDataTransfer, stopDataTransfer and applyNewFirmware each take
 * mUnfairLocker with a timeout. requestDFUInfo also blocks on mFlowLock until the version callback
 * wakes it. Manager callbacks write the shared flags on the LorvevelSDK singleton (gFotaStatus,
 * gIsFotaRunning, gIsRoleSwitching) and forward status and progress to the start listener and
 * every registered listener.
 */
package com.lorvevel.sdk;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaListener;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.OnLorvevelFotaStatusClientAppListener;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.fotaInfo.DualFotaInfo;
import com.lorvevel.libfota1568.fota.fotaInfo.SingleFotaInfo;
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

public class AB1568FotaControl implements LorvevelFOTAControl {
    protected String TAG = "AB1568FotaControl";
    LorvevelLinker mLorvevelLinker;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    protected LinkParam mLinkParam;
    LorvevelFotaMgr1568 mLorvevelFotaMgr1568;
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Transfer-event callbacks from the manager; registered in doMgrInit, so they can fire from
     * construction onward and they write the SDK-wide flags rather than per-instance state.
     */
    protected LorvevelFotaListener mLorvevelFotaListener = new LorvevelFotaListener() {
        @Override
        public void onProgressChanged(int progress, AgentPartnerEnum ape) {
            // Raw progress is rescaled by updateProgress before anyone sees it.
            updateProgress(progress, ape);

        }

        @Override
        public void onTransferStartNotification() {

        }

        @Override
        public void onTransferCompleted() {
            gLogger.d(TAG, "function = onTransferCompleted");
            // updateProgress never reports 100 (it maps 100 to 99), so this is the only place
            // listeners receive 100, just before STATUS_REBOOT.
            notifyFotaProgress(100);
            LorvevelSDK.getInst().gIsFotaRunning = false;
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.STATUS_REBOOT;
            notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);
        }

        @Override
        public void onCompleted() {
            gLogger.d(TAG, "function = onCompleted");
        }

        @Override
        public void onFailed(LorvevelFotaErrorEnum afee) {
            gLogger.d(TAG, "function = onFailed: " + "errorEnum: " + afee);
            LorvevelSDK.getInst().gIsRoleSwitching = false;
            LorvevelSDK.getInst().gIsFotaRunning = false;
            // Clears the manager's file path so a later start must supply settings again.
            doMgrSetFilePath(null);
            // The error's ordinal position is passed to FotaStatus.getEnum, so the reported status
            // depends on the declaration order of LorvevelFotaErrorEnum.
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.getEnum(afee.ordinal());
            notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);
        }

        @Override
        public void onRhoNotification() {
            gLogger.d(TAG, "function = onRhoNotification");
            // Set while the roles hand over; cleared again on failure, reboot, startDataTransfer
            // and applyNewFirmware.
            LorvevelSDK.getInst().gIsRoleSwitching = true;
        }

        @Override
        public void onRhoCompleted() {
            gLogger.d(TAG, "function = onRhoCompleted");
        }

        @Override
        public void onDeviceRebooted() {
            gLogger.d(TAG, "function = onDeviceRebooted");
            LorvevelSDK.getInst().gIsRoleSwitching = false;
            LorvevelSDK.getInst().gIsFotaRunning = false;
            // A reboot reported after the transfer is the success signal for the whole update.
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.STATUS_SUCCEED;
            notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);
        }
    };
    /**
     * Per-side versions gathered by onVersionReceived; requestDFUInfo resets both to null before
     * each query.
     */
    String mLeftVersion;
    String mRightVersion;
    /**
     * Serializes the public API calls. The untimed tryLock takes the lock at once if it is free,
     * and the timed tryLock is the fallback.
     */
    ReentrantLock mUnfairLocker = new ReentrantLock();
    FotaInfo mFotaInfo;
    /**
     * requestDFUInfo waits up to 5 s for the lock and 5 s more for versions; start, stop and apply
     * wait up to 10 s for the lock.
     */
    private final int API_TIMEOUT = 5 * 1000;//5000ms
    /**
     * Set by onAgentChannelReceived; decides whether agent reports count as the left or the right
     * side.
     */
    private boolean mAgentIsRightSide = false;
    protected int mCurrentProgress = 0;
    /**
     * True means both sides are updated: both versions are fetched, progress is split into halves
     * and the flag is passed to the manager's start.
     */
    protected boolean mIsMCSyncFOTA = true;
    /**
     * Monitor that requestDFUInfo waits on; notified when versions are ready or by
     * stopDataTransfer.
     */
    private Object mFlowLock = new Object();
    /**
     * Passed to setBackgroundModCmdCount on every start; 1 unless the two-argument constructor
     * sets it.
     */
    protected int mCmdCount = 1;

    /**
     * Manager status callbacks; only the version and agent-channel callbacks act, the rest are
     * empty.
     */
    protected OnLorvevelFotaStatusClientAppListener mOnLorvevelFotaStatusClientAppListener = new OnLorvevelFotaStatusClientAppListener() {
        @Override
        public void onBatteryStatusReceived(byte b, int i) {

        }

        @Override
        public void onTransmitIntervalUpdated(byte b, short i) {

        }

        @Override
        public void onProgressUpdated(String s, int i, int i1, int i2, int i3) {

        }

        @Override
        public void onAvailableDualActionUpdated(DualActionEnum dae) {

        }

        @Override
        public void onAvailableSingleActionUpdated(SingleActionEnum sae) {

        }

        @Override
        public void onDualFotaInfoUpdated(DualFotaInfo dualFotaInfo) {

        }

        @Override
        public void onSingleFotaInfoUpdated(SingleFotaInfo singleFotaInfo) {

        }

        @Override
        public void notifyBatterLevelLow() {

        }

        @Override
        public void onVersionReceived(byte b, String version) {
            // Maps reporter to side. With mAgentIsRightSide true, an AGENT report goes to
            // mRightVersion and a PARTNER report goes to mLeftVersion.
            if ((b == AgentPartnerEnum.AGENT.getId() && !mAgentIsRightSide) ||
                    (b == AgentPartnerEnum.PARTNER.getId() && mAgentIsRightSide)) {
                mLeftVersion = version;
            } else {
                mRightVersion = version;
            }
            // In single mode the first version received completes the query, as FotaInfo(version,
            // null).
            if (!mIsMCSyncFOTA) {
                synchronized (mFlowLock) {
                    mFotaInfo = new FotaInfo(version, null);
                    gLogger.d(TAG, "state = notify FlowLock");
                    mFlowLock.notify();
                }
            } else {//wait for both version
                // In dual mode the waiter is woken only once both sides have answered.
                if (mLeftVersion != null && mRightVersion != null) {
                    synchronized (mFlowLock) {
                        // The agent's version is always the first FotaInfo argument. Example:
                        // agent on the right with left "A" and right "B" gives FotaInfo("B", "A").
                        if (mAgentIsRightSide) {
                            mFotaInfo = new FotaInfo(mRightVersion, mLeftVersion);
                        } else {
                            mFotaInfo = new FotaInfo(mLeftVersion, mRightVersion);
                        }
                        gLogger.d(TAG, "state = notify FlowLock");
                        mFlowLock.notify();
                    }
                }
            }
        }

        @Override
        public void onAgentChannelReceived(boolean b) {
            gLogger.d(TAG, "function = onAgentChannelReceived: isRightSide: " + b);
            mAgentIsRightSide = b;
        }

        @Override
        public void onFotaComplete() {

        }

        @Override
        public void notifyStatus(String s) {

        }

        @Override
        public void notifyInterrupted(String s) {

        }

        @Override
        public void notifyError(String s) {

        }

        @Override
        public void notifyCompleted(String s) {

        }

        @Override
        public void notifyClientExistence(boolean b) {

        }

        @Override
        public void onRHO() {

        }

        @Override
        public void notifyStateEnum(byte agentFOTAEnum, String s, int i) {

        }
    };
    /**
     * Listeners added through registerOTAStatusListener; they are notified in addition to
     * mLorvevelFOTAStatusListener.
     */
    ConcurrentLinkedQueue<LorvevelFOTAControl.LorvevelFOTAStatusListener> mFotaStatusListenerQueue;
    /**
     * The listener given to the most recent startDataTransfer; each start replaces it.
     */
    LorvevelFOTAControl.LorvevelFOTAStatusListener mLorvevelFOTAStatusListener;

    public AB1568FotaControl(LorvevelConnector Src) {
        mLorvevelConnector = Src;
        preInit();
        doMgrInit();
    }

    /**
     * Same as the other constructor, but sets the background command count first.
     */
    public AB1568FotaControl(LorvevelConnector Src, int cmdCount) {
        mLorvevelConnector = Src;
        mCmdCount = cmdCount;
        preInit();
        doMgrInit();
    }

    /**
     * Must run before doMgrInit, which needs mLorvevelLinker, mLinkParam and mLorvevelDevice.
     */
    void preInit() {
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mLorvevelLinker = mLorvevelConnector.getLorvevelLinker();
        mFotaStatusListenerQueue = new ConcurrentLinkedQueue<LorvevelFOTAControl.LorvevelFOTAStatusListener>();


        // BLE gets a GATT link with high connection priority; any other protocol falls back to
        // SPP.
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            GattLinkParam gattLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            gattLinkParam.setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            mLinkParam = gattLinkParam;
        } else {
            mLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }
    }

    protected void doMgrInit() {
        mLorvevelFotaMgr1568 = new LorvevelFotaMgr1568(mLorvevelLinker, mLinkParam);
        mLorvevelFotaMgr1568.setBdAdress(mLorvevelDevice.getTargetAddr());
        mLorvevelFotaMgr1568.registerLorvevelOtaListener(mLorvevelFotaListener);
        mLorvevelFotaMgr1568.registerListener(mOnLorvevelFotaStatusClientAppListener);
    }

    public LorvevelFotaMgr1568 getLorvevelFotaMgr1568() {
        return mLorvevelFotaMgr1568;
    }

    @Override
    public LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    @Override
    public FotaStatus getOTAStatus() {
        return LorvevelSDK.getInst().gFotaStatus;
    }

    @Override
    public int getCurrentProgress() {
        return mCurrentProgress;
    }

    @Override
    public void preTransferInit() {

    }

    @Override
    public RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum target) {
        return null;
    }

    /**
     * The answers arrive asynchronously in onVersionReceived, not as return values.
     */
    protected void doMgrGetFwVersion() {
        if (mIsMCSyncFOTA) {
            mLorvevelFotaMgr1568.getTwsFwVersion();
        } else {
            mLorvevelFotaMgr1568.getSingleFwVersion();
        }
    }

    @Override
    public FotaInfo requestDFUInfo() {
        gLogger.d(TAG, "function = requestDFUInfo-begin");
        try {
            // If the lock isn't obtained within 5 s, nothing is queried and whatever mFotaInfo
            // currently holds is returned.
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT, TimeUnit.MILLISECONDS)) {
                // Resetting and sending the request while holding mFlowLock means
                // onVersionReceived cannot notify before wait() starts, because its synchronized
                // block blocks until wait() releases the monitor.
                synchronized (mFlowLock) {
                    mFotaInfo = null;
                    mLeftVersion = null;
                    mRightVersion = null;
                    doMgrGetFwVersion();
                    gLogger.d(TAG, "state = FlowLock with timeout 5s");
                    // Returns on notify or after 5 s. On timeout, or when stopDataTransfer wakes
                    // it early, mFotaInfo is still null.
                    mFlowLock.wait(API_TIMEOUT);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = requestDFUInfo-end");
        // Null after a timeout, an early wake-up or an exception.
        return mFotaInfo;
    }

    @Override
    public FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum target) {
        // Single queries one side; Dual and any other value query both sides.
        switch (target) {
            case Single:
                mIsMCSyncFOTA = false;
                break;
            case Dual:
            default:
                mIsMCSyncFOTA = true;
                break;
        }
        return requestDFUInfo();
    }

    /**
     * A null argument clears the manager's path. Otherwise only the right-side bin path is used.
     * Here it always returns true; an override returning false makes startDataTransfer report
     * FOTA_START_FAIL.
     */
    protected boolean doMgrSetFilePath(FotaSettings fotaSettings) {
        if (fotaSettings == null) {
            gLogger.d(TAG, "state = doMgrSetFilePath: fotaSettings is null");
            mLorvevelFotaMgr1568.setFilePath(null);
        } else {
            String binFilePath = fotaSettings.getRightBinFilePath();
            mLorvevelFotaMgr1568.setFilePath(binFilePath);
        }
        return true;
    }

    protected void doMgrStartFOTA(int batteryLevelThrd, boolean isBackground, boolean isAdaptive, int partialDataSize) {
        // Resets progress so getCurrentProgress does not show the previous run's value.
        mCurrentProgress = 0;
        mLorvevelFotaMgr1568.setBdAdress(mLorvevelDevice.getTargetAddr());
        mLorvevelFotaMgr1568.setBackgroundModCmdCount(mCmdCount);
        mLorvevelFotaMgr1568.start(batteryLevelThrd, isBackground, mIsMCSyncFOTA, isAdaptive, partialDataSize);
    }

    @Override
    public boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener fotaStatusListener) {
        gLogger.d(TAG, "function = startDataTransfer-begin");
        gLogger.d(TAG, "variable = FotaMode: " + fotaSettings.getFotaMode());
        gLogger.d(TAG, "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());
        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)) {
                LorvevelSDK.getInst().gIsRoleSwitching = false;
                mLorvevelFOTAStatusListener = fotaStatusListener;
                // The target in these settings overrides any target set earlier by
                // requestDFUInfo(target).
                mIsMCSyncFOTA = fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
                boolean isBackground = false;
                boolean isAdaptive = false;
                // Adaptive implies background; every other mode runs in the foreground.
                switch (fotaSettings.getFotaMode()) {
                    case Background:
                        isBackground = true;
                        break;
                    case Adaptive:
                        isBackground = true;
                        isAdaptive = true;
                        break;
                    default:
                        isBackground = false;
                        break;
                }
                if (doMgrSetFilePath(fotaSettings)) {
                    // The partial read size is passed through unchanged, in KB.
                    doMgrStartFOTA(fotaSettings.getBatteryLevelThrd(), isBackground, isAdaptive, fotaSettings.getPartialReadFlashLengthKB());
                    LorvevelSDK.getInst().gIsFotaRunning = true;
                    LorvevelSDK.getInst().gFotaStatus = FotaStatus.STATUS_STARTED;
                } else {
                    LorvevelSDK.getInst().gIsFotaRunning = false;
                    LorvevelSDK.getInst().gFotaStatus = FotaStatus.FOTA_START_FAIL;
                }
                // The status is posted to the main looper, so listeners hear it after this method
                // returns. Because gFotaStatus is read when the Runnable runs, a failure callback
                // arriving first is what gets reported.
                final Handler handler = new Handler(mLorvevelConnector.getLorvevelLinker().getContext().getMainLooper());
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
        gLogger.d(TAG, "function = startDataTransfer-end");
        // When the lock is not obtained, nothing changes and the existing global flag is returned,
        // which may still be true from an earlier run.
        return LorvevelSDK.getInst().gIsFotaRunning;
    }

    protected void doMgrCancelFOTA() {
        mLorvevelFotaMgr1568.cancel();
    }

    @Override
    public boolean stopDataTransfer() {
        gLogger.d(TAG, "function = stopDataTransfer-begin");
        boolean isFinished = false;
        // Done before taking mUnfairLocker: requestDFUInfo holds that lock while it waits, so
        // waking it first lets the lock free up without waiting out the 5 s timeout.
        synchronized (mFlowLock) {
            gLogger.d(TAG, "state = notify FlowLock");
            mFlowLock.notify();
        }
        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)) {
                doMgrCancelFOTA();
                // True only means cancel was issued; the resulting status arrives through the
                // manager callbacks.
                isFinished = true;
            }
        } catch (Exception e) {
            gLogger.e(e);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = stopDataTransfer-end");
        return isFinished;
    }

    /**
     * batteryThrd is passed unchanged to the manager's commit step.
     */
    protected void doMgrCommit(int batteryThrd) {
        mLorvevelFotaMgr1568.startCommitProcess(batteryThrd);
    }

    @Override
    public boolean applyNewFirmware(int batteryThrd) {
        gLogger.d(TAG, "function = applyNewFirmware-begin");
        boolean isCommitted = false;
        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)) {
                // The commit phase counts as running. The outcome arrives later as
                // onDeviceRebooted (success) or onFailed.
                LorvevelSDK.getInst().gIsFotaRunning = true;
                LorvevelSDK.getInst().gIsRoleSwitching = false;
                doMgrCommit(batteryThrd);
                isCommitted = true;
            }
        } catch (Exception e) {
            gLogger.e(e);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = applyNewFirmware-end");

        return isCommitted;
    }

    @Override
    public void postTransferCleanup() {

    }

    @Override
    public void registerOTAStatusListener(LorvevelFOTAStatusListener statusListener) {
        gLogger.d(TAG, "function = registerOTAStatusListener-begin");
        // The contains check makes registration idempotent. Synchronizing on the queue keeps
        // check-and-add atomic with unregister and the notify loops.
        synchronized (mFotaStatusListenerQueue) {
            if (!mFotaStatusListenerQueue.contains(statusListener)) {
                mFotaStatusListenerQueue.add(statusListener);
            }
        }
        gLogger.d(TAG, "function = registerOTAStatusListener-end");

    }

    @Override
    public void unregisterOTAStatusListener(LorvevelFOTAStatusListener statusListener) {
        gLogger.d(TAG, "function = unregisterOTAStatusListener-begin");
        // Removing a listener that was never registered does nothing.
        synchronized (mFotaStatusListenerQueue) {
            if (mFotaStatusListenerQueue.contains(statusListener)) {
                mFotaStatusListenerQueue.remove(statusListener);
            }
        }
        gLogger.d(TAG, "function = unregisterOTAStatusListener-end");

    }

    protected void doMgrDestroy() {
        mLorvevelFotaMgr1568.destroy();
    }

    @Override
    public void destroy() {
        gLogger.d(TAG, "function = destroy-begin");
        mLorvevelFotaMgr1568.destroy();
        gLogger.d(TAG, "function = destroy-end");
    }

    /**
     * The start listener is called first, then the queue. A listener present in both is called
     * twice. Calls run on the caller's thread, which is the main looper only for the post from
     * startDataTransfer.
     */
    private void notifyFotaStatus(FotaStatus fotaStatus) {
        if (mLorvevelFOTAStatusListener != null) {
            mLorvevelFOTAStatusListener.onFotaStatusChanged(fotaStatus);
        }
        synchronized (mFotaStatusListenerQueue) {
            for (LorvevelFOTAStatusListener listener : mFotaStatusListenerQueue) {
                listener.onFotaStatusChanged(fotaStatus);
            }
        }
    }

    protected void notifyFotaProgress(int value) {
        if (mLorvevelFOTAStatusListener != null) {
            mLorvevelFOTAStatusListener.onFotaProgressChanged(value);
        }
        synchronized (mFotaStatusListenerQueue) {
            for (LorvevelFOTAStatusListener listener : mFotaStatusListenerQueue) {
                listener.onFotaProgressChanged(value);
            }
        }
    }

    /**
     * Single mode reports raw progress. Dual mode puts the agent in 0–50 and the partner in
     * 50–100. Example: partner at 60 gives 60/2+50 = 80; agent at 99 gives 49 by integer division.
     */
    protected void updateProgress(int progress, AgentPartnerEnum apEnum) {
        mCurrentProgress = progress;
        if (mIsMCSyncFOTA) {
            mCurrentProgress = progress / 2;
            if (apEnum == AgentPartnerEnum.PARTNER) {
                mCurrentProgress += 50;
            }
        }
        // Values above 50 are reported one lower, so 80 becomes 79, 100 becomes 99, and both 50
        // and 51 appear as 50.
        notifyFotaProgress(mCurrentProgress > 50 ? mCurrentProgress - 1 : mCurrentProgress);
    }
}
