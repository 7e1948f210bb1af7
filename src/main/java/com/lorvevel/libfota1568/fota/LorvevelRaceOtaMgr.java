/*
 * Runs a RACE firmware update for one device or an agent/partner pair by filling mStagesQueue with
 * stage objects and running them one at a time. A start method queues the stages and
 * startPollStagetQueue starts the first one. Each stage's commands go out through mAbstractHost,
 * and incoming packets are matched to the current stage by race id and type. When a stage has
 * nothing left to send, the next stage is polled. mStageLock guards the current stage, the
 * in-flight count and the timers, which timer threads, host callbacks and public calls all reach.
 * A commit ends in a disconnect, which reopens the host under a 15 s timer so onHostInitialized
 * can query the device again.
 */
package com.lorvevel.libfota1568.fota;

import android.content.Context;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.fotaInfo.DualFotaInfo;
import com.lorvevel.libfota1568.fota.fotaInfo.SingleFotaInfo;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.FotaStage_00_Start;
import com.lorvevel.libfota1568.fota.stage.FotaStage_00_TwsActiveFotaPreparation;
import com.lorvevel.libfota1568.fota.stage.FotaStage_06_Cancel;
import com.lorvevel.libfota1568.fota.stage.FotaStage_07_TwsQueryTransmitInterval;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_00_InquiryFota;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_00_QueryState;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_01_StartTranscation;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_01_Unlock;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_04_CheckIntegrity;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_05_Commit;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_11_DiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_12_ProgramDiffFotaStorage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_WriteState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsCommit;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsPing;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_CheckAgentChannel;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_GetAgentClientVersion;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsGetBatery;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsQueryState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_21_TwsDiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_23_TwsGetPartitionEraseStatusStorageExt;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs FOTA over RACE as a queue of stages. The current stage's commands are sent one at a time
 * (or in batches in long-packet mode) under a response timer; each response of the stage's id and
 * type goes to the stage, and when all are answered the next stage starts. A finished state query
 * hands the state words to handleTwsQueriedStates / handleQueriedStates, which pick the next
 * action. A commit makes the device reboot: the link is reopened and queried again.
 */
public abstract class LorvevelRaceOtaMgr {
    private static final String TAG = "LorvevelRaceOtaMgr";
    /**
     * Role handover: the partner becomes the agent. No payload; status in the response.
     */
    private static final int RACE_FOTA_ROLE_SWITCH = 0x1C18;
    /**
     * Default response timeout of 15 s. The no-argument startRspTimer uses it, so it also covers
     * the wait for a rebooting device after a commit.
     */
    private static final int COMMIT_WAIT_MS = 15000;
    /**
     * Default external-flash read block, 512 * 1024 = 524288 bytes. It is used when a transfer
     * start passes zero or less.
     */
    private static final int EXT_FLASH_READ_SIZE = 512 * 1024;

    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected LorvevelLinker mLorvevelLinker;
    protected String mBdAddress;
    protected AbstractHost mAbstractHost;

    /**
     * The action the subclass is carrying out. It is reset to UNKNOWN when a run fails, is
     * cancelled, or is cut by a disconnect while busy. onStageDone reads RoleSwitch from it to
     * finish a handover.
     */
    protected DualActionEnum mActingDualAction = DualActionEnum.UNKNOWN;
    protected SingleActionEnum mActingSingleAciton = SingleActionEnum.UNKNOWN;
    /**
     * Last state words read back: agent and partner from setTwsFotaState, and the single device's
     * word from setHistoryState.
     */
    protected int mAgentFotaState;
    protected int mPartnerFotaState;
    protected int mHistoryState;

    /**
     * True from a commit start until a reset or cancel. A disconnect while it is set is treated as
     * the expected reboot rather than a failure, and it keeps onHostError reopening the link.
     */
    protected boolean mIsDoingCommit = false;
    /**
     * Set when a transfer starts. A disconnect while it is set, with no commit running, ends the
     * run as unexpected. The version queries refuse to run while it is set.
     */
    protected boolean mIsBusy = false;
    protected boolean mIsFlashOperationAllowed = true;
    protected boolean mIsTws = false;
    protected boolean mIsReOpen = false;
    protected boolean mIsDoingRoleSwitch = false;
    /**
     * Set by cancel and cleared only by the commit starts. Both transfer starts return without
     * doing anything while it is set.
     */
    protected boolean mIsDeviceCancelled = false;
    /**
     * Records whether a role switch was under way when cancel ran.
     */
    protected boolean mIsCancledDuringRoleSwitch = false;
    protected boolean mIsAdaptiveBGFOTA = false;

    /**
     * The commit starts store the battery threshold here. startSingleCommit with a threshold
     * writes it into both settings objects.
     */
    protected FotaSettings mFotaDualSettings = new FotaSettings();
    protected FotaSettings mFotaSingleSettings = new FotaSettings();
    protected int mBatteryThrd;
    /**
     * Incremented after each commit start has been queued; nothing in this class resets it.
     */
    protected int mCounterForRhoOrCommit;

