package com.lorvevel.liblogdump;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the dump parsers: a parser turns each raw RACE packet into bytes for the log file
 * (log queue) and optionally text for the listeners (texture queue). The file lies under the
 * app's external files directory, in the given folder.
 */
public abstract class AbstractLogParser {
    public enum Type {
        Mimidump, Offlinedump, Onlinedump, AncDump
    }

    protected static final String TAG = "AbstractLogParser";
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected Queue<byte[]> mLogQueue = new ConcurrentLinkedQueue<>();
    protected Queue<String> mTextureQueue = new ConcurrentLinkedQueue<>();
    private File mLogFile;
    private FileOutputStream mOutputStream;

    public synchronized void createLogFile(Context context, String folder, String fileName) {
        File dir = new File(context.getExternalFilesDir(null), folder);
        dir.mkdirs();
        mLogFile = new File(dir, fileName);
        try {
            mOutputStream = new FileOutputStream(mLogFile);
        } catch (IOException e) {
            gLogger.e(e);
        }
    }

    /**
     * @param packet one whole RACE frame, head byte first
     */
    public abstract void parseRxDataToQueue(byte[] packet);

    public byte[] getLogQueueFront() {
        return mLogQueue.poll();
    }

    public int getTextureQueueSize() {
        return mTextureQueue.size();
    }

    public String getTextureQueueFront() {
        return mTextureQueue.poll();
    }

    /**
     * Writes through at once, so the file holds every chunk handed in so far. Nothing is written
     * once stopped.
     */
    public synchronized void logToFile(byte[] bytes) throws IOException {
        if (bytes == null || mOutputStream == null) {
            return;
        }
        mOutputStream.write(bytes);
        mOutputStream.flush();
    }

    public synchronized void stop() {
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                gLogger.e(e);
            }
            mOutputStream = null;
        }
    }

    /**
     * Renames the log file, in its folder, to newname followed by extName.
     */
    public synchronized void renameLogfile(String newname, String extName) {
        if (mLogFile == null) {
            return;
        }
        File renamed = new File(mLogFile.getParentFile(), newname + extName);
        if (mLogFile.renameTo(renamed)) {
            mLogFile = renamed;
        }
    }

    /**
     * @return the path of the log file, after any rename
     */
    public String getNewLogFileName() {
        return mLogFile == null ? null : mLogFile.getPath();
    }

    protected static byte[] dataFrom(byte[] packet, int offset) {
        if (packet.length <= offset) {
            return new byte[0];
        }
        byte[] data = new byte[packet.length - offset];
        System.arraycopy(packet, offset, data, 0, data.length);
        return data;
    }
}
