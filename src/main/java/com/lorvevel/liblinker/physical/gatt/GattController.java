/*
 * Connects one BLE link as a chain of GATT tasks run one at a time: connection, service discovery,
 * RX notification setup and the MTU request. Each success queues the next, after which the link
 * counts as open and write() queues one characteristic write per packet. mCurrentTask holds the
 * running task until completeTask sees the matching Android callback, which starts the next queued
 * task. Every task arms a timeout; tasks other than connect are retried up to their limit, and
 * otherwise the link fails. Android callbacks and internal failures are forwarded through
 * mGattListenerMgr, where open registers mGattListener under the link address; mGattListener holds
 * the step logic.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.AbstractPhysical;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * GATT physical layer. It runs one {@link GattTask} at a time: connect, discover services, turn on
 * the RX notification, set the MTU, then the TX writes. A task that gets no callback in its time
 * is retried, and after its retries the link fails. Callbacks go through {@link GattListenerMgr}.
 */
public class GattController extends AbstractPhysical {
    static final String TAG = "GattController";
    /** Client characteristic configuration descriptor, which turns notifications on. */
    static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Error codes passed to onFailed: a task that ran out of retries, a missing service or
     * characteristic, and a request that could not start or a non-success GATT status.
     */
    public static final int ERROR_TASK_TIMEOUT = 2001;
    public static final int ERROR_SERVICE_NOT_FOUND = 2003;
    public static final int ERROR_GATT_STATUS = 2004;

    private final Context mCtx;
    private BluetoothAdapter mBluetoothAdapter;
    private final GattListenerMgr mGattListenerMgr = new GattListenerMgr();
    /**
     * Concurrent so addTask can enqueue without the lock; taking a task and starting it happens
     * only inside synchronized runNextTask.
     */
    private final ConcurrentLinkedQueue<GattTask> mTaskQueue = new ConcurrentLinkedQueue<>();
    private GattTask mCurrentTask;
    /**
     * Daemon thread shared by all task timeouts; once destroy cancels it, Timer.schedule throws
     * IllegalStateException, so the controller cannot be opened again.
     */
    private final Timer mTaskTimer = new Timer("GattTaskTimer", true);
    private TimerTask mTimeoutTask;
    private GattLinkParam mLinkParam;
    /**
     * Volatile because Android callbacks, timer threads and callers all read it; the CONNECT task
     * and a successful connection callback set it, and close, fail and disconnection clear it.
     */
    private volatile BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mTxChara;
    private final AtomicBoolean mIsOpened = new AtomicBoolean(false);
    /**
     * Starts true so nothing is reported before the first open; open sets it false, and whichever
     * of close, fail or disconnection swaps it back first reports the end.
     */
    private final AtomicBoolean mIsEndReported = new AtomicBoolean(true);

    public GattController(Context context) {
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
        mGattListenerMgr.clearListener();
        mTaskTimer.cancel();
    }

    /**
     * Returns 0 once the connect task is queued, and the outcome arrives later as onConnected or
     * onFailed; the address's listener is removed before it is added, so a reopen does not
     * register it twice.
     */
    @Override
    public int open(LinkParam param) {
        super.open(param);
        if (mBluetoothAdapter == null || !(param instanceof GattLinkParam)) {
            gLogger.e(TAG, "error = no adapter or not a GATT link");
            return -1;
        }
        mLinkParam = (GattLinkParam) param;
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(param.getLinkAddress());
        mGattListenerMgr.removeListener(param.getLinkAddress());
        mGattListenerMgr.addListener(param.getLinkAddress(), mGattListener);
        mIsEndReported.set(false);
        addTask(GattTask.createConnectTask(device, mLinkParam.getTargetTransport().getValue()));
        return 0;
    }

    /**
     * The queue is cleared before the handle is closed, so no pending task starts against it;
     * mGatt is cleared first, so this handle's later disconnection callback no longer matches
     * mGatt and is ignored.
     */
    @Override
    public int close() {
        gLogger.d(TAG, "function = close()");
        clearTasks();
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        reportDisconnected();
        return 0;
    }

    @Override
    public boolean isOpened() {
        return mIsOpened.get();
    }

    /**
     * Returns 0 as soon as the packet is queued, before it is sent; packets go out in order, each
     * waiting for the previous write's callback. Returns -1 until the MTU step has marked the link
     * open.
     */
    @Override
    public int write(byte[] packet) {
        if (!mIsOpened.get() || mTxChara == null)
            return -1;
        addTask(GattTask.createWriteCharacteristicTask(mGatt, mTxChara, packet));
        return 0;
    }

    /** A GATT link is opened on demand, so it is always ready to connect. */
    @Override
    public void startCheckConnectable() {
        if (mStateListener != null)
            mStateListener.onWaitingConnectable();
    }

    @Override
    public void stopCheckConnectable() {
    }

