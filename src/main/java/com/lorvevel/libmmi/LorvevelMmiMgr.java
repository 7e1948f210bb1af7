/*
 * Turns MMI requests into queued RaceStage objects and the earbuds' replies back into listener
 * callbacks. Single commands go through offerStage; multi-step ones offer several stages to
 * mStagesQueue, then call startPollStagetQueue once after all are queued. Each reply reaches
 * handleResp, which reports some ids whatever their status and otherwise stops at a non-zero
 * status or fans out through notifyResp. Pushed device-status indications go through
 * handleIndication. A subclass swaps in its own gesture caches, NV key and reply parsing through
 * the protected hooks.
 */
package com.lorvevel.libmmi;

import com.lorvevel.libbase.LorvevelStageMgr;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceStage;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MMI manager of the AB155x family (AB1568 and AB158x use it too; the AB1562 one adds to it). Each
 * call queues RACE commands (type 0x5A); one is in flight at a time, and its 0x5B reply (status at
 * [6], data from [7]) is parsed into the listener calls before the next one is sent.
 */
public class LorvevelMmiMgr extends LorvevelStageMgr<RaceStage> {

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
    /**
     * Protected, like RACE_TURN_ANC_ON, RACE_LEAKAGE_DETECTION and RACE_SET_GAME_MODE, because the
     * subclass queues set-VA-index stages itself and matches those ids in its own reply parsing.
     */
    protected static final int RACE_SET_VA_INDEX = 0x2D0D;
    private static final int RACE_GET_ANC_STATUS = 0x2D10;
    private static final int RACE_GET_PASS_THRU_GAIN = 0x2D11;
    protected static final int RACE_TURN_ANC_ON = 0x2D12;
    private static final int RACE_TURN_ANC_OFF = 0x2D13;
    private static final int RACE_SET_ANC_PASS_THRU_GAIN = 0x2D14;
    private static final int RACE_READ_NV = 0x2D15;
    private static final int RACE_WRITE_NV = 0x2D16;
    /** Answered with a 0x5D indication once the measurement is done. */
    protected static final int RACE_LEAKAGE_DETECTION = 0x2D17;
    private static final int RACE_GET_GAME_MODE = 0x2D18;
    protected static final int RACE_SET_GAME_MODE = 0x2D19;
    private static final int RACE_GET_AUTO_PLAY_PAUSE = 0x2D1A;
    private static final int RACE_SET_AUTO_PLAY_PAUSE = 0x2D1B;
    /** 0x5D pushed by the earbuds: [6..7] module id, [8..9] value. */
    private static final int RACE_NOTIFY_DEVICE_STATUS = 0x2D20;

    /** NV key of the AB155x ANC record that getAncData reads. */
    private static final int ANC_NV_KEY = 0xE18C;
    /**
     * Reported by getSdkFullVersion straight to listeners, with no command sent to the earbuds.
     */
    private static final String SDK_FULL_VERSION = "LorvevelMmi 1.0.0";

    /** NV key of the ANC record of this family. */
    protected int mAncNvKey = ANC_NV_KEY;
    /**
     * Listeners keyed by tag; adding under a tag already present replaces that listener. Every
     * callback iterates values(), which does not fail if a listener is added or the map cleared
     * during the loop.
     */
    protected final ConcurrentHashMap<String, LorvevelMmiListenerBase> mListenerMap = new ConcurrentHashMap<>();

    public LorvevelMmiMgr(String bdAddr, AbstractHost host, LinkParam linkParam) {
        this("LorvevelMmiMgr", bdAddr, host, linkParam);
    }

    protected LorvevelMmiMgr(String tag, String bdAddr, AbstractHost host, LinkParam linkParam) {
        super(tag, bdAddr, host, linkParam);
    }

    /**
     * A null tag or listener is ignored without notice. Only the extended listener type is
     * accepted here, which the casts in notifyResp and getSdkFullVersion rely on.
     */
    public void addListener(String tag, LorvevelMmiListener listener) {
        if (tag != null && listener != null) {
            mListenerMap.put(tag, listener);
        }
    }

    @Override
    public void destroy() {
        // Listeners are cleared after the base teardown, so addListener must be called again
        // before this manager reports anything.
        super.destroy();
        mListenerMap.clear();
    }

