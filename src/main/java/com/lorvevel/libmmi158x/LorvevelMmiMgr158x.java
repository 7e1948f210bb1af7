package com.lorvevel.libmmi158x;

import com.lorvevel.libbase.LorvevelStageMgr;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceStage;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;

/**
 * MMI manager of the AB158x key map and firmware info. Commands (type 0x5A) run one at a time;
 * each 0x5B reply ([6] status, [7] role, data from [8]) is passed on through
 * LorvevelMmiListenerMgr before the next is sent.
 */
public class LorvevelMmiMgr158x extends LorvevelStageMgr<RaceStage> {

    /**
     * RACE ids of the 158x commands. The stand-in earbuds answer the same values.
     */
    private static final int RACE_GET_KEY_MAP = 0x2E01;
    private static final int RACE_SET_KEY_MAP = 0x2E02;
    private static final int RACE_RELOAD_NV = 0x2E03;
    private static final int RACE_GET_FW_INFO = 0x2E04;

    LorvevelMmiListenerMgr gLorvevelMmiListenerMgr = LorvevelMmiListenerMgr.getInstance();
    private String mListenerTag;
    /** Which side's gestures the agent keeps: even ids belong to the right earbud. */
    private volatile boolean mIsAgentRight = false;

    public LorvevelMmiMgr158x(String bdAddr, AbstractHost host, LinkParam linkParam) {
        super("LorvevelMmiMgr158x", bdAddr, host, linkParam);
    }

    public void addListener(String tag, LorvevelMmiListener158x listener) {
        mListenerTag = tag;
        gLorvevelMmiListenerMgr.addListener(tag, listener);
    }

    public void setAgentIsRight(boolean isAgentRight) {
        mIsAgentRight = isAgentRight;
    }

    @Override
    public void destroy() {
        super.destroy();
        gLorvevelMmiListenerMgr.removeListener(mListenerTag);
    }

    /**
     * Reads the agent's key map, then the partner's; each reply adds to
     * KeyActionInfo.gGotGestureSetting.
     */
    public void getKeyMap(boolean isBT, boolean isPartnerExisting) {
        byte bt = (byte) (isBT ? 1 : 0);
        mStagesQueue.offer(new RaceStage(TAG, RACE_GET_KEY_MAP, new byte[]{bt, AgentPartnerEnum.AGENT.getId()}));
        if (isPartnerExisting) {
            mStagesQueue.offer(new RaceStage(TAG, RACE_GET_KEY_MAP, new byte[]{bt, AgentPartnerEnum.PARTNER.getId()}));
        }
        startPollStagetQueue();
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
        startPollStagetQueue();
    }

    private void offerSetKeyMap(boolean isBT, byte role, List<LorvevelGestureInfo> gestures) {
        mStagesQueue.offer(new RaceStage(TAG, RACE_SET_KEY_MAP, LorvevelMmiMgr.getKeyMapPayload(isBT, role, gestures)));
        mStagesQueue.offer(new RaceStage(TAG, RACE_RELOAD_NV, new byte[]{role}));
    }

    public void getFwInfo(AgentPartnerEnum role) {
        mStagesQueue.offer(new RaceStage(TAG, RACE_GET_FW_INFO, new byte[]{role.getId()}));
        startPollStagetQueue();
    }

    /**
     * Passes a reply on; Error when the earbuds refused.
     */
    @Override
    protected PacketStatusEnum handleResp(RaceStage stage, byte[] packet) {
        int raceId = stage.getRaceId();
        byte status = packet[6];
        // A refusal may carry no data; the role is then the one asked.
        byte[] asked = stage.getCmdPacketQueue().peek().getPayload();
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
                return PacketStatusEnum.Success;
            }
            case RACE_SET_KEY_MAP:
                gLorvevelMmiListenerMgr.notifySetKeyMap(role, status);
                return status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.Error;
            case RACE_RELOAD_NV:
                gLorvevelMmiListenerMgr.notifyReloadNv(role, status);
                return PacketStatusEnum.Success;
            case RACE_GET_FW_INFO: {
                if (status != 0 || packet.length < 16) {
                    return PacketStatusEnum.Error;
                }
                // [8..9] chip id, [10..15] Bluetooth address
                String chipId = String.format("%04X", Converter.bytesToU16(packet[9], packet[8]));
                StringBuilder btAddr = new StringBuilder();
                for (int i = 10; i < 16; i++) {
                    btAddr.append(i > 10 ? ":" : "").append(Converter.byte2HexStr(packet[i]));
                }
                AgentPartnerEnum agentPartner = role == AgentPartnerEnum.PARTNER.getId() ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
                gLorvevelMmiListenerMgr.notifyFwInfo(agentPartner, chipId, btAddr.toString());
                return PacketStatusEnum.Success;
            }
            default:
                return PacketStatusEnum.Success;
        }
    }

    @Override
    protected void notifyStopped(String stageName) {
        gLorvevelMmiListenerMgr.onStopped(mBdAddr);
    }

    @Override
    protected void notifyResponseTimeout() {
        gLorvevelMmiListenerMgr.onResponseTimeout();
    }
}
