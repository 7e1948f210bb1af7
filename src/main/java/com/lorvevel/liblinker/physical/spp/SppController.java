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
    private volatile BluetoothSocket mSocket;
    private volatile InputStream mInputStream;
    private volatile OutputStream mOutputStream;
    private Thread mConnectThread;
    private Thread mReadThread;
    private final AtomicBoolean mIsOpened = new AtomicBoolean(false);
    /** Set once per open; the first of close(), a read error or a failed connect reports the end. */
    private final AtomicBoolean mIsEndReported = new AtomicBoolean(true);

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
        mIsEndReported.set(false);
        mConnectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                connectSocket(device, sppParam);
            }
        }, "SppConnectThread");
        mConnectThread.start();
        return 0;
    }

    private void connectSocket(BluetoothDevice device, SppLinkParam param) {
        gLogger.d(TAG, "function = connectSocket(): " + param.getLinkAddress() + "; uuid: " + param.getSppUUID());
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
        mIsOpened.set(true);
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

    private void readLoop() {
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        InputStream in = mInputStream;
        try {
            while (mIsOpened.get()) {
                int len = in.read(buffer);
                if (len < 0)
                    break;
                if (len > 0 && mStateListener != null)
                    mStateListener.onDataReceived(Arrays.copyOf(buffer, len));
            }
        } catch (IOException e) {
            gLogger.d(TAG, "state = read ended: " + e.getMessage());
        }
        reportDisconnected();
    }

    @Override
    public int close() {
        gLogger.d(TAG, "function = close()");
        Thread readThread = mReadThread;
        closeSocket();
        if (readThread != null && readThread != Thread.currentThread())
            readThread.interrupt();
        reportDisconnected();
        return 0;
    }

    private void closeSocket() {
        mIsOpened.set(false);
        try {
            if (mSocket != null)
                mSocket.close();
        } catch (IOException e) {
            gLogger.e(e);
        }
        mSocket = null;
    }

    private void reportDisconnected() {
        mIsOpened.set(false);
        if (mIsEndReported.compareAndSet(false, true)) {
            closeSocket();
            if (mStateListener != null)
                mStateListener.onDisconnected();
        }
    }

    @Override
    public boolean isOpened() {
        return mIsOpened.get();
    }

    @Override
    public int write(byte[] packet) {
        OutputStream out = mOutputStream;
        if (!mIsOpened.get() || out == null)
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
