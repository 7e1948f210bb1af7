package com.lorvevel.liblinker.physical.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblinker.physical.AbstractPhysical;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SPP physical layer: an RFCOMM socket to the service record of the link's UUID. A connect thread
 * opens it and a read thread hands every chunk it reads on as received data.
 */
public class SppController extends AbstractPhysical {
    static final String TAG = "SppController";
    /** Error reported through onFailed when the socket cannot be created or connected. */
    public static final int ERROR_CONNECT_FAILED = 1001;
    static final int READ_BUFFER_SIZE = 1024;

    private final Context mCtx;
    private BluetoothAdapter mBluetoothAdapter;
    /** The link opened last; a thread of an older link reports nothing. */
    private volatile Session mSession;

    /** One opened link: its socket, streams and threads. */
    private class Session {
        volatile BluetoothSocket mSocket;
        volatile InputStream mInputStream;
        volatile OutputStream mOutputStream;
        volatile boolean mIsOpened;
        Thread mReadThread;
        /** The first of close(), a read error or a failed connect reports the end. */
        final AtomicBoolean mIsEndReported = new AtomicBoolean(false);

        void connect(BluetoothDevice device, SppLinkParam param) {
            gLogger.d(TAG, "function = connect(): " + param.getLinkAddress() + "; uuid: " + param.getSppUUID());
            try {
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(param.getSppUUID());
                mSocket = socket;
                socket.connect();
                mInputStream = socket.getInputStream();
                mOutputStream = socket.getOutputStream();
            } catch (IOException | SecurityException e) {
                gLogger.e(TAG, "error = connect failed: " + e);
                closeSocket();
                if (mIsEndReported.compareAndSet(false, true) && mStateListener != null)
                    mStateListener.onFailed(ERROR_CONNECT_FAILED);
                return;
            }
            if (mIsEndReported.get()) { // closed while connecting
                closeSocket();
                return;
            }
            mIsOpened = true;
            mReadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop();
                }
            }, "SppReadThread");
            mReadThread.start();
            if (mStateListener != null)
                mStateListener.onConnected();
        }

        void readLoop() {
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            try {
                while (mIsOpened) {
                    int len = mInputStream.read(buffer);
                    if (len < 0)
                        break;
                    if (len > 0 && mIsOpened && mStateListener != null)
                        mStateListener.onDataReceived(Arrays.copyOf(buffer, len));
                }
            } catch (IOException e) {
                gLogger.d(TAG, "state = read ended: " + e.getMessage());
            }
            reportEnd();
        }

        /** Reports onDisconnected once, unless the link has already been reported ended. */
        void reportEnd() {
            mIsOpened = false;
            closeSocket();
            if (mIsEndReported.compareAndSet(false, true) && mStateListener != null)
                mStateListener.onDisconnected();
        }

        void closeSocket() {
            mIsOpened = false;
            try {
                if (mSocket != null)
                    mSocket.close();
            } catch (IOException e) {
                gLogger.e(e);
            }
        }
    }

    public SppController(Context context) {
        mCtx = context;
    }

    @Override
    public int init() {
        BluetoothManager manager = (BluetoothManager) mCtx.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null)
            return -1;
        mBluetoothAdapter = manager.getAdapter();
        return mBluetoothAdapter == null ? -1 : 0;
    }

    @Override
    public void destroy() {
        close();
    }

    @Override
    public int open(LinkParam param) {
        super.open(param);
        if (mBluetoothAdapter == null || !(param instanceof SppLinkParam)) {
            gLogger.e(TAG, "error = no adapter or not an SPP link");
            return -1;
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(param.getLinkAddress());
        final SppLinkParam sppParam = (SppLinkParam) param;
        final Session session = new Session();
        mSession = session;
        new Thread(new Runnable() {
            @Override
            public void run() {
                session.connect(device, sppParam);
            }
        }, "SppConnectThread").start();
        return 0;
    }

    /**
     * Closes the socket and reports onDisconnected on the caller's thread; the read thread then
     * ends without a report.
     */
    @Override
    public int close() {
        gLogger.d(TAG, "function = close()");
        Session session = mSession;
        if (session == null)
            return 0;
        session.reportEnd();
        Thread readThread = session.mReadThread;
        if (readThread != null && readThread != Thread.currentThread())
            readThread.interrupt();
        return 0;
    }

    @Override
    public boolean isOpened() {
        Session session = mSession;
        return session != null && session.mIsOpened;
    }

    @Override
    public int write(byte[] packet) {
        Session session = mSession;
        OutputStream out = session == null ? null : session.mOutputStream;
        if (out == null || !session.mIsOpened)
            return -1;
        try {
            synchronized (this) {
                out.write(packet);
                out.flush();
            }
        } catch (IOException e) {
            gLogger.e(TAG, "error = write failed: " + e.getMessage());
            return -1;
        }
        return 0;
    }

    /** An SPP link is opened on demand, so it is always ready to connect. */
    @Override
    public void startCheckConnectable() {
        if (mStateListener != null)
            mStateListener.onWaitingConnectable();
    }

    @Override
    public void stopCheckConnectable() {
    }

    /** The SPP link reconnects only when the host reopens it. */
    @Override
    public void setReconnectParam(int maxCount, int intervalMs, int scanTimeoutMs) {
    }
}
