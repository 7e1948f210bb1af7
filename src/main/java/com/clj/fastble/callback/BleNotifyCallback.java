/*
 * Reports whether enabling a notification worked, then each packet raw; onNotifyFailure also
 * arrives when the link drops before enabling finishes.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * 通知回调，都在主线程回调。onCharacteristicChangedJosn 收到的是 CommJosn 拼好的一整条 JSON。
 */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);

    public abstract void onCharacteristicChangedJosn(String josn);

}
