/*
 * Splits a text message into 20-byte framed packets and writes them over BLE to one saved device,
 * then waits for a reply. A static Handler timer re-sends the last message every 2 seconds, up to
 * three times. Each call to bytesToJosn cancels that timer and rebuilds incoming frames into a
 * string. All state is static and shared: the device, the characteristic UUIDs, the last message
 * and its callback, the retry counter, and the isOpenSend gate, which blocks new sends while
 * retries run. The constructor must run with a device before any send does anything.
 */
package com.clj.fastble.bluetooth;

import android.os.Handler;

import com.clj.fastble.BleManager;
import com.clj.fastble.StringUtils;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.utils.BleLog;
import com.clj.fastble.utils.FileLogUtils2;
import com.clj.fastble.utils.HexUtil;
import com.clj.fastble.utils.MyLog;
import com.meldero.am.tws.event.DevicesInfoEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;

public class CommJosn {

    static Handler handler = new Handler();
    static int index = 0;
    static int ReCount = 3;
    public static boolean isOpenSend = true;
    /**
     * Retry timer. Each run while index < ReCount re-sends the saved message and schedules itself
     * again 2 s later. The run after the third re-send reports failure. Trace: a send at t=0 gives
     * re-sends at 2, 4 and 6 s. At 8 s index equals 3, so the failure JSON goes to the notify
     * callback and event 12 is posted.
     */
    static Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (index < ReCount) {
                // Closing the gate here stops sendJosn and sendHex from interleaving a new message
                // with the retries.
                isOpenSend = false;
                index++;
                ReSendJosn(RejosnStr, RebleWriteCallback);
                MyLog.i("CommJosn", "消息---开始重发");
                FileLogUtils2.saveLog("CommJosn：消息---开始重发");
                handler.postDelayed(this, 2000);
            } else {
                if (BleConnector.mbleNotifyCallback != null) {
                    if (index == ReCount) {
                        BleConnector.mbleNotifyCallback.onCharacteristicChangedJosn("{\"RECEIVE\": \"FAILURE\"}");
                        EventBus.getDefault().post(new DevicesInfoEvent(12, null));
                    }
                }
                // Resetting the counter and reopening the gate lets the next sendJosn go through.
                index = 0;
                isOpenSend = true;
                MyLog.i("CommJosn", "消息---停止重发");
                FileLogUtils2.saveLog("CommJosn：消息---停止重发");

                handler.removeCallbacks(runnable);
                // Request failed!
            }
        }
    };



    public static int sAppDelay;
    public static int sSdkDelay;
    public static String base_uuid_main = "5052494d-2dab-0341-6972-6f6861424c45";
    public static String base_uuid_RX = "43484152-2dab-3241-6972-6f6861424c45";
    public static final String base_uuid_notity  = "43484152-2dab-3141-6972-6f6861424c45";
    public static BleNotifyCallback mNotifyCallback;
    /**
     * Reassembly buffer for incoming frames, sized from the packet total announced in frame 0.
     */
    public static byte[] bytes1;
    private static BleDevice bleDevice_conn ;
    /**
     * Last decoded outgoing message, which the timer passes back to ReSendJosn.
     */
    private static String RejosnStr = "";
    private static BleWriteCallback RebleWriteCallback;


    /**
     * A null argument keeps the earlier static value, so the device and UUIDs persist across
     * instances.
     */
    public CommJosn(String uuid_main, String uuid_RX, BleDevice bleDevice) {
        if (uuid_main!=null){
            base_uuid_main = uuid_main;
        }
        if (uuid_RX!=null) {
            base_uuid_RX = uuid_RX;
        }
        if (bleDevice!=null) {
            bleDevice_conn = bleDevice;
        }
    }

    /**
     * Returns without writing when the text is empty, when no device is set, or while a retry
     * cycle is running. The text is URL-decoded as GBK before framing.
     */
    public static void sendJosn(String josn, BleWriteCallback bleWriteCallback) {
        if (josn.length() == 0) {
            return;
        }
        if (bleDevice_conn == null) {
            return;
        }
        if (!isOpenSend){
            return;
        }
        MyLog.d("发送---CommJosn", "josn" + josn);
        FileLogUtils2.saveLog("发送--CommJosn：josn" + josn);
        try {
            RejosnStr = URLDecoder.decode(josn, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RebleWriteCallback = bleWriteCallback;

        // String.getBytes uses the platform default charset, so the payload bytes are in that
        // encoding.
        byte[] josnGetBytes = RejosnStr.getBytes();
        BleLog.d("CommJosn--josnGetBytes"+josn.getBytes());
        int mUploadCount;
        // Packet count is the byte length divided by 13, rounded up. For example, 27 bytes give 3
        // packets and 26 bytes give 2.
        if (josnGetBytes.length % 13 == 0) {
            mUploadCount = josnGetBytes.length / 13;
        } else {
            mUploadCount = josnGetBytes.length / 13 + 1;
        }

        int content = 0;
        for (int i = 0; i < mUploadCount; i++) {

            // Frame layout, 20 bytes: 0xEE 0xEE, packet index, packet total, 13 payload bytes at
            // offsets 4 to 16, a zero at offset 17, then 0xEF 0xEF.
            byte[] uploadBuffer = new byte[]{(byte) 0xee, (byte) 0xee, (byte) i, (byte) mUploadCount, 0, 0, 0, 0, 0,0, 0, 0, 0, 0, 0, 0, 0,0,(byte) 0xef,(byte) 0xef};

            for (int j = 0; j < 13; j++) {
                // In the last packet, payload slots past the end of the text stay zero.
                if (josnGetBytes.length > j + content) {
                    uploadBuffer[j + 4] = josnGetBytes[j + content];
                }
            }
            content += 13;
            // Waits 200 ms between packets (not before the first) on the calling thread, so N
            // packets block the caller for (N-1)*200 ms.
            if (i > 0) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("按照通信协议处理后的数据：" + StringUtils.Bytes2hexStr(uploadBuffer));
            BleManager.getInstance().write(bleDevice_conn, base_uuid_main, base_uuid_RX, uploadBuffer, bleWriteCallback);
        }
        // Only bytesToJosn or reaching the retry limit cancels this timer; a new send restarts it.
        handler.removeCallbacks(runnable);
        // The first re-send fires 2 s after the last packet is queued.
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Frames text exactly as sendJosn does, but skips the GBK decoding, the isOpenSend gate and
     * the timer restart; the runnable drives its repeats. Text and callback are saved before the
     * device check.
     */
    public static void ReSendJosn(String josn, BleWriteCallback bleWriteCallback) {
        RejosnStr=josn;
        RebleWriteCallback=bleWriteCallback;
        if (bleDevice_conn == null) {
            return;
        }
        MyLog.d("重发--CommJosn", "ReSendJosnjosn" + josn);
        FileLogUtils2.saveLog("重发--CommJosn：ReSendJosnjosn" + josn);

        byte[] josnGetBytes = josn.getBytes();
        int mUploadCount;
        if (josnGetBytes.length % 13 == 0) {
            mUploadCount = josnGetBytes.length / 13;
        } else {
            mUploadCount = josnGetBytes.length / 13 + 1;
        }

        int content = 0;
        for (int i = 0; i < mUploadCount; i++) {

            byte[] uploadBuffer = new byte[]{(byte) 0xee, (byte) 0xee, (byte) i, (byte) mUploadCount, 0, 0, 0, 0, 0,0, 0, 0, 0, 0, 0, 0, 0,0,(byte) 0xef,(byte) 0xef};

            for (int j = 0; j < 13; j++) {
                if (josnGetBytes.length > j + content) {
                    uploadBuffer[j + 4] = josnGetBytes[j + content];
                }
            }
            content += 13;
            if (i > 0) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            BleManager.getInstance().write(bleDevice_conn, base_uuid_main, base_uuid_RX, uploadBuffer, bleWriteCallback);
        }

    }


    /**
     * Sends the hex-decoded bytes as one unframed write and starts no retry timer, although an
     * open retry cycle still blocks it.
     */
    public static void sendHex(String hexStr,BleWriteCallback bleWriteCallback) {
        if (bleDevice_conn == null){
            return;
        }
        if (!isOpenSend){
            return;
        }
        byte[] data = HexUtil.hexStringToBytes(hexStr);
        BleManager.getInstance().write(
                bleDevice_conn,
                base_uuid_main,
                base_uuid_RX,
                data,
                bleWriteCallback);
    }

    public static String Strings ;
    /**
     * Rebuilds framed packets. Index 0 allocates total*13 bytes and fills the first slot; each
     * later index fills slot index*13 if a buffer exists. Only when index equals total-1 is the
     * text decoded and returned. Frames before that return the null set by frame 0. Example: total
     * 3 gives 39 bytes, filled at 0, 13 and 26, and frame 2 triggers decoding.
     */
    public static String bytesToJosn(byte[] datas) {
        if (datas.length < 1) { return null; }
        if (datas[0] == (byte) 0xee && datas[1] == (byte) 0xee) {
            try {
                if (datas[2] == 0) {
                    Strings = null;
                    bytes1 = new byte[datas[3] * 13];
                    for (int i = 0; i < 13; i++) {
                        bytes1[i] = datas[i + 4];
                    }
                } else {
                    if (bytes1!=null) {
                        for (int i = 0; i < 13; i++) {
                            bytes1[datas[2] * 13 + i] = datas[i + 4];
                        }
                    }
                }
                if (datas[3] == (datas[2] + 1)) {

                    try {
                        // Cuts the text at the first '}' inclusive, which drops the zero padding.
                        // If there is no '}', indexOf is -1 and the result is an empty string.
                        Strings = new String(bytes1).substring(0, new String(bytes1).indexOf("}") + 1);
                        String josn = new String(bytes1).trim();
                        MyLog.i("收到--Commjosn", josn);
                        FileLogUtils2.saveLog("收到--CommJosn：" + josn);

                    } catch (Exception e) {
                        Strings = null;
                    }
                }
            }catch (Exception e) {
                Strings = null;
            }
        } else {
            Strings =  null;
        }
        // Runs for every call, matching frame or not, so any incoming data stops retries and
        // reopens sending.
        index=0;
        isOpenSend=true;
        handler.removeCallbacks(runnable);
        return Strings;
    }
}
