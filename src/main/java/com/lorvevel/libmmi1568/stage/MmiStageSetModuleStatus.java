/*
 * Writes one module's value and reports the outcome: genRacePackets sends the module id, then the
 * value. The reply handler checks length, echoed id and status the same way as the read stage,
 * then notifies the registry. Unlike the read stage, it decodes no value from the reply.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

/**
 * Sets a module without a stage of its own (advanced pass-through, auto play/pause, auto power
 * off, share mode) through the shared RACE id 0x2C82: module id little-endian, then the value.
 */
public class MmiStageSetModuleStatus extends MmiStage {
    final short mModuleId;
    final byte[] mValue;

    public MmiStageSetModuleStatus(LorvevelMmiMgr1568 lorvevelMmiMgr1568, short moduleId, byte[] value) {
        super(lorvevelMmiMgr1568);
        TAG = "MmiStageSetModuleStatus";
        mModuleId = moduleId;
        mValue = value;
        mRaceId = 0x2C82;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public void genRacePackets() {
        // Low byte first: module 0x0003 with the 5-byte auto power off value gives 7 bytes, 03 00,
        // the on/off byte, then the four interval bytes.
        byte[] payload = new byte[2 + mValue.length];
        payload[0] = (byte) (mModuleId & 0xFF);
        payload[1] = (byte) ((mModuleId >> 8) & 0xFF);
        System.arraycopy(mValue, 0, payload, 2, mValue.length);
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId_resp, byte[] payload_resp, byte type_resp, int status_code) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload_resp));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // Nine bytes suffice here because only the status and the echoed id are read.
        if (payload_resp.length < 9 || Converter.bytesToShort(payload_resp[8], payload_resp[7]) != mModuleId) {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }
        byte status = payload_resp[6];
        if (status != 0) {
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
            return;
        }
        mIsRespSuccess = true;
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        switch (mModuleId) {
            case LorvevelMmiMgr1568.MODULE_ADVANCED_PASSTHROUGH:
                // These two report the first byte that was sent, not a byte of the reply.
                gLorvevelMmiListenerMgr.notifyAdvancedPassthroughOnOff(mValue[0]);
                break;
            case LorvevelMmiMgr1568.MODULE_AUTO_PLAY_PAUSE:
                gLorvevelMmiListenerMgr.notifyIrOnOff(mValue[0]);
                break;
            case LorvevelMmiMgr1568.MODULE_AUTO_POWER_OFF:
                // status is always 0 here, since a nonzero one returned above.
                gLorvevelMmiListenerMgr.notifySetAutoPowerOffStatus(status);
                break;
            case LorvevelMmiMgr1568.MODULE_SHARE_MODE:
                gLorvevelMmiListenerMgr.notifySetShareModeStatus(status);
                break;
            // Touch and sidetone ids, which have their own stages, succeed here without a
            // callback.
            default:
                break;
        }
    }
}
