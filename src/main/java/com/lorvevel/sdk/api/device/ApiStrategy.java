package com.lorvevel.sdk.api.device;

/** Connection policy a caller hands in with a device: timeouts, retries and scan timing. */
public abstract class ApiStrategy {
    public abstract int getConnectTimeout();

    public abstract int getMaxRetryOnFail();

    public abstract void reset();

    public abstract int getOfflineTimeout();

    public abstract int getNextScanInterval();

    public abstract int getNextScanWindow();
}
