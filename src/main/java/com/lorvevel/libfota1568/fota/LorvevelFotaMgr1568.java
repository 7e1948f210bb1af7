/*
 * Drives a firmware-over-the-air update of one device or a TWS agent/partner pair over a linker
 * host, and relays each step to the registered listeners. start stores the transfer settings, then
 * either queries at once or opens the link. Each query fills the stage queue, and the
 * handle*QueriedStates callbacks read the reported states to pick the next action: transfer, role
 * switch, commit result, or a keep-alive ping. State is shared through inherited fields such as
 * mActingDualAction, mIsDoingCommit and mIsBusy and the static FotaStage command counts. The ping
 * timer and the commit entry points run under mUnfairFlowLocker.
 */
package com.lorvevel.libfota1568.fota;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_00_QueryState;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_04_CheckIntegrity;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_11_DiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_12_ProgramDiffFotaStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsPing;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_CheckAgentChannel;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_GetAgentClientVersion;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsGetBatery;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsQueryState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_21_TwsDiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorage;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Adds listener fan-out, progress scaling, a keep-alive ping timer and the state-driven choice of
 * the next action on top of the inherited RACE OTA flow.
 */
public class LorvevelFotaMgr1568 extends LorvevelRaceOtaMgr {

    protected LinkParam mLinkParam;
    /**
     * Holds the app callbacks. A synchronized list lets register and unregister run from other
     * threads while notifications are sent.
     */
    protected List<LorvevelFotaListener> mAiroharaceOtaListeners = Collections.synchronizedList(new ArrayList<LorvevelFotaListener>());
    protected static String TAG = "AirohaFotaMgr1568";
    /**
     * Page count per write-flash command in background mode. start copies it into both settings
     * objects, so set it before start.
     */
    protected int mBackgroundModeCmdCount = 1;

    private Timer mFotaPingTimer;
    private TimerTask mFotaPingTimerTask;
    /**
     * Sets both the delay before the first ping and the gap between pings, so the first ping goes
     * out 9 s after the timer starts.
     */
    private final static long PING_PERIOD = 9000; //ms
    /**
     * Highest ping counter value still allowed. The fourth consecutive tick without a counter
     * reset fails the update with PING_FAIL.
     */
    private static final long MAX_PING_COUNT = 3;
    protected byte[] mBinayFile;
    protected String mFilePath;
    /**
     * This field is static, so the value start writes here is used by every instance. The default
     * 1024 * 512 equals start's default of 512 KB times 1024.
     */
    protected static int DEFAULT_EXT_FLASH_READ_SIZE = 1024 * 512; //bytes

    public LorvevelFotaMgr1568(LorvevelLinker lorvevelLinker, LinkParam linkParam) {
        super (lorvevelLinker);

        mLorvevelLinker = lorvevelLinker;
        mLinkParam = linkParam;

        // Resolves the host for the link address and attaches this manager's state and data
        // listeners to it, under TAG.
        setBdAdress(mLinkParam.getLinkAddress());
    }

    /**
     * <pre>
     * Constructor w/ Context
     *
     * @param context
     *          Context
     * </pre>
     */
    public LorvevelFotaMgr1568 (Context context) {
        // This constructor sets no link parameter, so call setLinkParam before start. start reads
        // it to connect when the device is not yet linked.
        super (context);
    }

    /**
     * <pre>
     * To set a link parameter.
     * </pre>
     * @param linkParam A link parameter
     * @see {@link LinkParam}
     */
    public void setLinkParam(LinkParam linkParam) {

        mLinkParam = linkParam;
    }

    /**
     * <pre>
     * To get a link parameter
     * </pre>
     * @return A link parameter. {@link LinkParam}
     */
    public LinkParam getLinkParam() {
        return mLinkParam;
    }

    public void setBackgroundModCmdCount(int cmdCount){
        mBackgroundModeCmdCount = cmdCount;
    }

    /**
     * <pre>
     * To set a binary file
     * </pre>
     * @param file A binary file
     */
    public void setBinaryFile(byte[] file) {
        mBinayFile = file;
    }

    /**
     * <pre>
     * To set a path of a binary file
     * </pre>
     * @param filePath A path of a binary file
     */
    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    /**
     * Re-resolves the host each time the address changes. If the linker has no host for the
     * address, no listeners are attached and mAbstractHost stays null.
     */
    public void setBdAdress(String address) {
        mBdAddress = address;

        mAbstractHost = mLorvevelLinker.getHost(mBdAddress);
        if (mAbstractHost != null) {
            mAbstractHost.addHostStateListener(TAG, mHostStateListener);
            mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        }
    }

