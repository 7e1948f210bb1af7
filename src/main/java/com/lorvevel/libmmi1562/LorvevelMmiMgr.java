package com.lorvevel.libmmi1562;

import com.lorvevel.libbase.LorvevelMmiMgrBase;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * MMI manager of the AB1562 family. Each call queues RACE commands (type 0x5A); one is in flight
 * at a time, and its reply (0x5B: status at [6], data from [7]) is parsed into the listener calls
 * before the next one is sent. The earbuds also push device status and device data (0x5D).
 */
public class LorvevelMmiMgr implements LorvevelMmiMgrBase {

    private static final String TAG = "LorvevelMmiMgr1562";

    /**
     * RACE ids of the MMI commands. The stand-in earbuds answer the same values.
     */
    private static final int RACE_CHECK_AGENT_CHANNEL = 0x2D01;
    private static final int RACE_CHECK_PARTNER_EXISTENCE = 0x2D02;
    private static final int RACE_GET_BATTERY = 0x2D03;
    private static final int RACE_GET_CLASSIC_DEVICE_NAME = 0x2D04;
    private static final int RACE_SET_CLASSIC_DEVICE_NAME = 0x2D05;
    private static final int RACE_GET_FW_VERSION = 0x2D06;
    private static final int RACE_GET_FW_INFO = 0x2D07;
    private static final int RACE_FIND_ME = 0x2D08;
    private static final int RACE_GET_KEY_MAP = 0x2D09;
    private static final int RACE_SET_KEY_MAP = 0x2D0A;
    private static final int RACE_RELOAD_NV = 0x2D0B;
    private static final int RACE_GET_VA_INDEX = 0x2D0C;
    private static final int RACE_SET_VA_INDEX = 0x2D0D;
    private static final int RACE_GET_ANC_STATUS = 0x2D10;
    private static final int RACE_GET_PASS_THRU_GAIN = 0x2D11;
    private static final int RACE_TURN_ANC_ON = 0x2D12;
    private static final int RACE_TURN_ANC_OFF = 0x2D13;
    private static final int RACE_SET_ANC_PASS_THRU_GAIN = 0x2D14;
    private static final int RACE_READ_NV = 0x2D15;
    private static final int RACE_WRITE_NV = 0x2D16;
    /** Answered with a 0x5D indication once the measurement is done. */
    private static final int RACE_LEAKAGE_DETECTION = 0x2D17;
    private static final int RACE_GET_GAME_MODE = 0x2D18;
    private static final int RACE_SET_GAME_MODE = 0x2D19;
    private static final int RACE_GET_AUTO_PLAY_PAUSE = 0x2D1A;
    private static final int RACE_SET_AUTO_PLAY_PAUSE = 0x2D1B;
    /** 0x5D pushed by the earbuds: [6..7] module id, [8..9] value. */
    private static final int RACE_NOTIFY_DEVICE_STATUS = 0x2D20;
    private static final int RACE_GET_SHARE_MODE = 0x2D30;
    private static final int RACE_SET_SHARE_MODE = 0x2D31;
    private static final int RACE_GET_PAIRING_MODE = 0x2D32;
    private static final int RACE_SET_PAIRING_MODE = 0x2D33;
    private static final int RACE_GET_LINK_HISTORY = 0x2D34;
    /** Acknowledged with the status alone; the new link state follows as device data. */
    private static final int RACE_SET_DEVICE_LINK = 0x2D35;
    /** 0x5D pushed by the earbuds: [6] LorvevelDeviceOperationNotifyType value, then its data. */
    private static final int RACE_NOTIFY_DEVICE_DATA = 0x2D36;

    /** NV key of the 12-byte AB1562 ANC record. */
    private static final int ANC_NV_KEY = 0xE1E0;
    /** A link history item: status, address (6 bytes), name (30 bytes). */
    private static final int LINK_HISTORY_ITEM_LEN = 37;
    /** Firmware filter indexes from this one up are pass-through filters. */
    private static final int PASS_THRU_FIRST_FILTER = 9;

    private static final int TIMEOUT_RACE_CMD_NOT_RSP = 3000;

