/*
 * Builds one RACE command that expects a response and switches LE audio on or off, then reads the
 * device's reply to it. genRacePackets queues the packet and also stores it in mCmdPacketMap under
 * TAG. parsePayloadAndCheckCompeted later fetches the packet by that same key to set its status,
 * so the two calls must run in that order.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;

public class MmiStageSetLeAudioState extends MmiStage {
    boolean mIsON;
    public MmiStageSetLeAudioState(LorvevelMmiMgr1568 lorvevelMmiMgr1568, boolean isON) {
        super(lorvevelMmiMgr1568);
        TAG = "MmiStageSetLeAudioState";
        mIsON = isON;
        mRaceId = 0x1101;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public void genRacePackets() {
        // 0xB1 turns LE audio on, 0xB2 turns it off
        byte onOff = (byte) 0xB2;
        if (mIsON) {
            onOff = (byte) 0xB1;
        }
        // The second payload byte is always zero; only the first byte changes with mIsON.
        byte[] payload = {
                onOff,
                (byte) 0x00
        };

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }
    @Override
    public void parsePayloadAndCheckCompeted(int raceId_resp, byte[] payload_resp, byte type_resp, int status_code) {
        // handle resp
        gLogger.d(TAG, "resp status: " + type_resp);

        // Index 6 of the reply payload is read as the device status, and zero counts as success.
        byte status = payload_resp[6];
        RacePacket cur_packet = mCmdPacketMap.get(TAG);
        if (status == 0) {
            // success
            mIsRespSuccess = true;
            mStatusCode = 0;
            cur_packet.setPacketStatusEnum(PacketStatusEnum.Success);
            // Listeners get 1 or 0 from the state that was requested, not from a value read out of
            // the reply.
            gLorvevelMmiListenerMgr.notifyLeAudioState(mIsON ? (byte) 1 : (byte) 0);
        } else {
            // A failure marks the stored packet NotSend rather than Error.
            mIsRespSuccess = false;
            mStatusCode = -1;
            cur_packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
