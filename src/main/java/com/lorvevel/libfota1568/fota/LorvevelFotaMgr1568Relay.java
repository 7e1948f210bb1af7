/*
 * Extends the dual agent/partner FOTA manager so that the partner is updated by relay rather than
 * by a role handover. A second image, given as a path or as bytes, is kept beside the base one and
 * both are passed to startDualFotaExt. queryDualFotaInfo, doRelayFOTA and startTwsCommit each
 * reset the shared stage queue, fill it and then start it. notifyDualAction sends StartFota,
 * TwsCommit and RoleSwitch to their handlers after a one-second delay on the main looper, and
 * RoleSwitch leads to doRelayFOTA on a new thread. Progress is scaled per stage, and the relay
 * programming stage is mapped onto 0 to 99.
 */
package com.lorvevel.libfota1568.fota;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_04_CheckIntegrity;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_04_CheckIntegrityRelay;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_WriteState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsCommit;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsWriteState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_GetAgentClientVersion;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsGetBatery;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsQueryState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_21_TwsDiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorageRelay;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.LinkParam;

import java.io.File;

public class LorvevelFotaMgr1568Relay extends LorvevelFotaMgr1568 {
    /**
     * Relay image as raw bytes, the counterpart of mBinayFile; setBinaryFile fills it and
     * StartFota uses it only when mFilePath is null.
     */
    protected byte[] mBinayFile_relay = null;
    /**
     * Relay image path, set by setFilePath and also logged by doRelayFOTA.
     */
    protected String mFilePath_relay = "";

    public LorvevelFotaMgr1568Relay(Context context) {
        super(context);
    }

    public LorvevelFotaMgr1568Relay(LorvevelLinker lorvevelLinker, LinkParam linkParam) {
        super(lorvevelLinker, linkParam);
        this.TAG = "AirohaFotaMgr1568Relay";
    }

    /**
     * Either path may be null, but a non-null path must name an existing file or
     * IllegalArgumentException is thrown. Both fields are assigned before the checks, so they stay
     * set even when the call throws.
     */
    public void setFilePath(String filePath, String relayFilePath) {
        this.mFilePath = filePath;
        this.mFilePath_relay = relayFilePath;
        if (this.mFilePath != null && !new File(this.mFilePath).exists()) {
            throw new IllegalArgumentException("file(filePath) not found");
        } else if (this.mFilePath_relay == null || new File(this.mFilePath_relay).exists()) {
        } else {
            throw new IllegalArgumentException("file(relayFilePath) not found");
        }
    }

    /**
     * Stores both arrays as given with no checks; a null base array makes StartFota log and do
     * nothing unless mFilePath is set.
     */
    public void setBinaryFile(byte[] binayFile, byte[] binayFile_relay) {
        this.mBinayFile = binayFile;
        this.mBinayFile_relay = binayFile_relay;
    }

