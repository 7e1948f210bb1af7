package com.lorvevel.liblinker.host;

/** Receives the packets of a host; the first listener that returns true consumes a packet. */
public interface HostDataListener {
    boolean onHostPacketReceived(byte[] packet);

    void onHostScheduleTimeout(TxScheduler.ITxScheduledData txScheduledData);
}
