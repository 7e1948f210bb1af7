package com.lorvevel.liblinker.physical;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.statemachine.LorvevelStateListener;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.liblogger.LorvevelLoggerMgr;

/** Abstract Physical layer class */
public abstract class AbstractPhysical {
    static final String TAG = "AbstractPhysical";

    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /** Receives the link events of this layer: connected, data, MTU, disconnected, failed. */
    protected LorvevelStateListener mStateListener;

    public void setStateListener(LorvevelStateListener listener) {
        mStateListener = listener;
    }

    /**
     * Initialize the physical layer.
     * @return error code.
     */
    abstract public int init();

    /*
     * Destroy/finalize the physical layer.
     * Remember to call destroy() when the physical layer is no longer needed.
     */
    abstract public void destroy();

    /**
     * Open the physical layer.
     * @param param a LinkParam instance.
     * @return 0.
     */
    public int open(LinkParam param) {
        // A non-null param swaps in the logger kept for that link address, replacing any logger
        // set earlier through setLogger; a null param keeps the current one.
        if (null != param)
            gLogger = LorvevelLoggerMgr.getInstance().getLogger(param.getLinkAddress());
        // Always 0, whatever the param.
        return (0);
    };

    /**
     * Close the physical layer.
     * @return error code.
     */
    abstract public int close();

    /*
     * Check if the physical layer is opened or not.
     * @return True or False.
     */
    abstract public boolean isOpened();

    /**
     * Write data through the physical layer.
     * @param packet byte array buffer to write.
     * @return error code.
     */
    abstract public int write(byte [] packet);

    /** Start checking connectability of the physical layer.*/
    abstract public void startCheckConnectable();

    /** Stop checking connectability of the physical layer.*/
    abstract public void stopCheckConnectable();

    /**
     * Set reconnect parameter of the physical layer.
     * @param maxCount maximum reconnection count.
     * @param intervalMs reconnection interval (millisecond).
     * @param scanTimeoutMs scanning timeout for reconnection (millisecond).
     */
    abstract public void setReconnectParam(int maxCount, int intervalMs, int scanTimeoutMs);

    /**
     * Set customized LorvevelLogger
     * @param logger is LorvevelLogger, default is LorvevelLogger instance
     */
    public void setLogger(LorvevelLogger logger) {
        // Stays in effect only until the next open() with a non-null param.
        gLogger = logger;
    }
}
