/*
 * Turns touch input on or off on the device through a module-setting command and checks the reply.
 * genRacePackets writes MODULE_ID as two little-endian bytes plus a 0x01 or 0x00 flag. It then
 * queues the packet and stores it under TAG for parsePayloadAndCheckCompeted to update. Unlike the
 * zero check used in the sidetone stages, the detail byte of this reply must equal the high byte
 * of MODULE_ID.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageSetTouchEnableStatus extends MmiStage {
    /**
     * This field is not final, unlike the IDs in the sidetone stages, so it is read at the moment
     * genRacePackets builds the payload.
     */
    short MODULE_ID = LorvevelMmiMgr1568.MODULE_TOUCH;
    boolean mIsEnabled = false;
    public MmiStageSetTouchEnableStatus(LorvevelMmiMgr1568 lorvevelMmiMgr1568, boolean isEnabled) {
        super(lorvevelMmiMgr1568);
        TAG = "MmiStageSetTouchEnableStatus";
        mIsEnabled = isEnabled;
        mRaceId = 0x2C82;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public void genRacePackets() {
        // The three bytes are the module low byte, the module high byte, then the enable flag.
        byte[] payload = new byte[3];
        payload[0] = (byte) (MODULE_ID & 0xFF);
        payload[1] = (byte) ((MODULE_ID >> 8) & 0xFF);
        if (mIsEnabled) {
            payload[2] = 0x01;
        } else {
            payload[2] = 0x00;
        }
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId_resp, byte[] payload_resp, byte type_resp, int status_code) {
        // handle resp
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload_resp));
        RacePacket packet = mCmdPacketMap.get(TAG);
        byte module, module_detail;
        // A reply for another race ID is rejected before the payload is indexed.
        if (raceId_resp != mRaceId) {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
            return;
        }
        // At least nine bytes are required because the status is at index 6 and the module pair is
        // at 7 and 8.
        if (payload_resp.length >= 9) {
            module = payload_resp[7];
            module_detail = payload_resp[8];
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
            return;
        }
        // Low byte as module, high byte as module_detail
        if (module == (byte)(MODULE_ID & 0xFF) && module_detail == (byte)((MODULE_ID >> 8) & 0xFF)) {
            byte status = payload_resp[6];
            // A nonzero status is logged and marks the packet Error, while the mismatch paths use
            // NotSend.
            if (status != 0) {
                gLogger.d(TAG, "status= " + Converter.byte2HexStr(status));
                packet.setPacketStatusEnum(PacketStatusEnum.Error);
                mStatusCode = -1;
            } else {
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                // Listeners get 0x01 or 0x00 from the flag that was requested.
                gLorvevelMmiListenerMgr.notifyTouchOnOff(mIsEnabled?(byte)0x01:(byte)0x00);
            }
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
        }
    }

}