    /* ------------------------------ TWS and device info ------------------------------ */

    public void checkAgentChannel() {
        // A null payload is passed for commands that carry no data, as in the other no-argument
        // queries.
        offerStage(new RaceStage("MmiStageCheckAgentChannel", RACE_CHECK_AGENT_CHANNEL, null));
    }

    public void checkPartnerExistence() {
        offerStage(new RaceStage("MmiStageCheckPartnerExistence", RACE_CHECK_PARTNER_EXISTENCE, null));
    }

    /**
     * Unlike the other device-info calls this takes the role as a raw byte, sent unchecked as the
     * only payload byte.
     */
    public void getBattery(byte role) {
        offerStage(new RaceStage("MmiStageGetBattery", RACE_GET_BATTERY, new byte[]{role}));
    }

    public void getClassicDeviceName(AgentPartnerEnum role) {
        offerStage(new RaceStage("MmiStageGetClassicDeviceName", RACE_GET_CLASSIC_DEVICE_NAME, new byte[]{role.getId()}));
    }

    /**
     * With relay set the agent also writes the name to its partner, and the success stage is
     * "MmiStageSetClassicDeviceNameRelay".
     */
    public void setClassicDeviceName(String name, boolean relay) {
        // The payload is the relay flag followed by the UTF-8 name, with no length byte or
        // terminator: "Buds" with relay gives five bytes, 1 and then the four name bytes. A null
        // name throws here, before anything is queued.
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[nameBytes.length + 1];
        payload[0] = (byte) (relay ? 1 : 0);
        System.arraycopy(nameBytes, 0, payload, 1, nameBytes.length);
        String stageName = relay ? "MmiStageSetClassicDeviceNameRelay" : "MmiStageSetClassicDeviceName";
        offerStage(new RaceStage(stageName, RACE_SET_CLASSIC_DEVICE_NAME, payload));
    }

    public void getFwVersion(AgentPartnerEnum role) {
        offerStage(new RaceStage("MmiStageGetFwVersion", RACE_GET_FW_VERSION, new byte[]{role.getId()}));
    }

    public void getFwInfo(AgentPartnerEnum role) {
        offerStage(new RaceStage("MmiStageGetFwInfo", RACE_GET_FW_INFO, new byte[]{role.getId()}));
    }

    public void findMe(byte onOff, byte vibOnOff, byte channel) {
        // The three bytes go out in argument order; a successful reply reaches listeners as
        // OnRespSuccess.
        offerStage(new RaceStage("MmiStageFindMe", RACE_FIND_ME, new byte[]{onOff, vibOnOff, channel}));
    }

    /* ------------------------------ gestures and voice assistant ------------------------------ */

    /**
     * Reads the agent's key map, then the partner's. Each reply adds its entries to
     * KeyActionInfo.gGotGestureSetting.
     */
    public void getKeyMap(boolean isBT, boolean isPartnerExisting) {
        byte bt = (byte) (isBT ? 1 : 0);
        // Both reads are queued before polling starts, so the agent's always goes first. The cache
        // is not cleared here: each successful reply appends to it, so entries from earlier reads
        // stay unless cleared elsewhere.
        mStagesQueue.offer(new RaceStage("MmiStageGetKeyMap", RACE_GET_KEY_MAP, new byte[]{bt, AgentPartnerEnum.AGENT.getId()}));
        if (isPartnerExisting) {
            mStagesQueue.offer(new RaceStage("MmiStageGetKeyMap", RACE_GET_KEY_MAP, new byte[]{bt, AgentPartnerEnum.PARTNER.getId()}));
        }
        startPollStagetQueue();
    }

    /**
     * Writes KeyActionInfo.gToSetGestureSetting to the agent, then to the partner; each earbud
     * keeps the gestures of its side and reloads its NV.
     */
    public void setKeyMap(boolean isBT, boolean isPartnerExisting) {
        // Both payloads are built at once from one copy of the shared list, so later edits to that
        // list do not change what is sent.
        List<LorvevelGestureInfo> gestures = new ArrayList<>(getToSetGestureSetting());
        offerSetKeyMap(isBT, AgentPartnerEnum.AGENT.getId(), gestures);
        if (isPartnerExisting) {
            offerSetKeyMap(isBT, AgentPartnerEnum.PARTNER.getId(), gestures);
        }
        startPollStagetQueue();
    }

