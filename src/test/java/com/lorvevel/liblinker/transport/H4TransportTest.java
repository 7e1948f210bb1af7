/*
 * Checks that H4Transport rebuilds whole frames from the chunks it is fed, whether a frame is
 * split across chunks, shares a chunk with another frame, or sits behind stray bytes. It also
 * checks that outgoing data is cut into pieces no longer than the MTU. Each finished frame waits
 * in a receive queue, and each piece in a transmit queue, until the test reads the front and pops
 * it.
 */
package com.lorvevel.liblinker.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** RACE frames rebuilt from the chunks a link delivers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H4TransportTest {
    /**
     * A nine-byte frame whose third byte, 5, equals the number of bytes after the fourth (01 0C 00
     * 'A' 'B'). The first test feeds it in pieces of 2, 3 and 4 bytes.
     */
    static final byte[] CHIP_NAME_RESP = {0x05, 0x5B, 0x05, 0x00, 0x01, 0x0C, 0x00, 'A', 'B'};
    /**
     * A seven-byte frame whose third byte, 3, equals the number of bytes after the fourth.
     */
    static final byte[] NVDM_RESP = {0x05, 0x5B, 0x03, 0x00, 0x03, 0x0C, 0x00};

    @Test
    public void frameSplitAcrossChunksComesOutWhole() {
        H4Transport transport = new H4Transport();

        // parseRxDataToPacket returns false while no frame is complete, and after 5 of the 9 bytes
        // nothing is queued yet.
        assertFalse(transport.parseRxDataToPacket(new byte[]{0x05, 0x5B}));
        assertFalse(transport.parseRxDataToPacket(new byte[]{0x05, 0x00, 0x01}));
        assertEquals(0, transport.getRxPacketQueueSize());
        // The last four bytes bring the count to nine, so the frame is queued and the call returns
        // true.
        assertTrue(transport.parseRxDataToPacket(new byte[]{0x0C, 0x00, 'A', 'B'}));

        assertEquals(1, transport.getRxPacketQueueSize());
        assertArrayEquals(CHIP_NAME_RESP, transport.getRxPacketFront());
    }

    @Test
    public void noiseIsSkippedAndTwoFramesInOneChunkSeparate() {
        H4Transport transport = new H4Transport();
        // The chunk holds 1 + 7 + 9 = 17 bytes: one noise byte, then both frames back to back.
        byte[] chunk = new byte[1 + NVDM_RESP.length + CHIP_NAME_RESP.length];
        // 0x33 is not 0x05, the value both frames start with, so the parser has to drop it before
        // the first frame.
        chunk[0] = 0x33;
        System.arraycopy(NVDM_RESP, 0, chunk, 1, NVDM_RESP.length);
        System.arraycopy(CHIP_NAME_RESP, 0, chunk, 1 + NVDM_RESP.length, CHIP_NAME_RESP.length);

        assertTrue(transport.parseRxDataToPacket(chunk));

        assertEquals(2, transport.getRxPacketQueueSize());
        assertArrayEquals(NVDM_RESP, transport.getRxPacketFront());
        // Popping the front frame exposes the second frame, so the two frames come out in the
        // order they were sent.
        transport.popRxPacketFront();
        assertArrayEquals(CHIP_NAME_RESP, transport.getRxPacketFront());

        // a noise byte that looks like an HCI event is dropped and the frame behind it still comes out
        transport = new H4Transport();
        chunk = new byte[1 + NVDM_RESP.length];
        chunk[0] = 0x04;
        System.arraycopy(NVDM_RESP, 0, chunk, 1, NVDM_RESP.length);
        assertTrue(transport.parseRxDataToPacket(chunk));
        assertArrayEquals(NVDM_RESP, transport.getRxPacketFront());
    }

    @Test
    public void txDataIsCutByMtu() {
        H4Transport transport = new H4Transport();

        // An MTU of 4 cuts the nine bytes into pieces of 4, 4 and 1, so three packets are queued.
        transport.parseTxDataToPacket(CHIP_NAME_RESP, 4);

        assertEquals(3, transport.getTxPacketQueueSize());
        assertArrayEquals(new byte[]{0x05, 0x5B, 0x05, 0x00}, transport.getTxPacketFront());
        transport.popTxPacketFront();
        transport.popTxPacketFront();
        // Once the two four-byte pieces are popped, only the ninth byte, 'B', remains.
        assertArrayEquals(new byte[]{'B'}, transport.getTxPacketFront());
    }
}