    public boolean isConnnected(){
        // Reports the open state of whichever host setBdAdress or start last resolved.
        return mAbstractHost.isOpened();
    }

    /**
     * <pre>
     * To add a listener for firmware-OTA call-back.
     * </pre>
     * @param listener A listener for firmware-OTA call-back
     * @see LorvevelFotaListener
     */
    public void registerLorvevelOtaListener (LorvevelFotaListener listener) {

        // The contains check keeps a listener from being added twice, so it gets each callback
        // only once.
        if (mAiroharaceOtaListeners.contains(listener) == false) {
            mAiroharaceOtaListeners.add(listener);
        }
    }

    /**
     * <pre>
     * To remove a listener for firmware-OTA call-back.
     * </pre>
     * @param listener A listener for firmware-OTA call-back
     * @see LorvevelFotaListener
     */
    public void unregisterLorvevelOtaListener (LorvevelFotaListener listener) {

        mAiroharaceOtaListeners.remove(listener);
    }

    @Override
    public void destroy () {
        gLogger.d(TAG, "function = destroy()");

        // Stops the ping timer before the base class tears down, so no ping tick runs against a
        // destroyed manager.
        stopPingTimerTask();
        super.destroy();
    }

    /**
     * Runs on the java.util.Timer thread, not the main looper, so sendPingReq and everything it
     * calls run on that thread.
     */
    class PingTask extends TimerTask {

        @Override
        public void run () {
            sendPingReq();
        }
    }

    @Override
    protected void notifyAppListenerProgress (AgentPartnerEnum agentPartnerEnum,
                                              ILorvevelFotaStage stage,
                                              int cmd_already_sent,
                                              int total_cmd_to_be_sent) {

        // A negative Start means the stage has no share of the overall bar, so no progress is sent
        // for it.
        StartPortion startPortion = getStartPortion(stage);
        if (startPortion.Start < 0) {
            return;
        }

        // Default scaling maps this stage's own command fraction onto its share. For example, with
        // Start 99 and TotalProgress 1, 5 of 10 commands gives 99 + 0.5 * 1 = 99.
        int getProgress = (int) (startPortion.Start +
                (float) cmd_already_sent / (float) total_cmd_to_be_sent * startPortion.TotalProgress);

        if (stage instanceof FotaStage_21_TwsDiffFlashPartitionEraseStorage) {

            // total_cmd_to_be_sent can be smaller than the whole erase job. The sent count is
            // rebuilt from the global total, assuming the commands not in this run were already
            // done.
            int real_total_cmd_to_be_sent = FotaStage.gRealEraseCmdCount;
            int real_sent_cmd = real_total_cmd_to_be_sent - total_cmd_to_be_sent + cmd_already_sent;

            getProgress = (int) (startPortion.Start +
                    (float) real_sent_cmd / (float) real_total_cmd_to_be_sent * startPortion.TotalProgress);

        } else if (stage instanceof FotaStage_22_TwsProgramDiffFotaStorage) {

            // Worked case: gTotalWriteCmdCount 270, a run of 100 commands with 40 sent gives
            // real_sent 270 - 100 + 40 = 210. With Start 10 and share 89, that is 10 + 210/270 *
            // 89 = 79.
            int real_total_cmd_to_be_sent = FotaStage.gTotalWriteCmdCount;
            int real_sent_cmd = real_total_cmd_to_be_sent - total_cmd_to_be_sent + cmd_already_sent;

            getProgress = (int) (startPortion.Start +
                    (float) real_sent_cmd / (float) real_total_cmd_to_be_sent * startPortion.TotalProgress);

        } else if (stage instanceof FotaStage_11_DiffFlashPartitionEraseStorage) {

            int real_total_cmd_to_be_sent = FotaStage.gRealEraseCmdCount;
            int real_sent_cmd = real_total_cmd_to_be_sent - total_cmd_to_be_sent + cmd_already_sent;

            getProgress = (int) (startPortion.Start +
                    (float) real_sent_cmd / (float) real_total_cmd_to_be_sent * startPortion.TotalProgress);

        } else if (stage instanceof FotaStage_12_ProgramDiffFotaStorage) {

            int real_total_cmd_to_be_sent = FotaStage.gTotalWriteCmdCount;
            int real_sent_cmd = real_total_cmd_to_be_sent - total_cmd_to_be_sent + cmd_already_sent;

            getProgress = (int) (startPortion.Start +
                    (float) real_sent_cmd / (float) real_total_cmd_to_be_sent * startPortion.TotalProgress);
        }

        gLogger.d(TAG, "state = over-all progress: " + getProgress + "; " + stage.getClass().getSimpleName());

        // Progress only reaches listeners while a transfer or a TWS commit is active. Query and
        // ping stages stay silent.
        if (mActingDualAction == DualActionEnum.StartFota ||
                mActingDualAction == DualActionEnum.TwsCommit ||
                mActingSingleAciton == SingleActionEnum.StartFota) {
            for (LorvevelFotaListener listener: mAiroharaceOtaListeners) {

                if (listener != null) {

                    listener.onProgressChanged(getProgress, agentPartnerEnum);
                }
            }
        }
    }

