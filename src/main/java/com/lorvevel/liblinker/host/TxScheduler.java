/*
 * Picks one outgoing item at a time from three priority queues and hands its bytes to the listener
 * given at construction. High and Middle items stay current after sending until
 * notifyScheduleComplete arrives with their locker key, or until a 20 s timer fires and reports a
 * timeout. Low items are released right after sending. Weights decide which non-empty queue goes
 * next so lower priorities still get turns, and every selection and change of the current item
 * happens under mFlowLock. When an item is released and more are queued, a short-lived thread runs
 * the next selection.
 */
package com.lorvevel.liblinker.host;

import android.content.Context;

import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TxScheduler {
    private final String TAG = "LorvevelTxScheduler";
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private ConcurrentLinkedQueue<ITxScheduledData> mTxQueueHigh = new ConcurrentLinkedQueue<ITxScheduledData>();
    private ConcurrentLinkedQueue<ITxScheduledData> mTxQueueMiddle = new ConcurrentLinkedQueue<ITxScheduledData>();
    private ConcurrentLinkedQueue<ITxScheduledData> mTxQueueLow = new ConcurrentLinkedQueue<ITxScheduledData>();
    /**
     * The item sent and awaiting completion; null means the next item may be sent.
     */
    ITxScheduledData mCurrentTxData;
    Timer mLockTimer;
    TxScheduleListener mTxScheduleListener;
    private final int LOCKER_TIMEOUT_MS = 20000;
    final int DEFAULT_WEIGHT_HIGH = 10;
    final int DEFAULT_WEIGHT_MIDDLE = 5;
    final int DEFAULT_WEIGHT_LOW = 1;

    /**
     * Start at the defaults; a queue's weight resets when it is served and grows while it waits,
     * as traced in process().
     */
    private int mWeightTxHigh = DEFAULT_WEIGHT_HIGH;
    private int mWeightTxMiddle = DEFAULT_WEIGHT_MIDDLE;
    private int mWeightTxLow = DEFAULT_WEIGHT_LOW;
    Object mFlowLock = new Object();
    protected Context mCtx;

    public TxScheduler(Context context, TxScheduleListener scheduleListener) {
        mCtx = context;
        mTxScheduleListener = scheduleListener;
    }

    public void setLogger(LorvevelLogger logger) {
        gLogger = logger;
    }

    public void scheduleData(ITxScheduledData txScheduledData) {
        switch (txScheduledData.getPriority()) {
            case High:
                mTxQueueHigh.add(txScheduledData);
                synchronized (mFlowLock) {
                    // A new High item with the same key as the item in flight releases that item's
                    // lock at once, so the newcomer, already queued, can be chosen by the
                    // process() call below.
                    if (mCurrentTxData != null && mCurrentTxData.getLockerKey().equals(txScheduledData.getLockerKey())) {
                        stopLockTimer();
                        mCurrentTxData = null;
                    }
                }
                break;
            case Middle:
                mTxQueueMiddle.add(txScheduledData);
                break;
            case Low:
                mTxQueueLow.add(txScheduledData);
                break;
        }
        process();
    }

    public void notifyScheduleComplete(String lockKey) {
        synchronized (mFlowLock) {
            if(mCurrentTxData == null) {
                gLogger.d(TAG, "state = mCurrentTxData is null");
                return;
            }
            // A non-matching key is ignored, so a late completion for an earlier item cannot
            // release a newer one.
            if (mCurrentTxData.getLockerKey().equals(lockKey)) {
                stopLockTimer();
                mCurrentTxData = null;
            }
            else {
                return;
            }
        }
        process();
    }

    public void clear() {
        gLogger.d(TAG, "function = clear()");

        synchronized (mFlowLock) {
            try {
                stopLockTimer();
                mCurrentTxData = null;
                mTxQueueHigh.clear();
                mTxQueueMiddle.clear();
                mTxQueueLow.clear();
            } catch (Exception e) {
                gLogger.e(e);
            }
        }
    }

    private void process() {
        synchronized (mFlowLock) {
            if(mCurrentTxData != null) {
                gLogger.d(TAG, "state = mCurrentTxData is not null");
                return;
            }

            // High goes whenever its weight is at least both others. Example with only High and
            // Middle waiting: each High pick keeps High at 10 and raises Middle by 1, so after six
            // High items Middle is 11 and the seventh pick is Middle, which resets Middle to 5 and
            // raises High to 15.
            if(!mTxQueueHigh.isEmpty() && (mWeightTxHigh >= mWeightTxMiddle) && (mWeightTxHigh >= mWeightTxLow)) {
                mCurrentTxData = mTxQueueHigh.poll();
                mWeightTxHigh = DEFAULT_WEIGHT_HIGH;
                addMiddleWeight();
                addLowWeight();
            } else if (!mTxQueueMiddle.isEmpty() && (mTxQueueLow.isEmpty() || ((mWeightTxMiddle >= mWeightTxHigh) && (mWeightTxMiddle >= mWeightTxLow)))) {
                // middle only yields to low when low is waiting with a higher weight
                mCurrentTxData = mTxQueueMiddle.poll();
                addHighWeight();
                mWeightTxMiddle = DEFAULT_WEIGHT_MIDDLE;
                addLowWeight();
            } else if (!mTxQueueLow.isEmpty()) {
                // Example with no High items queued: High's weight stays 10, so Middle at 5 loses
                // and Low is sent, raising Middle by 1 each time; after five Low items Middle
                // reaches 10 and is sent next.
                mCurrentTxData = mTxQueueLow.poll();
                addHighWeight();
                addMiddleWeight();
                mWeightTxLow = DEFAULT_WEIGHT_LOW;
            }

            if(mCurrentTxData != null) {
                byte[] txData = mCurrentTxData.getData();

                if (txData != null) {
                    mTxScheduleListener.onScheduleUpdated(txData);
                    // Low items need no completion, so the slot is freed at once; others keep it
                    // and start the timeout that TimeoutTask enforces.
                    if(mCurrentTxData.getPriority() == TxSchedulePriority.Low) {
                        mCurrentTxData = null;
                    }
                    else {
                        startLockTimer(LOCKER_TIMEOUT_MS);
                    }
                } else {
                    // An item without data is dropped without notifying the listener.
                    gLogger.d(TAG, "state = txData is null");
                    mCurrentTxData = null;
                }
            }
            if(mCurrentTxData == null && (!mTxQueueHigh.isEmpty() || !mTxQueueMiddle.isEmpty() ||!mTxQueueLow.isEmpty())) {
                // The next selection runs on a new thread after 1 ms instead of looping here, so
                // this call returns once its own item is handed off.
                new ExecuteNextProcess().start();
            }
        }
    }

    void addHighWeight() {
        if(!mTxQueueHigh.isEmpty()) {
            // A queue gains weight only while it is non-empty and passed over; High gains 5 per
            // pass, Middle and Low 1 each.
            mWeightTxHigh += 5;
        }
    }

    void addMiddleWeight() {
        if(!mTxQueueMiddle.isEmpty()) {
            mWeightTxMiddle += 1;
        }
    }

    void addLowWeight() {
        if(!mTxQueueLow.isEmpty()) {
            mWeightTxLow += 1;
        }
    }

    private void stopLockTimer() {
        // Timer.cancel discards tasks not yet run; a task already running is stopped by its
        // identity check instead.
        if (mLockTimer != null)
            mLockTimer.cancel();
    }

    private void startLockTimer(int timeoutMs){
        stopLockTimer();
        mLockTimer = new Timer();
        mLockTimer.schedule(new TxScheduler.TimeoutTask(), timeoutMs);
    }

    private class TimeoutTask extends TimerTask {
        /**
         * Captured when the timer is created, which happens while this item is current and
         * mFlowLock is held.
         */
        private final ITxScheduledData mTimeoutData = mCurrentTxData;

        @Override
        public void run() {
            gLogger.d(TAG, "state = TimeoutTask()");
            synchronized (mFlowLock) {
                // A timer whose item was already completed or replaced does nothing, even if its
                // cancel came too late.
                if (mCurrentTxData != mTimeoutData) {
                    return;
                }
                mTxScheduleListener.onScheduleTimeout(mTimeoutData);
                mCurrentTxData = null;
            }
            process();
        }
    }

    class ExecuteNextProcess extends Thread {
        @Override
        public void run(){
            try{
                Thread.sleep(1);
            }catch (Exception e) {
                gLogger.e(e);
            }
            process();
        }
    }

    public interface ITxScheduledData {
        byte[] getData();
        TxSchedulePriority getPriority();
        String getLockerKey();
    }

    public interface TxScheduleListener {
        void onScheduleUpdated(byte[] txData);
        void onScheduleTimeout(ITxScheduledData txTimeoutData);
    }
}
