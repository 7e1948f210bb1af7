package com.lorvevel.liblinker.statemachine;

/** Events the state machine reports to its host. */
public interface LorvevelStateListener {
    void onConnected();

    void onInitialized();

    void onDisconnected();

    void onDataReceived(byte[] data);

    void onFailed(int error);

    void onWaitingConnectable();

    void onMtuChanged(int mtu);
}