    /** Outcome of a parsed reply, see handleResp. */
    private static final int RESP_OK = 0;
    private static final int RESP_FAIL = 1;

    String mBdAddr;
    AbstractHost mAbstractHost;
    LinkParam mLinkParam;
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    private final ConcurrentHashMap<String, LorvevelMmiListener> mListenerMap = new ConcurrentHashMap<>();
    /** Also the monitor of mCurrentCmd and the response timer. */
    private final Queue<MmiCmd> mCmdQueue = new ConcurrentLinkedQueue<>();
    private MmiCmd mCurrentCmd;
    private final Timer mRspTimer = new Timer(true);
    private TimerTask mRspTimerTask;
    private boolean mIsMgrStopWhenFail = false;

    /**
     * One queued command: its stage name (reported in OnRespSuccess and onStopped), the raw frame,
     * and the id and type that answer it.
     */
    private static class MmiCmd {
        final String mStageName;
        final byte[] mRaw;
        final int mRaceId;
        final byte mRespType;

        MmiCmd(String stageName, int raceId, byte respType, byte[] payload) {
            this(stageName, new RacePacket((byte) 0x5A, raceId, payload).getRaw(), raceId, respType);
        }

        MmiCmd(String stageName, byte[] raw, int raceId, byte respType) {
            mStageName = stageName;
            mRaw = raw;
            mRaceId = raceId;
            mRespType = respType;
        }
    }

    private interface ListenerCall {
        void call(LorvevelMmiListener listener);
    }

