/*
 * Appends timestamped lines to one log file under the app's external files directory, writing on a
 * single background thread. init must run before any other call: it sets the root path, builds the
 * pool and turns sLogName into the full path of appLogSdk/appLog<millis>.txt, creating the folder
 * and file. saveLog formats each line on the caller's thread and queues the file write. getAppDir
 * and getAppTempDir create their folders on first use and return the path with a trailing
 * separator.
 */
package com.clj.fastble.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileLogUtils2 {
    private static Context sContext;
    private static String ROOT_PATH;
    private static ThreadPoolExecutor sSaveLogPool;
    private static String sLogName;
    /**
     * SimpleDateFormat is not thread-safe, so saveLog locks on this instance while formatting.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void init(Context context) {
        sContext = context;
        ROOT_PATH = sContext.getExternalFilesDir(null).getPath() + File.separator;
        // One core thread and a maximum of one thread keep lines in the order they were queued.
        // The queue holds 2000 tasks; past that, DiscardOldestPolicy drops the oldest pending line
        // to make room.
        sSaveLogPool = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(2000), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
        // The order matters: sLogName first holds the bare file name, getFileLogDir appends it to
        // the folder, and the full path it returns replaces the bare name.
        sLogName = "appLog" + System.currentTimeMillis() + ".txt";
        sLogName = getFileLogDir();
        Log.e("appLog", "fileName:" + sLogName);
        // The first entry written is the log file's own path.
        saveLog(sLogName);
    }

    public static String getAppDir() {
        String sDirPath = ROOT_PATH + "app/filedone" + File.separator;
        try {
            File dir = new File(sDirPath);
            if (!dir.exists())
                dir.mkdirs();
        } catch (Exception e) {
            Toast.makeText(sContext, "创建日志文件失败", Toast.LENGTH_SHORT).show();
        }
        return sDirPath;
    }

    public static String getAppTempDir() {
        String sDirPath = ROOT_PATH + "app/filetemp" + File.separator;
        try {
            File dir = new File(sDirPath);
            if (!dir.exists())
                dir.mkdirs();
        } catch (Exception e) {
            Toast.makeText(sContext, "创建日志文件失败", Toast.LENGTH_SHORT).show();
        }
        return sDirPath;
    }

    public static String getFileLogDir() {
        String sDirPath = ROOT_PATH + "appLogSdk" + File.separator;
        try {
            File dir = new File(sDirPath);
            if (!dir.exists())
                dir.mkdirs();
            // Expects sLogName to still hold the bare file name, as it does during init.
            sDirPath += sLogName;
            File file = new File(sDirPath);
            if (!file.exists())
                file.createNewFile();
        } catch (Exception e) {
            Toast.makeText(sContext, "创建日志文件失败", Toast.LENGTH_SHORT).show();
        }
        return sDirPath;
    }

    public static void saveLog(String str) {
        final long currentTime = System.currentTimeMillis();
        final String formatted;
        synchronized (sDateFormat) {
            formatted = sDateFormat.format(new Date(currentTime));
        }
        // The line is epoch milliseconds, a colon, the formatted time, two spaces, then the
        // message.
        final String log = currentTime + ":" + formatted + "  " + str;
        sSaveLogPool.execute(new Runnable() {
            @Override
            public void run() {
                Log.e("appLog", "log doing:" + log);
                FileWriter fileWriter = null;
                BufferedWriter bw = null;
                try {
                    // Opens the file in append mode for each line and closes it again after
                    // writing.
                    fileWriter = new FileWriter(new File(sLogName), true);
                    bw = new BufferedWriter(fileWriter);
                    bw.write(log);
                    bw.newLine();
                    bw.close();
                    fileWriter.close();
                } catch (Exception e) {
                    Log.e("appLog", e.toString());
                    // A Toast must be shown from the main thread, so the failure message is posted
                    // through a main-looper Handler.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(sContext, "日志记录异常！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    try {
                        bw.close();
                        fileWriter.close();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public static void deleteAllApp() {
    }
}
