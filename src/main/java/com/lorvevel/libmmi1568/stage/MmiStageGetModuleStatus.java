/*
 * Reads one module's setting: genRacePackets queues a single command carrying the module id. Each
 * reply the manager routes here is checked for length, echoed id and status before the value is
 * decoded by module and handed to the listener registry. The packet status set here is what
 * LorvevelMmiMgr1568.handleResp turns into Success, Error or keep waiting.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

/**
 * Reads one module's setting through RACE id 0x2C83, the read side of 0x2C82. The reply holds
 * [6] status, [7..8] module id echoed, [9..] the value, passed to the module's listener call.
 */
public class MmiStageGetModuleStatus extends MmiStage {
    final short mModuleId;

    public MmiStageGetModuleStatus(LorvevelMmiMgr1568 lorvevelMmiMgr1568, short moduleId) {
        super(lorvevelMmiMgr1568);
        TAG = "MmiStageGetModuleStatus";
        mModuleId = moduleId;
        mRaceId = 0x2C83;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public void genRacePackets() {
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId, Converter.shortToBytes(mModuleId));
        mCmdPacketQueue.offer(packet);
        // The one map entry is what isCompleted and isErrorOccurred inspect.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId_resp, byte[] payload_resp, byte type_resp, int status_code) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload_resp));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // A short reply, or one echoing another module, marks NotSend, so handleResp answers
        // NotSend and the stage keeps waiting. For example, a reply for 0x0004 while waiting for
        // 0x0006 is left alone.
        if (payload_resp.length < 10 || Converter.bytesToShort(payload_resp[8], payload_resp[7]) != mModuleId) {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }
        // A nonzero status marks Error with no listener call, so the manager treats the stage as
        // failed.
        if (payload_resp[6] != 0) {
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
            return;
        }
        mIsRespSuccess = true;
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        byte value = payload_resp[9];
        switch (mModuleId) {
            case LorvevelMmiMgr1568.MODULE_TOUCH:
                gLorvevelMmiListenerMgr.notifyTouchOnOff(value);
                break;
            case LorvevelMmiMgr1568.MODULE_ADVANCED_PASSTHROUGH:
                gLorvevelMmiListenerMgr.notifyAdvancedPassthroughOnOff(value);
                break;
            case LorvevelMmiMgr1568.MODULE_AUTO_PLAY_PAUSE:
                // Auto play/pause is reported through notifyIrOnOff.
                gLorvevelMmiListenerMgr.notifyIrOnOff(value);
                break;
            case LorvevelMmiMgr1568.MODULE_AUTO_POWER_OFF: {
                // [9] on/off, [10..13] interval in seconds
                byte[] interval = new byte[4];
                System.arraycopy(payload_resp, 10, interval, 0, 4);
                gLorvevelMmiListenerMgr.notifyAutoPowerOffStatus(value, Converter.bytesToInt32(interval));
                break;
            }
            case LorvevelMmiMgr1568.MODULE_SHARE_MODE:
                gLorvevelMmiListenerMgr.notifyShareModeState(value);
                break;
            case LorvevelMmiMgr1568.MODULE_ANC_NV: {
                // The ANC record is everything from [9] to the end; a 20-byte reply gives 11
                // bytes.
                byte[] ancData = new byte[payload_resp.length - 9];
                System.arraycopy(payload_resp, 9, ancData, 0, ancData.length);
                gLorvevelMmiListenerMgr.notifyReadAncNv(ancData);
                break;
            }
            case LorvevelMmiMgr1568.MODULE_SIDETONE_LEVEL:
                // The level is two bytes, [9] and [10], passed in the same argument order as the
                // module-id check.
                gLorvevelMmiListenerMgr.notifySidetoneLevel(Converter.bytesToShort(payload_resp[10], payload_resp[9]));
                break;
            case LorvevelMmiMgr1568.MODULE_SIDETONE_STATE:
                gLorvevelMmiListenerMgr.notifySidetoneState(value);
                break;
            // Other ids still succeed, just without a callback.
            default:
                break;
        }
    }
}
