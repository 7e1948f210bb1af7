package com.lorvevel.liblogdump.minidump;

import com.lorvevel.liblogdump.AbstractLogParser;
import com.lorvevel.liblogdump.stage.StageReadPage;
import com.lorvevel.libutils.Converter;

/**
 * Minidump and offline dump: the page-read responses are written to the file as binary, page
 * after page. A page response holds status, the page address (4 bytes) and the page data.
 */
public class LogDumpParser extends AbstractLogParser {
    @Override
    public void parseRxDataToQueue(byte[] packet) {
        int raceId = Converter.bytesToU16(packet[5], packet[4]);
        if (raceId == StageReadPage.RACE_ID) {
            mLogQueue.offer(dataFrom(packet, 11));
        } else {
            mLogQueue.offer(dataFrom(packet, 6));
        }
    }
}
