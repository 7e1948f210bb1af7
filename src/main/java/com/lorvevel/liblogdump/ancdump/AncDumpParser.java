package com.lorvevel.liblogdump.ancdump;

import com.lorvevel.liblogdump.AbstractLogParser;

/**
 * ANC dump: the data of each ANC dump indication (from byte 6) is written to the file as binary.
 */
public class AncDumpParser extends AbstractLogParser {
    @Override
    public void parseRxDataToQueue(byte[] packet) {
        mLogQueue.offer(dataFrom(packet, 6));
    }
}
