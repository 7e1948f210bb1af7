/*
 * Queues raw log bytes and drains them on a background LogThread through the parser chosen by
 * changeParser, which writes parsed output to a log file and forwards text to the dump listeners.
 * Callers must run changeParser before any call that uses mParser, and startLogger before stop,
 * continueLogger or cancel, since those lock on the queue that startLogger creates. The volatile
 * mIsRunning flag ends the thread loop; continueLogger only sets it again and starts no thread, so
 * a loop that has already exited needs startLogger.
 */
package com.lorvevel.liblogdump;

import android.content.Context;

import com.lorvevel.liblogdump.ancdump.AncDumpParser;
import com.lorvevel.liblogdump.minidump.LogDumpParser;
import com.lorvevel.liblogdump.onlinedump.OnlineLogParser;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * only for Lorvevel Log
 **/
public class AirorhaLinkDbgLogRaw {
    private LorvevelLogger mLogger;
    private static String TAG = "AirorhaLinkDbgLogRaw";

    private String mFolder = "";
    private String mFilename = "";

    private BlockingQueue<byte[]> mLogRawQueue;
    private LogThread mLogThread;

    private volatile boolean mIsRunning;

    private AbstractLogParser mParser;
    private AbstractLogParser.Type mType;
    private LorvevelDumpListenerMgr gLorvevelDumpListenerMgr = LorvevelDumpListenerMgr.getInstance();

    public AirorhaLinkDbgLogRaw(String folder, String filename) {
        mFolder = folder;
        mFilename = filename;
        mLogger = LorvevelLogger.getInstance();
    }

    public void renameLogFileByLogHeader(String newname, String extName) {
        mParser.renameLogfile(newname, extName);
    }

    public String getNewLogFileName() {
        return mParser.getNewLogFileName();
    }

    public void changeParser(Context context, AbstractLogParser.Type type) {
        mLogger.d(TAG, "changeParser: " + type);
        mType = type;
        // Types without a case leave mParser as it was; AncDump falls through to default, which
        // only breaks.
        switch (type) {
            case Mimidump:
            case Offlinedump:
                mParser = new LogDumpParser();
                break;
            case Onlinedump:
                mParser = new OnlineLogParser();
                break;
            case AncDump:
                mParser = new AncDumpParser();
            default:
                break;
        }
        mParser.createLogFile(context, mFolder, mFilename);
    }

    public void startLogger() {
        mIsRunning = true;
        // A new queue is built on each start, so bytes left in an earlier queue are no longer
        // read.
        mLogRawQueue = new LinkedBlockingQueue<byte[]>();

        mLogThread = new LogThread();
        mLogThread.start();
    }

    public void stop() {
        synchronized (mLogRawQueue) {
            mIsRunning = false;
            if (mParser != null) {
                mParser.stop();
            }
        }
    }

    public void continueLogger() {
        synchronized (mLogRawQueue) {
            mIsRunning = true;
        }
    }

    public void cancel() {
        synchronized (mLogRawQueue) {
            if (mLogRawQueue != null) {
                mLogRawQueue.clear();
            }

            if (mLogThread != null) {
                mLogThread = null;
            }

            mIsRunning = false;
        }
    }

    /**
     * Locks the same monitor as each LogThread pass, so adding waits while a chunk is parsed;
     * before startLogger the bytes are ignored.
     */
    public synchronized void addRawBytesToQueue(byte[] bytes) {
        if (mLogRawQueue != null) {
            mLogRawQueue.add(bytes);
        }
    }

    public synchronized void logToFile(byte[] bytes) {
        try {
            // A parser failure stops logging: stop clears mIsRunning, so the thread leaves its
            // loop.
            mParser.logToFile(bytes);
        } catch (Exception e) {
            mLogger.d(TAG, e.getMessage());
            stop();
        }
    }

    class LogThread extends Thread {
        public void run() {
            byte[] bytes = null;

            while (mIsRunning) {
                // Each pass takes at most one chunk from the queue, passes it to the parser and
                // writes the parser's current log-queue front to the file.
                synchronized (AirorhaLinkDbgLogRaw.this) {
                    if (mLogRawQueue != null && mLogRawQueue.size() > 0) {
                        bytes = mLogRawQueue.poll();
                        mParser.parseRxDataToQueue(bytes);
                        if (bytes != null) {
                            logToFile( mParser.getLogQueueFront());
                            if (mParser.getTextureQueueSize() > 0) {

                                if (gLorvevelDumpListenerMgr != null) {
                                    // Onlinedump text goes only to the listener registered as
                                    // OnlineLogTabFragment; other types go to every other
                                    // listener.
                                    if(mType == AbstractLogParser.Type.Onlinedump) {
                                        gLorvevelDumpListenerMgr.notifyUpdateOnlineLog(mParser.getTextureQueueFront().trim());
                                    } else {
                                        gLorvevelDumpListenerMgr.notifyUpdateLog(mParser.getTextureQueueFront().trim());
                                    }
                                }
                            }

                            // Onlinedump also asks all listeners to refresh their count after each
                            // chunk.
                            if (mType == AbstractLogParser.Type.Onlinedump) {
                                if (gLorvevelDumpListenerMgr != null) {
                                    gLorvevelDumpListenerMgr.notifyUpdateLogCount();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
