/*
 * Sends the sidetone level to the device as a module-setting command and checks that the reply
 * refers to the same module. The payload is MODULE_ID followed by mLevel, each written as two
 * little-endian bytes. genRacePackets must run first so the reply handler can find the packet
 * under TAG. The status check is reached only after a matching race ID, a payload of at least nine
 * bytes, a matching module byte and a zero detail byte.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageSetSidetoneLevel extends MmiStage {
    final short MODULE_ID = LorvevelMmiMgr1568.MODULE_SIDETONE_LEVEL;
    short mLevel = 0;
    public MmiStageSetSidetoneLevel(LorvevelMmiMgr1568 lorvevelMmiMgr1568, short level) {
        super(lorvevelMmiMgr1568);
        TAG = "MmiStageSetSidetoneLevel";
        mLevel = level;
        mRaceId = 0x2C82;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public void genRacePackets() {
        // For a level of 0x0102, bytes 2 and 3 are 0x02 and then 0x01. A negative short is sent in
        // its two's-complement form.
        byte[] payload = new byte[] {
                (byte) (MODULE_ID & 0xFF),
                (byte) ((MODULE_ID >> 8) & 0xFF),
                (byte) (mLevel & 0xff),
                (byte) ((mLevel >> 8) & 0xff)
        };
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
        // A reply for another race ID counts as a failure before any payload byte is read.
        if (raceId_resp != mRaceId) {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
            return;
        }
        // Nine bytes are needed because indexes 6, 7 and 8 are all read below.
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
        if (module == (MODULE_ID & 0xff) && module_detail == 0) {
            byte status = payload_resp[6];
            if (status != 0) {
                gLogger.d(TAG, "status= " + Converter.byte2HexStr(status));
                // A nonzero status marks the packet Error, unlike the NotSend used for replies
                // that do not match.
                packet.setPacketStatusEnum(PacketStatusEnum.Error);
                mStatusCode = -1;
            } else {
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                // Listeners receive the requested level, because the reply is not parsed for a
                // level value.
                gLorvevelMmiListenerMgr.notifySidetoneLevel(mLevel);
            }
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
        }
    }
}
