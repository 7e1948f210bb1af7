/*
 * Drives one BluetoothGatt for a single device through connecting, service discovery, connected
 * and disconnected states. Each platform GATT event is copied and reposted to the main handler
 * before any connector state is read or changed. Pending writes and notify-enables are tracked per
 * characteristic UUID, together with a timeout message tagged by the callback object. A GATT
 * result, a timeout or a failure path reports only if it still finds that callback registered, and
 * each cancels the callback's timeout. Drops before discovery finishes are retried up to the
 * configured count; a drop after success fails pending operations and reports onDisConnected.
 */
package com.clj.fastble.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.BleLog;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个设备的 GATT 连接：连接（超时、失败重连）、写特征值、打开通知，系统回调都转到主线程再回调给上层。
 * 收到的通知交给 CommJosn.bytesToJosn 拼包，拼出整条 JSON 后回调 onCharacteristicChangedJosn。
 */
public class BleConnector {

    /**
     * 最近一次打开通知时传入的回调；CommJosn 重发失败时用它回报。
     */
    public static BleNotifyCallback mbleNotifyCallback;

    /**
     * Writing this descriptor tells the remote device to start sending notifications or
     * indications.
     */
    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * mState is 0 until connect sets CONNECTING. Only CONNECTING accepts discovery, retries and
     * cancels, and only CONNECTED leads to onDisConnected.
     */
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_FAILURE = 3;
    private static final int STATE_DISCONNECT = 4;

    /**
     * Timeouts, retries and reposted GATT events all run on the main looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BleDevice mBleDevice;
    private final int mReConnectCount;
    private final long mReConnectInterval;
    private final long mConnectOverTime;
    private final long mOperateTimeout;
    /**
     * One entry per characteristic UUID, so a later write or notify on the same characteristic
     * replaces the earlier entry. Notify entries stay after success so incoming data can be
     * routed.
     */
    private final Map<UUID, BleNotifyCallback> mNotifyCallbacks = new ConcurrentHashMap<>();
    private final Map<UUID, BleWriteCallback> mWriteCallbacks = new ConcurrentHashMap<>();
    private Context mContext;
    private boolean mAutoConnect;
    /**
     * Always read once into a local before use, so a concurrent removeConnectGattCallback cannot
     * null it between the check and the call.
     */
    private volatile BleGattCallback mGattCallback;
    /**
     * Replaced on every attempt, retries included; comparing events against it drops those from an
     * older BluetoothGatt.
     */
    private volatile BluetoothGatt mGatt;
    private volatile int mState;
    /**
     * Set by disconnect and cleared by connect; it stops further retries and is passed to
     * onDisConnected.
     */
    private boolean mActiveDisconnect;
    /**
     * Retries used so far in the current connect, compared against mReConnectCount.
     */
    private int mRetryCount;

    public BleConnector(BleDevice bleDevice, int reConnectCount, long reConnectInterval, long connectOverTime, long operateTimeout) {
        mBleDevice = bleDevice;
        mReConnectCount = reConnectCount;
        mReConnectInterval = reConnectInterval;
        mConnectOverTime = connectOverTime;
        mOperateTimeout = operateTimeout;
    }

    public BluetoothGatt connect(Context context, boolean autoConnect, BleGattCallback callback) {
        mContext = context;
        mAutoConnect = autoConnect;
        mGattCallback = callback;
        // Resets the retry count and the active-disconnect flag before the first attempt.
        mState = STATE_CONNECTING;
        mActiveDisconnect = false;
        mRetryCount = 0;
        BluetoothGatt gatt = connectGatt();
        // onStartConnect is skipped when the platform returned no GATT, since connectFail has
        // already reported the failure.
        if (gatt != null && callback != null) {
            callback.onStartConnect();
        }
        return gatt;
    }

    private BluetoothGatt connectGatt() {
        // TRANSPORT_LE forces a Low Energy link on dual-mode devices.
        BluetoothGatt gatt = mBleDevice.getDevice().connectGatt(mContext, mAutoConnect, mCoreGattCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            connectFail(null, new BleException(BleException.ERROR_CODE_OTHER, "GATT connect exception occurred!"));
            return null;
        }
        mGatt = gatt;
        // Every attempt gets its own window. For example, 10000 ms with 2 retries 5000 ms apart
        // can take about 10+5+10+5+10 = 40 s in the worst case.
        mHandler.postDelayed(mConnectTimeout, mConnectOverTime);
        return gatt;
    }

