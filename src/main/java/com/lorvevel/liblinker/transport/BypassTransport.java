package com.lorvevel.liblinker.transport;

import java.util.Arrays;

/**
 * No framing: each received chunk is one Rx packet, and Tx data is only cut into mtu-sized
 * packets.
 */
public class BypassTransport extends AbstractTransport {
    public BypassTransport() {
        TAG = "BypassTransport";
    }

    @Override
    public boolean parseRxDataToPacket(byte[] rawData) {
        return addRxPacketQueue(rawData);
    }

    @Override
    public boolean parseTxDataToPacket(byte[] rawData, int mtu) {
        for (int from = 0; from < rawData.length; from += mtu) {
            if (!addTxPacketQueue(Arrays.copyOfRange(rawData, from, Math.min(from + mtu, rawData.length))))
                return false;
        }
        return true;
    }
}
