/*
 * Frames H4-style traffic: outgoing data is cut into mtu-sized chunks, and incoming bytes gather
 * in mRxBuffer and are split by their first byte, 0x04 for HCI events, 0x02 for ACL data and 0x05,
 * 0x15 or 0x07 for RACE. Each parse helper either moves one complete packet from the buffer front
 * to the Rx queue and returns true, or returns false after dropping one noise byte or when more
 * bytes are needed. A leading byte of any other value is dropped one at a time until a known type
 * leads.
 */
package com.lorvevel.liblinker.transport;

import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class H4Transport extends AbstractTransport {
    public H4Transport() {
        TAG = "H4Transport";
    }

    @Override
    public boolean parseTxDataToPacket(byte[] rawData, int mtu) {
        boolean bRet = true;
        int iTotalLength = rawData.length;
        // For 10 bytes and mtu 4, iSec is 2 and iMod is 2, giving chunks [0,4), [4,8) and [8,10);
        // empty data queues nothing, and mtu 0 makes the division throw ArithmeticException.
        int iSec = iTotalLength / mtu;
        int iMod = iTotalLength % mtu;
        int from = 0;
        int to = 0;

        for (int i = 0; i < iSec; i++) {
            to = from + mtu;
            byte[] packet = Arrays.copyOfRange(rawData, from, to);
            addTxPacketQueue(packet);
            from = to;
        }
        if (0 != iMod) {
            to = from + iMod;
            byte[] packet = Arrays.copyOfRange(rawData, from, to);
            addTxPacketQueue(packet);
        }
        // bRet is never changed, so the result is true even when addTxPacketQueue reports a
        // failure.
        return bRet;
    }

    @Override
    public boolean parseRxDataToPacket(byte[] rawData) {
        boolean isParseOK = false;

        for (byte b : rawData) {
            mRxBuffer.add(b);
        }
        // packet type: 0x04 HCI event, 0x02 ACL data, 0x05/0x15/0x07 RACE
        while (mRxBuffer.size() >= 2) {
            // This size is how every branch below tells the two false results apart: an unchanged
            // size means wait for more bytes, a smaller one means retry.
            int sizeBefore = mRxBuffer.size();
            if (mRxBuffer.get(0) == 0x04) {
                // False means the packet is incomplete or one noise byte was dropped. An incomplete
                // packet stops parsing, and the remaining bytes wait for the next call.
                if (!parseHciEvent()) {
                    if (mRxBuffer.size() == sizeBefore) {
                        return isParseOK;
                    }
                    continue;
                }
            } else if (mRxBuffer.get(0) == 0x02) {
                if (!parseAcl()) {
                    if (mRxBuffer.size() == sizeBefore) {
                        return isParseOK;
                    }
                    continue;
                }
            } else if (mRxBuffer.get(0) == 0x05 ||
                       mRxBuffer.get(0) == 0x15 ||
                       mRxBuffer.get(0) == 0x07) {
                if (!parseRace()) {
                    if (mRxBuffer.size() == sizeBefore) {
                        return isParseOK;
                    }
                    continue;
                }
            } else {
                mRxBuffer.remove(0);
                continue;
            }

            isParseOK = true;
        }

        return isParseOK;
    }

    boolean parseHciEvent() {
        if (mRxBuffer.size() > 1) {
            // check sub-event type
            byte subEventType = mRxBuffer.get(1);
            // Only event codes 0xFF, 0x0E and 0x0F are accepted after 0x04; any other second byte
            // marks byte 0 as noise.
            if (((subEventType & 0xFF) != 0xFF) &&
                    (subEventType != 0x0E) &&
                    (subEventType != 0x0F)) {
                gLogger.e(TAG, "error = <<Noise?>> parsing_hci_event");
                mRxBuffer.remove(0);
                return false;
            }
        }

        if (mRxBuffer.size() < 3) {
            return false;
        }

        // For 04 0E 04 01 02 03 04 the length byte is 4, so the packet is 7 bytes; masking makes
        // length bytes above 0x7F count as 128 to 255.
        int packetLen = (mRxBuffer.get(2) & 0xFF) + 3; // "+3" is the first 3byte header (packetType + eventType + dataLength)
        if (mRxBuffer.size() < packetLen) {
            return false;
        }

        byte[] packet = new byte[packetLen];
        for (int i=0; i<packetLen; i++) {
            packet[i] = mRxBuffer.get(0);
            mRxBuffer.remove(0);
        }

        addRxPacketQueue(packet);
        return true;
    }

    boolean parseAcl() {
        // ACL frames need bytes 1 and 2 to be 0x00 and 0x0F; the check runs only once byte 2 is
        // present, so with exactly two bytes the size test below returns false to wait.
        if (mRxBuffer.size() > 2) {
            // check sub-event type
            byte subEventType1 = mRxBuffer.get(1);
            int subEventType2 = mRxBuffer.get(2);
            if (subEventType1 != 0x00 || subEventType2 != 0x0F) {
                gLogger.e(TAG, "error = <<Noise?>> parsing_acl");
                mRxBuffer.remove(0);
                return false;
            }
        }

        if (mRxBuffer.size() < 5) {
            return false;
        }

        int bodyPktLen = Converter.bytesToU16(mRxBuffer.get(4), mRxBuffer.get(3));
        // Bytes 3 and 4 give the body length and the 5 header bytes are added, so a body of 10
        // makes a 15-byte packet; above 2000 or an empty body drops byte 0.
        int packetLen = bodyPktLen + 5;
        if (packetLen > 2000) {
            gLogger.e(TAG, "error = <<Noise?>> ACL lenght > 2000");
            mRxBuffer.remove(0);
            return false;
        }
        if (bodyPktLen == 0) {
            gLogger.e(TAG, "error = <<Noise?>> ACL body_len == 0");
            mRxBuffer.remove(0);
            return false;
        }
        if (mRxBuffer.size() < packetLen) {
            return false;
        }

        byte[] packet = new byte[packetLen];
        for (int i=0; i<packetLen; i++) {
            packet[i] = mRxBuffer.get(0);
            mRxBuffer.remove(0);
        }

        addRxPacketQueue(packet);
        return true;
    }

    boolean parseRace() {
        if (mRxBuffer.size() < 4) {
            return false;
        }

        // RACE uses a 4-byte header with the body length in bytes 2 and 3, and no other header
        // byte is checked.
        int bodyPktLen = Converter.bytesToU16(mRxBuffer.get(3), mRxBuffer.get(2));
        int packetLen = bodyPktLen + 4;
        if (packetLen > 2000) {
            gLogger.e(TAG, "error = <<Noise?>> ACL lenght > 2000");
            mRxBuffer.remove(0);
            return false;
        }
        // packetLen below 6 means a body of 0 or 1 byte, which is rejected as noise.
        if (packetLen < 6) {
            gLogger.e(TAG, "error = <<Noise?>> RACE lenght < 6, wrong format");
            mRxBuffer.remove(0);
            return false;
        }
        if (bodyPktLen == 0) {
            gLogger.e(TAG, "error = <<Noise?>> RACE body_len == 0");
            mRxBuffer.remove(0);
            return false;
        }
        if (mRxBuffer.size() < packetLen) {
            return false;
        }

        byte[] packet = new byte[packetLen];
        for (int i=0; i<packetLen; i++) {
            packet[i] = mRxBuffer.get(0);
            mRxBuffer.remove(0);
        }
        addRxPacketQueue(packet);
        return true;
    }

}
