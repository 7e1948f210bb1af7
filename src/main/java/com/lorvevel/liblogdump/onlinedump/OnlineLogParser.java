package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.liblogdump.AbstractLogParser;
import com.lorvevel.libutils.Converter;

import java.nio.charset.StandardCharsets;

/**
 * Online log: each log indication carries one text line from byte 6 (up to a 0 byte); the line
 * goes to the file and to the online log listener.
 */
public class OnlineLogParser extends AbstractLogParser {
    @Override
    public void parseRxDataToQueue(byte[] packet) {
        String line = Converter.hexToAsciiString(dataFrom(packet, 6), (byte) 0);
        mLogQueue.offer((line + "\n").getBytes(StandardCharsets.US_ASCII));
        mTextureQueue.offer(line);
    }
}