    private final Runnable mConnectTimeout = new Runnable() {
        @Override
        public void run() {
            BleLog.i("连接超时：" + mBleDevice.getMac());
            // Cancels the pending or open link before connectFail closes the GATT object and
            // removes this timeout and any queued retry.
            if (mGatt != null) {
                mGatt.disconnect();
            }
            connectFail(mGatt, new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
        }
    };

    private final Runnable mReconnect = new Runnable() {
        @Override
        public void run() {
            // If a disconnect or failure happened during the wait, mState is no longer CONNECTING
            // and the retry does nothing.
            if (mState == STATE_CONNECTING) {
                connectGatt();
            }
        }
    };

    private void connectFail(BluetoothGatt gatt, BleException exception) {
        // Setting FAILURE first makes later events for this GATT fall outside the CONNECTING and
        // CONNECTED branches.
        mState = STATE_FAILURE;
        closeGatt(gatt);
        BleGattCallback callback = mGattCallback;
        if (callback != null) {
            callback.onConnectFail(mBleDevice, exception);
        }
    }

    private void closeGatt(BluetoothGatt gatt) {
        // Both runnables are dropped, so neither a stale timeout nor a queued retry fires after
        // the attempt has ended.
        mHandler.removeCallbacks(mConnectTimeout);
        mHandler.removeCallbacks(mReconnect);
        if (gatt != null) {
            gatt.close();
        }
    }

    /**
     * 主动断开；之后的断开回调里 isActiveDisConnected 为 true。
     */
    public void disconnect() {
        mActiveDisconnect = true;
        BluetoothGatt gatt = mGatt;
        if (gatt != null) {
            gatt.disconnect();
        }
        // While still connecting, the failure is reported at once and the GATT closed, which also
        // stops the timeout and any retry.
        if (mState == STATE_CONNECTING) {
            connectFail(gatt, new BleException(BleException.ERROR_CODE_OTHER, "Connect canceled"));
        }
    }

    /**
     * 去掉连接回调，之后的连接结果和断开都不再通知上层。
     */
    public void removeConnectGattCallback() {
        mGattCallback = null;
    }

    public boolean isConnected() {
        return mState == STATE_CONNECTED;
    }

    public BleDevice getBleDevice() {
        return mBleDevice;
    }

    public BluetoothGatt getBluetoothGatt() {
        return mGatt;
    }

    private BluetoothGattCharacteristic getCharacteristic(String serviceUuid, String characteristicUuid) {
        BluetoothGatt gatt = mGatt;
        // Null input, a missing service or a missing characteristic all yield null, which callers
        // report as unsupported; a malformed UUID string makes UUID.fromString throw
        // IllegalArgumentException.
        if (gatt == null || serviceUuid == null || characteristicUuid == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    /**
     * 写一次特征值；结果在 onCharacteristicWrite 或超时后回调。
     */
    public void write(String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, writeUuid);
        // A characteristic with either write property is accepted.
        if (characteristic == null || (characteristic.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            if (callback != null) {
                callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support write!"));
            }
            return;
        }
        if (callback != null) {
            // Registered before the write so a fast GATT result finds it; the timeout reports only
            // if the entry is still this callback.
            mWriteCallbacks.put(characteristic.getUuid(), callback);
            postTimeout(callback, new Runnable() {
                @Override
                public void run() {
                    if (mWriteCallbacks.remove(characteristic.getUuid(), callback)) {
                        callback.onWriteFailure(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
                    }
                }
            });
        }
        characteristic.setValue(data);
        // A refused write is reported at once, but only if neither the timeout nor a result has
        // already claimed the entry.
        if (!mGatt.writeCharacteristic(characteristic) && callback != null
                && mWriteCallbacks.remove(characteristic.getUuid(), callback)) {
            mHandler.removeCallbacksAndMessages(callback);
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeCharacteristic fail"));
        }
    }

    /**
     * 打开通知：setCharacteristicNotification 后写 CCCD 描述符，描述符写成功即打开成功。
     */
    public void notify(String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, notifyUuid);
        if (characteristic == null || (characteristic.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify!"));
            return;
        }
        // Static, so it holds the last callback passed in from any connector, not only this one.
        mbleNotifyCallback = callback;
        mNotifyCallbacks.put(characteristic.getUuid(), callback);
        // The timeout is armed before any GATT call, so every failure exit below goes through
        // notifyFail, which also cancels it.
        postTimeout(callback, new Runnable() {
            @Override
            public void run() {
                notifyFail(characteristic.getUuid(), callback, new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            }
        });
        // Turns on local delivery of this characteristic's updates; the remote side starts sending
        // only after the descriptor write below.
        if (!mGatt.setCharacteristicNotification(characteristic, true)) {
            notifyFail(characteristic.getUuid(), callback, new BleException(BleException.ERROR_CODE_OTHER, "gatt setCharacteristicNotification fail"));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            notifyFail(characteristic.getUuid(), callback, new BleException(BleException.ERROR_CODE_OTHER, "descriptor equals null"));
            return;
        }
        // When both notify and indicate are supported, notify is chosen.
        descriptor.setValue((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        if (!mGatt.writeDescriptor(descriptor)) {
            notifyFail(characteristic.getUuid(), callback, new BleException(BleException.ERROR_CODE_OTHER, "gatt writeDescriptor fail"));
        }
    }

    private void notifyFail(UUID uuid, BleNotifyCallback callback, BleException exception) {
        // The conditional remove keeps this to one report: a GATT failure that arrives after the
        // timeout has already reported finds no entry.
        mHandler.removeCallbacksAndMessages(callback);
        if (mNotifyCallbacks.remove(uuid, callback)) {
            callback.onNotifyFailure(exception);
        }
    }

    /**
     * Any earlier timeout tagged with the same callback is cancelled, so reusing one callback
     * object leaves only the newest timeout. Using the token as the message obj lets
     * removeCallbacksAndMessages(token) and hasMessages(0, token) find it, since Message.obtain
     * leaves what at 0.
     */
    private void postTimeout(Object token, Runnable runnable) {
        mHandler.removeCallbacksAndMessages(token);
        Message message = Message.obtain(mHandler, runnable);
        message.obj = token;
        mHandler.sendMessageDelayed(message, mOperateTimeout);
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    private void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Drops events from a GATT that a retry has since replaced.
        if (gatt != mGatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A link-level connect is not yet success, which comes only after discovery. If
            // discovery cannot start, the link is dropped and the connect fails.
            if (mState == STATE_CONNECTING && !gatt.discoverServices()) {
                gatt.disconnect();
                connectFail(gatt, new BleException(BleException.ERROR_CODE_OTHER, "GATT discover services exception occurred!"));
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (mState == STATE_CONNECTING) {
                closeGatt(gatt);
                // With mReConnectCount 2, the first two drops schedule retries 1 and 2 and the
                // third drop fails with the GATT status; an active disconnect never retries.
                if (mRetryCount < mReConnectCount && !mActiveDisconnect) {
                    mRetryCount++;
                    BleLog.i("连接失败，重连第" + mRetryCount + "次：" + mBleDevice.getMac());
                    mHandler.postDelayed(mReconnect, mReConnectInterval);
                } else {
                    connectFail(gatt, new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status: " + status));
                }
            } else if (mState == STATE_CONNECTED) {
                // Set before the callbacks below run, so any isConnected check from them already
                // sees the link as down.
                mState = STATE_DISCONNECT;
                closeGatt(gatt);
                // Each pending write fails with Gatt disconnected; the conditional remove skips
                // one that a result or timeout has already handled.
                for (Map.Entry<UUID, BleWriteCallback> entry : mWriteCallbacks.entrySet()) {
                    if (mWriteCallbacks.remove(entry.getKey(), entry.getValue())) {
                        mHandler.removeCallbacksAndMessages(entry.getValue());
                        entry.getValue().onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "Gatt disconnected"));
                    }
                }
                for (Map.Entry<UUID, BleNotifyCallback> entry : mNotifyCallbacks.entrySet()) {
                    // Only notify-enables still waiting on their timeout are failed; channels
                    // already confirmed are dropped without a report.
                    if (mHandler.hasMessages(0, entry.getValue())) {
                        notifyFail(entry.getKey(), entry.getValue(), new BleException(BleException.ERROR_CODE_OTHER, "Gatt disconnected"));
                    }
                }
                // After clearing, later notification data finds no callback and is ignored.
                mNotifyCallbacks.clear();
                mWriteCallbacks.clear();
                BleGattCallback callback = mGattCallback;
                if (callback != null) {
                    callback.onDisConnected(mActiveDisconnect, mBleDevice, gatt, status);
                }
            }
        }
    }

    private void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Only a discovery result for the current attempt while still connecting counts; results
        // after a timeout or a rediscovery are ignored.
        if (gatt != mGatt || mState != STATE_CONNECTING) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mHandler.removeCallbacks(mConnectTimeout);
            mState = STATE_CONNECTED;
            BleGattCallback callback = mGattCallback;
            if (callback != null) {
                callback.onConnectSuccess(mBleDevice, gatt, status);
            }
        } else {
            gatt.disconnect();
            connectFail(gatt, new BleException(BleException.ERROR_CODE_OTHER, "GATT discover services exception occurred!"));
        }
    }

    private void onCharacteristicChanged(UUID uuid, byte[] data) {
        // Each packet goes raw to onCharacteristicChanged and is also fed to CommJosn.bytesToJosn;
        // only a non-null result is passed on as a string.
        BleNotifyCallback callback = mNotifyCallbacks.get(uuid);
        if (callback == null) {
            return;
        }
        callback.onCharacteristicChanged(data);
        String josn = CommJosn.bytesToJosn(data);
        if (josn != null) {
            callback.onCharacteristicChangedJosn(josn);
        }
    }

    private void onCharacteristicWrite(UUID uuid, byte[] data, int status) {
        // Removed before reporting, so the timeout runnable later finds nothing to report.
        BleWriteCallback callback = mWriteCallbacks.remove(uuid);
        if (callback == null) {
            return;
        }
        mHandler.removeCallbacksAndMessages(callback);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // data is the characteristic value captured when the write finished.
            callback.onWriteSuccess(1, 1, data);
        } else {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status: " + status));
        }
    }

    private void onDescriptorWrite(UUID uuid, int status) {
        // Uses get rather than remove: after success the entry stays so onCharacteristicChanged
        // can route data.
        BleNotifyCallback callback = mNotifyCallbacks.get(uuid);
        if (callback == null) {
            return;
        }
        mHandler.removeCallbacksAndMessages(callback);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onNotifySuccess();
        } else {
            notifyFail(uuid, callback, new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status: " + status));
        }
    }

    /**
     * 系统回调可能在任意线程，统一转到主线程处理。
     */
    private final BluetoothGattCallback mCoreGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            BleLog.i("onConnectionStateChange status: " + status + " newState: " + newState);
            post(new Runnable() {
                @Override
                public void run() {
                    BleConnector.this.onConnectionStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    BleConnector.this.onServicesDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The platform calls either this two-argument form or the three-argument one; this
            // form forwards the characteristic's current value so both take the same path.
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, byte[] value) {
            // Copied on the calling thread because the next packet can overwrite the
            // characteristic's value before the main-thread runnable runs; a null value becomes an
            // empty array.
            final byte[] data = value == null ? new byte[0] : value.clone();
            post(new Runnable() {
                @Override
                public void run() {
                    // Qualified with BleConnector.this because the inner callback's own methods of
                    // the same name would otherwise be chosen.
                    BleConnector.this.onCharacteristicChanged(characteristic.getUuid(), data);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // The value is captured now for the same reason, and may be null.
            final byte[] data = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            post(new Runnable() {
                @Override
                public void run() {
                    BleConnector.this.onCharacteristicWrite(characteristic.getUuid(), data, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Notify entries are keyed by characteristic, so the UUID of the descriptor's
                    // owning characteristic is used.
                    BleConnector.this.onDescriptorWrite(descriptor.getCharacteristic().getUuid(), status);
                }
            });
        }
    };
}