    @Override
    public void queryDualFotaInfo() {
        // Clears the cancel flag and starts a fresh queue marked as not started, then queues the
        // battery, agent/client version and state queries in that order.
        this.mIsDeviceCancelled = false;
        this.gLogger.d(this.TAG, "function = queryDualFotaInfo");
        renewStageQueue();
        RacePacket.setIsFotaStarted(false);
        this.mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, (byte) 0));
        this.mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, (byte) 0));
        this.mStagesQueue.offer(new FotaStage_00_TwsQueryState(this));
        startPollStagetQueue();
    }

    @Override
    protected void notifyDualAction(final DualActionEnum actionEnum) {
        this.gLogger.d(this.TAG, "function = notifyDualAction()");
        this.gLogger.d(this.TAG, "state = actionEnum: " + actionEnum);
        this.gLogger.d(this.TAG, "state = mActingDualAction: " + this.mActingDualAction);
        this.gLogger.d(this.TAG, "state = mIsDoingCommit: " + this.mIsDoingCommit);
        // A repeated StartFota while one is already acting is ignored, so the transfer is not
        // started twice.
        if (DualActionEnum.StartFota == this.mActingDualAction && DualActionEnum.StartFota == actionEnum) {
            return;
        }
        // This branch is reached once a commit started by startTwsCommit reports back. It clears
        // the busy and commit flags and the base path and bytes, while the relay ones are kept. It
        // succeeds only when both the agent and the partner state equal 257; any other value
        // reports COMMIT_FAIL.
        if (this.mIsDoingCommit && DualActionEnum.TwsCommit == this.mActingDualAction) {
            this.mIsBusy = false;
            this.mIsDoingCommit = false;
            this.mFilePath = null;
            this.mBinayFile = null;
            this.mActingDualAction = DualActionEnum.UNKNOWN;
            this.gLogger.d(this.TAG, "state = mActingDualAction: " + this.mActingDualAction);
            if (this.mAgentFotaState != 257 || this.mPartnerFotaState != 257) {
                notifyError(LorvevelFotaErrorEnum.COMMIT_FAIL);
                return;
            }
            notifyAppListenerDeviceRebooted();
            return;
        }
        // The action is recorded before the flash check, so a refused request still leaves
        // mActingDualAction changed.
        this.mActingDualAction = actionEnum;
        if (!this.mIsFlashOperationAllowed) {
            this.gLogger.d(this.TAG, "error: mIsFlashOperationAllowed: " + this.mIsFlashOperationAllowed);
            return;
        }
        // The delayed runnable reads the fields when it runs, one second later, not when it is
        // posted. For StartFota a file path wins over byte arrays when both are set.
        new Handler(this.mLorvevelLinker.getContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DualActionEnum.StartFota == actionEnum) {
                    if (LorvevelFotaMgr1568Relay.this.mFilePath != null) {
                        LorvevelFotaMgr1568Relay.this.startDualFotaExt(LorvevelFotaMgr1568Relay.this.mFilePath, LorvevelFotaMgr1568Relay.this.mFilePath_relay, LorvevelFotaMgr1568Relay.this.mFotaDualSettings, LorvevelFotaMgr1568.DEFAULT_EXT_FLASH_READ_SIZE);
                    } else if (LorvevelFotaMgr1568Relay.this.mBinayFile != null) {
                        LorvevelFotaMgr1568Relay.this.startDualFotaExt(LorvevelFotaMgr1568Relay.this.mBinayFile, LorvevelFotaMgr1568Relay.this.mBinayFile_relay, LorvevelFotaMgr1568Relay.this.mFotaDualSettings, LorvevelFotaMgr1568.DEFAULT_EXT_FLASH_READ_SIZE);
                    } else {
                        LorvevelFotaMgr1568Relay.this.gLogger.d(LorvevelFotaMgr1568.TAG, "state = Both mFilePath and mBinayFile are null!");
                    }
                }
                // For a commit the ping timer starts and each non-null listener gets 100 percent
                // for PARTNER, followed in a second pass by transfer completed.
                if (DualActionEnum.TwsCommit == actionEnum) {
                    LorvevelFotaMgr1568Relay.this.startPingTimerTask();
                    for (LorvevelFotaListener lorvevelFotaListener : LorvevelFotaMgr1568Relay.this.mAiroharaceOtaListeners) {
                        if (lorvevelFotaListener != null) {
                            lorvevelFotaListener.onProgressChanged(100, AgentPartnerEnum.PARTNER);
                        }
                    }
                    for (LorvevelFotaListener listener : LorvevelFotaMgr1568Relay.this.mAiroharaceOtaListeners) {
                        if (listener != null) {
                            listener.onTransferCompleted();
                        }
                    }
                }
                if (DualActionEnum.RoleSwitch == actionEnum) {
                    LorvevelFotaMgr1568Relay.this.doRoleSwitch();
                }
            }
        }, 1000L);
    }

    @Override
    public void doRoleSwitch() {
        this.gLogger.d(this.TAG, "function = doRoleSwitch(): don't need RHO, continue to relay fota");
        stopRspRelatedTimer();
        stopLongPacketTimer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LorvevelFotaMgr1568Relay.this.doRelayFOTA();
            }
        }).start();
    }

    private void doRelayFOTA() {
        this.gLogger.d(this.TAG, "function = doRelayFOTA Ver:3.4.2.2022101918");
        this.gLogger.d(this.TAG, "state = relayFilePath:" + this.mFilePath_relay);
        renewStageQueue();
        // StartFota lets notifyAppListenerProgress forward progress, and PARTNER marks which side
        // that progress belongs to.
        this.mActingDualAction = DualActionEnum.StartFota;
        this.mProgressRoleIndex = AgentPartnerEnum.PARTNER;
        FotaStage_WriteState rhoWriteState_partner = new FotaStage_WriteState(this, 784);
        FotaStage_22_TwsProgramDiffFotaStorageRelay relayProgramStage = new FotaStage_22_TwsProgramDiffFotaStorageRelay(this);
        FotaStage_04_CheckIntegrity checkStage = new FotaStage_04_CheckIntegrity(this, (byte) 0);
        FotaStage_WriteState commitState_partner = new FotaStage_WriteState(this, 785);
        FotaStage_04_CheckIntegrityRelay checkRelayStage = new FotaStage_04_CheckIntegrityRelay(this);
        FotaStageTwsWriteState twsCommitStage_partner = new FotaStageTwsWriteState(this, 785);
        FotaStage_00_TwsQueryState twsQueryState = new FotaStage_00_TwsQueryState(this);
        // Links the TWS write-state stage to the relay integrity check under the
        // WritePartnerStateCheckIntegrity_stages skip type.
        checkRelayStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, twsCommitStage_partner);
        // Queue order: write state 784, relay program, relay integrity check, TWS write state 785,
        // integrity check, write state 785, and finally a state query.
        this.mStagesQueue.offer(rhoWriteState_partner);
        this.mStagesQueue.offer(relayProgramStage);
        this.mStagesQueue.offer(checkRelayStage);
        this.mStagesQueue.offer(twsCommitStage_partner);
        this.mStagesQueue.offer(checkStage);
        this.mStagesQueue.offer(commitState_partner);
        this.mStagesQueue.offer(twsQueryState);
        startPollStagetQueue();
    }

    @Override
    public void startTwsCommit(int batteryThrd) {
        this.gLogger.d(this.TAG, "function = startTwsCommit(): batteryThrd: " + batteryThrd);
        this.mIsDeviceCancelled = false;
        // The commit flag sends the next notifyDualAction into its commit-completion branch.
        this.mIsDoingCommit = true;
        // The threshold is stored in the shared dual settings, presumably for the battery stage
        // queued below.
        this.mFotaDualSettings.batteryThreshold = batteryThrd;
        renewStageQueue();
        this.mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, (byte) 0));
        this.mStagesQueue.offer(new FotaStageTwsCommit(this));
        // The total is 2 here, the battery stage and the commit stage, and it is taken before
        // polling.
        this.mTotalStageCount = this.mStagesQueue.size();
        // The first stage is polled and started directly rather than through startPollStagetQueue,
        // and poll cannot return null because two stages were just queued.
        this.mCurrentStage = this.mStagesQueue.poll();
        this.mCurrentStage.start();
        this.mCounterForRhoOrCommit++;
    }

    @Override
    protected LorvevelFotaMgr1568.StartPortion getStartPortion(ILorvevelFotaStage currentStage) {
        // Relay programming gets start 0 and a span of 99, so it alone covers almost the whole
        // bar; every other stage uses the base mapping.
        if (currentStage instanceof FotaStage_22_TwsProgramDiffFotaStorageRelay) {
            return new LorvevelFotaMgr1568.StartPortion(0, 99);
        }
        return super.getStartPortion(currentStage);
    }

    @Override
    protected void notifyAppListenerProgress(AgentPartnerEnum progressRoleIndex, ILorvevelFotaStage currentStage, int cmdAlreadySent, int totalCmdToBeSent) {
        LorvevelFotaMgr1568.StartPortion sp = getStartPortion(currentStage);
        // A negative start marks a stage whose progress is not reported at all.
        if (sp.Start < 0) {
            return;
        }
        int progressOfficial = 0;
        if ((currentStage instanceof FotaStage_21_TwsDiffFlashPartitionEraseStorage)) {
            // totalCmdToBeSent counts the commands still left, so total minus totalCmdToBeSent gives
            // the finished ones. Example: total 40, totalCmdToBeSent 30, cmdAlreadySent 5 gives
            // (10+5)/40 = 0.375. With start 0 and span 99, that is 37 after truncation.
            int currCntEraseCmd = FotaStage.gRealEraseCmdCount - totalCmdToBeSent;
            progressOfficial = (int) (sp.Start + (sp.TotalProgress * ((float) (currCntEraseCmd + cmdAlreadySent) / FotaStage.gRealEraseCmdCount)));
        } else if ((currentStage instanceof FotaStage_22_TwsProgramDiffFotaStorage)) {
            // Same scheme as the erase branch, using the write command totals.
            int currCntWriteCmd = FotaStage.gTotalWriteCmdCount - totalCmdToBeSent;
            progressOfficial = (int) (sp.Start + (sp.TotalProgress * ((float) (currCntWriteCmd + cmdAlreadySent) / FotaStage.gTotalWriteCmdCount)));
        } else if ((currentStage instanceof FotaStage_22_TwsProgramDiffFotaStorageRelay)) {
            // Example: relay total 200, totalCmdToBeSent 50 and cmdAlreadySent 10 gives
            // (150+10)/200 = 0.8. That becomes 0 + 99 × 0.8 = 79.2, which truncates to 79.
            int currCntRelayWriteCmd = FotaStage.gTotalRelayWriteCmdCount - totalCmdToBeSent;
            progressOfficial = (int) (sp.Start + (sp.TotalProgress * ((float) (currCntRelayWriteCmd + cmdAlreadySent) / FotaStage.gTotalRelayWriteCmdCount)));
        } else {
            // Other stages report a plain fraction, cmdAlreadySent out of totalCmdToBeSent.
            progressOfficial = (int) (sp.Start + (sp.TotalProgress * ((float) cmdAlreadySent / totalCmdToBeSent)));
        }
        this.gLogger.d(this.TAG, "state = over-all progress: " + progressOfficial + "; " + currentStage.getClass().getSimpleName());
        // Progress is always computed and logged, but listeners receive it only while StartFota or
        // TwsCommit is acting.
        if (this.mActingDualAction == DualActionEnum.StartFota || this.mActingDualAction == DualActionEnum.TwsCommit) {
            for (LorvevelFotaListener listener : this.mAiroharaceOtaListeners) {
                if (listener != null) {
                    listener.onProgressChanged(progressOfficial, progressRoleIndex);
                }
            }
        }
    }
}