    /**
     * A slice of the 0 to 100 progress bar: where a stage starts and how many points it covers.
     */
    class StartPortion {

        public StartPortion (int start, int totalprogress) {

            Start = start;
            TotalProgress = totalprogress;
        }

        int Start;
        int TotalProgress;
    }

    /**
     * Splits the bar by command counts. With 30 erase and 270 write commands, eraseProgress =
     * 30/300*100 = 10, so erase covers 0 to 10, programming 10 to 99, and integrity 99 to 100.
     * With 20 or fewer erase commands, eraseProgress stays 0, the erase stages get Start -1, and
     * programming covers 0 to 99.
     */
    protected StartPortion getStartPortion(ILorvevelFotaStage stage) {

        // the erase stage only gets its own share of the progress when there are more than 20 erase commands
        int eraseProgress = 0;
        if (FotaStage.gRealEraseCmdCount > 20) {
            float realEraseCmdCount = FotaStage.gRealEraseCmdCount;
            eraseProgress = (int) (realEraseCmdCount / (FotaStage.gTotalWriteCmdCount + realEraseCmdCount) * 100.0F);
        }

        if (stage instanceof FotaStage_21_TwsDiffFlashPartitionEraseStorage && FotaStage.gRealEraseCmdCount > 20) {
            return new StartPortion(0, eraseProgress);
        }

        if (stage instanceof FotaStage_22_TwsProgramDiffFotaStorage) {
            return new StartPortion(eraseProgress, 99 - eraseProgress);
        }

        if (stage instanceof FotaStage_04_CheckIntegrity) {
            return new StartPortion(99, 1);
        }

        if (stage instanceof FotaStage_11_DiffFlashPartitionEraseStorage && FotaStage.gRealEraseCmdCount > 20) {
            return new StartPortion(0, eraseProgress);
        }

        if (stage instanceof FotaStage_12_ProgramDiffFotaStorage) {
            return new StartPortion(eraseProgress, 99 - eraseProgress);
        }

        return new StartPortion(-1, 0);
    }

