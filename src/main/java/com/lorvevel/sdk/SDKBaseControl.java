package com.lorvevel.sdk;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the controls that run flows. Besides the flow's own listener, every result and push goes
 * to the global listeners, which see all controls.
 */
public abstract class SDKBaseControl {
    private static final ConcurrentLinkedQueue<LorvevelDeviceListener> gGlobalListenerQueue = new ConcurrentLinkedQueue<>();

    /**
     * Runs a flow; false when it did not start, so the SDK moves on to the next one.
     */
    abstract boolean execFlow(FlowObj flowObj);

    public static void registerGlobalListener(LorvevelDeviceListener listener) {
        if (listener != null && !gGlobalListenerQueue.contains(listener))
            gGlobalListenerQueue.add(listener);
    }

    public static void unregisterGlobalListener(LorvevelDeviceListener listener) {
        gGlobalListenerQueue.remove(listener);
    }

    void onGlobalRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        for (LorvevelDeviceListener listener : gGlobalListenerQueue)
            listener.onRead(code, msg);
    }

    void onGlobalChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        for (LorvevelDeviceListener listener : gGlobalListenerQueue)
            listener.onChanged(code, msg);
    }
}
