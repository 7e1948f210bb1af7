package com.lorvevel.libcommon;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.liblogger.LorvevelLoggerMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Queries every chip answers alike: chip name, device type and NVDM version. Each is one RACE
 * command (type 0x5A, no payload) answered by a 0x5B response with the status at [6] and the data
 * from [7]: the chip name as ASCII text, the device type and hybrid type bytes, the NVDM version
 * byte. A command with no answer within RESP_TIMEOUT_MS reports onResponseTimeout.
 */
public class LorvevelCommonMgr {
    static final String TAG = "LorvevelCommonMgr";

    public static final int RACE_ID_READ_CHIP_NAME = 0x0C01;
    public static final int RACE_ID_GET_DEVICE_TYPE = 0x0C02;
    public static final int RACE_ID_GET_NVDM_VERSION = 0x0C03;
    static final long RESP_TIMEOUT_MS = 3000;

    private final AbstractHost mAbstractHost;
    private final LinkParam mLinkParam;
    private LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private final ConcurrentHashMap<String, LorvevelCommonListener> mListenerMap = new ConcurrentHashMap<>();
    /** Commands sent and not answered yet, by RACE id, with their timeout. */
    private final ConcurrentHashMap<Integer, TimerTask> mPendingMap = new ConcurrentHashMap<>();
    private final Timer mRespTimer = new Timer("LorvevelCommonMgrTimer", true);
    private boolean mStopWhenFail = false;
    private String mChipType;

    public LorvevelCommonMgr(String address, AbstractHost host, LinkParam linkParam) {
        mAbstractHost = host;
        mLinkParam = linkParam;
        gLogger = LorvevelLoggerMgr.getInstance().getLogger(address);
        if (mAbstractHost != null)
            mAbstractHost.addHostDataListener(TAG, mHostDataListener);
    }

    public void addListener(String name, LorvevelCommonListener listener) {
        mListenerMap.put(name, listener);
    }

    public void setMgrStopWhenFail(boolean stopWhenFail) {
        mStopWhenFail = stopWhenFail;
    }

    public void setChipType(String chipType) {
        mChipType = chipType;
    }

    public LinkParam getLinkParam() {
        return mLinkParam;
    }

    public void readChipName() {
        send(RACE_ID_READ_CHIP_NAME);
    }

    public void getDeviceType() {
        send(RACE_ID_GET_DEVICE_TYPE);
    }

    public void getNvdmVersion() {
        send(RACE_ID_GET_NVDM_VERSION);
    }

    public void destroy() {
        gLogger.d(TAG, "function = destroy()");
        if (mAbstractHost != null)
            mAbstractHost.removeHostDataListener(TAG);
        mRespTimer.cancel();
        mPendingMap.clear();
        mListenerMap.clear();
    }

    private void send(final int raceId) {
        gLogger.d(TAG, "function = send: " + stageName(raceId) + "; chipType: " + mChipType);
        TimerTask timeout = new TimerTask() {
            @Override
            public void run() {
                if (mPendingMap.remove(raceId, this)) {
                    gLogger.e(TAG, "error = response timeout: " + stageName(raceId));
                    for (LorvevelCommonListener listener : mListenerMap.values())
                        listener.onResponseTimeout();
                }
            }
        };
        TimerTask old = mPendingMap.put(raceId, timeout);
        if (old != null)
            old.cancel();
        try {
            mRespTimer.schedule(timeout, RESP_TIMEOUT_MS);
        } catch (IllegalStateException e) { // destroyed
            mPendingMap.remove(raceId);
            return;
        }
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, raceId);
        if (mAbstractHost == null || !mAbstractHost.send(packet.getRaw()))
            gLogger.e(TAG, "error = send failed: " + stageName(raceId));
    }

    static String stageName(int raceId) {
        switch (raceId) {
            case RACE_ID_READ_CHIP_NAME:
                return "ReadChipName";
            case RACE_ID_GET_DEVICE_TYPE:
                return "GetDeviceType";
            default:
                return "GetNvdmVersion";
        }
    }

    private final HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            if (packet.length < 7 || packet[1] != RacePacket.TYPE_RESPONSE)
                return false;
            int raceId = (packet[4] & 0xFF) | ((packet[5] & 0xFF) << 8);
            TimerTask timeout = mPendingMap.remove(raceId);
            if (timeout == null)
                return false;
            timeout.cancel();
            handleResponse(raceId, packet[6], Arrays.copyOfRange(packet, 7, packet.length));
            return true;
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData txScheduledData) {
        }
    };

    private void handleResponse(int raceId, byte status, byte[] data) {
        String stage = stageName(raceId);
        gLogger.d(TAG, "function = handleResponse: " + stage + "; status: " + status);
        boolean isSuccess = status == 0;
        if (!isSuccess && mStopWhenFail) {
            for (LorvevelCommonListener listener : mListenerMap.values())
                listener.onStopped(stage);
            return;
        }
        for (LorvevelCommonListener listener : mListenerMap.values()) {
            if (isSuccess)
                listener.OnRespSuccess(stage);
            switch (raceId) {
                case RACE_ID_READ_CHIP_NAME:
                    listener.onNotifyReadChipName(isSuccess, isSuccess ? Converter.hexToAsciiString(data, (byte) 0) : null);
                    break;
                case RACE_ID_GET_DEVICE_TYPE:
                    if (isSuccess && data.length >= 2)
                        listener.onNotifyReadDeviceType(data[0], data[1]);
                    else
                        listener.onStopped(stage);
                    break;
                case RACE_ID_GET_NVDM_VERSION:
                    listener.onNotifyReadNvdmVersion(isSuccess && data.length >= 1, data.length >= 1 ? data[0] : 0);
                    break;
            }
        }
    }
}
