/*
 * Describes one queued GATT operation: its TaskType, the BluetoothGatt it runs on, a type-specific
 * parameter object, and timeout and retry settings. Static factories build each kind of task by
 * pairing a TaskType with its matching parameter class, and the typed getters cast the stored
 * parameter back. Callers must use the getter that matches the task type, because the parameter is
 * stored as the erased T.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.lorvevel.liblinker.model.GattLinkParam;

import java.util.UUID;

/** Task structure of GATT physical layer tasks */
class GattTask<T> {

    /**
     * Each value has one factory below, and DISCONNECT, DISCOVER_SERVICES and READ_REMOTE_RSSI
     * carry no parameter object.
     */
    enum TaskType {
        CONNECT,
        DISCONNECT,
        DISCOVER_SERVICES,
        INITIALIZE_TXRX,
        WRITE_CHARACTERISTIC,
        READ_CHARACTERISTIC,
        WRITE_DESCRIPTOR,
        SET_NOTIFICATION,
        SET_MTU,
        SET_CONNECTION_PRIORITY,
        READ_REMOTE_RSSI
    }

    private TaskType Type;
    private BluetoothGatt Gatt;
    /**
     * Counts the attempts made so far, starting at 0. This class never increments it or compares
     * it with MaxRetryCount, so both are left to whatever runs the task.
     */
    private int RetryCount;
    private int TimeoutMs;
    private int MaxRetryCount;
    private T Param;

    public BluetoothGatt getGatt() {
        return Gatt;
    }

    public TaskType getType() {
        return Type;
    }

    public int getTimeoutMs() {
        return TimeoutMs;
    }

    public void setTimeoutMs(int time) {
        TimeoutMs = time;
    }

    public int getMaxRetryCount() {
        return MaxRetryCount;
    }

    public void setMaxRetryCount(int count) {
        MaxRetryCount = count;
    }

    public int getRetryCount() {
        return RetryCount;
    }

    public void setRetryCount(int count) {
        RetryCount = count;
    }

    /**
     * This is a checked cast, so it throws ClassCastException if the task holds another parameter
     * type and returns null for tasks built with no parameter.
     */
    public ConnectParam getConnectParam() {
        return (ConnectParam)Param;
    }

    public MtuParam getMtuParam() {
        return (MtuParam)Param;
    }

    public ConnectionPriorityParam getConnectionPriorityParam() {
        return (ConnectionPriorityParam)Param;
    }

    public NotificationParam getNotificationParam() {
        return (NotificationParam)Param;
    }

    public WriteCharacteristicParam getWriteCharacteristicParam() {
        return (WriteCharacteristicParam)Param;
    }

    public ReadCharacteristicParam getReadCharacteristicParam() {
        return (ReadCharacteristicParam)Param;
    }

    public WriteDescriptorParam getWriteDescriptorParam() {
        return (WriteDescriptorParam)Param;
    }

    public GattLinkParam getGattLinkParam() {
        return (GattLinkParam)Param;
    }

    public GattTask(TaskType type, BluetoothGatt gatt, T param) {
        Type = type;
        Gatt = gatt;
        Param = param;
        // Every task starts with a 5000 ms timeout, up to 2 retries and none used yet. The
        // factories do not change these values, so they can only be adjusted through the setters.
        TimeoutMs = 5000;
        MaxRetryCount = 2;
        RetryCount = 0;
    }

    public static GattTask createConnectTask(BluetoothDevice device, int targetTransport) {
        ConnectParam param;

        // A null device yields a null task rather than an exception, so callers must check the
        // result.
        if (null == device)
            return (null);
        param = new ConnectParam(device, targetTransport);
        // Gatt is null here because no BluetoothGatt exists until the connection is made, so the
        // device and transport travel in ConnectParam instead.
        return (new GattTask<ConnectParam>(TaskType.CONNECT, null, param));
    }

    public static GattTask createDisconnectTask(BluetoothGatt gatt) {
        return (new GattTask<Object>(TaskType.DISCONNECT, gatt, null));
    }

    public static GattTask createDiscoverServiceTask(BluetoothGatt gatt) {
        return (new GattTask<Object>(TaskType.DISCOVER_SERVICES, gatt, null));
    }

    public static GattTask createSetMtuTask(BluetoothGatt gatt, int size) {
        MtuParam param;

        // Clamps the request to the ATT MTU range 23..517, so 10 becomes 23, 600 becomes 517, and
        // 247 passes unchanged.
        if (size < 23)
            size = 23;
        else if (size > 517)
            size = 517;
        param = new MtuParam(gatt, size);
        return (new GattTask<MtuParam>(TaskType.SET_MTU, gatt, param));
    }

    public static GattTask createSetConnectionPriorityTask(BluetoothGatt gatt, int priority) {
        ConnectionPriorityParam param = new ConnectionPriorityParam(gatt, priority);
        return (new GattTask<ConnectionPriorityParam>(
                TaskType.SET_CONNECTION_PRIORITY, gatt, param));
    }

    public static GattTask createSetNotificationTask(
            BluetoothGatt gatt, BluetoothGattCharacteristic chara, boolean enable) {
        NotificationParam param;

        // As in the other characteristic factories, a null characteristic returns null instead of
        // a task.
        if (null == chara)
            return (null);
        param = new NotificationParam(gatt, chara, enable);
        return (new GattTask<NotificationParam>(TaskType.SET_NOTIFICATION, gatt, param));
    }

    public static GattTask createWriteCharacteristicTask(
            BluetoothGatt gatt, BluetoothGattCharacteristic chara, byte[] data) {
        WriteCharacteristicParam param;

        if (null == chara)
            return (null);
        // Only the characteristic is checked, and data is passed on as given, null included.
        param = new WriteCharacteristicParam(gatt, chara, data);
        return (new GattTask<WriteCharacteristicParam>(
                TaskType.WRITE_CHARACTERISTIC, gatt, param));
    }

    public static GattTask createReadCharacteristicTask(
            BluetoothGatt gatt, BluetoothGattCharacteristic chara) {
        ReadCharacteristicParam param;

        if (null == chara)
            return (null);
        param = new ReadCharacteristicParam(gatt, chara);
        return (new GattTask<ReadCharacteristicParam>(
                TaskType.READ_CHARACTERISTIC, gatt, param));
    }

    public static GattTask createWriteDescriptorTask(
            BluetoothGatt gatt, BluetoothGattCharacteristic chara, UUID descUUID, byte[] data) {
        WriteDescriptorParam param;

        if (null == chara)
            return (null);
        param = new WriteDescriptorParam(gatt, chara, descUUID, data);
        return (new GattTask<WriteDescriptorParam>(TaskType.WRITE_DESCRIPTOR, gatt, param));
    }

    public static GattTask createInitTxRxTask(BluetoothGatt gatt, GattLinkParam param) {
        // The whole GattLinkParam goes with the task, so the service, TX and RX UUIDs can be read
        // back through getGattLinkParam().
        if (null == param)
            return (null);
        return (new GattTask<GattLinkParam>(TaskType.INITIALIZE_TXRX, gatt, param));
    }

    public static GattTask createReadRemoteRssiTask(BluetoothGatt gatt) {
        return (new GattTask<Object>(TaskType.READ_REMOTE_RSSI, gatt, null));
    }
}