    @Override
    protected void notifyDualAction (DualActionEnum actionEnum) {
        gLogger.d(TAG, "function = notifyDualAction()");
        gLogger.d(TAG, "state = actionEnum: " + actionEnum);
        gLogger.d(TAG, "state = mActingDualAction: " + mActingDualAction);
        gLogger.d(TAG, "state = mIsDoingCommit: " + mIsDoingCommit);

        // A second StartFota while one is already acting is dropped. This includes the StartFota
        // that handleTwsQueriedStates picks when a re-query shows the agent not in state 785.
        if (DualActionEnum.StartFota == mActingDualAction &&
                DualActionEnum.StartFota == actionEnum) {
            return;
        }

        // A query that follows a TWS commit ends the flow. Busy state, the image source and the
        // acting action are cleared before the result is reported. Success needs both devices to
        // report 257.
        if (mIsDoingCommit == true &&
                DualActionEnum.TwsCommit == mActingDualAction) {

            mIsBusy = false;
            mIsDoingCommit = false;
            mFilePath = null;
            mBinayFile = null;
            mActingDualAction = DualActionEnum.UNKNOWN;
            gLogger.d(TAG, "state = mActingDualAction: " + mActingDualAction);

            if (mAgentFotaState == 257 &&
                    mPartnerFotaState == 257) {

                notifyAppListenerDeviceRebooted();

            } else {

                notifyError(LorvevelFotaErrorEnum.COMMIT_FAIL);
            }

            return;
        }

        // The action is recorded even when flashing is not allowed, so the guard below stops
        // execution but not the state change.
        mActingDualAction = actionEnum;

        if (mIsFlashOperationAllowed == false) {

            gLogger.d(TAG, "error = mIsFlashOperationAllowed: " + mIsFlashOperationAllowed);
            return;
        }

        // Runs the chosen action on the main looper one second later. The runnable reads mFilePath
        // and mBinayFile when it runs, not when it is posted.
        final Handler handler = new Handler(mLorvevelLinker.getContext().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run () {

                if (DualActionEnum.StartFota == actionEnum) {

                    if (mFilePath != null) {

                        // A file path wins over an in-memory image when both are set.
                        startDualFotaExt(mFilePath, null, mFotaDualSettings, DEFAULT_EXT_FLASH_READ_SIZE);

                    } else if (mBinayFile != null) {

                        startDualFotaExt(mBinayFile, null, mFotaDualSettings, DEFAULT_EXT_FLASH_READ_SIZE);
                    } else {
                        gLogger.d(TAG, "state = Both mFilePath and mBinayFile are null!");
                    }
                }

                if (DualActionEnum.TwsCommit == actionEnum) {

                    // After the TWS transfer, the partner is shown as 100 percent and the ping
                    // timer keeps the link active until startCommitProcess is called.
                    startPingTimerTask();

                    for (LorvevelFotaListener listener: mAiroharaceOtaListeners) {

                        if (listener != null) {

                            listener.onProgressChanged(100, AgentPartnerEnum.PARTNER);
                        }
                    }

                    for (LorvevelFotaListener listener: mAiroharaceOtaListeners) {
                        if (listener != null) {

                            listener.onTransferCompleted();
                        }
                    }
                }

                if (DualActionEnum.RoleSwitch == actionEnum) {

                    doRoleSwitch();
                }
            }
        }, 1000);
    }

    protected void startPingTimerTask () {
        gLogger.d(TAG, "function = startPingTimerTask()");

        try {
            // Tries the lock at once, then waits up to 5 s. If both attempts fail, the body is
            // skipped and nothing is logged. stopPingTimerTask takes the same lock again inside.
            // Its own finally releases only that inner hold, so the outer hold stays.
            if (mUnfairFlowLocker.tryLock() ||
                    mUnfairFlowLocker.tryLock(5000L, TimeUnit.MILLISECONDS)) {

                // Clears any earlier timer first, so two ping timers never run at once.
                stopPingTimerTask();
                mIsBusy = true;
                // Starts the missed-ping count from zero for this timer.
                FotaStageTwsPing.resetCounter();

                mFotaPingTimerTask = new PingTask();
                mFotaPingTimer = new Timer();
                mFotaPingTimer.scheduleAtFixedRate(mFotaPingTimerTask, PING_PERIOD, PING_PERIOD);
            }
        } catch (Exception e) {

            gLogger.e(e);
        } finally {

            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    @Override
    protected void stopPingTimerTask() {
        gLogger.d(TAG, "function = stopPingTimerTask()");

        try {
            if (mUnfairFlowLocker.tryLock() ||
                    mUnfairFlowLocker.tryLock(5000L, TimeUnit.MILLISECONDS)) {

                // Stops the running stage together with the timer, so a ping stage in flight does
                // not go on after the timer ends.
                if (mCurrentStage != null) {
                    mCurrentStage.stop();
                }

                if (mFotaPingTimer != null) {
                    mFotaPingTimer.cancel();
                    mFotaPingTimer = null;
                    // The scheduler is unlocked only when a timer actually existed.
                    mAbstractHost.unlockScheduler("LorvevelFOTA");
                }

                if (mFotaPingTimerTask != null) {
                    mFotaPingTimerTask.cancel();
                    mFotaPingTimerTask = null;
                }
            }
        } catch (Exception e) {

            gLogger.e(e);
        } finally {

            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    private void sendPingReq() {
        gLogger.d(TAG, "function = sendPingReq()");

        // A closed host ends pinging quietly, with no error callback. Disconnect reporting is left
        // to the host state listener.
        if (mAbstractHost.isOpened() == false) {
            gLogger.d(TAG, "error = Device is disconnected, so stop the ping task");

            stopPingTimerTask();

            return;
        }

        // The counter rises on every tick. The log subtracts one because the current ping has not
        // had its chance to answer yet.
        int counter = FotaStageTwsPing.updateCounter();

        if (counter > MAX_PING_COUNT) {
            gLogger.d(TAG, "error = the No Resp Count of Ping: " + (counter - 1) + " is out of limit");

            stopPingTimerTask();
            notifyErrorCode(LorvevelFotaErrorEnum.PING_FAIL);

        } else {

            // Each ping replaces whatever is queued: the current stage is stopped, the queue is
            // renewed, and a single ping stage is polled. The role byte is 1 for TWS and 0 for a
            // single device.
            if (mCurrentStage != null) {
                mCurrentStage.stop();
            }

            renewStageQueue();

            if (mIsTws == true) {

                mStagesQueue.offer(new FotaStageTwsPing(this, (byte) 1));
            } else {

                mStagesQueue.offer(new FotaStageTwsPing(this, (byte) 0));
            }

            startPollStagetQueue();
        }
    }

    @Override
    protected void handleTwsQueriedStates () {
        gLogger.d(TAG, "function = handleTwsQueriedStates()");
        gLogger.d(TAG, "state = mAgentFotaState: " + mAgentFotaState);
        gLogger.d(TAG, "state = mPartnerFotaState: " + mPartnerFotaState);

        // Clears busy and reopen before deciding. The role-switch branch below sets busy again.
        mIsBusy = false;
        mIsReOpen = false;

        // Agent and partner both 785: a finished transfer moves on to commit, otherwise a transfer
        // starts. Agent only 785: a finished transfer triggers a role switch. Any other agent
        // state: a transfer is requested.
        if (mAgentFotaState == 785) {

            if (mPartnerFotaState == 785) {

                if (mActingDualAction == DualActionEnum.StartFota) {

                    notifyDualAction(DualActionEnum.TwsCommit);
                } else {

                    notifyDualAction(DualActionEnum.StartFota);
                }
            } else {

                if (mActingDualAction == DualActionEnum.StartFota) {

                    mIsBusy = true;
                    notifyDualAction(DualActionEnum.RoleSwitch);
                } else {

                    notifyDualAction(DualActionEnum.StartFota);
                }
            }
        } else {

            notifyDualAction(DualActionEnum.StartFota);
        }
    }

    @Override
    protected void handleQueriedStates () { // for single device
        gLogger.d(TAG, "function = handleQueriedStates()");
        gLogger.d(TAG, "state = historyState: " + mHistoryState);

        mIsBusy = false;
        mIsReOpen = false;

        // Keeps the state reported by this query, because the delayed runnable would otherwise
        // read a value changed by a later query.
        final int historyState = mHistoryState;

        // start the next step after a short delay
        final Handler handler = new Handler (mLorvevelLinker.getContext().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run () {

                // The single-device counterpart of the TWS transfer-done case. It starts pinging
                // and reports transfer completion without a 100 percent progress call.
                if (historyState == 529) {

                    startPingTimerTask();

                    for (LorvevelFotaListener listener: mAiroharaceOtaListeners) {
                        if (listener != null) {

                            listener.onTransferCompleted();
                        }
                    }

                } else {

                    gLogger.d(TAG, "state = mActingSingleAciton: " + mActingSingleAciton);
                    gLogger.d(TAG, "state = mIsDoingCommit: " + mIsDoingCommit);

                    // A query arriving during an active transfer changes nothing.
                    if (SingleActionEnum.StartFota == mActingSingleAciton) {
                        return;
                    }

                    // After a commit, this query reports the result: 257 means the device
                    // rebooted, and anything else is COMMIT_FAIL. The image source is cleared
                    // either way.
                    if (mIsDoingCommit == true) {

                        mIsBusy = false;
                        mIsDoingCommit = false;
                        mFilePath = null;
                        mBinayFile = null;
                        mActingSingleAciton = SingleActionEnum.UNKNOWN;
                        gLogger.d(TAG, "state = mActingSingleAciton: " + mActingSingleAciton);

                        if (historyState == 257) {

                            notifyAppListenerDeviceRebooted();

                        } else {

                            notifyError(LorvevelFotaErrorEnum.COMMIT_FAIL);
                        }

                        return;
                    } else {

                        // Marks the transfer as acting before the permission check, so a later
                        // query during the run takes the early return above.
                        mActingSingleAciton = SingleActionEnum.StartFota;
                    }

                    if (mIsFlashOperationAllowed == false) {

                        gLogger.d(TAG, "state = mIsFlashOperationAllowed: " + mIsFlashOperationAllowed);
                        return;
                    }

                    if (mFilePath != null) {

                        startSingleFotaExt(mFilePath, mFotaSingleSettings, DEFAULT_EXT_FLASH_READ_SIZE);

                    } else if (mBinayFile != null) {

                        startSingleFotaExt(mBinayFile, mFotaSingleSettings, DEFAULT_EXT_FLASH_READ_SIZE);
                    } else {
                        gLogger.d(TAG, "state = Both mFilePath and mBinayFile are null");
                    }
                }
            }
        }, 1000);
    }

    @Override
    protected void queryAfterConnected() {
        gLogger.d(TAG, "function = queryAfterConnected()");

        // A non-empty queue means stages are still pending, so a second connect event does not
        // restart the query sequence.
        if (mStagesQueue != null &&
                mStagesQueue.isEmpty() == false) {

            gLogger.d(TAG, "state = mStagesQueue is not empty");
            return;
        }

        mProgressRoleIndex = AgentPartnerEnum.AGENT;

        if (mIsTws == true) {

            queryDualFotaInfo();
        } else {

            querySingleFotaInfo();
        }

        // During a role switch, the start notification is suppressed, so listeners get it only
        // once per update.
        if (mIsDoingRoleSwitch == false) {

            for (LorvevelFotaListener listener: mAiroharaceOtaListeners) {

                if (listener != null) {

                    listener.onTransferStartNotification();
                }
            }
        }
    }

    protected void notifyError(LorvevelFotaErrorEnum error) {
        gLogger.d(TAG, "function = notifyError: error: " + error.toString());

        for (LorvevelFotaListener listener: mAiroharaceOtaListeners) {

            if (listener != null) {

                listener.onFailed(error);
            }
        }
    }

    @Override
    protected void notifyAppListenerInterrupted (String variable) {
        gLogger.d(TAG, "function = notifyAppListenerInterrupted, variable = " + variable);

        for (LorvevelFotaListener listener: mAiroharaceOtaListeners) {

            if (listener != null) {

                listener.onFailed(LorvevelFotaErrorEnum.INTERRUPTED);
            }
        }
    }

    @Override
    protected void notifyAppListenerFotaComplete() {

        for (LorvevelFotaListener listener: mAiroharaceOtaListeners) {

            if (listener != null) {

                listener.onCompleted();
            }
        }
    }

    @Override
    protected void notifyAppListenerDeviceRebooted() {

        for (LorvevelFotaListener listener: mAiroharaceOtaListeners) {

            if (listener != null) {

                listener.onDeviceRebooted();
            }
        }
    }

    @Override
    protected void notifyAppListenerUnexptedDisconencted () {

        // An unexpected disconnect reaches listeners as a normal failure with its own error value.
        notifyError(LorvevelFotaErrorEnum.ABNORMALLY_DISCONNECTED);
    }

    @Override
    public void notifyErrorCode (LorvevelFotaErrorEnum error) {

        notifyError(error);
    }

    @Override
    protected void notifyRHO () {

        for (LorvevelFotaListener listener: mAiroharaceOtaListeners) {

            if (listener != null) {

                listener.onRhoNotification();
            }
        }
    }

    @Override
    protected void notifyRHOComplete () {

        for (LorvevelFotaListener listener: mAiroharaceOtaListeners) {

            if (listener != null) {

                listener.onRhoCompleted();
            }
        }
    }

    @Override
    public void querySingleFotaInfo() {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "function = querySingleFotaInfo");

        // Renews the queue and clears the packet layer's started flag, so each query begins from a
        // fresh stage list. Stages run in offer order: battery, version, then state.
        renewStageQueue();
        RacePacket.setIsFotaStarted(false);

        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, (byte) 0));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, (byte) 0));
        mStagesQueue.offer(new FotaStage_00_QueryState(this));

        startPollStagetQueue();
    }

    @Override
    public void queryDualFotaInfo() {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "function = queryDualFotaInfo");

        renewStageQueue();
        RacePacket.setIsFotaStarted(false);

        // The TWS query checks the agent channel first, then reads battery and version for role 0
        // and role 1, and ends with the state query that leads to handleTwsQueriedStates.
        mStagesQueue.offer(new FotaStage_00_CheckAgentChannel(this));
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, (byte) 0));
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, (byte) 1));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, (byte) 0));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, (byte) 1));
        mStagesQueue.offer(new FotaStage_00_TwsQueryState(this));

        startPollStagetQueue();
    }

    /**
     * <pre>
     * Start FOTA process.
     * Query the current FOTA state,
     * According to the current state, than decide next action.
     * </pre>
     *
     * @param batteryThrd it will be checked with current device battery level,
     *                    if the battery level is not enough the start fota process will be aborted. <br>
     * @param isBGMode    true to run FOTA in the background mode
     * @param isTws       TWS device pass true, single device pass false
     * @param isAdaptive  true to use the adaptive mode in the background mode
     *
     * @see LorvevelFotaListener
     * @see LorvevelFotaErrorEnum
     */
    public void start (int batteryThrd,
                       boolean isBGMode,
                       boolean isTws,
                       boolean isAdaptive) {

        // Uses 512 KB per external-flash read, which matches the initial
        // DEFAULT_EXT_FLASH_READ_SIZE.
        start(batteryThrd, isBGMode,isTws, isAdaptive, 512);
    }


    public void start (int batteryThrd,
                       boolean isBGMode,
                       boolean isTws,
                       boolean isAdaptive,
                       int extFlashtReadSizeInKb) {

        gLogger.d(TAG, "function = start()");
        mFotaDualSettings.batteryThreshold = batteryThrd;
        mFotaSingleSettings.batteryThreshold = batteryThrd;

        mBatteryThrd = batteryThrd;
        mCounterForRhoOrCommit = 0;
        mActingDualAction = DualActionEnum.UNKNOWN; // init setting
        mActingSingleAciton = SingleActionEnum.UNKNOWN;
        // Converts KB to bytes. For example, 256 gives 262144. The static field changes for all
        // instances.
        DEFAULT_EXT_FLASH_READ_SIZE = extFlashtReadSizeInKb * 1024;

        mIsTws = isTws;
        mIsCancledDuringRoleSwitch = false;
        mIsDoingCommit = false;
        mIsDoingRoleSwitch = false;
        mIsDeviceCancelled = false;
        mIsReOpen = false;
        RacePacket.setIsFotaStarted(false);
        mIsAdaptiveBGFOTA = false; // reset adaptive fota

        // Background mode sends mBackgroundModeCmdCount pages per write, waits 200 between
        // programs, and groups long packets in threes with a delay of 200. Active mode sends 2
        // pages, has no interval, and turns long packets off.
        if (isBGMode) {

            mFotaSingleSettings.pageCountOfWriteFlashCmd = mBackgroundModeCmdCount;
            mFotaDualSettings.pageCountOfWriteFlashCmd = mBackgroundModeCmdCount;

            if (isAdaptive) {

                mIsAdaptiveBGFOTA = true;
                mFotaSingleSettings.fotaMode = FotaModeId.Adaptive;
                mFotaDualSettings.fotaMode = FotaModeId.Adaptive;
            } else {

                mFotaSingleSettings.fotaMode = FotaModeId.Background;
                mFotaDualSettings.fotaMode = FotaModeId.Background;
            }

            mFotaDualSettings.programInterval = 200;
            mFotaSingleSettings.programInterval = 200;

            enableLongPacketMode(true);
            setLongPacketCmdCount(3);
            setLongPacketCmdDelay(200);
        } else {

            mFotaSingleSettings.pageCountOfWriteFlashCmd = 2;
            mFotaDualSettings.pageCountOfWriteFlashCmd = 2;

            mFotaSingleSettings.fotaMode = FotaModeId.Active;
            mFotaSingleSettings.programInterval = 0;

            mFotaDualSettings.fotaMode = FotaModeId.Active;
            mFotaDualSettings.programInterval = 0;

            enableLongPacketMode(false);
            setLongPacketCmdCount(0);
            setLongPacketCmdDelay(0);
        }

        // Drops stages left from an earlier run before the busy flag is set.
        renewStageQueue();
        mIsBusy = true;

        // When the device is not linked, no query is issued here. The connect call only registers
        // this manager's state listener.
        if (mLorvevelLinker.isConnected(mBdAddress)) {

            queryAfterConnected();
        } else {

            HashMap<String, HostStateListener> hosetListeners = new HashMap<String, HostStateListener>();
            hosetListeners.put(TAG, mHostStateListener);
            // Reconnecting always uses the link parameter's address, replacing any address set
            // earlier through setBdAdress.
            mBdAddress = mLinkParam.getLinkAddress();
            // GATT_LE parameters are cast to GattLinkParam. Every other link type is treated as
            // SPP.
            if (mLinkParam.getLinkType() == LinkTypeEnum.GATT_LE) {

                mAbstractHost = mLorvevelLinker.connect((GattLinkParam) mLinkParam, hosetListeners);
            } else {

                mAbstractHost = mLorvevelLinker.connect((SppLinkParam) mLinkParam, hosetListeners);
            }

            if (mAbstractHost != null) {
                mAbstractHost.addHostStateListener(TAG, mHostStateListener);
                mAbstractHost.addHostDataListener(TAG, mHostDataListener);
            }
        }
    }

    /**
     * <pre>
     * Start commit process if query result is RHO complete or both devices FW ready.
     * </pre>
     *
     */
    public void startCommitProcess () {
        try {
            if (mUnfairFlowLocker.tryLock() ||
                    mUnfairFlowLocker.tryLock(5000L, TimeUnit.MILLISECONDS)) {

                // Commit needs the link to itself. Ping, response and long-packet timers are
                // stopped, and the scheduler is unlocked even if no ping timer was running.
                stopPingTimerTask();
                stopRspRelatedTimer();
                stopLongPacketTimer();
                mAbstractHost.unlockScheduler("LorvevelFOTA");

                mCounterForRhoOrCommit = 0;

                if (mIsTws == true) {

                    startTwsCommit();
                } else {

                    // For a single device, the Commit action is set before the commit starts, so
                    // the later query takes the commit-result branch.
                    mActingSingleAciton = SingleActionEnum.Commit;
                    startSingleCommit();
                }

                mProgressRoleIndex = AgentPartnerEnum.AGENT;
            }
        } catch (Exception e) {

            gLogger.e(e);
        } finally {

            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * <p>
     * Start commit process if query result is RHO complete or both devices FW ready.
     * </p>
     *
     * @param isRetry not used
     */
    public void startCommitProcess (boolean isRetry) {
        // Sets reopen before calling the lock-guarded commit, so the flag is set even if the lock
        // is never taken.
        mIsReOpen = true;
        startCommitProcess();
    }

    /**
     * <pre>
     * Start commit process
     * </pre>
     *
     * @param batteryThrd it will be checked with current device battery level,
     *                    if the battery level is not enough the start fota process will be aborted. <br>
     *
     */
    public void startCommitProcess(int batteryThrd) {
        gLogger.d(TAG, "function = startCommitProcess: batteryThrd: " + batteryThrd);
        try {

            if (mUnfairFlowLocker.tryLock() ||
                    mUnfairFlowLocker.tryLock(5000L, TimeUnit.MILLISECONDS)) {

                stopPingTimerTask();
                stopRspRelatedTimer();
                stopLongPacketTimer();
                mAbstractHost.unlockScheduler("LorvevelFOTA");

                mCounterForRhoOrCommit = 0;
                // Unlike the no-argument version, reopen is set only after the lock is held.
                mIsReOpen = true;
                if (mIsTws == true) {

                    startTwsCommit(batteryThrd);
                } else {

                    mActingSingleAciton = SingleActionEnum.Commit;
                    startSingleCommit(batteryThrd);
                }

                mProgressRoleIndex = AgentPartnerEnum.AGENT;
            }
        } catch (Exception e) {

            gLogger.e(e);
        } finally {

            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * <pre>
     * To cancel OTA service.<br>
     * It stops the ping timer and then cancels the running process.<br>
     * </pre>
     */
    @Override
    public void cancel() {
        gLogger.d(TAG, "function = cancel()");

        // Stops pinging first, so a ping tick cannot re-queue a stage after the base class
        // cancels.
        stopPingTimerTask();
        super.cancel();
    }

    /**
     * <pre>
     * To close OTA service.<br>
     * Then it will remove all {@link LorvevelFotaListener}, and release the linker resource of the device.
     */
    public void close() {
        // Listeners are removed before the resource is released, so nothing released here reaches
        // the app.
        mAiroharaceOtaListeners.clear();
        mLorvevelLinker.releaseResource(mBdAddress);
    }
}
