/*
 * Buffers LogEvent lines in a queue, and one background thread writes each line's text to a file
 * and flushes it. startLogger opens the file and starts the thread, and addEventToQueue queues
 * events only while the logger runs. stop only clears the running flag; the thread keeps polling
 * until the queue is empty and then closes the writer.
 */
package com.lorvevel.liblogdump.twomicdump;

import android.os.Environment;

import com.lorvevel.liblogdump.LogEvent;
import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes the 2-mic dump lines to a text file under the external storage directory, in the given
 * folder, on its own thread. stop() lets the thread write what is queued, then close the file.
 */
public class AirDumpLogger {
    private static final String TAG = "AirDumpLogger";
    private LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private final LinkedBlockingQueue<LogEvent> mEventQueue = new LinkedBlockingQueue<>();
    /**
     * Volatile, so the writer thread sees a stop() made from another thread.
     */
    private volatile boolean mIsRunning;

    public void startLogger(String folder, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        final Writer writer;
        try {
            // If the file cannot be opened, the logger never starts and later events are dropped.
            writer = new FileWriter(new File(dir, fileName));
        } catch (IOException e) {
            gLogger.e(e);
            return;
        }
        mIsRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs until the logger is stopped and the queue is drained; the 100 ms poll
                    // timeout lets the loop notice stop() even when no events arrive.
                    while (mIsRunning || !mEventQueue.isEmpty()) {
                        LogEvent event = mEventQueue.poll(100, TimeUnit.MILLISECONDS);
                        if (event != null) {
                            // Only logStr is written; logType is not used and no line break is
                            // added here.
                            writer.write(event.logStr);
                            writer.flush();
                        }
                    }
                } catch (Exception e) {
                    gLogger.e(e);
                } finally {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        gLogger.e(e);
                    }
                }
                gLogger.d(TAG, "logger stopped");
            }
        }, TAG).start();
    }

    public void addEventToQueue(LogEvent event) {
        if (mIsRunning) {
            mEventQueue.offer(event);
        }
    }

    public void stop() {
        mIsRunning = false;
    }
}
