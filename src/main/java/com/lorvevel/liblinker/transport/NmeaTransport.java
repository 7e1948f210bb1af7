/*
 * Cuts outgoing data into mtu-sized chunks as H4Transport does, and on receive scans mRxBuffer for
 * the first CR LF pair or 0xAA 0x44 pair, queuing everything up to and including that pair as one
 * packet.
 */
package com.lorvevel.liblinker.transport;

import java.util.Arrays;

public class NmeaTransport extends AbstractTransport {

    @Override
    public boolean parseTxDataToPacket(byte[] rawData, int mtu) {
        int iTotalLength = rawData.length;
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

        // The result is false in every case, including after chunks were queued.
        return false;
    }

    @Override
    public boolean parseRxDataToPacket(byte[] rawData) {
        for (byte b : rawData) {
            mRxBuffer.add(b);
        }

        int pktLength = 0;
        int pos = 0;
        while (mRxBuffer.size() >= 2) {
            // Reached only with at least 2002 buffered bytes and no marker, and then the whole
            // buffer is dropped.
            if (pos > 2000) {
                gLogger.d(TAG, "error = pattern not found; length is " + mRxBuffer.size() + " > 2000");
                mRxBuffer.clear();
                return false;
            } else if (pos >= mRxBuffer.size() - 1) {
                break;
            }

            if (mRxBuffer.get(pos) == 0x0D && mRxBuffer.get(pos+1) == 0x0A) { // <CR> and <LF>
                // With CR at index 8 the packet is bytes 0 to 9, 10 in all; later bytes stay
                // buffered, and only one packet is taken per call.
                pktLength = pos + 2;
                break;
            }

            if ((mRxBuffer.get(pos) & 0xFF) == 0xAA && mRxBuffer.get(pos+1) == 0x44) { // 0xAA 0x44 marker
                pktLength = pos + 2;
                break;
            }
            pos++;
        }

        if (pktLength == 0) {
            return false;
        }

        byte[] packet = new byte[pktLength];
        for (int i=0; i<pktLength; i++) {
            packet[i] = mRxBuffer.get(0);
            mRxBuffer.remove(0);
        }

        addRxPacketQueue(packet);
        return true;
    }

}
