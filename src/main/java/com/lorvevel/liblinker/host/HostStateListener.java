package com.lorvevel.liblinker.host;

/** State events of a host. */
public interface HostStateListener {
    void onHostConnected();

    void onHostDisconnected();

    void onHostInitialized();

    void onHostError(int error);

    void onHostWaitingConnectable();
}