    /** The GATT link reconnects only when the host reopens it. */
    @Override
    public void setReconnectParam(int maxCount, int intervalMs, int scanTimeoutMs) {
    }

    private void reportDisconnected() {
        mIsOpened.set(false);
        if (mIsEndReported.compareAndSet(false, true) && mStateListener != null)
            mStateListener.onDisconnected();
    }

    /**
     * Closes the handle without calling disconnect, and reports onFailed rather than
     * onDisconnected; because both share mIsEndReported, only the first of the two ever reaches
     * the listener.
     */
    private void fail(int error) {
        gLogger.e(TAG, "error = gatt failed: " + error);
        clearTasks();
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        if (gatt != null)
            gatt.close();
        mIsOpened.set(false);
        if (mIsEndReported.compareAndSet(false, true) && mStateListener != null)
            mStateListener.onFailed(error);
    }

    /* --------------- task queue --------------- */

    private void addTask(GattTask task) {
        if (task == null)
            return;
        mTaskQueue.add(task);
        runNextTask();
    }

    private synchronized void clearTasks() {
        mTaskQueue.clear();
        // With no current task, a late callback's completeTask and a late timeout for the dropped
        // task both return without effect.
        mCurrentTask = null;
        stopTaskTimer();
    }

    private synchronized void runNextTask() {
        if (mCurrentTask != null)
            return;
        GattTask task = mTaskQueue.poll();
        if (task == null)
            return;
        mCurrentTask = task;
        startTask(task);
    }

    /** Ends the running task if it is of this type, then starts the next one. */
    private synchronized void completeTask(GattTask.TaskType type) {
        // A callback for another task type, or one that arrives after clearTasks, leaves the queue
        // alone; for example an onMtuChanged that arrives while a write is running does not end
        // the write.
        if (mCurrentTask == null || mCurrentTask.getType() != type)
            return;
        stopTaskTimer();
        mCurrentTask = null;
        runNextTask();
    }

    /**
     * The timeout is armed before the request is issued, so a callback that never arrives still
     * ends the task. A request that cannot be issued fails the link.
     */
    private void startTask(GattTask task) {
        startTaskTimer(task);
        BluetoothGatt gatt = mGatt;
        boolean started;
        switch (task.getType()) {
            case CONNECT:
                ConnectParam connectParam = task.getConnectParam();
                mGatt = connectParam.getTargetBtDevice().connectGatt(mCtx, false, mGattCallback, connectParam.getTargetTransport());
                started = mGatt != null;
                break;
            case DISCOVER_SERVICES:
                started = gatt != null && gatt.discoverServices();
                break;
            case INITIALIZE_TXRX:
                started = initTxRx(gatt, task.getGattLinkParam());
                break;
            case SET_MTU:
                started = gatt != null && gatt.requestMtu(task.getMtuParam().getMtu());
                break;
            case WRITE_CHARACTERISTIC:
                WriteCharacteristicParam writeParam = task.getWriteCharacteristicParam();
                writeParam.getChara().setValue(writeParam.getData());
                started = writeParam.getGatt() != null && writeParam.getGatt().writeCharacteristic(writeParam.getChara());
                break;
            default:
                started = false;
                break;
        }
        // Fails only if this task is still current, so a task that events raised during its start
        // have already ended or replaced does not fail the link a second time.
        if (!started && mCurrentTask == task) {
            gLogger.e(TAG, "error = task not started: " + task.getType());
            fail(ERROR_GATT_STATUS);
        }
    }

