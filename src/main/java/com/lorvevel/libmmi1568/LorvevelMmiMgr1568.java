package com.lorvevel.libmmi1568;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1568.stage.MmiStage;
import com.lorvevel.libmmi1568.stage.MmiStageGetModuleStatus;
import com.lorvevel.libmmi1568.stage.MmiStageSetModuleStatus;
import com.lorvevel.libmmi1568.stage.MmiStageSetSidetoneLevel;
import com.lorvevel.libmmi1568.stage.MmiStageSetSidetoneState;
import com.lorvevel.libmmi1568.stage.MmiStageSetTouchEnableStatus;
import com.lorvevel.libutils.Converter;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * MMI manager of the AB1568 settings that live in modules: each call queues a stage, and the
 * stages run one at a time. A stage whose packets all end Success lets the next one start; an
 * Error stops the manager when setMgrStopWhenFail is set, and no reply in time reports
 * onResponseTimeout.
 */
public class LorvevelMmiMgr1568 {

    private static final String TAG = "LorvevelMmiMgr1568";

    /**
     * Module ids of the 0x2C82 / 0x2C83 commands. Touch (0x0000), sidetone level (0x0006) and
     * sidetone state (0x0007) are the ones of the stages.
     */
    public static final short MODULE_TOUCH = 0x0000;
    public static final short MODULE_ADVANCED_PASSTHROUGH = 0x0001;
    public static final short MODULE_AUTO_PLAY_PAUSE = 0x0002;
    public static final short MODULE_AUTO_POWER_OFF = 0x0003;
    public static final short MODULE_SHARE_MODE = 0x0004;
    public static final short MODULE_ANC_NV = 0x0005;
    public static final short MODULE_SIDETONE_LEVEL = 0x0006;
    public static final short MODULE_SIDETONE_STATE = 0x0007;

    private static final int TIMEOUT_RACE_CMD_NOT_RSP = 3000;

    String mBdAddr;
    AbstractHost mAbstractHost;
    LinkParam mLinkParam;
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelMmiListenerMgr gLorvevelMmiListenerMgr = LorvevelMmiListenerMgr.getInstance();
    private String mListenerTag;

    /** Also the monitor of mCurrentStage and the response timer. */
    private final Queue<MmiStage> mStagesQueue = new ConcurrentLinkedQueue<>();
    private MmiStage mCurrentStage;
    private final Timer mRspTimer = new Timer(true);
    private TimerTask mRspTimerTask;
    private boolean mIsMgrStopWhenFail = false;

