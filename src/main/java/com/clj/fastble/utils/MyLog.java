/*
 * Static logger that sends each message to Logcat and, while writing is enabled, appends it to a
 * file for each day under a fixed folder in external storage. Every w/e/d/i/v overload passes to
 * log, which picks the Logcat method from the message level and BleLog_TYPE, then calls
 * writeLogtoFile. delFile removes the file whose date lies SDCARD_LOG_FILE_SAVE_DAYS days back.
 */
package com.clj.fastble.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyLog {


    /**
     * 蓝牙日志打印是否打开 true:打开 false:关闭
     */
    private static Boolean BleLog_SWITCH = true;
    /**
     * 是否需要将log写到sdcard
     */
    private static Boolean BleLog_WRITE_TO_FILE = BleLog_SWITCH;
    /**
     * 日志输出级别
     */
    private static char BleLog_TYPE = 'v';

    /**
     * SDCARD路径
     */
    public static String BleLog_PATH_SDCARD_DIR = Environment.getExternalStorageDirectory().getPath()+"/gaia_Log/log";
    /**
     * 日志文件保存天数
     */
    private static int SDCARD_LOG_FILE_SAVE_DAYS = 0;
    /**
     * 日志文件名称
     */
    private static String BleLogFILEName = "Log.txt";
    /**
     * 日志内容的时间格式
     */
    private static SimpleDateFormat BleLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 将日志文件以日期命名
     */
    private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");
    public Context context;

    /**
     * 每条 BleLog_ ，都会生成两个重载函数:
     * 一个参数是：String 的TAG，另一个的参数是：没有经过处理的Object
     */
    public static void w(String tag, Object msg) {
        // The Object overloads call toString, so a null msg throws NullPointerException before
        // anything is logged.
        log(tag, msg.toString(), 'w');
    }

    public static void e(String tag, Object msg) {
        log(tag, msg.toString(), 'e');
    }

    public static void d(String tag, Object msg) {
        log(tag, msg.toString(), 'd');
    }

    public static void i(String tag, Object msg) {
        log(tag, msg.toString(), 'i');
    }

    public static void v(String tag, Object msg) {
        log(tag, msg.toString(), 'v');
    }

    public static void w(String tag, String msg) {
        log(tag, msg, 'w');
    }

    public static void e(String tag, String msg) {
        log(tag, msg, 'e');
    }

    public static void d(String tag, String msg) {
        log(tag, msg, 'd');
    }

    public static void i(String tag, String msg) {
        log(tag, msg, 'i');
    }

    public static void v(String tag, String msg) {
        log(tag, msg, 'v');
    }

    /**
     * When BleLog_TYPE is 'v', each level goes to its matching Log method. Otherwise a level not
     * enabled falls through to Log.v rather than being dropped: with type 'e', a 'w' message goes
     * to Log.v. Level 'i' is enabled when the type is 'd' or 'v'.
     */
    private static void log(String tag, String msg, char level) {
        if (BleLog_SWITCH) {
            if ('e' == level && ('e' == BleLog_TYPE || 'v' == BleLog_TYPE)) { // 输出错误信息
                Log.e(tag, msg);
            } else if ('w' == level && ('w' == BleLog_TYPE || 'v' == BleLog_TYPE)) {
                Log.w(tag, msg);
            } else if ('d' == level && ('d' == BleLog_TYPE || 'v' == BleLog_TYPE)) {
                Log.d(tag, msg);
            } else if ('i' == level && ('d' == BleLog_TYPE || 'v' == BleLog_TYPE)) {
                Log.i(tag, msg);
            } else {
                Log.v(tag, msg);
            }
            // The file copy is written for every level, whichever Logcat branch ran.
            if (BleLog_WRITE_TO_FILE)
                writeLogtoFile(String.valueOf(level), tag, msg);
        }
    }

    /**
     * Class-level synchronized, shared with delFile, so concurrent callers do not interleave lines
     * or use the shared SimpleDateFormat instances at the same time.
     */
    private static synchronized void writeLogtoFile(String BleLog_Level, String tag, String text) {
        // 新建或打开日志文件
        // 获取当前日期，将其作为文件名
        Date nowtime = new Date();
        // The day's date in the yyyy-MM-dd pattern followed by "Log.txt", so each calendar day
        // gets its own file.
        String FILEName = logfile.format(nowtime) + BleLogFILEName;
        // 需要写入到文件中的日志数据
        String needWriteMessage = BleLogSdf.format(nowtime) + "    " + BleLog_Level + "    " + tag + "    " + text;
        Environment.getExternalStorageDirectory();

        File BleLogPath = new File(BleLog_PATH_SDCARD_DIR);
        if (!BleLogPath.exists()) {
            BleLogPath.mkdirs();
        }
        File BleLogFILE = new File(BleLogPath.toString(), FILEName);
        if (!BleLogFILE.exists())
            try {
                BleLogFILE.createNewFile();
            } catch (Exception e) {
            }
        /*
         * 将数据追加到文件末尾
         */
        FileWriter filerWriter = null;
        BufferedWriter bufWriter = null;
        try {
            // The true flag appends to the end of the day's file.
            filerWriter = new FileWriter(BleLogFILE, true);
            bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedWriter also closes its FileWriter. The FileWriter is closed
                // on its own only when the BufferedWriter was never created.
                if (bufWriter != null) {
                    bufWriter.close();
                } else if (filerWriter != null) {
                    filerWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除N天前的日志文件
     */
    public static synchronized void delFile() {
        // Builds the file name for the date from getDateBefore. With SDCARD_LOG_FILE_SAVE_DAYS at
        // 0, that date is today, so the current day's file is the one targeted.
        String FILEName = logfile.format(getDateBefore()) + BleLogFILEName;

        File sdcardDir = new File(BleLog_PATH_SDCARD_DIR);
        File file = new File(sdcardDir, FILEName);

        if (file.exists()) {
            file.delete();
        }
    }

    private static Date getDateBefore() {
        Date nowtime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowtime);
        // Calendar is lenient by default, so a day value below 1 rolls back into the previous
        // month instead of failing.
        now.set(Calendar.DATE, now.get(Calendar.DATE)
                - SDCARD_LOG_FILE_SAVE_DAYS);
        return (now.getTime());
    }

}
