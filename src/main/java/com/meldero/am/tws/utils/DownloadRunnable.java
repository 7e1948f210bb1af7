/*
 * Downloads urlPath in its own thread into a temp file named taskId, reporting percentage progress
 * as bytes arrive. When the download completes it moves the file to the finished directory and
 * compares its MD5 with the server's "md5" response header. Attempts repeat while tryTime is below
 * 3: a verified, uncancelled attempt jumps it to 3, and a failed one adds 1. finish is reported
 * when the count reaches exactly 3. destroy() stops a running download from another thread, and
 * both directories come from FileLogUtils, which must already hold its root path.
 */
package com.meldero.am.tws.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRunnable extends Thread {

    // 网络连接
    HttpURLConnection urlConn;
    // 输入流
    InputStream inputStream;
    // 重试次数
    volatile int tryTime = 0;
    // 下载地址
    public String urlPath;

    public int type;

    // 是否正在下载
    volatile boolean isdownloading = false;
    // 回调接口
    DownloadListenner mDownloadListenner;
    // 任务id，同时用作文件名
    String taskId;

    public DownloadRunnable(String urlPath, String taskId, DownloadListenner listenner) {
        this.urlPath = urlPath;
        this.mDownloadListenner = listenner;
        this.taskId = taskId;
    }

    /**
     * Does its work on a new thread so the caller never waits on file deletion or on closing the
     * network stream. A finally block in run that then sees both values moves tryTime from 3 to 4,
     * so the == 3 check fails and finish is not called.
     */
    public void destroy() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    tryTime = 3;
                    isdownloading = false;
                    // 先删除本地临时文件 再停止线程
                    File temp_file = new File(FileLogUtils.getAppTempDir() + taskId);
                    if (temp_file.exists()) {
                        temp_file.delete();
                    }
                    // 删除下载的任务
                    File file = new File(FileLogUtils.getAppDir() + taskId);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (null != inputStream) {
                        inputStream.close();
                    }
                    if (null != urlConn) {
                        urlConn.disconnect();
                    }
                } catch (Exception e) {
                }
            }
        });
        thread.start();
    }

    /**
     * Holds the Content-Length of the current attempt, which is -1 when the server does not send
     * one.
     */
    private long fileSize = 0;

    @Override
    public void run() {
        while (tryTime < 3) {
            //开始下载
            isdownloading = true;
            boolean isfinish = false;
            RandomAccessFile accessFile = null;
            try {
                URL url = new URL(urlPath);
                urlConn = (HttpURLConnection) url.openConnection();
                // These are milliseconds: 500,000 ms (500 s) to connect and 1,000,000 ms (1000 s)
                // between reads.
                urlConn.setConnectTimeout(5 * 100000);
                urlConn.setReadTimeout(10 * 100000);
                urlConn.disconnect();

                //获取文件大小
                long length = urlConn.getContentLength();
                fileSize = length;
                // 判断文件夹是否存在
                isFolderExist();
                // 下载路径
                String path = FileLogUtils.getAppTempDir() + this.taskId;
                File file = new File(path);
                // 第一参数：是文件的路径 第二个参数：r:只读 rw:支持读取也支持写入
                accessFile = new RandomAccessFile(file, "rwd");
                // 设置文件的大小
                accessFile.setLength(Math.max(length, 0));

                inputStream = urlConn.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                int len;
                long currLen = 0;
                while ((len = inputStream.read(buffer)) != -1 && isdownloading) {
                    accessFile.write(buffer, 0, len);
                    currLen += len;
                    //获取下载的百分比
                    int progress = (int) (100 * currLen / fileSize);
                    //将当前下载进度回调出去
                    if (mDownloadListenner != null && fileSize > 0) {
                        mDownloadListenner.progress(progress);
                    }
                }
                // An attempt counts as complete when the bytes read equal the declared length, or
                // when the length is unknown and the download was not cancelled.
                if (currLen == length || (length < 0 && isdownloading)) {
                    isfinish = true;
                }
                if (isfinish) {
                    // 临时文件移到完成目录后比对md5
                    isfinish = RenameFile(taskId, taskId);
                    if (isfinish) {
                        String md5FromNet = urlConn.getHeaderField("md5");
                        String md5 = CommonUtils.getFileMD5(new File(FileLogUtils.getAppDir() + taskId));
                        if (!TextUtils.isEmpty(md5FromNet)) {
                            md5FromNet = md5FromNet.trim().toLowerCase();
                        }
                        // A missing or empty md5 header also counts as a mismatch, so a server
                        // that omits it makes every attempt fail until the three tries are used
                        // up.
                        isfinish = !TextUtils.isEmpty(md5FromNet) && !TextUtils.isEmpty(md5)
                                && md5FromNet.equalsIgnoreCase(md5);
                        FileLogUtils.saveLog( "KK:" + md5FromNet + " FF:" + md5);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (null != accessFile) {
                    try {
                        accessFile.close();
                    } catch (Exception e) {
                    }
                }
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (null != urlConn) {
                    urlConn.disconnect();
                }
                // A download verified after destroy has cleared isdownloading still counts as a
                // failed attempt.
                if (isfinish && isdownloading) {
                    tryTime = 3;
                } else {
                    tryTime++;
                }
                // Example: three failures take tryTime to 1, 2 and then 3, giving finish(false); a
                // success on the second try takes it from 1 straight to 3, giving finish(true).
                if (tryTime == 3 && null != mDownloadListenner) {
                    mDownloadListenner.finish(isfinish);
                }
            }
        }
    }

    // 重命名 下载临时文件为  下载任务
    public static boolean RenameFile(String oldFilePath, String newFileName) {
        // 删除已经存在的需要命名的文件
        File temp_file = new File(FileLogUtils.getAppDir() + newFileName);
        if (temp_file.exists()) {
            temp_file.delete();
        }
        // 重命名
        File oldFile = new File(FileLogUtils.getAppTempDir() + oldFilePath);
        File dir = new File(FileLogUtils.getAppDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return oldFile.renameTo(new File(FileLogUtils.getAppDir() + newFileName));
    }

    /**
     * 判断文件夹是否存在
     */
    private static boolean isFolderExist() {
        boolean isCreateSucces = false;
        try {
            File dirFirstFolder = new File(FileLogUtils.getAppTempDir());
            if (!dirFirstFolder.exists()) {
                if (dirFirstFolder.mkdirs()) {
                    isCreateSucces = true;
                }
            } else {
                isCreateSucces = true;
            }
        } catch (Exception e) {

        }
        return isCreateSucces;
    }

    // 监听接口
    public interface DownloadListenner {
        void finish(boolean suc);

        void progress(int progress);
    }
}
