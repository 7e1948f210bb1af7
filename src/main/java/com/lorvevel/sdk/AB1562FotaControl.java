/*
 * Drives firmware-over-the-air updates for one device through a LorvevelFotaMgrEx1562 instance,
 * either in single mode (agent only) or in dual mode (agent and partner together). Each query
 * method takes mUnfairLocker, clears its result field, sends a request and waits on mFlowLock for
 * up to API_TIMEOUT. The inner listener callbacks fill mFotaInfo or mRofsInfo and notify, which
 * releases the waiter. startDataTransfer sets the file paths and starts the transfer. Manager
 * callbacks then map raw per-side progress onto one 0–100 scale and move the shared status held in
 * LorvevelSDK, which goes to the listener passed in and to every registered listener. When a
 * file-system image must also be written, a finished firmware transfer calls applyNewFirmware on a
 * worker thread, and later progress is mapped into the upper half.
 */
package com.lorvevel.sdk;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.Lorvevel1562FotaListener;
import com.lorvevel.libfota1562.LorvevelFotaExListener1562;
import com.lorvevel.libfota1562.LorvevelFotaMgrEx1562;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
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
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class AB1562FotaControl implements LorvevelFOTAControl {
    /**
     * Log tag, also used as the key under which both inner listeners are registered with the
     * manager in the constructor.
     */
    String TAG = AB1562FotaControl.class.getSimpleName();

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelConnector mLorvevelConnector;

    LorvevelDevice mLorvevelDevice;

    LorvevelLinker mLorvevelLinker;

    /**
     * Serializes the public operations. Each one first calls tryLock(), which takes a free lock
     * ahead of any queued threads, and then falls back to a timed wait. Every method unlocks in
     * finally only when the current thread holds the lock.
     */
    ReentrantLock mUnfairLocker = new ReentrantLock();
    /**
     * Listeners added through registerOTAStatusListener. Their own monitor keeps the
     * contains-then-add or contains-then-remove checks from interleaving with the notify loops.
     */
    ConcurrentLinkedQueue<LorvevelFOTAControl.LorvevelFOTAStatusListener> mFotaStatusListenerQueue;

    /**
     * Milliseconds a query waits for the lock and then again for its callback. stopDataTransfer
     * and applyNewFirmware wait twice as long for the lock, and startDataTransfer waits 10000.
     */
    private final int API_TIMEOUT = 5000;

    /**
     * Last dual info from the device. Later callbacks read its state codes and the agent's channel
     * setting from here.
     */
    private FotaDualInfo mFotaDualInfo;

    private FotaSingleInfo mFotaSingleInfo;

    private FotaSettings mFotaSettings;

    /**
     * Set by onAgentChannelReceived. Decides whether the agent side's version comes first in
     * FotaInfo and RofsInfo, and which version has its major number cleared.
     */
    private boolean mAgentIsRightSide = false;

    /**
     * Last value sent by onProgressChanged on the combined 0–100 scale; getCurrentProgress returns
     * it.
     */
    private int mCurrentProgress = 0;

    private boolean mIsPartnerTransferComplete = false;

    /**
     * True while progress belongs to the file-system phase, so onProgressChanged maps it into
     * 50–100. It is set by SpecialUpgrade, or after the automatic applyNewFirmware call.
     */
    private boolean mIsDoingFsUpdating = false;

    /**
     * True for dual mode and false for single. requestDFUInfo(target), requestROFSVersion and
     * startDataTransfer set it, and every callback that splits results by side reads it.
     */
    private boolean mIsMCSyncFOTA = true;

    /**
     * Listener passed to startDataTransfer; it is notified before the queued listeners.
     */
    LorvevelFOTAStatusListener mLorvevelFOTAStatusListener;

    /**
     * Reported by onFileSystemTypeReceived. When true, a file-system image is sent along with the
     * firmware and progress is split between the two phases.
     */
    private boolean mIsFileSystemNeedToUpgrade = false;
    /**
     * Recomputed from the device state codes on each info update. A value of false while an
     * upgrade is needed makes onTransferCompleted start the commit itself.
     */
    private boolean mIsReadyToUpdateFileSystem = true;
    LorvevelFotaMgrEx1562 mLorvevelFotaMgrEx1562;

    String mLeftVersion;
    String mRightVersion;

    String mLeftFsVersion;
    String mRightFsVersion;

    FotaInfo mFotaInfo;
    RofsInfo mRofsInfo;
    /**
     * Monitor that pairs each query's wait with the matching callback's notify. The result fields
     * are written while holding it.
     */
    private Object mFlowLock = new Object();

    /**
     * Callbacks from LorvevelFotaMgrEx1562 for the transfer itself: progress, completion, failure
     * and reboot.
     */
    private LorvevelFotaExListener1562 mLorvevelFotaExListener1562 = new LorvevelFotaExListener1562() {

        // Maps a raw per-side percentage onto one 0–100 scale. Raw 0 and 100 are dropped, because
        // onTransferCompleted reports the end instead. In single mode the raw value is used as it
        // is. In dual mode without a file system the agent fills 0–49 and the partner fills 50–99;
        // for example, partner raw 40 gives 40/2 + 50 = 70.
        @Override
        public void onProgressChanged(int roleRawValue , int progress) {

            gLogger.d(TAG, "function = onProgressChanged: role: " + roleRawValue + "; progress: " + progress);

            if (progress == 0
                    || progress == 100
                    || mFotaSettings == null) {
                gLogger.d(TAG, "state = skip this progress update!");
                return;
            }

            // Background transfers also drop raw 50, so no midpoint value is shown.
            if (mFotaSettings.isBackgroundFOTA() && progress == 50)
                return;

            if (mIsMCSyncFOTA == false) {
                mCurrentProgress = progress;
            }
            else if(mIsFileSystemNeedToUpgrade) {

                // File-system phase: the agent covers 50–75 and the partner covers 75–100. For
                // example, agent raw 80 gives 50 + 30/2 = 65, and partner raw 80 gives 75 + 15 =
                // 90. Integer division drops the fraction, so raw 51 maps to 50 for the agent and
                // to 75 for the partner.
                if (mIsDoingFsUpdating) {
                    if(roleRawValue == AgentPartnerEnum.PARTNER.getId()) {
                        if (progress == 50) {
                            mCurrentProgress = 75;
                        }
                        else {
                            mCurrentProgress = 75 + (progress - 50) / 2;
                        }
                    }
                    else {
                        if (progress == 50)
                            mCurrentProgress = 50;
                        else {
                            mCurrentProgress = 50 + (progress - 50) / 2;
                        }
                    }
                }
                else {
                    // Firmware phase before the file system: agent raw 60 gives 30, and partner
                    // raw 60 gives 30 + 25 = 55. Once 50 has been stored (partner raw 50 gives 25
                    // + 25), later updates in this phase leave it unchanged.
                    if (mCurrentProgress != 50) {
                        mCurrentProgress = progress / 2;

                        if(roleRawValue == AgentPartnerEnum.PARTNER.getId()) {
                            mCurrentProgress +=25;
                        }
                    }
                }
            }
            else {
                mCurrentProgress = progress/2;

                if(roleRawValue == AgentPartnerEnum.PARTNER.getId()) {
                    mCurrentProgress +=50;
                }
            }

            notifyFotaProgress(mCurrentProgress);
        }

        // Ends a transfer begun by startDataTransfer. It is ignored when no settings exist or when
        // the shared running flag is already cleared, so a repeated call after the flow ended does
        // nothing.
        @Override
        public void onTransferCompleted() {
            gLogger.d(TAG, "function = onTransferCompleted");
            if (mFotaSettings == null || (LorvevelSDK.getInst().gIsFotaRunning == false))
                return;

            // With a file-system upgrade, 100 is shown only when the agent's state code (both
            // sides' codes in dual mode) equals the literal checked below. Otherwise 50 is shown
            // for the finished firmware half.
            if (mIsFileSystemNeedToUpgrade) {
                if (mIsMCSyncFOTA == false) {
                    if (mFotaSingleInfo.agentFotaState.equals("02 22")) {
                        notifyFotaProgress(100);
                    }
                    else {
                        notifyFotaProgress(50);
                    }
                }
                else {
                    if (mFotaDualInfo.agentFotaState.equals("03 22")
                            && mFotaDualInfo.partnerFotaState.equals("03 22")) {
                        notifyFotaProgress(100);
                    }
                    else {
                        notifyFotaProgress(50);
                    }
                }
            }
            else {
                notifyFotaProgress(100);
            }

            // If the file system still has to be written and the transfer runs in the foreground,
            // the commit starts automatically. It runs on a new thread because applyNewFirmware
            // may wait up to 10 s for mUnfairLocker, and this callback would otherwise block on
            // that wait.
            if (mIsFileSystemNeedToUpgrade
                    && mIsReadyToUpdateFileSystem == false
                    && mFotaSettings.isBackgroundFOTA() == false) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The running flag is cleared before the auto-reboot status goes out.
                            // applyNewFirmware sets it back to true once it gets the lock.
                            LorvevelSDK.getInst().gIsRoleSwitching = false;
                            LorvevelSDK.getInst().gIsFotaRunning = false;
                            LorvevelSDK.getInst().gFotaStatus = FotaStatus.STATUS_AUTO_REBOOT;
                            notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);

                            Thread.sleep(1000);
                            applyNewFirmware(mFotaSettings.getBatteryLevelThrd());
                            // Set after the commit call so that later progress maps into the
                            // file-system half. It is set even when applyNewFirmware did not get
                            // the lock.
                            mIsDoingFsUpdating = true;
                        }
                        catch (Exception e) {
                            gLogger.e(e);
                        }

                    }
                }).start();
            }
            else {
                // There is no pending file-system step, or the transfer runs in the background, so
                // the status becomes STATUS_REBOOT.
                LorvevelSDK.getInst().gIsFotaRunning = false;
                LorvevelSDK.getInst().gFotaStatus = FotaStatus.STATUS_REBOOT;
                notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);
            }

        }

        @Override
        public void onCompleted() {
            gLogger.d(TAG, "function = onCompleted");
        }

        // Any failure stops the flow. The flags are cleared, the stored file paths are dropped,
        // and the manager's error code is mapped through FotaStatus.getEnum into the shared
        // status.
        @Override
        public void onFailed(int stageEnum, int errorEnum) {
            gLogger.d(TAG, "function = onFailed: stageEnum: " + stageEnum + "; errorEnum: " + errorEnum);
            LorvevelSDK.getInst().gIsRoleSwitching = false;
            LorvevelSDK.getInst().gIsFotaRunning = false;
            mLorvevelFotaMgrEx1562.setFilePath(null, null);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.getEnum(errorEnum);
            notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);
        }

        // Only records the side. Results built earlier keep their order until the next info or
        // version callback.
        @Override
        public void onAgentChannelReceived(boolean isRightSide) {
            gLogger.d(TAG, "function = onAgentChannelReceived: isRightSide: " + isRightSide);
            mAgentIsRightSide = isRightSide;
        }

        // A reboot after the commit is the successful end of the whole flow, so the status becomes
        // STATUS_SUCCEED.
        @Override
        public void onDeviceRebooted() {
            gLogger.d(TAG, "function = onDeviceRebooted");
            LorvevelSDK.getInst().gIsRoleSwitching = false;
            LorvevelSDK.getInst().gIsFotaRunning = false;
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.STATUS_SUCCEED;
            notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);
        }
    };

    private Lorvevel1562FotaListener mLorvevel1562FotaListener =new Lorvevel1562FotaListener() {

        // The status, error and progress callbacks of this listener are left empty. Transfer
        // progress and results arrive through mLorvevelFotaExListener1562 instead.
        @Override
        public void onBatteryStatusReceived(byte batteryStatus, int batteryLevel){}

        @Override
        public void notifyStatus(String statusMessage) {}

        @Override
        public void notifyError(int errorCode, int wroteSize, String errorMessage) {}

        @Override
        public void notifyCompleted(String completedMessage) {}

        @Override
        public void notifyInterrupted(String interruptedMessage) {}

        @Override
        public void onProgressUpdated(String title, int roleRawValue, int stageRawValue, int total, int percent) {}

        // Collects file-system versions for getRofsVersion and requestROFSVersion. In dual mode
        // each reply is filed by the XOR below: the agent with channel setting 2 goes right and
        // the partner with setting 2 goes left, and the reverse holds for any other setting. That
        // branch reads mFotaDualInfo, so a dual info update must have arrived before it.
        @Override
        public void onFileSystemVersionReceived(AgentPartnerEnum ap, String fsVersion) {
            gLogger.d(TAG, "function = onFileSystemVersionReceived: role: " + ap + "; version: " + fsVersion);

            if (mIsMCSyncFOTA) {
                // channel setting 2 puts the agent on the right side
                if ((mFotaDualInfo.agentAudioChannelSetting == 2) ^ (ap == AgentPartnerEnum.AGENT)) {
                    mLeftFsVersion = fsVersion;
                }
                else {
                    mRightFsVersion = fsVersion;
                }

            }
            
            // Single mode releases the waiter on the first reply, with no second version.
            if (mIsMCSyncFOTA == false) {
                synchronized (mFlowLock) {
                    mRofsInfo = new RofsInfo(fsVersion, null);
                    gLogger.d(TAG, "state = notify FlowLock");
                    mFlowLock.notify();
                }
            }
            else if (mLeftFsVersion != null && mRightFsVersion != null){
                // Dual mode publishes only when both sides are known, so the first reply only
                // stores its version. The agent side's version goes first in RofsInfo.
                synchronized (mFlowLock) {
                    if(mAgentIsRightSide) {
                        mRofsInfo = new RofsInfo(mRightFsVersion, mLeftFsVersion);
                    }
                    else {
                        mRofsInfo = new RofsInfo(mLeftFsVersion, mRightFsVersion);
                    }

                    gLogger.d(TAG, "state = notify FlowLock");
                    mFlowLock.notify();
                }
            }
        }

        // Only stores the flag; later info updates, transfer setup and progress mapping read it.
        @Override
        public void onFileSystemTypeReceived(boolean needToUpgrade) {
            gLogger.d(TAG, "function = onFileSystemTypeReceived: " + needToUpgrade);
            mIsFileSystemNeedToUpgrade = needToUpgrade;

        }

        // Answers requestDFUInfo in dual mode. Versions are placed by side from the agent's
        // channel setting. If either side is missing, nothing is published, so the waiting query
        // times out and returns null.
        @Override
        public void onDualFotaInfoUpdated(FotaDualInfo fotaDualInfo) {

            mFotaDualInfo = fotaDualInfo;
            if (mFotaDualInfo.agentAudioChannelSetting == 2) {
                mRightVersion = mFotaDualInfo.agentVersion;
                mLeftVersion = mFotaDualInfo.partnerVersion;
            }
            else {
                mRightVersion = mFotaDualInfo.partnerVersion;
                mLeftVersion = mFotaDualInfo.agentVersion;
            }


            if(mLeftVersion == null || mRightVersion == null) {
                return;
            }
            gLogger.d(TAG, "variable = mLeftVersion: " + mLeftVersion);
            gLogger.d(TAG, "variable = mRightVersion: " + mRightVersion);

            gLogger.d(TAG, "variable = agentFotaState: " + mFotaDualInfo.agentFotaState);
            gLogger.d(TAG, "variable = partnerFotaState: " + mFotaDualInfo.partnerFotaState);
            gLogger.d(TAG, "variable = FotaStatus: " + LorvevelSDK.getInst().getFotaStatus());

            FotaInfo.FlashSizeEnum fse;

            // A needed file-system upgrade selects the 2M flash size. Ready is true only when both
            // sides show the same one of the two state codes checked below.
            if (mIsFileSystemNeedToUpgrade) {
                fse = FotaInfo.FlashSizeEnum.FLASH_2M;
                if ((mFotaDualInfo.agentFotaState.equals("01 01")
                        && mFotaDualInfo.partnerFotaState.equals("01 01"))
                        || (mFotaDualInfo.agentFotaState.equals("03 22")
                        && mFotaDualInfo.partnerFotaState.equals("03 22"))) {
                    mIsReadyToUpdateFileSystem = true;

                    try {

                        // Only the agent side's version is rewritten, so "3.1.2" becomes "0.1.2"
                        // and a version without dots such as "3" becomes "0". Any exception here
                        // is logged and the version is kept as received.
                        String versionStr = mAgentIsRightSide ? mRightVersion : mLeftVersion;

                        String key = "\\.";

                        String tempVersion[] = versionStr.split(key);

                        // replace the major version number with 0
                        tempVersion[0]= "0";

                        versionStr = "";

                        for (int j = 0; j < tempVersion.length; j++) {
                            versionStr = versionStr + tempVersion[j];
                            if(j != tempVersion.length - 1) {
                                versionStr = versionStr + ".";
                            }
                        }

                        if(mAgentIsRightSide) {
                            mRightVersion = versionStr;
                        }
                        else {
                            mLeftVersion = versionStr;
                        }
                    }
                    catch (Exception e) {
                        gLogger.e(e);
                    }
                }
                else {
                    mIsReadyToUpdateFileSystem = false;
                }
            }
            else {
                // Without a file-system upgrade the 4M size is reported and ready is forced to
                // false.
                fse = FotaInfo.FlashSizeEnum.FLASH_4M;
                mIsReadyToUpdateFileSystem = false;
            }

            // The agent side's version always comes first in FotaInfo.
            synchronized (mFlowLock) {
                if (mAgentIsRightSide) {
                    mFotaInfo = new FotaInfo(mRightVersion, mLeftVersion, fse, mIsReadyToUpdateFileSystem);
                }
                else {
                    mFotaInfo = new FotaInfo(mLeftVersion, mRightVersion, fse, mIsReadyToUpdateFileSystem);
                }
                gLogger.d(TAG, "state = notify FlowLock");
                mFlowLock.notify();
            }
        }

        // Single-mode counterpart of onDualFotaInfoUpdated: only the agent version is used, and
        // the second FotaInfo version is null. A null agent version publishes nothing, so the
        // query times out.
        @Override
        public void onSingleFotaInfoUpdated(FotaSingleInfo fotaSingleInfo) {

            mFotaSingleInfo = fotaSingleInfo;
            mLeftVersion = mFotaSingleInfo.agentVersion;

            if(mLeftVersion == null) {
                gLogger.d(TAG, "state = mLeftVersion is null");
                return;
            }

            gLogger.d(TAG, "variable = mLeftVersion: " + mLeftVersion);
            gLogger.d(TAG, "variable = agentFotaState: " + mFotaSingleInfo.agentFotaState);
            gLogger.d(TAG, "variable = FotaStatus: " + LorvevelSDK.getInst().getFotaStatus());

            FotaInfo.FlashSizeEnum fse;

            // Ready when the agent shows either of the two state codes. The major version is then
            // cleared as in the dual case.
            if (mIsFileSystemNeedToUpgrade) {
                fse = FotaInfo.FlashSizeEnum.FLASH_2M;
                if (mFotaSingleInfo.agentFotaState.equals("01 01")
                    || mFotaSingleInfo.agentFotaState.equals("02 22")) {
                    mIsReadyToUpdateFileSystem = true;

                    try {

                        String versionStr = mLeftVersion;

                        String key = "\\.";

                        String tempVersion[] = versionStr.split(key);

                        // replace the major version number with 0
                        tempVersion[0]= "0";

                        versionStr = "";

                        for (int j = 0; j < tempVersion.length; j++) {
                            versionStr = versionStr + tempVersion[j];
                            if(j != tempVersion.length - 1) {
                                versionStr = versionStr + ".";
                            }
                        }

                        mLeftVersion = versionStr;
                    }
                    catch (Exception e) {
                        gLogger.e(e);
                    }
                }
                else {
                    mIsReadyToUpdateFileSystem = false;
                }
            }
            else {
                fse = FotaInfo.FlashSizeEnum.FLASH_4M;
                mIsReadyToUpdateFileSystem = false;
            }



            synchronized (mFlowLock) {
                mFotaInfo = new FotaInfo(mLeftVersion, null, fse, mIsReadyToUpdateFileSystem);
                gLogger.d(TAG, "state = notify FlowLock");
                mFlowLock.notify();
            }

        }

        // When the manager offers RestoreNewFileSystem, the file system is marked ready and
        // STATUS_READY_TO_UPDATE_FILESYSTEM is reported. onAvailableDualActionUpdated does the
        // same in dual mode.
        @Override
        public void onAvailableSingleActionUpdated(FotaSingleActionEnum availableSingleActions) {
            gLogger.d(TAG, "function = onAvailableSingleActionUpdated: " + availableSingleActions);
            if (availableSingleActions == FotaSingleActionEnum.RestoreNewFileSystem) {
                mIsReadyToUpdateFileSystem = true;
                LorvevelSDK.getInst().gFotaStatus = FotaStatus.STATUS_READY_TO_UPDATE_FILESYSTEM;
                notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);
            }
        }

        @Override
        public void onAvailableDualActionUpdated(FotaDualActionEnum availableDualActions) {
            gLogger.d(TAG, "function = onAvailableDualActionUpdated: " + availableDualActions);
            if (availableDualActions == FotaDualActionEnum.RestoreNewFileSystem) {
                mIsReadyToUpdateFileSystem = true;
                LorvevelSDK.getInst().gFotaStatus = FotaStatus.STATUS_READY_TO_UPDATE_FILESYSTEM;
                notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);
            }
        }
    };

    /**
     * Blocking file-system version query for one role: masters ask the agent, slaves ask the
     * partner, and other roles ask both sides. Unlike requestROFSVersion it leaves mIsMCSyncFOTA
     * unchanged, so the callback files the reply by the mode set by the last call that chose one.
     * It returns null on timeout. If the lock is not won within 5 s, the body is skipped and the
     * previous mRofsInfo is returned.
     */
    public RofsInfo getRofsVersion(DeviceRole deviceRole) {

        gLogger.d(TAG, "function = getRofsVersion-begin");

        try {
            // Both tryLock(timeout) and wait can throw InterruptedException. It lands in the
            // catch, which sets EXCEPTION as the shared status.
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT, TimeUnit.MILLISECONDS)) {

                synchronized (mFlowLock) {
                    mRofsInfo = null;

                    AgentPartnerEnum ap;
                    switch (deviceRole) {
                        case MASTER:
                        case TWS_MASTER:
                            ap = AgentPartnerEnum.AGENT;
                            break;

                        case SLAVE:
                        case TWS_SLAVE:
                            ap = AgentPartnerEnum.PARTNER;
                            break;

                        default:
                            ap = AgentPartnerEnum.BOTH;
                            break;
                    }

                    mLeftFsVersion = null;
                    mRightFsVersion = null;
                    // The request is sent while holding mFlowLock. A callback on another thread
                    // therefore cannot notify until wait releases the monitor, so its reply is not
                    // missed.
                    mLorvevelFotaMgrEx1562.getRofsVersion(ap);

                    gLogger.d(TAG, "state = FlowLock with timeout " + API_TIMEOUT / 1000 + "s");
                    // Returns early on any notify on mFlowLock, including the one stopDataTransfer
                    // sends. A timeout leaves mRofsInfo null.
                    mFlowLock.wait(API_TIMEOUT);
                }
            }
        }
        catch (Exception e) {
            gLogger.e(e);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.EXCEPTION;
        }
        finally {
            if (mUnfairLocker.isHeldByCurrentThread())
                mUnfairLocker.unlock();
        }

        gLogger.d(TAG, "function = getRofsVersion-end");
        return mRofsInfo;
    }

    /**
     * Builds the manager for the device's address, with a GATT or SPP link parameter chosen by the
     * preferred protocol, and then registers both inner listeners under TAG.
     */
    public AB1562FotaControl(LorvevelConnector lorvevelConnector) {
        mLorvevelConnector = lorvevelConnector;
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mLorvevelLinker = mLorvevelConnector.getLorvevelLinker();

        mFotaStatusListenerQueue = new ConcurrentLinkedQueue<>();

        LinkParam linkParam = null;

        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
        }
        else {
            linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }

        mLorvevelFotaMgrEx1562 = new LorvevelFotaMgrEx1562(
                mLorvevelDevice.getTargetAddr(),
                mLorvevelLinker,
                linkParam);

        // Register the listener.
        mLorvevelFotaMgrEx1562.addLorvevelFotaListener(TAG, mLorvevelFotaExListener1562);

        mLorvevelFotaMgrEx1562.addListener(TAG, mLorvevel1562FotaListener);
    }

    public LorvevelFotaMgrEx1562 getLorvevelFotaMgrEx1562() {
      return mLorvevelFotaMgrEx1562;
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

    /**
     * The status lives in the LorvevelSDK singleton, so it is shared with any other code that
     * reads gFotaStatus.
     */
    @Override
    public FotaStatus getOTAStatus() {
        return LorvevelSDK.getInst().gFotaStatus;
    }

    @Override
    public int getCurrentProgress() {
        return mCurrentProgress;
    }

    /**
     * Asks for single or dual info according to mIsMCSyncFOTA, then blocks up to 5 s for
     * onSingleFotaInfoUpdated or onDualFotaInfoUpdated. It returns null on timeout. If the lock is
     * not won within 5 s, the previous mFotaInfo is returned unchanged.
     */
    @Override
    public FotaInfo requestDFUInfo() {

        gLogger.d(TAG, "function = requestDFUInfo-begin");

        try {

            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT, TimeUnit.MILLISECONDS)) {

                synchronized (mFlowLock) {
                    mFotaInfo = null;
                    mLeftVersion = null;
                    mRightVersion = null;

                    if (mIsMCSyncFOTA == false){
                        mLorvevelFotaMgrEx1562.querySingleFotaInfo();
                    }
                    else {
                        mLorvevelFotaMgrEx1562.queryDualFotaInfo();
                    }

                    gLogger.d(TAG, "state = FlowLock with timeout " + API_TIMEOUT / 1000 + "s");
                    mFlowLock.wait(API_TIMEOUT);
                }
            }
        }
        catch (Exception e) {
            gLogger.e(e);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.EXCEPTION;
        }
        finally {
            if (mUnfairLocker.isHeldByCurrentThread())
                mUnfairLocker.unlock();
        }

        gLogger.d(TAG, "function = requestDFUInfo-end");
        return mFotaInfo;
    }


    /**
     * Any target other than Single selects dual mode before the query.
     */
    @Override
    public FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTarget) {

        switch (fotaTarget) {
            default:
                mIsMCSyncFOTA = true;
                break;
            case Single:
                mIsMCSyncFOTA = false;
                break;
        }

        return requestDFUInfo();
    }

    /**
     * Sets the mode the same way as requestDFUInfo(target), then asks the agent only (single) or
     * both sides (dual) and blocks up to 5 s. In dual mode a result appears only after both
     * replies arrive.
     */
    @Override
    public RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTarget) {

        gLogger.d(TAG, "function = requestROFSVersion-begin");

        switch (fotaTarget) {
            default:
                mIsMCSyncFOTA = true;
                break;
            case Single:
                mIsMCSyncFOTA = false;
                break;
        }

        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT, TimeUnit.MILLISECONDS)) {

                synchronized (mFlowLock) {
                    mRofsInfo = null;
                    mLeftFsVersion = null;
                    mRightFsVersion = null;
                    if (mIsMCSyncFOTA == false) {
                        mLorvevelFotaMgrEx1562.getRofsVersion(AgentPartnerEnum.AGENT);
                    }
                    else {
                        mLorvevelFotaMgrEx1562.getRofsVersion(AgentPartnerEnum.BOTH);
                    }

                    gLogger.d(TAG, "state = FlowLock with timeout " + API_TIMEOUT / 1000 + "s");
                    mFlowLock.wait(API_TIMEOUT);
                }
            }
        }
        catch (Exception e) {
            gLogger.e(e);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.EXCEPTION;
        }
        finally {
            if (mUnfairLocker.isHeldByCurrentThread())
                mUnfairLocker.unlock();
        }

        gLogger.d(TAG, "function = requestROFSVersion-end");
        return mRofsInfo;
    }


    /**
     * Configures and starts a transfer, waiting up to 10 s for the lock. If the lock is not won
     * nothing is configured, yet the status is still posted and the return value still reflects
     * the shared running flag.
     */
    @Override
    public boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener lorvevelFOTAStatusListener) {

        gLogger.d(TAG, "function = startDataTransfer-begin");
        gLogger.d(TAG, "variable = isBackgroundFOTA: " + fotaSettings.isBackgroundFOTA());
        gLogger.d(TAG, "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());
        gLogger.d(TAG, "variable = mIsFileSystemNeedToUpgrade: " + mIsFileSystemNeedToUpgrade);

        try {

            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(10000, TimeUnit.MILLISECONDS)) {

                LorvevelSDK.getInst().gFotaStatus = FotaStatus.STATUS_UNKNOWN;
                LorvevelSDK.getInst().gIsRoleSwitching = false;

                mIsPartnerTransferComplete = false;

                mFotaSettings = fotaSettings;

                String fileSystemImgPath = null;

                mLorvevelFOTAStatusListener = lorvevelFOTAStatusListener;

                // The image path comes from the left package path by replacing every "FotaPackage"
                // with "FileSystemImage", so "/ota/FotaPackage/l.bin" becomes
                // "/ota/FileSystemImage/l.bin". A missing file sets FOTA_BIN_FILE_NOT_FOUND before
                // throwing, and the catch keeps that status because it only overwrites
                // STATUS_UNKNOWN.
                if (mIsFileSystemNeedToUpgrade) {
                    fileSystemImgPath = fotaSettings.getLeftBinFilePath().replace("FotaPackage", "FileSystemImage");
                    if (!new File(fileSystemImgPath).exists()) {
                        LorvevelSDK.getInst().gFotaStatus = FotaStatus.FOTA_BIN_FILE_NOT_FOUND;
                        throw new Exception("Cannot find the File System img file: " + fileSystemImgPath);
                    }
                }

                // Reset on each run so progress starts from zero in the firmware phase.
                mIsDoingFsUpdating = false;
                mCurrentProgress = 0;

                switch (mFotaSettings.getFotaType()) {
                    case Typical:
                        // Single mode sends only the left package, while dual mode passes the
                        // right package, then the left, then the image path. The image path is
                        // null when no file-system upgrade is needed.
                        if (fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Single) {
                            mLorvevelFotaMgrEx1562.setFilePath(mFotaSettings.getLeftBinFilePath(), fileSystemImgPath);
                        }
                        else {
                            mLorvevelFotaMgrEx1562.setFilePath(mFotaSettings.getRightBinFilePath(), mFotaSettings.getLeftBinFilePath(), fileSystemImgPath);
                        }
                        break;
                    // SpecialUpgrade sends no firmware, only the image, so progress maps to the
                    // file-system half from the start.
                    case SpecialUpgrade:
                        mIsDoingFsUpdating = true;
                        mLorvevelFotaMgrEx1562.setFilePath(null, null, fileSystemImgPath);
                        break;

                }

                LinkParam linkParam = null;

                // BLE links ask for high connection priority for the transfer.
                if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
                    linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
                    ((GattLinkParam)linkParam).setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                }
                else {
                    linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
                }

                // Only the Dual target counts as dual here, while requestDFUInfo(target) treats
                // every non-Single target as dual.
                mIsMCSyncFOTA = (fotaSettings.getFotaTarget() ==  FotaSettings.FotaTargetEnum.Dual) ? true : false;
                mLorvevelFotaMgrEx1562.start(linkParam, mFotaSettings.getBatteryLevelThrd(), mFotaSettings.isBackgroundFOTA(), mIsMCSyncFOTA, true);
                // Set only after start returns. If start throws, these flags keep their old values
                // and the catch sets EXCEPTION.
                LorvevelSDK.getInst().gIsFotaRunning = true;
                LorvevelSDK.getInst().gFotaStatus = FotaStatus.STATUS_STARTED;
            }

        }
        catch (Exception e) {
            gLogger.e(e);
            if (LorvevelSDK.getInst().gFotaStatus == FotaStatus.STATUS_UNKNOWN) {
                LorvevelSDK.getInst().gFotaStatus = FotaStatus.EXCEPTION;
            }

        }
        finally {
            if (mUnfairLocker.isHeldByCurrentThread())
                mUnfairLocker.unlock();
        }

        gLogger.d(TAG, "function = startDataTransfer-end");

        // The resulting status is posted to the main looper, so listeners receive it on the main
        // thread.
        Handler handlerMain = new Handler(mLorvevelConnector.getLorvevelLinker().getContext().getMainLooper());

        handlerMain.post(new Runnable() {
            @Override
            public void run() {
                notifyFotaStatus(LorvevelSDK.getInst().gFotaStatus);
            }
        });

        return (LorvevelSDK.getInst().gIsFotaRunning);
    }

    /**
     * First wakes a query that may be waiting on mFlowLock, so that thread releases mUnfairLocker
     * sooner; notify wakes only one waiter. It then cancels through the manager after waiting up
     * to 10 s for the lock. It returns true once cancel was called, without waiting for the device
     * to stop.
     */
    @Override
    public boolean stopDataTransfer() {

        boolean isStopFlag = false;

        gLogger.d(TAG, "function = stopDataTransfer-begin");

        synchronized (mFlowLock) {
            gLogger.d(TAG, "state = notify FlowLock");
            mFlowLock.notify();
        }

        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)) {
                mLorvevelFotaMgrEx1562.cancel();
                isStopFlag = true;
            }

        }
        catch (Exception e) {
            gLogger.e(e);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.EXCEPTION;
        }
        finally {
            if (mUnfairLocker.isHeldByCurrentThread())
                mUnfairLocker.unlock();
        }

        gLogger.d(TAG, "function = stopDataTransfer-end");
        return isStopFlag;
    }

    /**
     * Starts the commit step with the given battery threshold and marks the flow as running again.
     * It returns true once the request reached the manager. It returns false if the lock was not
     * won within 10 s or the call threw. onTransferCompleted calls it with the settings'
     * threshold.
     */
    @Override
    public boolean applyNewFirmware(int batteryLevel) {
        gLogger.d(TAG, "function = applyNewFirmware-begin");
        boolean isApplied = false;
        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS))
            {
                LorvevelSDK.getInst().gIsFotaRunning = true;
                LorvevelSDK.getInst().gIsRoleSwitching = false;

                mLorvevelFotaMgrEx1562.startCommitProcess(batteryLevel);
                isApplied = true;

            }


        }
        catch (Exception e) {
            gLogger.e(e);
            LorvevelSDK.getInst().gFotaStatus = FotaStatus.EXCEPTION;
        }
        finally {
            if (mUnfairLocker.isHeldByCurrentThread())
                mUnfairLocker.unlock();
        }

        gLogger.d(TAG, "function = applyNewFirmware-end");
        return isApplied;
    }

    /**
     * Duplicate registrations are ignored; the monitor makes the check and the add one step.
     */
    @Override
    public void registerOTAStatusListener(LorvevelFOTAStatusListener lorvevelFOTAStatusListener) {
        gLogger.d(TAG, "function = registerOTAStatusListener-begin");

        synchronized (mFotaStatusListenerQueue) {

            if(!mFotaStatusListenerQueue.contains(lorvevelFOTAStatusListener)){
                mFotaStatusListenerQueue.add(lorvevelFOTAStatusListener);
            }
        }

        gLogger.d(TAG, "function = registerOTAStatusListener-end");
    }

    /**
     * A listener that is not in the queue is ignored.
     */
    @Override
    public void unregisterOTAStatusListener(LorvevelFOTAStatusListener lorvevelFOTAStatusListener) {
        gLogger.d(TAG, "function = unregisterOTAStatusListener-begin");

        synchronized (mFotaStatusListenerQueue) {

            if(mFotaStatusListenerQueue.contains(lorvevelFOTAStatusListener)){
                mFotaStatusListenerQueue.remove(lorvevelFOTAStatusListener);
            }
        }

        gLogger.d(TAG, "function = unregisterOTAStatusListener-end");
    }

    /**
     * Only tears down the manager; the listeners stored here are kept.
     */
    @Override
    public void destroy() {

        gLogger.d(TAG, "function = destroy-begin");

        mLorvevelFotaMgrEx1562.destroy();

        gLogger.d(TAG, "function = destroy-end");
    }

    /**
     * Calls the listener from startDataTransfer first and then each registered one, all on the
     * caller's thread. A listener held in both places gets each event twice. The field is copied
     * to a local so the null check and the call use the same value.
     */
    private void notifyFotaStatus(FotaStatus fotaStatus){

        LorvevelFOTAStatusListener listener = mLorvevelFOTAStatusListener;
        if (listener != null)
            listener.onFotaStatusChanged(fotaStatus);

        synchronized (mFotaStatusListenerQueue) {
            for (LorvevelFOTAStatusListener tempListener : mFotaStatusListenerQueue){
                tempListener.onFotaStatusChanged(fotaStatus);
            }
        }
    }

    /**
     * Same order and threading as notifyFotaStatus. The value is already on the combined 0–100
     * scale.
     */
    private void notifyFotaProgress(int progress) {

        gLogger.d(TAG, "function = notifyFotaProgress: progress: " + progress);

        LorvevelFOTAStatusListener listener = mLorvevelFOTAStatusListener;
        if (listener != null)
            listener.onFotaProgressChanged(progress);

        synchronized (mFotaStatusListenerQueue) {
            for (LorvevelFOTAStatusListener tempListener : mFotaStatusListenerQueue){
                tempListener.onFotaProgressChanged(progress);
            }
        }
    }
}
