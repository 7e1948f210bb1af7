/*
 * Sends a sidetone on/off setting to the device and checks the reply against this module. The
 * three-byte payload is MODULE_ID in little-endian order, followed by mIsEnabled as 1 or 0.
 * genRacePackets stores the packet under TAG, and parsePayloadAndCheckCompeted looks it up there
 * to set its status. A reply passes only if it has the same race ID, at least nine bytes, a
 * matching module byte and a zero detail byte.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageSetSidetoneState extends MmiStage {
    final short MODULE_ID = LorvevelMmiMgr1568.MODULE_SIDETONE_STATE;
    /**
     * Stored as a byte, 1 for enabled and 0 for disabled, so it goes unchanged into the payload
     * and to listeners.
     */
    byte mIsEnabled;

    public MmiStageSetSidetoneState(LorvevelMmiMgr1568 lorvevelMmiMgr1568, boolean isEnabled) {
        super(lorvevelMmiMgr1568);
        TAG = "MmiStageSetSidetoneState";
        mIsEnabled = (byte) (isEnabled?1:0);
        mRaceId = 0x2C82;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public void genRacePackets() {
        byte[] payload = new byte[] {
                ((byte) (MODULE_ID&0xFF)),
                ((byte) ((MODULE_ID>>8)&0xFF)),
                mIsEnabled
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
        // A different race ID ends the check with -1 before the payload length is examined.
        if (raceId_resp != mRaceId) {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
            return;
        }
        // A shorter reply would lack the status at index 6 and the module bytes at 7 and 8, so it
        // counts as a failure.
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
            // Only replies about this module reach the status byte; a nonzero value is logged and
            // marks the packet Error.
            byte status = payload_resp[6];
            if (status != 0) {
                gLogger.d(TAG, "status= " + Converter.byte2HexStr(status));
                packet.setPacketStatusEnum(PacketStatusEnum.Error);
                mStatusCode = -1;
            } else {
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                // The state passed to listeners is the one requested, not one read back from the
                // reply.
                gLorvevelMmiListenerMgr.notifySidetoneState(mIsEnabled);
            }
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
        }
    }
}
