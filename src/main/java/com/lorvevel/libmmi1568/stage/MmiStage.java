package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceStage;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1568.LorvevelMmiListenerMgr;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;

import java.util.HashMap;
import java.util.Map;

/**
 * One command of LorvevelMmiMgr1568. genRacePackets fills mCmdPacketQueue (sent in order) and
 * mCmdPacketMap; each reply of mRaceId and mRaceRespType goes to parsePayloadAndCheckCompeted,
 * which marks its packet Success, Error, or NotSend when the reply was not for it.
 */
public abstract class MmiStage extends RaceStage {
    protected LorvevelMmiMgr1568 mMmiMgr;
    protected Map<String, RacePacket> mCmdPacketMap = new HashMap<>();
    protected boolean mIsRespSuccess;
    protected int mStatusCode;
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected LorvevelMmiListenerMgr gLorvevelMmiListenerMgr = LorvevelMmiListenerMgr.getInstance();

    public MmiStage(LorvevelMmiMgr1568 mmiMgr) {
        TAG = "MmiStage";
        mMmiMgr = mmiMgr;
    }

    @Override
    public abstract void genRacePackets();

    public abstract void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte type, int status);

    public boolean isCompleted() {
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                return false;
            }
        }
        return true;
    }

    public boolean isErrorOccurred() {
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() == PacketStatusEnum.Error) {
                return true;
            }
        }
        return false;
    }
}
