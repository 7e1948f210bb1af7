package com.lorvevel.liblogdump.minidump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

/**
 * Reads why the device last booted; the reply carries the reason as text.
 */
public class StageGetBootReason extends DumpStage {
    public static final int RACE_ID = 0x1E02;

    public StageGetBootReason(LorvevelDumpMgr mgr) {
        super(mgr, RACE_ID);
    }

    @Override
    protected void parseData(byte[] packet) {
        gLorvevelDumpListenerMgr.notifyBootReason(Converter.hexToAsciiString(Arrays.copyOfRange(packet, 7, packet.length), (byte) 0));
    }
}