    /**
     * Finds the service and its TX and RX characteristics, and asks for RX notifications.
     */
    private boolean initTxRx(BluetoothGatt gatt, GattLinkParam param) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(param.getServiceUUID());
        BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(param.getTxUUID());
        BluetoothGattCharacteristic rx = service == null ? null : service.getCharacteristic(param.getRxUUID());
        // A missing service or characteristic fails the link through the listener and returns
        // true, so startTask does not raise a second failure.
        if (tx == null || rx == null) {
            mGattListenerMgr.onGattFailed(gatt, param.getLinkAddress(), ERROR_SERVICE_NOT_FOUND);
            return true;
        }
        mTxChara = tx;
        if (!gatt.setCharacteristicNotification(rx, true))
            return false;
        BluetoothGattDescriptor ccc = rx.getDescriptor(CCC_DESCRIPTOR_UUID);
        // Without a CCC descriptor there is nothing to write, so the success path runs at once: it
        // completes this task and queues the MTU request.
        if (ccc == null) {
            mGattListenerMgr.onGattNotificationStateChanged(gatt, rx, true, BluetoothGatt.GATT_SUCCESS);
            return true;
        }
        ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(ccc);
    }

    /**
     * Only one timeout runs at a time; the TimerTask captures this task so that a stale firing can
     * be recognised in onTaskTimeout.
     */
    private synchronized void startTaskTimer(final GattTask task) {
        stopTaskTimer();
        mTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                onTaskTimeout(task);
            }
        };
        mTaskTimer.schedule(mTimeoutTask, task.getTimeoutMs());
    }

    private synchronized void stopTaskTimer() {
        if (mTimeoutTask != null) {
            mTimeoutTask.cancel();
            mTimeoutTask = null;
        }
    }

    /**
     * Example: a SET_MTU task with retry count 0 and a maximum of 2 is issued three times before
     * the link fails, while a CONNECT task fails on its first timeout. The listener is called
     * outside the lock.
     */
    private void onTaskTimeout(GattTask task) {
        synchronized (this) {
            if (mCurrentTask != task)
                return;
            if (task.getRetryCount() < task.getMaxRetryCount() && task.getType() != GattTask.TaskType.CONNECT) {
                task.setRetryCount(task.getRetryCount() + 1);
                gLogger.d(TAG, "state = retry " + task.getType() + ": " + task.getRetryCount());
                startTask(task);
                return;
            }
        }
        mGattListenerMgr.onGattTaskTimeout(mGatt, mLinkParam.getLinkAddress(), task.getType().ordinal());
    }

    /* --------------- events --------------- */

    private final GattListener mGattListener = new GattListener() {
        @Override
        public void onGattTaskTimeout(BluetoothGatt gatt, String address, int taskType) {
            fail(ERROR_TASK_TIMEOUT);
        }

        @Override
        public void onGattFailed(BluetoothGatt gatt, String address, int error) {
            fail(error);
        }

        // Each success queues the next step: connection leads to discovery, discovery to TX/RX
        // setup, and notification setup to the MTU request.
        @Override
        public void onGattConnected(BluetoothGatt gatt) {
            addTask(GattTask.createDiscoverServiceTask(gatt));
        }

        @Override
        public void onGattDisconnected(BluetoothGatt gatt) {
            clearTasks();
            if (mGatt == gatt)
                mGatt = null;
            if (gatt != null)
                gatt.close();
            reportDisconnected();
        }

        // The MTU reply finishes setup whatever its status; the new MTU is passed up first, and
        // then the link is marked open and reported connected.
        @Override
        public void onGattMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (mStateListener != null)
                mStateListener.onMtuChanged(mtu);
            mGattListenerMgr.onGattTxRxInitialized(gatt);
        }

        @Override
        public void onGattCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chara) {
            if (mStateListener != null && chara.getUuid().equals(mLinkParam.getRxUUID()))
                mStateListener.onDataReceived(chara.getValue());
        }

        @Override
        public void onGattServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(ERROR_GATT_STATUS);
                return;
            }
            addTask(GattTask.createInitTxRxTask(gatt, mLinkParam));
        }

        @Override
        public void onGattNotificationStateChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chara, boolean isEnabled, int status) {
            completeTask(GattTask.TaskType.INITIALIZE_TXRX);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(ERROR_GATT_STATUS);
                return;
            }
            addTask(GattTask.createSetMtuTask(gatt, mLinkParam.getMtu()));
        }

        @Override
        public void onGattWaitingReady() {
        }

        @Override
        public void onGattReadyToReconnect(String address) {
        }

        @Override
        public void onGattTxRxInitialized(BluetoothGatt gatt) {
            mIsOpened.set(true);
            if (mStateListener != null)
                mStateListener.onConnected();
        }

        @Override
        public void onGattReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        }
    };

    /**
     * Each callback ends the task type it answers through completeTask, then forwards the event
     * through mGattListenerMgr.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            gLogger.d(TAG, "function = onConnectionStateChange: " + status + ", " + newState);
            // On success mGatt is set to the reported handle before the CONNECT task ends, so the
            // discovery task that follows uses it; a disconnection of any handle other than mGatt
            // is ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                mGatt = gatt;
                completeTask(GattTask.TaskType.CONNECT);
                mGattListenerMgr.onGattConnected(gatt);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == mGatt) {
                mGattListenerMgr.onGattDisconnected(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            completeTask(GattTask.TaskType.DISCOVER_SERVICES);
            mGattListenerMgr.onGattServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mGattListenerMgr.onGattNotificationStateChanged(gatt, descriptor.getCharacteristic(), true, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            completeTask(GattTask.TaskType.SET_MTU);
            mGattListenerMgr.onGattMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            completeTask(GattTask.TaskType.WRITE_CHARACTERISTIC);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            mGattListenerMgr.onGattCharacteristicChanged(gatt, characteristic);
        }

        // This overload carries the value separately; the value is copied onto the characteristic
        // so the shared path can read it with getValue.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            characteristic.setValue(value);
            mGattListenerMgr.onGattCharacteristicChanged(gatt, characteristic);
        }
    };
}