    private final HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            if (packet == null || packet.length < 7) {
                return false;
            }
            int raceId = Converter.bytesToU16(packet[5], packet[4]);
            byte type = packet[1];
            MmiStage stage;
            synchronized (mStagesQueue) {
                stage = mCurrentStage;
                if (stage == null || !stage.isExpectedResp(raceId, type)) {
                    return false;
                }
                stopRspTimer();
            }
            // Parsed outside the lock: the stage's listener calls may queue the next flow's stage.
            stage.parsePayloadAndCheckCompeted(raceId, packet, type, packet[6]);
            synchronized (mStagesQueue) {
                if (mCurrentStage != stage) {
                    return true;
                }
                if (!stage.isCompleted() && !stage.isErrorOccurred()) {
                    // The reply was not for this stage; it keeps waiting.
                    startRspTimer(stage);
                    return true;
                }
                mCurrentStage = null;
                if (stage.isErrorOccurred() && mIsMgrStopWhenFail) {
                    mStagesQueue.clear();
                }
            }
            if (stage.isErrorOccurred()) {
                gLogger.d(TAG, "stage fail: " + stage.getSimpleName());
                if (mIsMgrStopWhenFail) {
                    gLorvevelMmiListenerMgr.onStopped(stage.getSimpleName());
                }
            }
            startPollStageQueue();
            return true;
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData data) {
        }
    };

    public LorvevelMmiMgr1568(String bdAddr, AbstractHost host, LinkParam linkParam) {
        mBdAddr = bdAddr;
        mAbstractHost = host;
        mLinkParam = linkParam;
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
    }

    public void addListener(String tag, LorvevelMmiListener1568 listener) {
        mListenerTag = tag;
        gLorvevelMmiListenerMgr.addListener(tag, listener);
    }

    public void setMgrStopWhenFail(boolean isStop) {
        mIsMgrStopWhenFail = isStop;
    }

    public void destroy() {
        gLogger.d(TAG, "destroy");
        mAbstractHost.removeHostDataListener(TAG);
        synchronized (mStagesQueue) {
            mStagesQueue.clear();
            mCurrentStage = null;
            stopRspTimer();
        }
        mRspTimer.cancel();
        gLorvevelMmiListenerMgr.removeListener(mListenerTag);
    }

    public void getShareModeState() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_SHARE_MODE));
    }

    public void setShareMode(byte onOff) {
        offerStage(new MmiStageSetModuleStatus(this, MODULE_SHARE_MODE, new byte[]{onOff}));
    }

    public void getTouchStatus() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_TOUCH));
    }

    public void setTouchStatus(boolean isEnabled) {
        offerStage(new MmiStageSetTouchEnableStatus(this, isEnabled));
    }

    public void getAdvancedPassthroughStatus() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_ADVANCED_PASSTHROUGH));
    }

    public void setAdvancedPassthroughStatus(boolean isEnabled) {
        offerStage(new MmiStageSetModuleStatus(this, MODULE_ADVANCED_PASSTHROUGH, new byte[]{(byte) (isEnabled ? 1 : 0)}));
    }

    public void getAutoPlayPauseStatus() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_AUTO_PLAY_PAUSE));
    }

    public void setAutoPlayPauseStatus(boolean isEnabled) {
        offerStage(new MmiStageSetModuleStatus(this, MODULE_AUTO_PLAY_PAUSE, new byte[]{(byte) (isEnabled ? 1 : 0)}));
    }

    public void getAutoPowerOffStatus() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_AUTO_POWER_OFF));
    }

    /**
     * The value is the on/off byte, then the interval in seconds as four bytes.
     */
    public void setAutoPowerOffStatus(boolean isEnabled, int seconds) {
        byte[] interval = Converter.intToByteArray(seconds);
        byte[] value = new byte[]{(byte) (isEnabled ? 1 : 0), interval[0], interval[1], interval[2], interval[3]};
        offerStage(new MmiStageSetModuleStatus(this, MODULE_AUTO_POWER_OFF, value));
    }

    /**
     * Reads the ANC NV record; notifyReadAncNv carries it.
     */
    public void getAncData() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_ANC_NV));
    }

    public void getSidetoneState() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_SIDETONE_STATE));
    }

    public void setSidetoneState(boolean isEnabled) {
        offerStage(new MmiStageSetSidetoneState(this, isEnabled));
    }

    public void getSidetoneLevel() {
        offerStage(new MmiStageGetModuleStatus(this, MODULE_SIDETONE_LEVEL));
    }

    public void setSidetoneLevel(short level) {
        offerStage(new MmiStageSetSidetoneLevel(this, level));
    }

    private void offerStage(MmiStage stage) {
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    /**
     * Starts the head of the queue unless a stage still waits for its reply.
     */
    private void startPollStageQueue() {
        MmiStage stage;
        synchronized (mStagesQueue) {
            if (mCurrentStage != null) {
                return;
            }
            stage = mStagesQueue.poll();
            if (stage == null) {
                return;
            }
            mCurrentStage = stage;
            stage.genRacePackets();
            startRspTimer(stage);
        }
        for (RacePacket packet : stage.getCmdPacketQueue()) {
            gLogger.d(TAG, "send " + stage.getSimpleName() + ": " + Converter.byte2HexStr(packet.getRaw()));
            mAbstractHost.send(packet.getRaw());
        }
    }

    private void startRspTimer(final MmiStage stage) {
        stopRspTimer();
        mRspTimerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (mStagesQueue) {
                    if (mCurrentStage != stage) {
                        return;
                    }
                    // No reply: the rest of the queue is dropped.
                    mCurrentStage = null;
                    mStagesQueue.clear();
                    mRspTimerTask = null;
                }
                gLogger.d(TAG, stage.getSimpleName() + ": RspTimeoutTask");
                gLorvevelMmiListenerMgr.onResponseTimeout();
            }
        };
        mRspTimer.schedule(mRspTimerTask, TIMEOUT_RACE_CMD_NOT_RSP);
    }

    private void stopRspTimer() {
        if (mRspTimerTask != null) {
            mRspTimerTask.cancel();
            mRspTimerTask = null;
        }
    }
}