    private void offerSetKeyMap(boolean isBT, byte role, List<LorvevelGestureInfo> gestures) {
        // Each write is followed by a reload of the same role, giving the order write agent,
        // reload agent, write partner, reload partner. Unlike offerSetVaIndex, these reloads do
        // not set mAbortOnFail.
        mStagesQueue.offer(new RaceStage("MmiStageSetKeyMap", RACE_SET_KEY_MAP, getKeyMapPayload(isBT, role, gestures)));
        mStagesQueue.offer(new RaceStage("MmiStageReloadNv", RACE_RELOAD_NV, new byte[]{role}));
    }

    /**
     * A key map write: BT flag, role, count, then each gesture id and action id.
     */
    public static byte[] getKeyMapPayload(boolean isBT, byte role, List<LorvevelGestureInfo> gestures) {
        // Example: BT on, role 0 and gestures (1, 5) and (3, 7) give 1, 0, 2, 1, 5, 3, 7; an empty
        // list gives three bytes. write(int) keeps only the low eight bits, so a count or id above
        // 255 wraps.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(isBT ? 1 : 0);
        payload.write(role);
        payload.write(gestures.size());
        for (LorvevelGestureInfo gesture : gestures) {
            payload.write(gesture.getGestureId());
            payload.write(gesture.getActionId());
        }
        return payload.toByteArray();
    }

    public void getVaIndex(boolean isBT, boolean isPartnerExisting) {
        byte bt = (byte) (isBT ? 1 : 0);
        // Same shape as getKeyMap; the subclass's setVaIndex calls this to queue the read-back and
        // start polling.
        mStagesQueue.offer(new RaceStage("MmiStageGetVaIndex", RACE_GET_VA_INDEX, new byte[]{bt, AgentPartnerEnum.AGENT.getId()}));
        if (isPartnerExisting) {
            mStagesQueue.offer(new RaceStage("MmiStageGetVaIndex", RACE_GET_VA_INDEX, new byte[]{bt, AgentPartnerEnum.PARTNER.getId()}));
        }
        startPollStagetQueue();
    }

    /**
     * The partner is written and reloaded before the agent, whose reload completes the setting.
     */
    public void setVaIndex(byte index, boolean isPartnerExisting) {
        // Queue order: partner write, partner reload, agent write, agent reload.
        if (isPartnerExisting) {
            offerSetVaIndex(AgentPartnerEnum.PARTNER.getId(), index);
        }
        offerSetVaIndex(AgentPartnerEnum.AGENT.getId(), index);
        startPollStagetQueue();
    }

    private void offerSetVaIndex(byte role, byte index) {
        mStagesQueue.offer(new RaceStage("MmiStageSetVaIndex", RACE_SET_VA_INDEX, new byte[]{role, index}));
        RaceStage reload = new RaceStage("MmiStageReloadNv", RACE_RELOAD_NV, new byte[]{role});
        // A non-zero status on this reload makes handleResp clear every stage still queued: if the
        // partner's reload fails, the agent is neither written nor reloaded.
        reload.mAbortOnFail = true;
        mStagesQueue.offer(reload);
    }

    /* ------------------------------ ANC ------------------------------ */

    public void getAncStatus() {
        offerStage(new RaceStage("MmiStageGetAncStatus", RACE_GET_ANC_STATUS, null));
    }

    public void getPassThruGain() {
        offerStage(new RaceStage("MmiStageGetPassThruGain", RACE_GET_PASS_THRU_GAIN, null));
    }

    public void turnAncOn(byte filter, byte mode) {
        // The frame header is six bytes, so filter becomes byte 6 of the raw command, where the
        // subclass reads it back when the reply arrives.
        offerStage(new RaceStage("MmiStageAncOn", RACE_TURN_ANC_ON, new byte[]{filter, mode}));
    }

    public void turnAncOff() {
        offerStage(new RaceStage("MmiStageAncOff", RACE_TURN_ANC_OFF, null));
    }

    public void setAncPassThruGain(short gain) {
        offerStage(new RaceStage("MmiStageSetAncPassThruGain", RACE_SET_ANC_PASS_THRU_GAIN, Converter.shortToBytes(gain)));
    }

