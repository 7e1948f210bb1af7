package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

/**
 * Reads the firmware's build information (text) and writes it to the given file, which the
 * online log's decoder needs beside the log.
 */
public class StageGetBuildInfo extends DumpStage {
    public static final int RACE_ID = 0x1E0A;
    private String mFilePath;

    public StageGetBuildInfo(LorvevelDumpMgr mgr, String filePath) {
        super(mgr, RACE_ID);
        mFilePath = filePath;
    }

    @Override
    protected void parseData(byte[] packet) {
        String info = Converter.hexToAsciiString(Arrays.copyOfRange(packet, 7, packet.length), (byte) 0);
        try (Writer writer = new FileWriter(mFilePath)) {
            writer.write(info);
        } catch (IOException e) {
            gLogger.e(e);
            gLorvevelDumpListenerMgr.notifyRespError(getSimpleName(), e.getMessage());
        }
    }
}