    protected ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    protected ILorvevelFotaStage mCurrentStage;
    /**
     * Stages still to run. renewStageQueue swaps in a new queue instead of clearing this one, and
     * onStageDone removes skipped stages from it.
     */
    protected Queue<ILorvevelFotaStage> mStagesQueue = new ConcurrentLinkedQueue<>();
    /**
     * Queue size when the run started, counting the first stage. Progress reports the stage number
     * as this total minus the stages left.
     */
    protected int mTotalStageCount;
    /**
     * Role that progress is reported for. It is PARTNER when a dual transfer starts during a role
     * switch.
     */
    protected AgentPartnerEnum mProgressRoleIndex = AgentPartnerEnum.AGENT;

    /**
     * Guards mCurrentStage, mCmdsInFlight and both timers, which timer threads, host callbacks and
     * public calls all touch.
     */
    private final Object mStageLock = new Object();
    /**
     * Copy-on-write, so the listener loops can run while another thread registers a listener or
     * destroy clears the list.
     */
    private final List<OnLorvevelFotaStatusClientAppListener> mAppListeners = new CopyOnWriteArrayList<>();
    private final DualFotaInfo mDualFotaInfo = new DualFotaInfo();
    private final SingleFotaInfo mSingleFotaInfo = new SingleFotaInfo();
    /**
     * Set by setHistoryState or setTwsFotaState. When the queue runs out with this set,
     * onStageDone publishes the info and clears the flag.
     */
    private boolean mIsStateQueried = false;
    /**
     * Commands of the current stage that have been sent but not yet answered. A stage is over only
     * when this is zero and it has no commands left.
     */
    private int mCmdsInFlight = 0;
    /**
     * Fires when the current batch goes unanswered. At most one is live, because startRspTimer
     * cancels the earlier one.
     */
    private Timer mRspTimer;
    /**
     * Delays the next batch by mLongPacketCmdDelay ms in long-packet mode.
     */
    private Timer mLongPacketTimer;
    /**
     * When set, up to mLongPacketCmdCount commands are kept in flight instead of one. A count of
     * zero or less is treated as 1.
     */
    private boolean mIsLongPacketMode = false;
    private int mLongPacketCmdCount = 0;
    private int mLongPacketCmdDelay = 0;

    private byte[] mAgentImage;
    /**
     * Image for the partner. The agent image is used when no relay image is given.
     */
    private byte[] mPartnerImage;
    private int mExtFlashReadSize = EXT_FLASH_READ_SIZE;
    private byte mPartitionId;
    private int mFotaStorageType;
    private int mFotaPartitionStartAddress;
    private int mFotaPartitionLength;
    private boolean mIsAgentRight = false;
    /**
     * Set at each dual transfer start: All_stages when the partner's last queried state is 785,
     * otherwise None. Stages read it through getClientSkipType.
     */
    private ILorvevelFotaStage.SKIP_TYPE mClientSkipType = ILorvevelFotaStage.SKIP_TYPE.None;

    /**
     * FOTA mode, battery threshold and write pacing of one kind of run.
     */
    public static class FotaSettings {
        /**
         * Active mode queues the active-preparation stage for each role. Any other mode queues the
         * transmit-interval query instead.
         */
        public FotaModeId fotaMode = FotaModeId.Active;
        public int batteryThreshold = 0;
        /**
         * Copied into the static FotaStage.gPageCountOfWriteCmd at each transfer start, so it
         * applies to every FotaStage from then on.
         */
        public int pageCountOfWriteFlashCmd = 2;
        public int programInterval = 0;
    }

    protected HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {
            gLogger.d(TAG, "function = onHostConnected()");
        }

        @Override
        public void onHostDisconnected() {
            gLogger.d(TAG, "function = onHostDisconnected(): mIsDoingCommit = " + mIsDoingCommit);
            // The link is gone, so nothing queued can be answered. Timers and the stage are
            // stopped and the remaining stages dropped before deciding what the drop means.
            synchronized (mStageLock) {
                stopRspRelatedTimer();
                stopLongPacketTimer();
                if (mCurrentStage != null) {
                    mCurrentStage.stop();
                }
                mCmdsInFlight = 0;
                renewStageQueue();
            }
            if (mIsDoingCommit) {
                // the device reboots into the new image; the query after the reopen tells the
                // result, and the reboot may take until the response timer ends
                notifyAppListenerFotaComplete();
                // When the link drops during a commit, both the subclass hook and every registered
                // listener hear of completion.
                for (OnLorvevelFotaStatusClientAppListener listener : mAppListeners) {
                    listener.onFotaComplete();
                }
                // Gives the device 15 s to come back. The first stage sent after the reconnect
                // replaces this timer; otherwise it fires, resets the run and reports an
                // interruption.
                startRspTimer();
                mAbstractHost.reopen();
            } else if (mIsBusy) {
                mIsBusy = false;
                mActingDualAction = DualActionEnum.UNKNOWN;
                mActingSingleAciton = SingleActionEnum.UNKNOWN;
                notifyAppListenerUnexptedDisconencted();
            }
        }

