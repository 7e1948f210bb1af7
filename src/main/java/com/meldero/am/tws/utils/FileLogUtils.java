/*
 * Keeps directory paths under the app's external files directory and appends timestamped lines to
 * one log file per init call. init must run first: it sets the root path, the single-thread writer
 * pool and the log file path. Without init, saveLog throws a NullPointerException on the missing
 * pool. The directory getters create their folder if it is absent and return its path with a
 * trailing separator. saveLog formats each line on the caller's thread and writes it on the pool
 * thread.
 */
package com.meldero.am.tws.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileLogUtils {

    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 时间格式
    private static Context sContext;
    private static ThreadPoolExecutor sSaveLogPool;
    private static String sLogName;
    private static String ROOT_PATH;

    public static void init(Context context) {
        sContext = context;
        // getExternalFilesDir returns null when shared storage is unavailable, which makes this
        // line throw.
        ROOT_PATH = context.getExternalFilesDir(null).getPath() + File.separator;
        // One thread writes lines in submission order, and up to 2000 lines can wait in the queue.
        // When the queue is full, DiscardOldestPolicy drops the oldest waiting line to accept the
        // new one.
        sSaveLogPool = new ThreadPoolExecutor(1,
                1,
                30,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(2000), Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        // The bare name must be set before getFileLogDir, which appends it to the log directory,
        // creates the file and returns the full path that replaces it. Example: root /r/ and time
        // 1000 give /r/appLog/appLog1000.txt.
        sLogName = "appLog" + System.currentTimeMillis() + ".txt";
        sLogName = getFileLogDir();
        Log.e("appLog", "fileName:" + sLogName);
        // The first line of each log file records its own path.
        saveLog(sLogName);
    }

    // 下载完成文件的目录
    public static String getAppDir() {
        String finalPath = ROOT_PATH + "app/" + "filedone" + File.separator;
        File appDir;
        try {
            appDir = new File(finalPath);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
        } catch (Exception e) {
            // mkdirs reports failure by returning false, so this toast appears only when an
            // exception such as a SecurityException is thrown.
            ToastUtils.show("创建日志文件失败");
        }
        return finalPath;
    }

    // 下载临时文件的目录
    public static String getAppTempDir() {
        String finalPath = ROOT_PATH + "app/" + "filetemp" + File.separator;
        File appDir;
        try {
            appDir = new File(finalPath);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
        } catch (Exception e) {
            ToastUtils.show("创建日志文件失败");
        }
        return finalPath;
    }

    // log日志路径
    public static String getFileLogDir() {
        String finalPath = ROOT_PATH + "appLog" + File.separator;
        File appDir;
        try {
            appDir = new File(finalPath);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            finalPath += sLogName;
            File appLogFile = new File(finalPath);
            if (!appLogFile.exists()) {
                appLogFile.createNewFile();
            }
        } catch (Exception e) {
            ToastUtils.show("创建日志文件失败");
        }
        return finalPath;
    }


    public static void saveLog(String log) {
        long currTime = System.currentTimeMillis();
        String formattedTime;
        // SimpleDateFormat is not thread-safe, so the shared instance is only used under its own
        // lock. The resulting line reads "<millis>:<yyyy-MM-dd HH:mm:ss>  <log>".
        synchronized (sDateFormat) {
            formattedTime = sDateFormat.format(currTime);
        }
        String result = currTime + ":" + formattedTime + "  " + log;
        sSaveLogPool.execute(new Runnable() {
            @Override
            public void run() {
                FileWriter mFileWriter = null;
                BufferedWriter mBufferedWriter = null;
                try {
                    Log.e("appLog", "log doing:" + result);
                    // Opened in append mode and closed after every line, so each line reaches the
                    // file before the next one is written.
                    mFileWriter = new FileWriter(new File(sLogName), true);
                    mBufferedWriter = new BufferedWriter(mFileWriter);
                    mBufferedWriter.write(result);
                    mBufferedWriter.newLine();
                    mBufferedWriter.close();
                    mFileWriter.close();
                } catch (Exception e) {
                    Log.e("appLog", e.toString());
                    ToastUtils.show("日志记录异常！");
                } finally {
                    try {
                        // Closing writers that are already closed has no effect. If the writer was
                        // never created, these fields are still null and the resulting exception
                        // is swallowed.
                        mBufferedWriter.close();
                        mFileWriter.close();
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    public static void deleteAllApp() {
    }
}
