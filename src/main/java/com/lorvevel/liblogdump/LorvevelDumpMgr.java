/*
 * Runs a device log-dump session over a host link by executing a queue of command stages one at a
 * time. Public methods build stage objects, offer them to mStagesQueue and call
 * startPollStagetQueue, which starts the head stage only when no stage is current. Replies arrive
 * through mHostDataListener. Indication packets with the raw-dump and two-mic IDs go straight to
 * the raw logger or the two-mic parser. Other packets are matched against mCurrentStage, which
 * then either advances to the next queued stage or ends the flow. A response timer armed by
 * sendCommand retries or aborts the current stage when no reply comes. The packet callback, the
 * timer thread and callers share mCurrentStage, the queue and the timer, guarded partly by
 * mUnfairFlowLocker and partly by synchronizing on mStagesQueue.
 */
package com.lorvevel.liblogdump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogdump.ancdump.StageAncDump;
import com.lorvevel.liblogdump.cpufilter.StageQueryCpuFilterInfo;
import com.lorvevel.liblogdump.cpufilter.StageSaveCpuFilter;
import com.lorvevel.liblogdump.cpufilter.StageSetCpuFilterInfo;
import com.lorvevel.liblogdump.minidump.StageGetBootReason;
import com.lorvevel.liblogdump.minidump.StageGetDumpAddress;
import com.lorvevel.liblogdump.minidump.StageQueryMinidumpStatus;
import com.lorvevel.liblogdump.minidump.StageQueryMinidumpStatus1562;
import com.lorvevel.liblogdump.minidump.StageSetMinidumpStatus;
import com.lorvevel.liblogdump.minidump.StageSetMinidumpStatus1562;
import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.liblogdump.offlinedump.StageGetDumpRegionInfo;
import com.lorvevel.liblogdump.offlinedump.StageGetExceptionLogAddress;
import com.lorvevel.liblogdump.offlinedump.StageQueryDumpLogAddress;
import com.lorvevel.liblogdump.offlinedump.StageQueryOfflinelogStatus;
import com.lorvevel.liblogdump.offlinedump.StageReset;
import com.lorvevel.liblogdump.offlinedump.StageReset1562;
import com.lorvevel.liblogdump.offlinedump.StageSetOfflinelogStatus;
import com.lorvevel.liblogdump.offlinedump.StageTriggerLogDump;
import com.lorvevel.liblogdump.onlinedump.StageContinueQueryModuleInfo;
import com.lorvevel.liblogdump.onlinedump.StageGetBuildInfo;
import com.lorvevel.liblogdump.onlinedump.StageOnlineDump;
import com.lorvevel.liblogdump.onlinedump.StageQueryModuleInfo;
import com.lorvevel.liblogdump.onlinedump.StageSetModuleInfo;
import com.lorvevel.liblogdump.stage.ILorvevelDumpStage;
import com.lorvevel.liblogdump.stage.StageAssert;
import com.lorvevel.liblogdump.stage.StageReadPage;
import com.lorvevel.liblogdump.twomicdump.AirDumpLogger;
import com.lorvevel.liblogdump.twomicdump.StageTwoMicDump;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LorvevelDumpMgr {

    private static final String TAG = "LorvevelDumpMgr";
    /**
     * Owner key passed to unlockScheduler each time the flow finishes, stops or times out.
     */
    public static final String Key = "LorvevelDump";

    /**
     * The link all commands go through; both constructors register this object's listeners on it
     * under TAG, and destroy removes them.
     */
    AbstractHost            mAbstractHost;
    // Hold the BD address of desired remote device.
    String                  mBdAddr;
    public Context          mCtx;
    private LinkParam       mLinkParam;
    LorvevelLogger            gLogger                     = LorvevelLogger.getInstance();
    LorvevelDumpListenerMgr   gLorvevelDumpListenerMgr      = LorvevelDumpListenerMgr.getInstance();
    /**
     * Stages waiting to run, in order; the queue object also serves as the monitor for timer and
     * start operations.
     */
    protected Queue<ILorvevelDumpStage> mStagesQueue      = new ConcurrentLinkedQueue<>();
    /**
     * Stage whose reply is awaited; null means idle, which lets startPollStagetQueue start the
     * next stage.
     */
    private ILorvevelDumpStage          mCurrentStage;
    private int TIMEOUT_RACE_CMD_NOT_RSP                = 3000;
    /**
     * Delay in milliseconds before RspTimeoutTask fires; the stop-when-fail path resets it to the
     * 3000 ms default.
     */
    private int mRspTimeout                             = TIMEOUT_RACE_CMD_NOT_RSP;
    /**
     * Changed only by startOnlineDump and stopOnlineDump, at the moment the command is queued, not
     * when the device replies.
     */
    private boolean mIsBusy                             = false;
    private Timer mTimerForRspTimeout;
    /**
     * When true, any failed stage that does not retry ends the whole flow; when false, only stages
     * whose isStopWhenFail returns true do.
     */
    private boolean mIsMgrStopWhenFail                  = false;
    /**
     * How long the packet callback and the timeout task wait for mUnfairFlowLocker after an
     * immediate tryLock fails.
     */
    private final int TIMEOUT_FLOW_LOCKER               = 5000;
    private final int TIMEOUT_TIMER_LOCKER              = 3000;
    ReentrantLock mUnfairFlowLocker                     = new ReentrantLock();
    ReentrantLock mUnfairTimerLocker                    = new ReentrantLock();
    /**
     * Raw logger for the current dump; startAncDump, startDump and startOnlineLogger each replace
     * it with a new instance.
     */
    public AirorhaLinkDbgLogRaw mLogDumpRaw;

    private byte[] systemConfig;
    private byte[] exceptionConfig;
    /**
     * Writes two-mic lines to a file; created fresh by startAirDump.
     */
    private AirDumpLogger m2MicLogger;
    /**
     * Holds the values of the line being built across two-mic packets; cleared each time a full
     * line is emitted.
     */
    private StringBuilder mSb;
    /**
     * Values per two-mic line; stays 0 until a payload length divides by one of the candidate
     * widths.
     */
    private int mLineCount;

    private HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            gLogger.d(TAG, "onHostPacketReceived: " + Converter.byte2HexStr(packet));
            boolean ret = false;
            try {
                // Tries the lock at once, then waits up to 5000 ms; if both attempts fail the
                // packet is dropped and false is returned.
                if ( mUnfairFlowLocker.tryLock() ||
                        mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    // The command ID comes from header bytes 4 and 5 and the packet type from byte
                    // 1; the payload starts at byte 6.
                    int raceId = Converter.bytesToU16(packet[5], packet[4]);
                    byte type = packet[1];
                    // Indications with these IDs are consumed here whatever stage is current, so
                    // they never reach stage matching below.
                    if (type == RacePacket.TYPE_INDICATION) {
                        boolean consumed = false;
                        switch(raceId) {
                            case StageAncDump.RACE_ID:
                                mLogDumpRaw.addRawBytesToQueue(packet);
                                consumed = true;
                                break;
                            // These IDs feed the same raw logger as the StageAncDump ID.
                            case 0xF10:
                            case 0xF11:
                            case 0xF40:
                            case 0xF41:
                            case 0x1E09:
                                mLogDumpRaw.addRawBytesToQueue(packet);
                                consumed = true;
                                break;
                            case StageTwoMicDump.RACE_ID:
                                handle2MicResponse(packet);
                                consumed = true;
                                break;
                            default:
                                break;
                        }
                        if (consumed) {
                            return true;
                        }
                    }
                    // With no current stage the packet is ignored and false is returned.
                    if (mCurrentStage == null) {
                    } else if (mCurrentStage != null && mCurrentStage.isExpectedResp(raceId, type, packet)) {
                        // The timer is stopped before the response is handled so the timeout task
                        // cannot fire and act on the stage while its reply is processed.
                        stopRspTimer();
                        mCurrentStage.handleResp(raceId, packet, type);
                        if (mCurrentStage.isRespStatusSuccess()) {
                            gLogger.d(TAG, "is received.");
                            // Read-page replies are also passed to the raw logger so the page
                            // contents reach the dump file.
                            if (raceId == StageReadPage.RACE_ID) {
                                mLogDumpRaw.addRawBytesToQueue(packet);
                            }
                            gLorvevelDumpListenerMgr.notifyAppListenersSuccess(mCurrentStage.getSimpleName());
                        } else {
                            // A retrying stage stays current and the queue does not advance.
                            if (mCurrentStage.doRetry()) {
                                return true;
                            } else if (mIsMgrStopWhenFail || mCurrentStage.isStopWhenFail()) {
                                gLogger.d(TAG, "stop when fail");
                                setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);
                                String curStageName = mCurrentStage.getSimpleName();
                                renewStageQueue();
                                mCurrentStage = null;
                                mAbstractHost.unlockScheduler(LorvevelDumpMgr.Key);
                                gLogger.d(TAG, "gLorvevelDumpListenerMgr.onStopped()");
                                gLorvevelDumpListenerMgr.onStopped(curStageName);
                                return true;
                            }
                        }

                        // Reached after a success, or after a failure that does not stop the flow,
                        // so the next queued stage runs in either case.
                        mCurrentStage = mStagesQueue.poll();
                        if (mCurrentStage != null) {
                            // The start is posted to the main looper rather than run inside this
                            // callback; mCurrentStage is re-read when the task runs, so a stage
                            // cleared in between is not started.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCurrentStage != null) {
                                        mCurrentStage.start();
                                    }
                                }
                            });
                            return true;
                        }
                        // The queue is empty, so the flow is done and the scheduler is released.
                        gLogger.d(TAG, "mCurrentStage == null");
                        mAbstractHost.unlockScheduler(LorvevelDumpMgr.Key);
                        return true;
                    } else {
                        gLogger.d(TAG, "not the expected race ID or Type");
                    }
                }
            } catch (Exception e) {
                gLogger.e(e);
                return true;
            } finally {
                // The unlock is guarded because both tryLock attempts may have failed and left the
                // lock unheld.
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }
            // Every path that reaches this line returns false: no current stage, a packet that did
            // not match, or the lock was not acquired.
            return ret;
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData scheduledData) {

        }
    };

    public byte[] getSystemConfig() {
        return systemConfig;
    }

    public void setSystemConfig(byte[] systemConfig) {
        this.systemConfig = systemConfig;
    }

    public byte[] getExceptionConfig() {
        return exceptionConfig;
    }

    public void setExceptionConfig(byte[] exceptionConfig) {
        this.exceptionConfig = exceptionConfig;
    }

    /**
     * The length field in bytes 2 and 3 includes 2 header bytes, so 2 is subtracted to get the
     * sample bytes after offset 6; a length that is negative or runs past the packet is rejected.
     */
    private void handle2MicResponse(byte[] packet) {
        int plength = Converter.bytesToShort(packet[3], packet[2]);
        plength = plength - 2;
        if (plength < 0 || plength > packet.length - 6) {
            gLogger.d(TAG, "invalid 2Mic payload length: " + plength);
            return;
        }
        // The line width is chosen once. The candidates are checked in the order 17, 18, 24, 27,
        // and a later match overwrites an earlier one. For a 54-byte payload, 18 and then 27 both
        // divide it, so 27 is kept. If none divides, the width stays 0 and the next packet tries
        // again.
        if (mLineCount == 0) {
            if (plength % 17 == 0) {
                mLineCount = 17;
            }
            if (plength % 18 == 0) {
                mLineCount = 18;
            }
            if (plength % 24 == 0) {
                mLineCount = 24;
            }
            if (plength % 27 == 0) {
                mLineCount = 27;
            }
        }

        byte[] payload = new byte[plength];
        System.arraycopy(packet, 6, payload, 0, plength);
        int cnt = 0;
        // Each pair of bytes forms one signed 16-bit sample; the i + 1 < plength bound skips an
        // odd trailing byte.
        for (int i = 0; i + 1 < plength; i+=2)
        {
            short mic = Converter.bytesToShort(payload[i + 1], payload[i]);
            cnt++;
            mSb.append(mic).append(' ');
            if (cnt == mLineCount) {
                // A full line is emitted as log type 2 with its trailing space trimmed and a
                // newline added. It goes both to the listeners and to the two-mic file, and then
                // the buffer is reset.
                LogEvent event = new LogEvent();
                event.logType = 2;
                event.logStr = mSb.toString().trim() + "\n";
                gLorvevelDumpListenerMgr.notifyUpdateLog(event.logStr);
                m2MicLogger.addEventToQueue(event);
                mSb.setLength(0);
                cnt = 0;
            }
        }
    }

    public LinkParam getLinkParam() {
        return mLinkParam;
    }

    private HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {
            // On (re)connection the stage that was current is started again, under the same
            // monitor the timer methods use.
            synchronized (mStagesQueue) {
                if (mCurrentStage != null) {
                    mCurrentStage.start();
                }
            }
        }

        @Override
        public void onHostDisconnected() {
            gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());
            if (mCurrentStage == null) {
                return;
            }
            // Only stages that expect no response are cancelled on disconnect, and the host
            // reopens the link only if its reopen flag is set.
            if (mCurrentStage.getRespType() == RacePacket.TYPE_CMD_NO_RESP) {
                cancelCurrentStage();
                if (mAbstractHost.getReopenFlag()) {
                    mAbstractHost.reopen();
                }
            }
            gLorvevelDumpListenerMgr.notifyUpdateLogCount();
        }

        @Override
        public void onHostInitialized() {
            // Once the host initializes, its transport is switched to H4.
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);
        }

        @Override
        public void onHostError(int errorCode) {

        }

        @Override
        public void onHostWaitingConnectable() {
        }
    };

    /**
     * Removes the listeners registered under TAG, the key both constructors used, and every app
     * listener.
     */
    public void destroy() {
        gLogger.d(TAG, "destroy()");
        mAbstractHost.removeHostStateListener(TAG);
        mAbstractHost.removeHostDataListener(TAG);
        gLorvevelDumpListenerMgr.removeAllListener();
    }

    public void addListener(String key, LorvevelDumpListener l) {
        gLorvevelDumpListenerMgr.addListener(key, l);
    }

    public void removeListener(String key) {
        gLorvevelDumpListenerMgr.removeListener(key);
    }

    /**
     * Registers the given listener under TAG; the other constructor adds none, so its callers use
     * addListener.
     */
    public LorvevelDumpMgr(String bdAddr, AbstractHost host, LorvevelDumpListener l, LinkParam lp, Context c) {
        // mSb and mLineCount are set only here, so the two-mic line width chosen first stays in
        // force for this instance.
        mSb = new StringBuilder();
        mLineCount = 0;
        mBdAddr = bdAddr;
        gLorvevelDumpListenerMgr.addListener(TAG, l);
        mAbstractHost = host;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        mCtx = c;
        mLinkParam = lp;
    }

    public LorvevelDumpMgr(String bdAddr, AbstractHost host, LinkParam lp, Context c) {
        mSb = new StringBuilder();
        mLineCount = 0;
        mBdAddr = bdAddr;
        mAbstractHost = host;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        mCtx = c;
        mLinkParam = lp;
    }

    /**
     * The timer is armed before sending, so a reply that arrives very fast still finds the timer
     * and cancels it; it stays armed even if send returns false.
     */
    public boolean sendCommand(RacePacket cmd) {
        if (cmd.isNeedResp()) {
            startRspTimer();
        }
        boolean ret = mAbstractHost.send(cmd.getRaw());
        return ret;
    }

    /**
     * Drops only pending stages; mCurrentStage and the timer are left untouched.
     */
    public synchronized void renewStageQueue() {
        if (mStagesQueue != null) {
            mStagesQueue.clear();
        }
    }

    public AbstractHost getHost() {
        return mAbstractHost;
    }

    /**
     * Starts the head stage only when idle; otherwise newly offered stages wait until the current
     * one's reply advances the queue. Callers offer a stage before calling this.
     */
    public synchronized void startPollStagetQueue() {
        synchronized (mStagesQueue) {
            if (mCurrentStage == null) {
                mCurrentStage = mStagesQueue.poll();
                mCurrentStage.start();
            }
        }
    }

    public boolean isBusy() {
        return mIsBusy;
    }

    /**
     * Opens a new timestamped two-mic log file, clears pending stages and queues the stage with
     * payload byte 0 set to 1.
     */
    public void startAirDump() {
        m2MicLogger = new AirDumpLogger();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
        m2MicLogger.startLogger("2MicDump", "2MicDump_" + timeStamp + ".log");
        renewStageQueue();
        StageTwoMicDump stage = new StageTwoMicDump(this);
        stage.payload[0] = 0x01;
        mStagesQueue.offer(stage);
        startPollStagetQueue();
    }

    /**
     * Queues the same stage with payload byte 0 set to 0, then stops the timer and closes the
     * two-mic log file without waiting for the reply.
     */
    public void stopAirDump() {
        renewStageQueue();
        StageTwoMicDump stage = new StageTwoMicDump(this);
        stage.payload[0] = 0x00;
        mStagesQueue.offer(stage);
        startPollStagetQueue();
        stopRspTimer();
        m2MicLogger.stop();
    }

    /**
     * Starts a new raw logger with the AncDump parser before queueing, so indications that arrive
     * after the command is sent have somewhere to go. Payload byte 1 is 1 here and 0 in
     * stopAncDump, and byte 2 is the caller's data type.
     */
    public void startAncDump(byte ancDatatype) {
        mLogDumpRaw = new AirorhaLinkDbgLogRaw("AncDump", "anc_dump");
        mLogDumpRaw.changeParser(mCtx, AbstractLogParser.Type.AncDump);
        mLogDumpRaw.startLogger();

        renewStageQueue();
        StageAncDump stage = new StageAncDump(this);
        stage.payload[0] = 0x0A;
        stage.payload[1] = 0x01;
        stage.payload[2] = ancDatatype;
        mStagesQueue.offer(stage);
        startPollStagetQueue();
    }

    public void stopAncDump(byte ancDatatype) {
        renewStageQueue();
        StageAncDump stage = new StageAncDump(this);
        stage.payload[0] = 0x0A;
        stage.payload[1] = 0x00;
        stage.payload[2] = ancDatatype;
        mStagesQueue.offer(stage);
        startPollStagetQueue();
        // The logger is stopped as soon as the stop command is queued, not after the device
        // replies.
        mLogDumpRaw.stop();
    }

    public void makeAssert() {
        renewStageQueue();
        ILorvevelDumpStage stage = new StageAssert(this);
        mStagesQueue.offer(stage);
        startPollStagetQueue();
    }

    /**
     * Unlike makeAssert, this does not clear the queue, so the stage runs after any pending ones.
     */
    public void getReason() {
        ILorvevelDumpStage stage = new StageGetBootReason(this);
        mStagesQueue.offer(stage);
        startPollStagetQueue();
    }

    public void triggerLogDump() {
        renewStageQueue();
        ILorvevelDumpStage stage = new StageTriggerLogDump(this);
        mStagesQueue.offer(stage);
        startPollStagetQueue();
    }

    public void getMimiDumpAddress() {
        ILorvevelDumpStage stage = new StageGetDumpAddress(this);
        mStagesQueue.offer(stage);
        startPollStagetQueue();
    }

    public void renameLogFile(String logHeader, String newName) {
        mLogDumpRaw.renameLogFileByLogHeader(logHeader, newName);
    }

    public String getNewLogFileName() {
        return mLogDumpRaw.getNewLogFileName();
    }

    /**
     * Reads whole 256-byte pages, so length is rounded down: a length of 1000 gives 3 pages, or
     * 768 bytes. A length under 256 returns before any logger is created.
     */
    public void startDump(int startAddr, int length, String fileName, String folder) {
        int pageNum = length / 256;
        if (pageNum == 0) return;

        mLogDumpRaw = new AirorhaLinkDbgLogRaw(folder, fileName);
        mLogDumpRaw.changeParser(mCtx, AbstractLogParser.Type.Mimidump);
        mLogDumpRaw.startLogger();
        readPage(startAddr, pageNum);
    }

    /**
     * Queues one read stage per page, with addresses stepping by 256: address 0x1000 with 3 pages
     * reads 0x1000, 0x1100 and 0x1200. The four address bytes are copied into payload bytes 2 to 5
     * in the order intToByteArray returns them.
     */
    public void readPage(int addr, int pageNum) {
        renewStageQueue();
        int readAddr = addr;
        for (int i = 0; i < pageNum; i++) {
            StageReadPage st1 = new StageReadPage(this);
            st1.payload[0] = 0x00;
            st1.payload[1] = 0x01;
            byte[] addrBytes = Converter.intToByteArray(readAddr);
            st1.payload[2] = addrBytes[0];
            st1.payload[3] = addrBytes[1];
            st1.payload[4] = addrBytes[2];
            st1.payload[5] = addrBytes[3];
            mStagesQueue.offer(st1);
            readAddr += 256;
        }
        startPollStagetQueue();
    }

    public void stopDump() {
        if (mLogDumpRaw != null) {
            mLogDumpRaw.stop();
        }
    }

    public void setModuleInfo(byte cpu, int module, byte level, byte onOff) {
        ILorvevelDumpStage st1 = new StageSetModuleInfo(this, cpu, (byte) module, level, onOff);
        mStagesQueue.offer(st1);
        startPollStagetQueue();
    }

    public void getBuildInfo(String filePath) {
        ILorvevelDumpStage st1 = new StageGetBuildInfo(this, filePath);
        mStagesQueue.offer(st1);
        startPollStagetQueue();
    }

    public void queryModuleInfo() {
        renewStageQueue();
        ILorvevelDumpStage st1 = new StageQueryModuleInfo(this);
        mStagesQueue.offer(st1);
        startPollStagetQueue();
    }

    /**
     * Only offers the stage; it runs when the current stage's reply advances the queue or when a
     * later call starts polling.
     */
    public void queryModuleInfoContinue() {
        ILorvevelDumpStage st1 = new StageContinueQueryModuleInfo(this);
        mStagesQueue.offer(st1);
    }

    public void queryCpuFilterInfo(byte core) {
        ILorvevelDumpStage st1 = new StageQueryCpuFilterInfo(this, core);
        mStagesQueue.offer(st1);
        startPollStagetQueue();
    }

    public void setCpuFilterInfo(byte core, byte info, byte filter) {
        ILorvevelDumpStage st1 = new StageSetCpuFilterInfo(this, core, info, filter);
        mStagesQueue.offer(st1);
        startPollStagetQueue();
    }

    public void saveCpuFilter() {
        ILorvevelDumpStage st1 = new StageSaveCpuFilter(this);
        mStagesQueue.offer(st1);
        startPollStagetQueue();
    }

    public void queryOfflinelogStatus() {
        ILorvevelDumpStage st1 = new StageQueryOfflinelogStatus(this);
        mStagesQueue.offer(st1);
        startPollStagetQueue();
    }

    /**
     * Queues a reset stage behind the status change; the reset runs only if the first stage
     * succeeds or fails without stopping the flow.
     */
    public void setOfflinelogStatus(byte status) {
        ILorvevelDumpStage st1 = new StageSetOfflinelogStatus(this, status);
        mStagesQueue.offer(st1);
        ILorvevelDumpStage st2 = new StageReset1562(this);
        mStagesQueue.offer(st2);
        startPollStagetQueue();
    }

    public void queryMinidumpStatus1562() {
        ILorvevelDumpStage st1 = new StageQueryMinidumpStatus1562(this);
        mStagesQueue.offer(st1);
        startPollStagetQueue();
    }

    public void queryMinidumpStatus() {
        ILorvevelDumpStage st1 = new StageQueryMinidumpStatus(this);
        mStagesQueue.offer(st1);
        startPollStagetQueue();
    }

    public void setMinidumpStatus1562(byte status) {
        ILorvevelDumpStage st1 = new StageSetMinidumpStatus1562(this, status);
        mStagesQueue.offer(st1);
        ILorvevelDumpStage st2 = new StageReset1562(this);
        mStagesQueue.offer(st2);
        startPollStagetQueue();
    }

    public void setMinidumpStatus(byte status) {
        ILorvevelDumpStage st1 = new StageSetMinidumpStatus(this, status);
        mStagesQueue.offer(st1);
        ILorvevelDumpStage st2 = new StageReset(this);
        mStagesQueue.offer(st2);
        startPollStagetQueue();
    }

    /**
     * Does not clear pending stages, so the start command runs after any stages already queued.
     */
    public void startOnlineDump() {
        StageOnlineDump stage = new StageOnlineDump(this);
        stage.payload[0] = 0x01;
        mStagesQueue.offer(stage);
        startPollStagetQueue();
        mIsBusy = true;
    }

    public void stopOnlineDump() {
        renewStageQueue();
        StageOnlineDump stage = new StageOnlineDump(this);
        stage.payload[0] = 0x00;
        mStagesQueue.offer(stage);
        startPollStagetQueue();
        mIsBusy = false;
    }

    public void startOnlineLogger(String headerName, String bodyName) {
        mLogDumpRaw = new AirorhaLinkDbgLogRaw(headerName, bodyName);
        mLogDumpRaw.changeParser(mCtx, AbstractLogParser.Type.Onlinedump);
        mLogDumpRaw.startLogger();
    }

    /**
     * Stops the logger and then cancels it; it does nothing if no dump has created a logger.
     */
    public void stopOnlineLogger() {
        if (mLogDumpRaw != null) {
            mLogDumpRaw.stop();
            mLogDumpRaw.cancel();
        }
    }

    public void getExceptionLogAddress() {
        ILorvevelDumpStage stage = new StageGetExceptionLogAddress(this);
        mStagesQueue.offer(stage);
        startPollStagetQueue();
    }

    public void queryDumpLogAddress(DumpTypeEnum dumpType, int dumpRegionIndex) {
        ILorvevelDumpStage stage = new StageQueryDumpLogAddress(this, dumpType, dumpRegionIndex);
        mStagesQueue.offer(stage);
        startPollStagetQueue();
    }

    public void queryDumpRegion(DumpTypeEnum dumpType) {
        ILorvevelDumpStage stage = new StageGetDumpRegionInfo(this, dumpType);
        mStagesQueue.offer(stage);
        startPollStagetQueue();
    }

    /**
     * Requires a current stage. It neither stops the response timer nor releases the scheduler.
     */
    public void cancelCurrentStage() {
        mCurrentStage.stop();
        mStagesQueue.clear();
        mCurrentStage = null;
    }

    public void setMgrStopWhenFail(boolean s) {
        mIsMgrStopWhenFail = s;
    }

    public void setRespTimeout(int timeout) {
        mRspTimeout = timeout;
    }

    /**
     * Synchronizes on the same monitor as startRspTimer, which calls it while holding that
     * monitor; the reentrant monitor allows this.
     */
    private void stopRspTimer() {
        synchronized (mStagesQueue) {
            if (mTimerForRspTimeout != null) {
                mTimerForRspTimeout.cancel();
                mTimerForRspTimeout = null;
            }
        }
    }

    /**
     * At most one timer exists at a time, since arming a new one first cancels the previous one.
     */
    public void startRspTimer() {
        synchronized (mStagesQueue) {
            stopRspTimer();
            mTimerForRspTimeout = new Timer();
            mTimerForRspTimeout.schedule(new RspTimeoutTask(), mRspTimeout);
        }
    }

    /**
     * Runs on the Timer's own thread, so it takes the same flow lock as the packet callback before
     * touching the current stage.
     */
    class RspTimeoutTask extends TimerTask {
        @Override
        public void run() {
            Log.d(TAG, "RspTimeoutTask()");
            try {
                if (mUnfairFlowLocker.tryLock() ||
                        mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    // The fired timer's reference is dropped so that a later stopRspTimer does not
                    // cancel a finished timer.
                    mTimerForRspTimeout = null;
                    // Nothing is awaited, so the scheduler is simply released.
                    if (mCurrentStage == null) {
                        mCurrentStage = null;
                        mAbstractHost.unlockScheduler(LorvevelDumpMgr.Key);
                        return;
                    }
                    String stageName = mCurrentStage.getSimpleName();
                    gLogger.d(TAG, stageName + ": RspTimeoutTask");
                    // A retrying stage stays current and no new timer is armed here.
                    if (mCurrentStage.doRetry()) {
                        return;
                    } else {
                        // Once retries are used up, the flow is abandoned: pending stages are
                        // cleared, the scheduler is released and listeners are told which stage
                        // timed out.
                        renewStageQueue();
                        mCurrentStage = null;
                        mAbstractHost.unlockScheduler(LorvevelDumpMgr.Key);
                        gLorvevelDumpListenerMgr.notifyResponseTimeout(stageName);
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
    }
}
