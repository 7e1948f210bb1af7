package com.lorvevel.libmmi158x;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * MMI manager of the AB158x key map and firmware info. Commands (type 0x5A) run one at a time;
 * each 0x5B reply ([6] status, [7] role, data from [8]) is passed on through
 * LorvevelMmiListenerMgr before the next is sent.
 */
public class LorvevelMmiMgr158x {

    private static final String TAG = "LorvevelMmiMgr158x";

    /**
     * RACE ids of the 158x commands. The stand-in earbuds answer the same values.
     */
    private static final int RACE_GET_KEY_MAP = 0x2E01;
    private static final int RACE_SET_KEY_MAP = 0x2E02;
    private static final int RACE_RELOAD_NV = 0x2E03;
    private static final int RACE_GET_FW_INFO = 0x2E04;

    private static final int TIMEOUT_RACE_CMD_NOT_RSP = 3000;

    String mBdAddr;
    AbstractHost mAbstractHost;
    LinkParam mLinkParam;
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelMmiListenerMgr gLorvevelMmiListenerMgr = LorvevelMmiListenerMgr.getInstance();
    private String mListenerTag;
    /** Which side's gestures the agent keeps: even ids belong to the right earbud. */
    private volatile boolean mIsAgentRight = false;

    /** Raw frames waiting to be sent; also the monitor of mCurrentCmd and the timer. */
    private final Queue<RacePacket> mCmdQueue = new ConcurrentLinkedQueue<>();
    private RacePacket mCurrentCmd;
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
            RacePacket cmd;
            synchronized (mCmdQueue) {
                cmd = mCurrentCmd;
                if (cmd == null || cmd.getRaceId() != raceId || packet[1] != 0x5B) {
                    return false;
                }
                stopRspTimer();
                mCurrentCmd = null;
            }
            gLogger.d(TAG, "resp: " + Converter.byte2HexStr(packet));
            if (!handleResp(cmd, packet) && mIsMgrStopWhenFail) {
                mCmdQueue.clear();
                gLorvevelMmiListenerMgr.onStopped(mBdAddr);
            }
            startNextCmd();
            return true;
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData data) {
        }
    };

    public LorvevelMmiMgr158x(String bdAddr, AbstractHost host, LinkParam linkParam) {
        mBdAddr = bdAddr;
        mAbstractHost = host;
        mLinkParam = linkParam;
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
    }

    public void addListener(String tag, LorvevelMmiListener158x listener) {
        mListenerTag = tag;
        gLorvevelMmiListenerMgr.addListener(tag, listener);
    }

    public void setMgrStopWhenFail(boolean isStop) {
        mIsMgrStopWhenFail = isStop;
    }

    public void setAgentIsRight(boolean isAgentRight) {
        mIsAgentRight = isAgentRight;
    }

    public void destroy() {
        gLogger.d(TAG, "destroy");
        mAbstractHost.removeHostDataListener(TAG);
        synchronized (mCmdQueue) {
            mCmdQueue.clear();
            mCurrentCmd = null;
            stopRspTimer();
        }
        mRspTimer.cancel();
        gLorvevelMmiListenerMgr.removeListener(mListenerTag);
    }

    /**
     * Reads the agent's key map, then the partner's; each reply adds to
     * KeyActionInfo.gGotGestureSetting.
     */
    public void getKeyMap(boolean isBT, boolean isPartnerExisting) {
        byte bt = (byte) (isBT ? 1 : 0);
        mCmdQueue.offer(new RacePacket((byte) 0x5A, RACE_GET_KEY_MAP, new byte[]{bt, AgentPartnerEnum.AGENT.getId()}));
        if (isPartnerExisting) {
            mCmdQueue.offer(new RacePacket((byte) 0x5A, RACE_GET_KEY_MAP, new byte[]{bt, AgentPartnerEnum.PARTNER.getId()}));
        }
        startNextCmd();
    }

    /**
     * Writes KeyActionInfo.gToSetGestureSetting split by side: the agent gets the gestures of its
     * own side, the partner those of the other; each then reloads its NV.
     */
    public void setKeyMap(boolean isBT, boolean isPartnerExisting) {
        List<LorvevelGestureInfo> agentGestures = new ArrayList<>();
        List<LorvevelGestureInfo> partnerGestures = new ArrayList<>();
        int agentParity = mIsAgentRight ? 0 : 1;
        for (LorvevelGestureInfo gesture : KeyActionInfo.gToSetGestureSetting) {
            if (gesture.getGestureId() % 2 == agentParity) {
                agentGestures.add(gesture);
            } else {
                partnerGestures.add(gesture);
            }
        }
        offerSetKeyMap(isBT, AgentPartnerEnum.AGENT.getId(), agentGestures);
        if (isPartnerExisting) {
            offerSetKeyMap(isBT, AgentPartnerEnum.PARTNER.getId(), partnerGestures);
        }
        startNextCmd();
    }

    private void offerSetKeyMap(boolean isBT, byte role, List<LorvevelGestureInfo> gestures) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(isBT ? 1 : 0);
        payload.write(role);
        payload.write(gestures.size());
        for (LorvevelGestureInfo gesture : gestures) {
            payload.write(gesture.getGestureId());
            payload.write(gesture.getActionId());
        }
        mCmdQueue.offer(new RacePacket((byte) 0x5A, RACE_SET_KEY_MAP, payload.toByteArray()));
        mCmdQueue.offer(new RacePacket((byte) 0x5A, RACE_RELOAD_NV, new byte[]{role}));
    }

    public void getFwInfo(AgentPartnerEnum role) {
        mCmdQueue.offer(new RacePacket((byte) 0x5A, RACE_GET_FW_INFO, new byte[]{role.getId()}));
        startNextCmd();
    }

    /**
     * Passes a reply on; false when the earbuds refused and the manager should stop.
     */
    private boolean handleResp(RacePacket cmd, byte[] packet) {
        int raceId = cmd.getRaceId();
        byte status = packet[6];
        // A refusal may carry no data; the role is then the one asked.
        byte[] asked = cmd.getPayload();
        byte role = packet.length > 7 ? packet[7] : asked[raceId == RACE_GET_KEY_MAP || raceId == RACE_SET_KEY_MAP ? 1 : 0];
        switch (raceId) {
            case RACE_GET_KEY_MAP: {
                // A failed read is reported through its flag; the partner's read still follows.
                List<LorvevelGestureInfo> gestures = new ArrayList<>();
                if (status == 0) {
                    int count = packet[8] & 0xFF;
                    for (int i = 0; i < count; i++) {
                        gestures.add(new LorvevelGestureInfo(packet[9 + 2 * i] & 0xFF, packet[10 + 2 * i] & 0xFF));
                    }
                    KeyActionInfo.gGotGestureSetting.addAll(gestures);
                }
                gLorvevelMmiListenerMgr.notifyGetKeyMap(role, status == 0, gestures);
                return true;
            }
            case RACE_SET_KEY_MAP:
                gLorvevelMmiListenerMgr.notifySetKeyMap(role, status);
                return status == 0;
            case RACE_RELOAD_NV:
                gLorvevelMmiListenerMgr.notifyReloadNv(role, status);
                return true;
            case RACE_GET_FW_INFO: {
                if (status != 0 || packet.length < 16) {
                    return false;
                }
                // [8..9] chip id, [10..15] Bluetooth address
                String chipId = String.format("%04X", Converter.bytesToU16(packet[9], packet[8]));
                StringBuilder btAddr = new StringBuilder();
                for (int i = 10; i < 16; i++) {
                    btAddr.append(i > 10 ? ":" : "").append(Converter.byte2HexStr(packet[i]));
                }
                AgentPartnerEnum agentPartner = role == AgentPartnerEnum.PARTNER.getId() ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
                gLorvevelMmiListenerMgr.notifyFwInfo(agentPartner, chipId, btAddr.toString());
                return true;
            }
            default:
                return true;
        }
    }

    private void startNextCmd() {
        RacePacket cmd;
        synchronized (mCmdQueue) {
            if (mCurrentCmd != null) {
                return;
            }
            cmd = mCmdQueue.poll();
            if (cmd == null) {
                return;
            }
            mCurrentCmd = cmd;
            startRspTimer(cmd);
        }
        gLogger.d(TAG, "send: " + Converter.byte2HexStr(cmd.getRaw()));
        mAbstractHost.send(cmd.getRaw());
    }

    private void startRspTimer(final RacePacket cmd) {
        stopRspTimer();
        mRspTimerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (mCmdQueue) {
                    if (mCurrentCmd != cmd) {
                        return;
                    }
                    // No reply: the rest of the queue is dropped.
                    mCurrentCmd = null;
                    mCmdQueue.clear();
                    mRspTimerTask = null;
                }
                gLogger.d(TAG, "RspTimeoutTask: " + Converter.byte2HexStr(cmd.getRaw()));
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