        @Override
        public void onHostInitialized() {
            gLogger.d(TAG, "function = onHostInitialized()");
            // Queries again only while a run or commit is under way; a plain connect does nothing
            // here.
            if (mIsBusy || mIsDoingCommit) {
                queryAfterConnected();
            }
        }

        @Override
        public void onHostError(int errorCode) {
            gLogger.e(TAG, "error = onHostError: " + errorCode);
            // a rebooting device is not connectable yet: try again a second later
            if (mIsDoingCommit && !mAbstractHost.isOpened()) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Rechecked when the timer fires, so a cancel or reset within that second
                        // stops the retry. Each further error while still closed schedules another
                        // retry.
                        if (mIsDoingCommit) {
                            mAbstractHost.reopen();
                        }
                    }
                }, 1000);
            }
        }

        @Override
        public void onHostWaitingConnectable() {
        }
    };

    protected HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            // A RACE packet here needs at least 6 bytes. Null or shorter packets are reported as
            // not handled.
            if (packet == null || packet.length < 6) {
                return false;
            }
            // The race id is little-endian in bytes 4 and 5, and the type is byte 1. For example,
            // byte 4 = 0x18 and byte 5 = 0x1C give 0x1C18, the role-switch id.
            return onStageResp((packet[4] & 0xFF) | ((packet[5] & 0xFF) << 8), packet, packet[1] & 0xFF);
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData data) {
        }
    };

    public LorvevelRaceOtaMgr(LorvevelLinker lorvevelLinker) {
        mLorvevelLinker = lorvevelLinker;
    }

    public LorvevelRaceOtaMgr(Context context) {
        mLorvevelLinker = new LorvevelLinker(context);
    }

    protected abstract void notifyAppListenerProgress(AgentPartnerEnum agentPartnerEnum, ILorvevelFotaStage stage,
                                                      int cmd_already_sent, int total_cmd_to_be_sent);

    protected abstract void notifyDualAction(DualActionEnum actionEnum);

    protected abstract void stopPingTimerTask();

    /**
     * Called by onStageDone when the queue empties after setTwsFotaState has stored the agent and
     * partner states.
     */
    protected abstract void handleTwsQueriedStates();

    /**
     * Called by onStageDone when the queue empties after setHistoryState has stored the single
     * device's state.
     */
    protected abstract void handleQueriedStates();

    /**
     * Called from onHostInitialized while a run or commit is active, to read the device again
     * after a reconnect.
     */
    protected abstract void queryAfterConnected();

    protected abstract void notifyAppListenerInterrupted(String variable);

    protected abstract void notifyAppListenerFotaComplete();

    protected abstract void notifyAppListenerDeviceRebooted();

    protected abstract void notifyAppListenerUnexptedDisconencted();

    /**
     * Called on a stage failure, on an unreadable image file, and by cancel when no device-side
     * cancel is sent.
     */
    public abstract void notifyErrorCode(LorvevelFotaErrorEnum error);

    protected abstract void notifyRHO();

    protected abstract void notifyRHOComplete();

    public abstract void querySingleFotaInfo();

    public abstract void queryDualFotaInfo();

    /**
     * Ignores a listener that is already registered, so each listener is called once per event.
     */
    public void registerListener(OnLorvevelFotaStatusClientAppListener listener) {
        if (!mAppListeners.contains(listener)) {
            mAppListeners.add(listener);
        }
    }

    /**
     * Replaces the queue rather than clearing it. Stages offered to the old queue afterwards are
     * not seen by the run.
     */
    protected void renewStageQueue() {
        mStagesQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * The total is taken before polling, so progress counts the first stage. An empty queue leaves
     * mCurrentStage null and nothing runs.
     */
    protected void startPollStagetQueue() {
        synchronized (mStageLock) {
            mTotalStageCount = mStagesQueue.size();
            mCurrentStage = mStagesQueue.poll();
            if (mCurrentStage != null) {
                // start() runs while mStageLock is held. Java monitors are reentrant, so a stage
                // that calls back onStageStarted from start() does not block.
                mCurrentStage.start();
            }
        }
    }

    /**
     * Called by a stage when it starts: nothing of it is in flight yet.
     */
    public void onStageStarted() {
        synchronized (mStageLock) {
            // Clears any count left over from an earlier stage, so the first batch is sent in
            // full.
            mCmdsInFlight = 0;
            sendStageCmds();
        }
    }

    /**
     * Sends the current stage's next command, or the next batch in long-packet mode. A stage with
     * nothing left to send is finished.
     */
    public void sendStageCmds() {
        synchronized (mStageLock) {
            ILorvevelFotaStage stage = mCurrentStage;
            // a stage stopped by cancel, destroy or the ping timer neither sends nor ends the run
            if (stage == null || stage.isStopped()) {
                return;
            }
            // Batch size is 1 normally. In long-packet mode with a count of 4 and 10 commands, the
            // stage sends 4, then 4, then 2.
            int batch = mIsLongPacketMode ? Math.max(mLongPacketCmdCount, 1) : 1;
            RacePacket cmd;
            // Fills the window up to the batch size. While commands of this stage are still in
            // flight, nothing more is sent.
            while (mCmdsInFlight < batch && (cmd = stage.pollCmdPacket()) != null) {
                mCmdsInFlight++;
                mAbstractHost.send(cmd.getRaw());
            }
            // If anything is outstanding, wait for the answers under the stage's own timeout. If
            // nothing was sent and nothing is pending, the stage is over.
            if (mCmdsInFlight > 0) {
                startRspTimer(stage.getRspTimeoutMs());
            } else {
                // onStageDone runs under mStageLock and may start the next stage or hand over to
                // the state handlers.
                onStageDone(stage);
            }
        }
    }

    /**
     * Returns false when there is no current stage or the packet is not one it expects. Such a
     * packet is reported as not handled.
     */
    private boolean onStageResp(int raceId, byte[] packet, int raceType) {
        synchronized (mStageLock) {
            ILorvevelFotaStage stage = mCurrentStage;
            if (stage == null || !stage.isExpectedResp(raceId, raceType)) {
                return false;
            }
            // handleResp decides whether this response answers a command. The in-flight count is
            // lowered only in that case.
            boolean isAnswered = stage.handleResp(raceId, packet, raceType);
            // Clamped at zero, so an extra answer cannot drive the count negative. The timer stops
            // once every sent command is answered.
            if (isAnswered && --mCmdsInFlight <= 0) {
                mCmdsInFlight = 0;
                stopRspRelatedTimer();
            }
            // Checked even for a response that answered nothing, so a stage can fail on any packet
            // it matched.
            if (stage.isErrorOccurred()) {
                failStage(stage.getErrorCode());
                return true;
            }
            if (isAnswered) {
                // The stage index for listeners is the total minus the stages left. With 12 stages
                // queued and 5 left while the seventh runs, it reports 7 of 12.
                notifyAppListenerProgress(mProgressRoleIndex, stage, stage.getCompletedCmdCount(), stage.getTotalCmdCount());
                for (OnLorvevelFotaStatusClientAppListener listener : mAppListeners) {
                    listener.onProgressUpdated(stage.getClass().getSimpleName(), stage.getCompletedCmdCount(),
                            stage.getTotalCmdCount(), mTotalStageCount - mStagesQueue.size(), mTotalStageCount);
                }
                // In long-packet mode with a delay, the next batch goes out on a timer thread
                // after that delay. sendStageCmds takes the lock itself there.
                if (mCmdsInFlight == 0 && mIsLongPacketMode && mLongPacketCmdDelay > 0) {
                    stopLongPacketTimer();
                    mLongPacketTimer = new Timer();
                    mLongPacketTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sendStageCmds();
                        }
                    }, mLongPacketCmdDelay);
                } else if (mCmdsInFlight == 0) {
                    // Without a delay, the next batch, or the end of the stage, follows at once
                    // under the same lock.
                    sendStageCmds();
                }
            }
            return true;
        }
    }

    private void onStageDone(ILorvevelFotaStage stage) {
        // A stage with no commands left that is not completed, or that reported an error, ends the
        // whole run.
        if (!stage.isCompleted() || stage.isErrorOccurred()) {
            failStage(stage.getErrorCode());
            return;
        }
        ILorvevelFotaStage.SKIP_TYPE skipType = stage.getSkipType();
        // A finished stage may ask to skip later stages it registered, such as the erase stage in
        // a dual run. They are removed from the queue before the next poll.
        if (skipType != ILorvevelFotaStage.SKIP_TYPE.None) {
            gLogger.d(TAG, "state = skip: " + skipType);
            mStagesQueue.removeAll(stage.getStagesForSkip(skipType));
        }
        mCurrentStage = mStagesQueue.poll();
        if (mCurrentStage != null) {
            mCurrentStage.start();
            return;
        }
        // The queue is empty. If state words were stored, the info is published to listeners and
        // the subclass chooses what comes next.
        if (mIsStateQueried) {
            mIsStateQueried = false;
            for (OnLorvevelFotaStatusClientAppListener listener : mAppListeners) {
                if (mIsTws) {
                    listener.onDualFotaInfoUpdated(mDualFotaInfo);
                } else {
                    listener.onSingleFotaInfoUpdated(mSingleFotaInfo);
                }
            }
            if (mIsTws) {
                handleTwsQueriedStates();
            } else {
                handleQueriedStates();
            }
        } else if (mIsDoingRoleSwitch && mActingDualAction == DualActionEnum.RoleSwitch) {
            notifyRHOComplete();
            queryDualFotaInfo();
        }
    }

    private void failStage(LorvevelFotaErrorEnum error) {
        gLogger.e(TAG, "error = stage failed: " + error);
        // The reset comes first, so when notifyErrorCode runs the timers are off, the queue is
        // empty and the busy and commit flags are clear.
        resetRun();
        notifyErrorCode(error);
    }

    /**
     * Stops the timers and the stage and clears the queue and run flags. Listeners and stored
     * device info are left as they were.
     */
    private void resetRun() {
        stopRspRelatedTimer();
        stopLongPacketTimer();
        if (mCurrentStage != null) {
            mCurrentStage.stop();
        }
        mCurrentStage = null;
        renewStageQueue();
        mIsBusy = false;
        mIsDoingCommit = false;
        mIsDoingRoleSwitch = false;
        mActingDualAction = DualActionEnum.UNKNOWN;
        mActingSingleAciton = SingleActionEnum.UNKNOWN;
    }

    public void startRspTimer() {
        // Uses the 15 s commit wait; the disconnect handler calls this before reopening.
        startRspTimer(COMMIT_WAIT_MS);
    }

    /**
     * Cancels any earlier response timer first, so only the latest wait is live.
     */
    private void startRspTimer(int timeoutMs) {
        stopRspRelatedTimer();
        mRspTimer = new Timer();
        mRspTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (mStageLock) {
                    gLogger.e(TAG, "error = response timeout");
                    // an unanswered ping only counts as a miss
                    if (mCurrentStage instanceof FotaStageTwsPing) {
                        // The stopped ping stays current, so sendStageCmds will not send for it
                        // again. No reset and no listener call follow.
                        mCurrentStage.stop();
                        mCmdsInFlight = 0;
                        return;
                    }
                    // For any other stage, the run is reset here and the interruption is reported
                    // after the lock is released.
                    resetRun();
                }
                notifyAppListenerInterrupted("response timeout");
            }
        }, timeoutMs);
    }

    protected void stopRspRelatedTimer() {
        if (mRspTimer != null) {
            mRspTimer.cancel();
            mRspTimer = null;
        }
    }

    protected void stopLongPacketTimer() {
        if (mLongPacketTimer != null) {
            mLongPacketTimer.cancel();
            mLongPacketTimer = null;
        }
    }

    protected void enableLongPacketMode(boolean isEnabled) {
        mIsLongPacketMode = isEnabled;
    }

    /**
     * Number of commands kept in flight at once in long-packet mode; zero or less counts as 1.
     */
    protected void setLongPacketCmdCount(int count) {
        mLongPacketCmdCount = count;
    }

    /**
     * Pause in ms before each following batch; zero sends the next batch at once.
     */
    protected void setLongPacketCmdDelay(int delayMs) {
        mLongPacketCmdDelay = delayMs;
    }

    public void startDualFotaExt(String agentFilePath, String relayFilePath, FotaSettings settings, int extReadSize) {
        try {
            // A null or empty relay path means no relay image, so prepareTransfer gives the
            // partner the agent image.
            byte[] relay = relayFilePath == null || relayFilePath.isEmpty() ? null : Files.readAllBytes(new File(relayFilePath).toPath());
            startDualFotaExt(Files.readAllBytes(new File(agentFilePath).toPath()), relay, settings, extReadSize);
        } catch (IOException e) {
            gLogger.e(e);
            // An unreadable file leaves the manager idle and reports FOTA_BIN_FILE_NOT_FOUND. No
            // stage is queued.
            mIsBusy = false;
            mActingDualAction = DualActionEnum.UNKNOWN;
            notifyErrorCode(LorvevelFotaErrorEnum.FOTA_BIN_FILE_NOT_FOUND);
        }
    }

    /**
     * Transfers the image into the agent and marks it ready (785). The partner follows after the
     * role switch, or by relay (relayFile) in the dual-chip manager.
     */
    public void startDualFotaExt(byte[] agentFile, byte[] relayFile, FotaSettings settings, int extReadSize) {
        gLogger.d(TAG, "function = startDualFotaExt()");
        // Once cancel has set this flag, the call does nothing until a commit start clears it.
        if (mIsDeviceCancelled) {
            return;
        }
        prepareTransfer(agentFile, relayFile, settings, extReadSize);
        mIsTws = true;
        // Progress is tagged PARTNER when the transfer starts during a role switch.
        mProgressRoleIndex = mIsDoingRoleSwitch ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        // 785 is the state this run writes after the integrity check. A partner already reporting
        // it gives the stages All_stages through getClientSkipType.
        mClientSkipType = mPartnerFotaState == 785 ? ILorvevelFotaStage.SKIP_TYPE.All_stages : ILorvevelFotaStage.SKIP_TYPE.None;
        mStagesQueue.offer(new FotaStage_00_Start(this, true));
        // Queues one preparation or interval stage for role 0, then one for role 1.
        for (byte role = 0; role < 2; role++) {
            mStagesQueue.offer(settings.fotaMode == FotaModeId.Active
                    ? new FotaStage_00_TwsActiveFotaPreparation(this, role)
                    : new FotaStage_07_TwsQueryTransmitInterval(this, role));
        }
        mStagesQueue.offer(new FotaStage_00_InquiryFota(this));
        mStagesQueue.offer(new FotaStage_01_Unlock(this));
        mStagesQueue.offer(new FotaStage_01_StartTranscation(this));
        FotaStage eraseStatus = new FotaStage_23_TwsGetPartitionEraseStatusStorageExt(this);
        FotaStage erase = new FotaStage_21_TwsDiffFlashPartitionEraseStorage(this);
        // If the erase-status stage ends with CompareErase_stages as its skip type, onStageDone
        // removes the erase stage that follows it.
        eraseStatus.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, erase);
        mStagesQueue.offer(eraseStatus);
        mStagesQueue.offer(erase);
        mStagesQueue.offer(new FotaStage_22_TwsProgramDiffFotaStorage(this));
        mStagesQueue.offer(new FotaStage_04_CheckIntegrity(this, (byte) 0));
        // State 785 is written after the integrity check. The final state query then leads
        // onStageDone to handleTwsQueriedStates.
        mStagesQueue.offer(new FotaStage_WriteState(this, 785));
        mStagesQueue.offer(new FotaStage_00_TwsQueryState(this));
        // Twelve stages when none are skipped; mTotalStageCount takes this count.
        startPollStagetQueue();
    }

    public void startSingleFotaExt(String filePath, FotaSettings settings, int extReadSize) {
        try {
            startSingleFotaExt(Files.readAllBytes(new File(filePath).toPath()), settings, extReadSize);
        } catch (IOException e) {
            gLogger.e(e);
            mIsBusy = false;
            mActingSingleAciton = SingleActionEnum.UNKNOWN;
            notifyErrorCode(LorvevelFotaErrorEnum.FOTA_BIN_FILE_NOT_FOUND);
        }
    }

    /**
     * Transfers the image into a single device and marks it done (529).
     */
    public void startSingleFotaExt(byte[] file, FotaSettings settings, int extReadSize) {
        gLogger.d(TAG, "function = startSingleFotaExt()");
        if (mIsDeviceCancelled) {
            return;
        }
        // With no relay image, the partner image is the same array.
        prepareTransfer(file, null, settings, extReadSize);
        mIsTws = false;
        mProgressRoleIndex = AgentPartnerEnum.AGENT;
        mStagesQueue.offer(new FotaStage_00_Start(this, false));
        mStagesQueue.offer(new FotaStage_00_InquiryFota(this));
        mStagesQueue.offer(new FotaStage_01_Unlock(this));
        mStagesQueue.offer(new FotaStage_01_StartTranscation(this));
        mStagesQueue.offer(new FotaStage_11_DiffFlashPartitionEraseStorage(this));
        mStagesQueue.offer(new FotaStage_12_ProgramDiffFotaStorage(this));
        mStagesQueue.offer(new FotaStage_04_CheckIntegrity(this, (byte) 0));
        // 529 is the single-device state, read back as {0x02, 0x11} by setHistoryState.
        mStagesQueue.offer(new FotaStage_WriteState(this, 529));
        mStagesQueue.offer(new FotaStage_00_QueryState(this));
        startPollStagetQueue();
    }

    private void prepareTransfer(byte[] agentFile, byte[] relayFile, FotaSettings settings, int extReadSize) {
        // Busy is set before any stage runs, so the version queries refuse from this point on.
        mIsBusy = true;
        mAgentImage = agentFile;
        mPartnerImage = relayFile != null ? relayFile : agentFile;
        // 0 asks for the library's own read block size
        mExtFlashReadSize = extReadSize > 0 ? extReadSize : EXT_FLASH_READ_SIZE;
        // These are static fields shared by every FotaStage. The real erase count starts again
        // from zero for each transfer.
        FotaStage.gPageCountOfWriteCmd = settings.pageCountOfWriteFlashCmd;
        FotaStage.gRealEraseCmdCount = 0;
        // Drops any queued stages; the caller then offers the new run.
        renewStageQueue();
    }

    public void startTwsCommit() {
        gLogger.d(TAG, "function = startTwsCommit()");
        // Clears the cancel flag, so transfer starts work again after a cancel.
        mIsDeviceCancelled = false;
        mIsDoingCommit = true;
        // The commit runs as its own queue. Its success shows up as a disconnect, which
        // onHostDisconnected handles.
        renewStageQueue();
        mStagesQueue.offer(new FotaStageTwsCommit(this));
        startPollStagetQueue();
        // Counted only after the queue has started.
        mCounterForRhoOrCommit++;
    }

    public void startTwsCommit(int batteryThrd) {
        gLogger.d(TAG, "function = startTwsCommit(): batteryThrd: " + batteryThrd);
        mIsDeviceCancelled = false;
        mIsDoingCommit = true;
        // Stored before the battery stages run for role 0 and role 1. FotaStageTwsCommit runs only
        // if neither battery stage ends the run with an error.
        mFotaDualSettings.batteryThreshold = batteryThrd;
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, (byte) 0));
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, (byte) 1));
        mStagesQueue.offer(new FotaStageTwsCommit(this));
        startPollStagetQueue();
        mCounterForRhoOrCommit++;
    }

    public void startSingleCommit() {
        gLogger.d(TAG, "function = startSingleCommit()");
        mIsDeviceCancelled = false;
        mIsDoingCommit = true;
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_05_Commit(this));
        startPollStagetQueue();
        mCounterForRhoOrCommit++;
    }

    public void startSingleCommit(int batteryThrd) {
        gLogger.d(TAG, "function = startSingleCommit(): batteryThrd: " + batteryThrd);
        mIsDeviceCancelled = false;
        mIsDoingCommit = true;
        // Stored in both settings objects. The agent battery stage runs first, then the single
        // commit.
        mFotaSingleSettings.batteryThreshold = batteryThrd;
        mFotaDualSettings.batteryThreshold = batteryThrd;
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, (byte) 0));
        mStagesQueue.offer(new FotaStage_05_Commit(this));
        startPollStagetQueue();
        mCounterForRhoOrCommit++;
    }

    /**
     * Hands the agent role to the partner, so the partner is the one connected and can take the
     * transfer; the queries that follow pick the next action.
     */
    public void doRoleSwitch() {
        gLogger.d(TAG, "function = doRoleSwitch()");
        // Set before the stage starts. A dual transfer started while it is set reports progress as
        // PARTNER, and cancel copies it into mIsCancledDuringRoleSwitch.
        mIsDoingRoleSwitch = true;
        notifyRHO();
        for (OnLorvevelFotaStatusClientAppListener listener : mAppListeners) {
            listener.onRHO();
        }
        renewStageQueue();
        mStagesQueue.offer(new FotaStage(this) {
            {
                // Instance initializer: sets the race id and the key under which the single
                // command is stored and looked up.
                mRaceId = RACE_FOTA_ROLE_SWITCH;
                TAG = "RoleSwitch";
            }

            @Override
            public void genRacePackets() {
                RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId);
                mCmdPacketQueue.offer(cmd);
                mCmdPacketMap.put(TAG, cmd);
            }

            @Override
            public boolean parsePayloadAndCheckCompeted(int dataLen, byte[] payload, byte status, int raceType) {
                RacePacket cmd = mCmdPacketMap.get(TAG);
                // A non-zero status, or a second response after success, is not an answer. The
                // first zero-status response completes the stage.
                if (status != 0 || cmd.isRespStatusSuccess()) {
                    return false;
                }
                cmd.setIsRespStatusSuccess();
                return true;
            }
        });
        // When this single stage ends, onStageDone finishes the handover only if mActingDualAction
        // is RoleSwitch.
        startPollStagetQueue();
    }

    /**
     * Stops the running stage; a device that was told to start FOTA is told to cancel, and
     * USER_CANCELED follows its answer.
     */
    public void cancel() {
        gLogger.d(TAG, "function = cancel()");
        synchronized (mStageLock) {
            // Runs under the lock, so no response or timer can advance the stage being torn down.
            stopRspRelatedTimer();
            stopLongPacketTimer();
            if (mCurrentStage != null) {
                mCurrentStage.stop();
            }
            mCurrentStage = null;
            mCmdsInFlight = 0;
            // Remembers whether a handover was under way before that flag is cleared below.
            mIsCancledDuringRoleSwitch = mIsDoingRoleSwitch;
            mIsDeviceCancelled = true;
            mIsBusy = false;
            mIsDoingCommit = false;
            mIsDoingRoleSwitch = false;
            mActingDualAction = DualActionEnum.UNKNOWN;
            mActingSingleAciton = SingleActionEnum.UNKNOWN;
            renewStageQueue();
            // Once RacePacket reports that FOTA has started and the host is open, a cancel stage
            // is queued. Otherwise USER_CANCELED is sent at once.
            if (RacePacket.isFotaStarted() && mAbstractHost != null && mAbstractHost.isOpened()) {
                mStagesQueue.offer(new FotaStage_06_Cancel(this, mIsTws, (byte) 0));
                startPollStagetQueue();
                return;
            }
        }
        // Reached outside the lock, and only when no cancel stage was queued.
        notifyErrorCode(LorvevelFotaErrorEnum.USER_CANCELED);
    }

    public void destroy() {
        gLogger.d(TAG, "function = destroy()");
        synchronized (mStageLock) {
            stopRspRelatedTimer();
            stopLongPacketTimer();
            if (mCurrentStage != null) {
                mCurrentStage.stop();
            }
            mCurrentStage = null;
            renewStageQueue();
            mIsBusy = false;
            mIsDoingCommit = false;
            mIsDoingRoleSwitch = false;
            // Listeners are dropped, so nothing is reported to them after this. mIsDeviceCancelled
            // and the stored info are left as they are.
            mAppListeners.clear();
        }
    }

    public void getTwsFwVersion() {
        // Refused while busy, so a version query never replaces the queue of a running transfer.
        if (mIsBusy) {
            return;
        }
        renewStageQueue();
        // Queries the agent channel first, then the versions for role 0 and role 1.
        mStagesQueue.offer(new FotaStage_00_CheckAgentChannel(this));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, (byte) 0));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, (byte) 1));
        startPollStagetQueue();
    }

    public void getSingleFwVersion() {
        if (mIsBusy) {
            return;
        }
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, (byte) 0));
        startPollStagetQueue();
    }

    public FotaSettings getFotaDualSettings() {
        return mFotaDualSettings;
    }

    public FotaSettings getFotaSingleSettings() {
        return mFotaSingleSettings;
    }

    public int getExtFlashReadSize() {
        return mExtFlashReadSize;
    }

    public void notifyTransmitInterval(byte type, short interval) {
        for (OnLorvevelFotaStatusClientAppListener listener : mAppListeners) {
            listener.onTransmitIntervalUpdated(type, interval);
        }
    }

    public void notifyAppListenerError(String error) {
        for (OnLorvevelFotaStatusClientAppListener listener : mAppListeners) {
            listener.notifyError(error);
        }
    }

    public void notifyBatteryStatus(byte role, int level) {
        if (role == 0) {
            // Role 0 fills both info objects. Any other role value is taken as the partner and
            // updates only the dual info.
            mDualFotaInfo.agentBatteryLevel = mSingleFotaInfo.agentBatteryLevel = level;
        } else {
            mDualFotaInfo.partnerBatteryLevel = level;
        }
        for (OnLorvevelFotaStatusClientAppListener listener : mAppListeners) {
            listener.onBatteryStatusReceived(role, level);
        }
    }

    public void notifyVersion(byte role, String version) {
        if (role == 0) {
            mDualFotaInfo.agentVersion = mSingleFotaInfo.agentVersion = version;
        } else {
            mDualFotaInfo.partnerVersion = version;
        }
        for (OnLorvevelFotaStatusClientAppListener listener : mAppListeners) {
            listener.onVersionReceived(role, version);
        }
    }

    public void setAgentIsRight(boolean isRight) {
        // Kept in the field and in the dual info; checkAgentIsRight reads the field.
        mIsAgentRight = mDualFotaInfo.isAgentRight = isRight;
        for (OnLorvevelFotaStatusClientAppListener listener : mAppListeners) {
            listener.onAgentChannelReceived(isRight);
        }
    }

    public boolean checkAgentIsRight() {
        return mIsAgentRight;
    }

    /**
     * State words are two bytes, the active one first: {0x02, 0x11} is 529.
     */
    public void setHistoryState(byte[] historyState) {
        // Needs at least two bytes. {0x02, 0x11} gives (2 << 8) | 17 = 529.
        mHistoryState = mSingleFotaInfo.agentFotaState = ((historyState[0] & 0xFF) << 8) | (historyState[1] & 0xFF);
        // Marks the query as done, so the end of the queue goes to handleQueriedStates.
        mIsStateQueried = true;
    }

    public void setTwsFotaState(int agentState, int partnerState) {
        mAgentFotaState = mDualFotaInfo.agentFotaState = agentState;
        mPartnerFotaState = mDualFotaInfo.partnerFotaState = partnerState;
        // When the queue then runs out with mIsTws set, handleTwsQueriedStates picks the next
        // step.
        mIsStateQueried = true;
    }

    public ILorvevelFotaStage.SKIP_TYPE getClientSkipType() {
        return mClientSkipType;
    }

    public void setPartitionId(byte partitionId) {
        mPartitionId = partitionId;
    }

    public void setFotaStorageType(byte storageType) {
        // Read as unsigned, so 0xFF is stored as 255 rather than -1.
        mFotaStorageType = storageType & 0xFF;
    }

    public int getFotaStorageType() {
        return mFotaStorageType;
    }

    public void setFotaPartitionStartAddress(int address) {
        mFotaPartitionStartAddress = address;
    }

    public int getFotaPartitionStartAddress() {
        return mFotaPartitionStartAddress;
    }

    /**
     * Both sides use the partition the agent reported.
     */
    public int getFotaPartitionStartAddressPartner() {
        return mFotaPartitionStartAddress;
    }

    public void setFotaPartitionLength(int length) {
        mFotaPartitionLength = length;
    }

    public int getFotaPartitionLength() {
        return mFotaPartitionLength;
    }

    public InputStream getFotaInputStream() {
        // Returns a new stream from the first byte on each call; with no image the stream is
        // empty.
        return new ByteArrayInputStream(mAgentImage == null ? new byte[0] : mAgentImage);
    }

    public InputStream getFotaInputStreamPartner() {
        // Returns a new stream on each call, over the relay image or the agent image it defaulted
        // to.
        return new ByteArrayInputStream(mPartnerImage == null ? new byte[0] : mPartnerImage);
    }
}
