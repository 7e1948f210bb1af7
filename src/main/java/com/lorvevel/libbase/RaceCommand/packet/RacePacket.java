/*
 * Builds one RACE frame from a type, a RACE id and a payload, and keeps the send state of that
 * frame, which starts at NotSend and changes only through setPacketStatusEnum.
 */
package com.lorvevel.libbase.RaceCommand.packet;

import com.lorvevel.libutils.Converter;

/**
 * One RACE frame: head 0x05, type, length (little-endian, id plus payload), id (little-endian),
 * payload.
 */
public class RacePacket {
    public static final byte START_CHANNEL_BYTE = 0x05;
    /** Command that the device answers with a 0x5B response. */
    public static final byte TYPE_CMD_NEED_RESP = 0x5A;
    public static final byte TYPE_RESPONSE = 0x5B;
    public static final byte TYPE_CMD_NO_RESP = 0x5C;
    public static final byte TYPE_INDICATION = 0x5D;

    protected byte mType;
    protected int mRaceId;
    protected byte[] mPayload;
    protected PacketStatusEnum mPacketStatusEnum = PacketStatusEnum.NotSend;

    public RacePacket(byte type, int raceId) {
        this(type, raceId, null);
    }

    public RacePacket(byte type, int raceId, byte[] payload) {
        mType = type;
        mRaceId = raceId;
        // A null payload becomes an empty array, so getRaw can always read its length; a given
        // array is kept as is, not copied.
        mPayload = payload == null ? new byte[0] : payload;
    }

    public byte getType() {
        return mType;
    }

    public int getRaceId() {
        return mRaceId;
    }

    public byte[] getPayload() {
        return mPayload;
    }

    public void setPacketStatusEnum(PacketStatusEnum packetStatusEnum) {
        mPacketStatusEnum = packetStatusEnum;
    }

    public PacketStatusEnum getPacketStatusEnum() {
        return mPacketStatusEnum;
    }

    public boolean isNeedResp() {
        return mType == TYPE_CMD_NEED_RESP;
    }

    public byte[] getRaw() {
        byte[] raw = new byte[6 + mPayload.length];
        // The length field counts the two id bytes plus the payload, not the head, type or length
        // bytes: a 3-byte payload gives length 5 in a 9-byte frame. The short cast keeps only the
        // low 16 bits.
        byte[] len = Converter.shortToBytes((short) (2 + mPayload.length));
        // Only the low 16 bits of the RACE id reach the frame.
        byte[] id = Converter.shortToBytes((short) mRaceId);
        raw[0] = START_CHANNEL_BYTE;
        raw[1] = mType;
        raw[2] = len[0];
        raw[3] = len[1];
        raw[4] = id[0];
        raw[5] = id[1];
        System.arraycopy(mPayload, 0, raw, 6, mPayload.length);
        return raw;
    }
}
