package com.lorvevel.libmmi1562;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceStage;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libmmi.LorvevelMmiListenerBase;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MMI manager of the AB1562 family: the AB155x manager's commands, answered the AB1562 way, and
 * share mode, pairing mode and the link history. The earbuds also push device data (0x5D).
 */
public class LorvevelMmiMgr extends com.lorvevel.libmmi.LorvevelMmiMgr {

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

    public LorvevelMmiMgr(String bdAddr, AbstractHost host, LinkParam linkParam) {
        super("LorvevelMmiMgr1562", bdAddr, host, linkParam);
        mAncNvKey = ANC_NV_KEY;
    }

    public void addListener(String tag, LorvevelMmiListener listener) {
        if (tag != null && listener != null) {
            mListenerMap.put(tag, listener);
        }
    }

    @Override
    protected List<LorvevelGestureInfo> getGotGestureSetting() {
        return KeyActionInfo.gGotGestureSetting;
    }

    @Override
    protected List<LorvevelGestureInfo> getToSetGestureSetting() {
        return KeyActionInfo.gToSetGestureSetting;
    }

    /**
     * Writes the partner before the agent, then reads both back; the read-back reports the index
     * the pair now holds through notifyGetVaIndex.
     */
    @Override
    public void setVaIndex(byte index, boolean isPartnerExisting) {
        if (isPartnerExisting) {
            mStagesQueue.offer(new RaceStage("MmiStageSetVaIndex", RACE_SET_VA_INDEX, new byte[]{AgentPartnerEnum.PARTNER.getId(), index}));
        }
        mStagesQueue.offer(new RaceStage("MmiStageSetVaIndex", RACE_SET_VA_INDEX, new byte[]{AgentPartnerEnum.AGENT.getId(), index}));
        getVaIndex(true, isPartnerExisting);
    }

    /**
     * Writes the ANC NV record; with relay set the agent writes its partner's record too. Success
     * is reported as "MmiStage_WriteNV".
     */
    public void saveAncData(byte[] data, boolean relay) {
        saveAncData(data, relay, ANC_NV_KEY);
    }

    public void getShareModeState() {
        offerStage(new RaceStage("MmiStageGetShareMode", RACE_GET_SHARE_MODE, null));
    }

    /**
     * isSharer picks the sharing side (state 2) or the receiving side (state 1); the earbuds enter
     * it, or leave share mode when they are in it already.
     */
    public void setShareMode(boolean isSharer) {
        offerStage(new RaceStage("MmiStageSetShareMode", RACE_SET_SHARE_MODE, new byte[]{(byte) (isSharer ? 1 : 0)}));
    }

    public void getPairingModeState() {
        offerStage(new RaceStage("MmiStageGetPairingMode", RACE_GET_PAIRING_MODE, null));
    }

    public void setPairingModeState(boolean enable) {
        offerStage(new RaceStage("MmiStageSetPairingMode", RACE_SET_PAIRING_MODE, new byte[]{(byte) (enable ? 1 : 0)}));
    }

    public void getLinkHistory() {
        offerStage(new RaceStage("MmiStageGetLinkHistory", RACE_GET_LINK_HISTORY, null));
    }

    /**
     * Asks the earbuds to take the link to address into the state action; they push the change as
     * device data of type NOTIFY_DEVICE_LINK_STATUS.
     */
    public void setDeviceLink(byte action, byte[] address) {
        byte[] payload = new byte[address.length + 1];
        payload[0] = action;
        System.arraycopy(address, 0, payload, 1, address.length);
        offerStage(new RaceStage("MmiStageSetDeviceLink", RACE_SET_DEVICE_LINK, payload));
    }

    /* ------------------------------ replies ------------------------------ */

    @Override
    protected boolean handleIndication(int raceId, byte[] packet) {
        if (raceId != RACE_NOTIFY_DEVICE_DATA) {
            return super.handleIndication(raceId, packet);
        }
        int dataType = packet[6] & 0xFF;
        byte[] data = Arrays.copyOfRange(packet, 7, packet.length);
        gLogger.d(TAG, "notifyUpdateDeviceData: type = " + dataType + ", data = " + Converter.byte2HexStr(data));
        for (LorvevelMmiListenerBase l : mListenerMap.values()) {
            ((LorvevelMmiListener) l).notifyUpdateDeviceData(dataType, data);
        }
        return true;
    }

    /**
     * A command answered by an indication may still be refused by a response.
     */
    @Override
    protected boolean isExpectedResp(RaceStage stage, int raceId, byte type, byte[] packet) {
        return super.isExpectedResp(stage, raceId, type, packet)
                || (raceId == stage.getRaceId() && type == RacePacket.TYPE_RESPONSE && packet[6] != 0);
    }

    @Override
    protected PacketStatusEnum handleResp(RaceStage stage, byte[] packet) {
        if (stage.getRaceId() != RACE_SET_SHARE_MODE) {
            return super.handleResp(stage, packet);
        }
        // Goes to the listener whatever its status.
        for (LorvevelMmiListenerBase l : mListenerMap.values()) {
            ((LorvevelMmiListener) l).notifySetShareModeStatus(packet[6]);
        }
        return PacketStatusEnum.Success;
    }

    @Override
    protected void notifyResp(LorvevelMmiListenerBase listener, RaceStage stage, byte[] packet) {
        LorvevelMmiListener l = (LorvevelMmiListener) listener;
        switch (stage.getRaceId()) {
            case RACE_TURN_ANC_ON: {
                // The filter sent: a pass-through one turns pass-through on instead of ANC.
                byte filter = stage.getCmdPacketQueue().peek().getRaw()[6];
                if (filter >= PASS_THRU_FIRST_FILTER) {
                    l.OnPassThrough(filter);
                } else {
                    l.OnAncTurnOn(filter);
                }
                break;
            }
            case RACE_LEAKAGE_DETECTION:
                // [7] role of the result (0: the pair), [8] side that measured, [9..11] valid
                // flag, agent and partner values
                l.notifyLeakageDetectionStatus(packet[7], packet[6], Arrays.copyOfRange(packet, 9, packet.length), getAgentPartner(packet[8]));
                break;
            case RACE_SET_GAME_MODE:
                l.OnGameModeStateChanged(packet[7] != 0);
                break;
            case RACE_GET_SHARE_MODE:
                l.notifyShareModeState(packet[7]);
                break;
            case RACE_GET_PAIRING_MODE:
            case RACE_SET_PAIRING_MODE:
                l.notifyPairingModeState(packet[7]);
                break;
            case RACE_GET_LINK_HISTORY: {
                int count = packet[7] & 0xFF;
                List<byte[]> items = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    int from = 8 + i * LINK_HISTORY_ITEM_LEN;
                    items.add(Arrays.copyOfRange(packet, from, from + LINK_HISTORY_ITEM_LEN));
                }
                l.notifyLinkHistory(count, items);
                break;
            }
            case RACE_SET_DEVICE_LINK:
                break;
            default:
                super.notifyResp(listener, stage, packet);
                break;
        }
    }
}
