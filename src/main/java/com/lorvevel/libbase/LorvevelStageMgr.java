package com.lorvevel.libbase;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs the stages of a device manager one at a time: the head of mStagesQueue is sent once no
 * stage waits for its reply, and the reply ([6] status) goes to handleResp before the next is
 * sent. A failed stage ends the rest of the queue and reports notifyStopped when the manager stops
 * when fail; no reply within TIMEOUT_RACE_CMD_NOT_RSP ends it and reports notifyResponseTimeout.
 */
public abstract class LorvevelStageMgr<S extends RaceStage> {

    private static final int TIMEOUT_RACE_CMD_NOT_RSP = 3000;

    protected final String TAG;
    protected String mBdAddr;
    protected AbstractHost mAbstractHost;
    protected LinkParam mLinkParam;
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /** Also the monitor of mCurrentStage and the response timer. */
    protected final Queue<S> mStagesQueue = new ConcurrentLinkedQueue<>();
    private S mCurrentStage;
    private final Timer mRspTimer = new Timer(true);
    private TimerTask mRspTimerTask;
    protected boolean mIsMgrStopWhenFail = false;

    private final HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            if (packet == null || packet.length < 7) {
                return false;
            }
            int raceId = Converter.bytesToU16(packet[5], packet[4]);
            byte type = packet[1];
            if (type == RacePacket.TYPE_INDICATION && handleIndication(raceId, packet)) {
                return true;
            }
            S stage;
            synchronized (mStagesQueue) {
                stage = mCurrentStage;
                if (stage == null || !isExpectedResp(stage, raceId, type, packet)) {
                    return false;
                }
                stopRspTimer();
            }
            gLogger.d(TAG, stage.getSimpleName() + " resp: " + Converter.byte2HexStr(packet));
            // Handled outside the lock: the listener calls may queue the next flow's stage.
            PacketStatusEnum result;
            try {
                result = handleResp(stage, packet);
            } catch (Exception e) {
                gLogger.e(e);
                result = PacketStatusEnum.Error;
            }
            boolean isStopped = result == PacketStatusEnum.Error && mIsMgrStopWhenFail;
            synchronized (mStagesQueue) {
                if (mCurrentStage != stage) {
                    return true;
                }
                if (result == PacketStatusEnum.NotSend) {
                    // The reply was not for this stage; it keeps waiting.
                    startRspTimer(stage);
                    return true;
                }
                mCurrentStage = null;
                if (isStopped) {
                    mStagesQueue.clear();
                }
            }
            if (isStopped) {
                gLogger.d(TAG, "stop when fail: " + stage.getSimpleName());
                notifyStopped(stage.getSimpleName());
            }
            startPollStagetQueue();
            return true;
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData data) {
        }
    };

    protected LorvevelStageMgr(String tag, String bdAddr, AbstractHost host, LinkParam linkParam) {
        TAG = tag;
        mBdAddr = bdAddr;
        mAbstractHost = host;
        mLinkParam = linkParam;
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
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
    }

    /**
     * Passes on the reply of stage: Success, Error (a refusal), or NotSend when the reply was not
     * for it and it keeps waiting.
     */
    protected abstract PacketStatusEnum handleResp(S stage, byte[] packet);

    protected abstract void notifyStopped(String stageName);

    protected abstract void notifyResponseTimeout();

    /**
     * An indication (0x5D) the earbuds push; true when it was taken.
     */
    protected boolean handleIndication(int raceId, byte[] packet) {
        return false;
    }

    protected boolean isExpectedResp(S stage, int raceId, byte type, byte[] packet) {
        return stage.isExpectedResp(raceId, type);
    }

    protected void offerStage(S stage) {
        mStagesQueue.offer(stage);
        startPollStagetQueue();
    }

    /**
     * Sends the head of the queue unless a stage still waits for its reply.
     */
    protected void startPollStagetQueue() {
        S stage;
        synchronized (mStagesQueue) {
            if (mCurrentStage != null) {
                return;
            }
            stage = mStagesQueue.poll();
            if (stage == null) {
                return;
            }
            stage.genRacePackets();
            try {
                startRspTimer(stage);
            } catch (IllegalStateException e) { // destroyed
                return;
            }
            mCurrentStage = stage;
        }
        for (RacePacket packet : stage.getCmdPacketQueue()) {
            gLogger.d(TAG, "send " + stage.getSimpleName() + ": " + Converter.byte2HexStr(packet.getRaw()));
            if (!mAbstractHost.send(packet.getRaw())) {
                gLogger.d(TAG, "send fail: " + stage.getSimpleName());
            }
        }
    }

    private void startRspTimer(S stage) {
        stopRspTimer();
        mRspTimerTask = new RspTimeoutTask(stage);
        mRspTimer.schedule(mRspTimerTask, TIMEOUT_RACE_CMD_NOT_RSP);
    }

    private void stopRspTimer() {
        if (mRspTimerTask != null) {
            mRspTimerTask.cancel();
            mRspTimerTask = null;
        }
    }

    class RspTimeoutTask extends TimerTask {
        private final S mStage;

        RspTimeoutTask(S stage) {
            mStage = stage;
        }

        @Override
        public void run() {
            synchronized (mStagesQueue) {
                if (mCurrentStage != mStage || mRspTimerTask != this) {
                    return;
                }
                // No reply: the rest of the queue is dropped.
                mCurrentStage = null;
                mStagesQueue.clear();
                mRspTimerTask = null;
            }
            gLogger.d(TAG, mStage.getSimpleName() + ": RspTimeoutTask");
            notifyResponseTimeout();
        }
    }
}