    private final HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            if (packet == null || packet.length < 6) {
                return false;
            }
            int raceId = Converter.bytesToU16(packet[5], packet[4]);
            byte type = packet[1];
            if (type == 0x5D && raceId == RACE_NOTIFY_DEVICE_STATUS && packet.length >= 10) {
                final int moduleId = Converter.bytesToU16(packet[7], packet[6]);
                final int value = Converter.bytesToU16(packet[9], packet[8]);
                gLogger.d(TAG, "notifyUpdateDeviceStatus: module = " + moduleId + ", value = " + value);
                notifyListeners(l -> l.notifyUpdateDeviceStatus(moduleId, value));
                return true;
            }
            if (type == 0x5D && raceId == RACE_NOTIFY_DEVICE_DATA && packet.length >= 7) {
                final int dataType = packet[6] & 0xFF;
                final byte[] data = Arrays.copyOfRange(packet, 7, packet.length);
                gLogger.d(TAG, "notifyUpdateDeviceData: type = " + dataType + ", data = " + Converter.byte2HexStr(data));
                notifyListeners(l -> l.notifyUpdateDeviceData(dataType, data));
                return true;
            }
            MmiCmd cmd;
            synchronized (mCmdQueue) {
                cmd = mCurrentCmd;
                // A command answered by an indication may still be refused by a response.
                boolean isRefusal = type == 0x5B && packet.length > 6 && packet[6] != 0;
                if (cmd == null || cmd.mRaceId != raceId || (cmd.mRespType != type && !isRefusal)) {
                    return false;
                }
                stopRspTimer();
                mCurrentCmd = null;
            }
            gLogger.d(TAG, cmd.mStageName + " resp: " + Converter.byte2HexStr(packet));
            int result;
            try {
                result = handleResp(cmd, packet);
            } catch (Exception e) {
                gLogger.e(e);
                result = RESP_FAIL;
            }
            if (result == RESP_FAIL && mIsMgrStopWhenFail) {
                gLogger.d(TAG, "stop when fail: " + cmd.mStageName);
                mCmdQueue.clear();
                final String stageName = cmd.mStageName;
                notifyListeners(l -> l.onStopped(stageName));
            }
            startNextCmd();
            return true;
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData data) {
        }
    };

    public LorvevelMmiMgr(String bdAddr, AbstractHost host, LinkParam linkParam) {
        mBdAddr = bdAddr;
        mAbstractHost = host;
        mLinkParam = linkParam;
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
    }

    public void addListener(String tag, LorvevelMmiListener listener) {
        if (tag != null && listener != null) {
            mListenerMap.put(tag, listener);
        }
    }

    public void setMgrStopWhenFail(boolean isStop) {
        mIsMgrStopWhenFail = isStop;
    }

    @Override
    public void destroy() {
        gLogger.d(TAG, "destroy");
        mAbstractHost.removeHostDataListener(TAG);
        synchronized (mCmdQueue) {
            mCmdQueue.clear();
            mCurrentCmd = null;
            stopRspTimer();
        }
        mRspTimer.cancel();
        mListenerMap.clear();
    }

    /* ------------------------------ TWS and device info ------------------------------ */

    public void checkAgentChannel() {
        offerCmd(new MmiCmd("MmiStageCheckAgentChannel", RACE_CHECK_AGENT_CHANNEL, (byte) 0x5B, null));
    }

    public void checkPartnerExistence() {
        offerCmd(new MmiCmd("MmiStageCheckPartnerExistence", RACE_CHECK_PARTNER_EXISTENCE, (byte) 0x5B, null));
    }

    public void getBattery(byte role) {
        offerCmd(new MmiCmd("MmiStageGetBattery", RACE_GET_BATTERY, (byte) 0x5B, new byte[]{role}));
    }

    public void getClassicDeviceName(AgentPartnerEnum role) {
        offerCmd(new MmiCmd("MmiStageGetClassicDeviceName", RACE_GET_CLASSIC_DEVICE_NAME, (byte) 0x5B, new byte[]{role.getId()}));
    }

    /**
     * With relay set the agent also writes the name to its partner, and the success stage is
     * "MmiStageSetClassicDeviceNameRelay".
     */
    public void setClassicDeviceName(String name, boolean relay) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[nameBytes.length + 1];
        payload[0] = (byte) (relay ? 1 : 0);
        System.arraycopy(nameBytes, 0, payload, 1, nameBytes.length);
        String stageName = relay ? "MmiStageSetClassicDeviceNameRelay" : "MmiStageSetClassicDeviceName";
        offerCmd(new MmiCmd(stageName, RACE_SET_CLASSIC_DEVICE_NAME, (byte) 0x5B, payload));
    }

    public void getFwVersion(AgentPartnerEnum role) {
        offerCmd(new MmiCmd("MmiStageGetFwVersion", RACE_GET_FW_VERSION, (byte) 0x5B, new byte[]{role.getId()}));
    }

    public void getFwInfo(AgentPartnerEnum role) {
        offerCmd(new MmiCmd("MmiStageGetFwInfo", RACE_GET_FW_INFO, (byte) 0x5B, new byte[]{role.getId()}));
    }

    public void findMe(byte onOff, byte vibOnOff, byte channel) {
        offerCmd(new MmiCmd("MmiStageFindMe", RACE_FIND_ME, (byte) 0x5B, new byte[]{onOff, vibOnOff, channel}));
    }

    /* ------------------------------ gestures and voice assistant ------------------------------ */

    /**
     * Reads the agent's key map, then the partner's. Each reply adds its entries to
     * KeyActionInfo.gGotGestureSetting.
     */
    public void getKeyMap(boolean isBT, boolean isPartnerExisting) {
        byte bt = (byte) (isBT ? 1 : 0);
        offerCmd(new MmiCmd("MmiStageGetKeyMap", RACE_GET_KEY_MAP, (byte) 0x5B, new byte[]{bt, AgentPartnerEnum.AGENT.getId()}), false);
        if (isPartnerExisting) {
            offerCmd(new MmiCmd("MmiStageGetKeyMap", RACE_GET_KEY_MAP, (byte) 0x5B, new byte[]{bt, AgentPartnerEnum.PARTNER.getId()}), false);
        }
        startNextCmd();
    }

    /**
     * Writes KeyActionInfo.gToSetGestureSetting to the agent, then to the partner; each earbud
     * keeps the gestures of its side and reloads its NV.
     */
    public void setKeyMap(boolean isBT, boolean isPartnerExisting) {
        List<LorvevelGestureInfo> gestures = new ArrayList<>(KeyActionInfo.gToSetGestureSetting);
        offerSetKeyMap(isBT, AgentPartnerEnum.AGENT.getId(), gestures);
        if (isPartnerExisting) {
            offerSetKeyMap(isBT, AgentPartnerEnum.PARTNER.getId(), gestures);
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
        offerCmd(new MmiCmd("MmiStageSetKeyMap", RACE_SET_KEY_MAP, (byte) 0x5B, payload.toByteArray()), false);
        offerCmd(new MmiCmd("MmiStageReloadNv", RACE_RELOAD_NV, (byte) 0x5B, new byte[]{role}), false);
    }

    public void getVaIndex(boolean isBT, boolean isPartnerExisting) {
        byte bt = (byte) (isBT ? 1 : 0);
        offerCmd(new MmiCmd("MmiStageGetVaIndex", RACE_GET_VA_INDEX, (byte) 0x5B, new byte[]{bt, AgentPartnerEnum.AGENT.getId()}), false);
        if (isPartnerExisting) {
            offerCmd(new MmiCmd("MmiStageGetVaIndex", RACE_GET_VA_INDEX, (byte) 0x5B, new byte[]{bt, AgentPartnerEnum.PARTNER.getId()}), false);
        }
        startNextCmd();
    }

    /**
     * Writes the partner before the agent, then reads both back; the read-back reports the index
     * the pair now holds through notifyGetVaIndex.
     */
    public void setVaIndex(byte index, boolean isPartnerExisting) {
        if (isPartnerExisting) {
            offerCmd(new MmiCmd("MmiStageSetVaIndex", RACE_SET_VA_INDEX, (byte) 0x5B, new byte[]{AgentPartnerEnum.PARTNER.getId(), index}), false);
        }
        offerCmd(new MmiCmd("MmiStageSetVaIndex", RACE_SET_VA_INDEX, (byte) 0x5B, new byte[]{AgentPartnerEnum.AGENT.getId(), index}), false);
        getVaIndex(true, isPartnerExisting);
    }

    /* ------------------------------ ANC ------------------------------ */

    public void getAncStatus() {
        offerCmd(new MmiCmd("MmiStageGetAncStatus", RACE_GET_ANC_STATUS, (byte) 0x5B, null));
    }

    public void getPassThruGain() {
        offerCmd(new MmiCmd("MmiStageGetPassThruGain", RACE_GET_PASS_THRU_GAIN, (byte) 0x5B, null));
    }

    public void turnAncOn(byte filter, byte mode) {
        offerCmd(new MmiCmd("MmiStageAncOn", RACE_TURN_ANC_ON, (byte) 0x5B, new byte[]{filter, mode}));
    }

    public void turnAncOff() {
        offerCmd(new MmiCmd("MmiStageAncOff", RACE_TURN_ANC_OFF, (byte) 0x5B, null));
    }

    public void setAncPassThruGain(short gain) {
        offerCmd(new MmiCmd("MmiStageSetAncPassThruGain", RACE_SET_ANC_PASS_THRU_GAIN, (byte) 0x5B, Converter.shortToBytes(gain)));
    }

    /**
     * Reads the ANC NV record; notifyReadAncNv carries it.
     */
    public void getAncData() {
        offerCmd(new MmiCmd("MmiStage_ReadNV", RACE_READ_NV, (byte) 0x5B, Converter.shortToBytes((short) ANC_NV_KEY)));
    }

    /**
     * Writes the ANC NV record; with relay set the agent writes its partner's record too. Success
     * is reported as "MmiStage_WriteNV".
     */
    public void saveAncData(byte[] data, boolean relay) {
        byte[] key = Converter.shortToBytes((short) ANC_NV_KEY);
        byte[] payload = new byte[data.length + 3];
        payload[0] = key[0];
        payload[1] = key[1];
        payload[2] = (byte) (relay ? 1 : 0);
        System.arraycopy(data, 0, payload, 3, data.length);
        offerCmd(new MmiCmd("MmiStage_WriteNV", RACE_WRITE_NV, (byte) 0x5B, payload));
    }

    /* ------------------------------ modes, links and toggles ------------------------------ */

    /**
     * The result arrives as a 0x5D indication of the same id once the earbuds have measured.
     */
    public void doLeakageDetection(boolean onOff) {
        offerCmd(new MmiCmd("MmiStageLeakageDetection", RACE_LEAKAGE_DETECTION, (byte) 0x5D, new byte[]{(byte) (onOff ? 1 : 0)}));
    }

    public void getShareModeState() {
        offerCmd(new MmiCmd("MmiStageGetShareMode", RACE_GET_SHARE_MODE, (byte) 0x5B, null));
    }

    /**
     * isSharer picks the sharing side (state 2) or the receiving side (state 1); the earbuds enter
     * it, or leave share mode when they are in it already.
     */
    public void setShareMode(boolean isSharer) {
        offerCmd(new MmiCmd("MmiStageSetShareMode", RACE_SET_SHARE_MODE, (byte) 0x5B, new byte[]{(byte) (isSharer ? 1 : 0)}));
    }

    public void getPairingModeState() {
        offerCmd(new MmiCmd("MmiStageGetPairingMode", RACE_GET_PAIRING_MODE, (byte) 0x5B, null));
    }

    public void setPairingModeState(boolean enable) {
        offerCmd(new MmiCmd("MmiStageSetPairingMode", RACE_SET_PAIRING_MODE, (byte) 0x5B, new byte[]{(byte) (enable ? 1 : 0)}));
    }

    public void getLinkHistory() {
        offerCmd(new MmiCmd("MmiStageGetLinkHistory", RACE_GET_LINK_HISTORY, (byte) 0x5B, null));
    }

    /**
     * Asks the earbuds to take the link to address into the state action; they push the change as
     * device data of type NOTIFY_DEVICE_LINK_STATUS.
     */
    public void setDeviceLink(byte action, byte[] address) {
        byte[] payload = new byte[address.length + 1];
        payload[0] = action;
        System.arraycopy(address, 0, payload, 1, address.length);
        offerCmd(new MmiCmd("MmiStageSetDeviceLink", RACE_SET_DEVICE_LINK, (byte) 0x5B, payload));
    }

    public void getGameModeState() {
        offerCmd(new MmiCmd("MmiStageGetGameMode", RACE_GET_GAME_MODE, (byte) 0x5B, null));
    }

    public void setGameModeState(boolean onOff) {
        offerCmd(new MmiCmd("MmiStageSetGameMode", RACE_SET_GAME_MODE, (byte) 0x5B, new byte[]{(byte) (onOff ? 1 : 0)}));
    }

    public void getAutoPlayPauseStatus() {
        offerCmd(new MmiCmd("MmiStageGetAutoPlayPause", RACE_GET_AUTO_PLAY_PAUSE, (byte) 0x5B, null));
    }

    public void setAutoPlayPauseStatus(boolean onOff) {
        offerCmd(new MmiCmd("MmiStageSetAutoPlayPause", RACE_SET_AUTO_PLAY_PAUSE, (byte) 0x5B, new byte[]{(byte) (onOff ? 1 : 0)}));
    }

    /**
     * Sends a caller-built RACE frame as it is; the frame of its id and of respType is passed to
     * notifyCustomResp whole.
     */
    public void sendCustomCommand(byte[] command, byte respType) {
        int raceId = Converter.bytesToU16(command[5], command[4]);
        offerCmd(new MmiCmd("MmiStageCustomCmd", command, raceId, respType));
    }

    /* ------------------------------ replies ------------------------------ */

    private int handleResp(MmiCmd cmd, byte[] packet) {
        final byte status = packet[6];
        // These replies go to the listener whatever their status; it judges a failure itself.
        switch (cmd.mRaceId) {
            case RACE_GET_KEY_MAP: {
                // A failed read is reported through its flag; the partner's read still follows.
                final byte role = packet[7];
                final List<LorvevelGestureInfo> gestures = new ArrayList<>();
                if (status == 0) {
                    int count = packet[8] & 0xFF;
                    for (int i = 0; i < count; i++) {
                        gestures.add(new LorvevelGestureInfo(packet[9 + 2 * i] & 0xFF, packet[10 + 2 * i] & 0xFF));
                    }
                    KeyActionInfo.gGotGestureSetting.addAll(gestures);
                }
                notifyListeners(l -> l.notifyGetKeyMap(role, status == 0, gestures));
                return RESP_OK;
            }
            case RACE_RELOAD_NV: {
                final byte role = packet[7];
                notifyListeners(l -> l.notifyReloadNv(role, status == 0));
                return RESP_OK;
            }
            case RACE_GET_VA_INDEX: {
                final byte role = packet[7];
                final byte index = packet[8];
                notifyListeners(l -> l.notifyGetVaIndex(role, status == 0, index));
                return RESP_OK;
            }
            case RACE_GET_AUTO_PLAY_PAUSE:
            case RACE_SET_AUTO_PLAY_PAUSE: {
                // 0xFF tells the listener that the earbuds refused.
                final byte onOff = status == 0 ? packet[7] : (byte) 0xFF;
                if (status != 0) {
                    mCmdQueue.clear();
                }
                notifyListeners(l -> l.notifyIrOnOff(onOff));
                return RESP_OK;
            }
            case RACE_SET_SHARE_MODE:
                notifyListeners(l -> l.notifySetShareModeStatus(status));
                return RESP_OK;
            default:
                break;
        }
        if (status != 0) {
            gLogger.d(TAG, cmd.mStageName + " fail: status = " + Converter.byte2HexStr(status));
            return RESP_FAIL;
        }
        switch (cmd.mRaceId) {
            case RACE_CHECK_AGENT_CHANNEL: {
                final boolean isRight = packet[7] == 1;
                notifyListeners(l -> l.notifyAgentIsRight(isRight));
                break;
            }
            case RACE_CHECK_PARTNER_EXISTENCE: {
                final boolean isExisting = packet[7] != 0;
                notifyListeners(l -> l.notifyPartnerIsExisting(isExisting));
                break;
            }
            case RACE_GET_BATTERY: {
                final byte role = packet[7];
                final byte level = packet[8];
                notifyListeners(l -> l.OnBattery(role, level));
                break;
            }
            case RACE_GET_CLASSIC_DEVICE_NAME: {
                final byte role = packet[7];
                final boolean isDefault = packet[8] != 0;
                final String name = new String(packet, 9, packet.length - 9, StandardCharsets.UTF_8);
                notifyListeners(l -> l.notifyDeviceName(role, true, isDefault, name));
                break;
            }
            case RACE_GET_FW_VERSION: {
                final byte role = packet[7];
                final String version = new String(packet, 8, packet.length - 8, StandardCharsets.US_ASCII);
                notifyListeners(l -> l.notifyFwVersion(role, version));
                break;
            }
            case RACE_GET_FW_INFO: {
                final byte role = packet[7];
                final String vid = String.format("%04X", Converter.bytesToU16(packet[9], packet[8]));
                final String pid = String.format("%04X", Converter.bytesToU16(packet[11], packet[10]));
                notifyListeners(l -> l.notifyFwInfo(role, vid, pid));
                break;
            }
            case RACE_SET_KEY_MAP: {
                final byte role = packet[7];
                notifyListeners(l -> l.notifySetKeyMap(role, true));
                break;
            }
            case RACE_SET_VA_INDEX: {
                final byte role = packet[7];
                notifyListeners(l -> l.notifySetVaIndex(role, true));
                break;
            }
            case RACE_GET_ANC_STATUS: {
                final byte filter = packet[7];
                final short gain = Converter.bytesToShort(packet[9], packet[8]);
                notifyListeners(l -> l.notifyAncStatus(filter, gain));
                break;
            }
            case RACE_GET_PASS_THRU_GAIN: {
                final short gain = Converter.bytesToShort(packet[8], packet[7]);
                notifyListeners(l -> l.notifyGetPassThruGain(gain));
                break;
            }
            case RACE_SET_ANC_PASS_THRU_GAIN: {
                final short gain = Converter.bytesToShort(packet[8], packet[7]);
                notifyListeners(l -> l.notifySetAncPassThruGain(gain));
                break;
            }
            case RACE_TURN_ANC_ON: {
                // The filter sent: a pass-through one turns pass-through on instead of ANC.
                final byte filter = cmd.mRaw[6];
                if (filter >= PASS_THRU_FIRST_FILTER) {
                    notifyListeners(l -> l.OnPassThrough(filter));
                } else {
                    notifyListeners(l -> l.OnAncTurnOn(filter));
                }
                break;
            }
            case RACE_TURN_ANC_OFF:
                notifyListeners(l -> l.OnAncTurnOff(status));
                break;
            case RACE_READ_NV: {
                final byte[] data = Arrays.copyOfRange(packet, 9, packet.length);
                notifyListeners(l -> l.notifyReadAncNv(data));
                break;
            }
            case RACE_LEAKAGE_DETECTION: {
                // [7] role of the result (0: the pair), [8] side that measured, [9..11] valid
                // flag, agent and partner values
                final byte role = packet[7];
                final AgentPartnerEnum side = packet[8] == AgentPartnerEnum.PARTNER.getId() ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
                final byte[] seal = Arrays.copyOfRange(packet, 9, packet.length);
                notifyListeners(l -> l.notifyLeakageDetectionStatus(role, status, seal, side));
                break;
            }
            case RACE_GET_GAME_MODE: {
                final byte state = packet[7];
                notifyListeners(l -> l.notifyGameModeState(state));
                break;
            }
            case RACE_SET_GAME_MODE: {
                final boolean isOn = packet[7] != 0;
                notifyListeners(l -> l.OnGameModeStateChanged(isOn));
                break;
            }
            case RACE_GET_SHARE_MODE: {
                final byte state = packet[7];
                notifyListeners(l -> l.notifyShareModeState(state));
                break;
            }
            case RACE_GET_PAIRING_MODE:
            case RACE_SET_PAIRING_MODE: {
                final byte state = packet[7];
                notifyListeners(l -> l.notifyPairingModeState(state));
                break;
            }
            case RACE_GET_LINK_HISTORY: {
                final int count = packet[7] & 0xFF;
                final List<byte[]> items = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    int from = 8 + i * LINK_HISTORY_ITEM_LEN;
                    items.add(Arrays.copyOfRange(packet, from, from + LINK_HISTORY_ITEM_LEN));
                }
                notifyListeners(l -> l.notifyLinkHistory(count, items));
                break;
            }
            case RACE_SET_DEVICE_LINK:
                break;
            case RACE_SET_CLASSIC_DEVICE_NAME:
            case RACE_FIND_ME:
            case RACE_WRITE_NV: {
                final String stageName = cmd.mStageName;
                notifyListeners(l -> l.OnRespSuccess(stageName));
                break;
            }
            default:
                // A custom command: its whole reply goes back.
                notifyListeners(l -> l.notifyCustomResp(packet));
                break;
        }
        return RESP_OK;
    }

    /* ------------------------------ command queue ------------------------------ */

    private void offerCmd(MmiCmd cmd) {
        offerCmd(cmd, true);
    }

    private void offerCmd(MmiCmd cmd, boolean isStart) {
        mCmdQueue.offer(cmd);
        if (isStart) {
            startNextCmd();
        }
    }

    /**
     * Sends the head of the queue unless a command is still waiting for its reply.
     */
    private void startNextCmd() {
        MmiCmd cmd;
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
        gLogger.d(TAG, "send " + cmd.mStageName + ": " + Converter.byte2HexStr(cmd.mRaw));
        if (!mAbstractHost.send(cmd.mRaw)) {
            gLogger.d(TAG, "send fail: " + cmd.mStageName);
        }
    }

    private void startRspTimer(final MmiCmd cmd) {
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
                gLogger.d(TAG, cmd.mStageName + ": RspTimeoutTask");
                notifyListeners(l -> l.onResponseTimeout());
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

    private void notifyListeners(ListenerCall call) {
        for (LorvevelMmiListener listener : mListenerMap.values()) {
            call.call(listener);
        }
    }
}
