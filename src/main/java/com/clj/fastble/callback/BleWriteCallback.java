/*
 * When a callback is given, exactly one of the two methods is called per write.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * 写数据回调，都在主线程回调。每次只写一包，所以 current 和 total 都是 1。
 */
public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);

}
