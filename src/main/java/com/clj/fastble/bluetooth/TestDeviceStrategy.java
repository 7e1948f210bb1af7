/*
 * Connection policy handed to each SDK device: a 90-second connect timeout, up to three retries on
 * failure, and zero for the offline timeout and the scan interval and window. reset does nothing.
 */
package com.clj.fastble.bluetooth;

import com.lorvevel.sdk.api.device.ApiStrategy;

public class TestDeviceStrategy extends ApiStrategy {
    int mConnectTimeoutMs = 90000;
    int mMaxRetryOnFail = 3;

    @Override public int getConnectTimeout() {
        return mConnectTimeoutMs;
    }
    @Override public int getMaxRetryOnFail() {
        return mMaxRetryOnFail;
    }
    @Override public void reset() {
    }
    @Override public int getOfflineTimeout() {
        return 0;
    }
    @Override public int getNextScanInterval() {
        return 0;
    }
    @Override public int getNextScanWindow() {
        return 0;
    }
}