    /**
     * Reads the ANC NV record; notifyReadAncNv carries it.
     */
    public void getAncData() {
        // The (short) cast keeps the low 16 bits, so a key above Short.MAX_VALUE such as 0xE18C is
        // sent with its bit pattern intact.
        offerStage(new RaceStage("MmiStage_ReadNV", RACE_READ_NV, Converter.shortToBytes((short) mAncNvKey)));
    }

    /**
     * Writes data under nvKey; with relay set the agent writes its partner's record too. Success
     * is reported as "MmiStage_WriteNV".
     */
    public void saveAncData(byte[] data, boolean relay, int nvKey) {
        // Example: 12 data bytes with relay give a 15-byte payload: the two key bytes, 1, then the
        // data. nvKey is cut to 16 bits as in getAncData.
        byte[] payload = new byte[data.length + 3];
        byte[] key = Converter.shortToBytes((short) nvKey);
        payload[0] = key[0];
        payload[1] = key[1];
        payload[2] = (byte) (relay ? 1 : 0);
        System.arraycopy(data, 0, payload, 3, data.length);
        offerStage(new RaceStage("MmiStage_WriteNV", RACE_WRITE_NV, payload));
    }

    /* ------------------------------ other ------------------------------ */

    /**
     * The result arrives as a 0x5D indication of the same id once the earbuds have measured.
     */
    public void doLeakageDetection(boolean onOff) {
        // Built as a packet so the expected reply type can be given as TYPE_INDICATION; that reply
        // is still checked for status in handleResp and then parsed in notifyResp.
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, RACE_LEAKAGE_DETECTION, new byte[]{(byte) (onOff ? 1 : 0)});
        offerStage(new RaceStage("MmiStageLeakageDetection", packet, RacePacket.TYPE_INDICATION));
    }

    public void getGameModeState() {
        offerStage(new RaceStage("MmiStageGetGameMode", RACE_GET_GAME_MODE, null));
    }

    public void setGameModeState(boolean onOff) {
        offerStage(new RaceStage("MmiStageSetGameMode", RACE_SET_GAME_MODE, new byte[]{(byte) (onOff ? 1 : 0)}));
    }

    public void getAutoPlayPauseStatus() {
        offerStage(new RaceStage("MmiStageGetAutoPlayPause", RACE_GET_AUTO_PLAY_PAUSE, null));
    }

    public void setAutoPlayPauseStatus(boolean onOff) {
        offerStage(new RaceStage("MmiStageSetAutoPlayPause", RACE_SET_AUTO_PLAY_PAUSE, new byte[]{(byte) (onOff ? 1 : 0)}));
    }

    /**
     * Sends a caller-built RACE frame as it is; the frame of its id and of respType is passed to
     * notifyCustomResp whole.
     */
    public void sendCustomCommand(final byte[] command, byte respType) {
        // The packet type comes from command[1] and the RACE id from command[4] and command[5], so
        // command needs at least six bytes; getRaw returns the caller's array unchanged. The reply
        // reaches notifyCustomResp only with status 0 and only when its id has no case of its own;
        // an id matching a built-in command is parsed as that command.
        RacePacket packet = new RacePacket(command[1], Converter.bytesToU16(command[5], command[4])) {
            @Override
            public byte[] getRaw() {
                return command;
            }
        };
        offerStage(new RaceStage("MmiStageCustomCmd", packet, respType));
    }

    public void getSdkFullVersion() {
        // Answered at once with no stage queued; listeners of the base type alone are skipped.
        for (LorvevelMmiListenerBase l : mListenerMap.values()) {
            if (l instanceof LorvevelMmiListener) {
                ((LorvevelMmiListener) l).notifySdkVersion(SDK_FULL_VERSION);
            }
        }
    }

    /**
     * The gesture caches of this family, see KeyActionInfo.
     */
    protected List<LorvevelGestureInfo> getGotGestureSetting() {
        // The subclass overrides both getters to point at its own caches, so the two families keep
        // separate lists.
        return KeyActionInfo.gGotGestureSetting;
    }

    protected List<LorvevelGestureInfo> getToSetGestureSetting() {
        return KeyActionInfo.gToSetGestureSetting;
    }

    /* ------------------------------ replies ------------------------------ */

    @Override
    protected boolean handleIndication(int raceId, byte[] packet) {
        // Only device-status indications of ten bytes or more are taken; any other id or a shorter
        // frame returns false.
        if (raceId != RACE_NOTIFY_DEVICE_STATUS || packet.length < 10) {
            return false;
        }
        int moduleId = Converter.bytesToU16(packet[7], packet[6]);
        int value = Converter.bytesToU16(packet[9], packet[8]);
        gLogger.d(TAG, "notifyUpdateDeviceStatus: module = " + moduleId + ", value = " + value);
        for (LorvevelMmiListenerBase l : mListenerMap.values()) {
            l.notifyUpdateDeviceStatus(moduleId, value);
        }
        return true;
    }

    @Override
    protected PacketStatusEnum handleResp(RaceStage stage, byte[] packet) {
        byte status = packet[6];
        // A refusal may carry no data; the role is then the one asked, the last request byte.
        byte[] raw = stage.getCmdPacketQueue().peek().getRaw();
        // Byte 7 is taken as the role whenever the reply has data; only the key-map, reload and
        // VA-index cases use it.
        byte role = packet.length > 7 ? packet[7] : raw[raw.length - 1];
        switch (stage.getRaceId()) {
            case RACE_GET_KEY_MAP: {
                // A failed read is reported through its flag; the partner's read still follows.
                List<LorvevelGestureInfo> gestures = new ArrayList<>();
                // On success the count is at [8] and gesture and action pairs start at [9]: a
                // count of 2 reads [9],[10] and [11],[12]. On failure the listener gets an empty
                // list and the cache is untouched.
                if (status == 0) {
                    int count = packet[8] & 0xFF;
                    for (int i = 0; i < count; i++) {
                        gestures.add(new LorvevelGestureInfo(packet[9 + 2 * i] & 0xFF, packet[10 + 2 * i] & 0xFF));
                    }
                    getGotGestureSetting().addAll(gestures);
                }
                for (LorvevelMmiListenerBase l : mListenerMap.values()) {
                    l.notifyGetKeyMap(role, status == 0, gestures);
                }
                return PacketStatusEnum.Success;
            }
            case RACE_RELOAD_NV:
                // Only reloads queued with mAbortOnFail, those from setVaIndex, cancel the rest of
                // the queue; the listener hears of the failure either way.
                if (status != 0 && stage.mAbortOnFail) {
                    mStagesQueue.clear();
                }
                for (LorvevelMmiListenerBase l : mListenerMap.values()) {
                    l.notifyReloadNv(role, status == 0);
                }
                return PacketStatusEnum.Success;
            case RACE_GET_VA_INDEX:
                for (LorvevelMmiListenerBase l : mListenerMap.values()) {
                    // The index is byte 8 on success; a failure reports 0 with the flag false.
                    l.notifyGetVaIndex(role, status == 0, status == 0 ? packet[8] : 0);
                }
                return PacketStatusEnum.Success;
            case RACE_GET_AUTO_PLAY_PAUSE:
            case RACE_SET_AUTO_PLAY_PAUSE:
                // Any failure here empties the whole queue, stages unrelated to auto play and
                // pause included. On success the state is byte 7.
                if (status != 0) {
                    mStagesQueue.clear();
                }
                for (LorvevelMmiListenerBase l : mListenerMap.values()) {
                    // 0xFF tells the listener that the earbuds refused.
                    l.notifyIrOnOff(status == 0 ? packet[7] : (byte) 0xFF);
                }
                return PacketStatusEnum.Success;
            default:
                break;
        }
        // Every other id stops here on a non-zero status: it is logged and no listener is called.
        if (status != 0) {
            gLogger.d(TAG, stage.getSimpleName() + " fail: status = " + Converter.byte2HexStr(status));
            return PacketStatusEnum.Error;
        }
        for (LorvevelMmiListenerBase l : mListenerMap.values()) {
            // Each listener gets the same packet; the subclass overrides notifyResp to parse its
            // own ids first.
            notifyResp(l, stage, packet);
        }
        return PacketStatusEnum.Success;
    }

    /**
     * Passes a reply of status 0 on to one listener.
     */
    protected void notifyResp(LorvevelMmiListenerBase l, RaceStage stage, byte[] packet) {
        switch (stage.getRaceId()) {
            case RACE_CHECK_AGENT_CHANNEL:
                // Only a byte of exactly 1 means the agent is right; the partner check below
                // treats any non-zero byte as present.
                l.notifyAgentIsRight(packet[7] == 1);
                break;
            case RACE_CHECK_PARTNER_EXISTENCE:
                l.notifyPartnerIsExisting(packet[7] != 0);
                break;
            case RACE_GET_BATTERY:
                l.OnBattery(packet[7], packet[8]);
                break;
            case RACE_GET_CLASSIC_DEVICE_NAME:
                // Role at [7], a non-zero [8] marks the default name, and the name runs from [9]
                // to the end as UTF-8; a nine-byte reply gives an empty name.
                l.notifyDeviceName(packet[7], true, packet[8] != 0, new String(packet, 9, packet.length - 9, StandardCharsets.UTF_8));
                break;
            case RACE_GET_FW_VERSION:
                l.notifyFwVersion(packet[7], new String(packet, 8, packet.length - 8, StandardCharsets.US_ASCII));
                break;
            case RACE_GET_FW_INFO:
                // Vendor id from [8..9] and product id from [10..11], each as four upper-case hex
                // digits: 2587 becomes "0A1B".
                l.notifyFwInfo(packet[7], String.format("%04X", Converter.bytesToU16(packet[9], packet[8])),
                        String.format("%04X", Converter.bytesToU16(packet[11], packet[10])));
                break;
            case RACE_SET_KEY_MAP:
                l.notifySetKeyMap(packet[7], true);
                break;
            case RACE_SET_VA_INDEX:
                l.notifySetVaIndex(packet[7], true);
                break;
            case RACE_GET_ANC_STATUS:
                l.notifyAncStatus(packet[7], Converter.bytesToShort(packet[9], packet[8]));
                break;
            case RACE_GET_PASS_THRU_GAIN:
                // The gain sits at [7..8] here, one byte earlier than in the ANC status reply.
                l.notifyGetPassThruGain(Converter.bytesToShort(packet[8], packet[7]));
                break;
            case RACE_SET_ANC_PASS_THRU_GAIN:
                l.notifySetAncPassThruGain(Converter.bytesToShort(packet[8], packet[7]));
                break;
            case RACE_TURN_ANC_ON:
                // Passes status byte 6, which is always 0 here because handleResp stops at any
                // other value; the subclass passes the filter instead.
                l.OnAncTurnOn(packet[6]);
                break;
            case RACE_TURN_ANC_OFF:
                l.OnAncTurnOff(packet[6]);
                break;
            case RACE_READ_NV:
                // The record is everything from [9]; bytes 7 and 8 are not passed on.
                l.notifyReadAncNv(Arrays.copyOfRange(packet, 9, packet.length));
                break;
            case RACE_LEAKAGE_DETECTION:
                // [7] result code, [8] role, [9..11] valid flag, agent and partner values
                l.notifyLeakageDetectionStatus(packet[6], packet[7], Arrays.copyOfRange(packet, 9, packet.length), getAgentPartner(packet[8]));
                break;
            case RACE_GET_GAME_MODE:
                l.notifyGameModeState(packet[7]);
                break;
            case RACE_SET_GAME_MODE:
                ((LorvevelMmiListener) l).onGameModeStateChanged(packet[7] != 0);
                break;
            case RACE_SET_CLASSIC_DEVICE_NAME:
            case RACE_FIND_ME:
            case RACE_WRITE_NV:
                // These commands return nothing to parse, so only success goes out, with the
                // stage's name.
                l.OnRespSuccess(stage.getSimpleName());
                break;
            default:
                // A custom command: its whole reply goes back.
                l.notifyCustomResp(packet);
                break;
        }
    }

    protected static AgentPartnerEnum getAgentPartner(byte role) {
        // Any byte other than the partner id, unexpected values included, maps to AGENT.
        return role == AgentPartnerEnum.PARTNER.getId() ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
    }

    @Override
    protected void notifyStopped(String stageName) {
        for (LorvevelMmiListenerBase l : mListenerMap.values()) {
            l.onStopped(stageName);
        }
    }

    @Override
    protected void notifyResponseTimeout() {
        for (LorvevelMmiListenerBase l : mListenerMap.values()) {
            l.onResponseTimeout();
        }
    }
}
