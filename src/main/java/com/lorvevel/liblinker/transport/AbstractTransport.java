/*
 * Base for byte-stream transports: subclasses implement the two parse methods, which cut outgoing
 * data into packets for the Tx queue and rebuild incoming bytes into packets for the Rx queue.
 * Senders and receivers read the head with a get...Front method and remove it with the matching
 * pop method, so peek and pop are two separately locked steps. Each queue method locks on that
 * queue object, and mRxBuffer keeps bytes that do not yet form a whole packet between parse calls.
 * Exceptions inside these methods are logged through gLogger and turned into false or null instead
 * of being thrown.
 */
package com.lorvevel.liblinker.transport;

import com.lorvevel.liblinker.common.CircularArrayList;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;

public abstract class AbstractTransport {
    /**
     * Static and not final, so a subclass constructor that assigns it changes the tag for every
     * transport instance.
     */
    static String TAG = "AbstractTransport";
    static final int MAX_QUEUE_PACKETS = 500;

    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Both packet queues are created with capacity MAX_QUEUE_PACKETS, and each is also the lock
     * its own accessor methods use.
     */
    protected CircularArrayList<byte[]> mTxPacketQueue = new CircularArrayList<byte[]>(MAX_QUEUE_PACKETS);
    protected CircularArrayList<byte[]> mRxPacketQueue = new CircularArrayList<byte[]>(MAX_QUEUE_PACKETS);
    /**
     * Unparsed receive bytes; subclasses append to it and take whole packets off its front.
     */
    protected ArrayList<Byte> mRxBuffer = new ArrayList<Byte>();

    public abstract boolean parseRxDataToPacket(byte[] rawData);
    public abstract boolean parseTxDataToPacket(byte[] rawData, int mtu);

    public enum Type {
        Bypass,
        H4,
        H5,
        Ascii,
        Nmea,
    }

    public void setLogger(LorvevelLogger logger) {
        gLogger = logger;
    }

    public boolean clearTxPacketQueue() {
        synchronized (mTxPacketQueue) {
            try {
                mTxPacketQueue.clear();
            } catch (Exception ex) {
                gLogger.e(ex);
                return false;
            }
        }
        return true;
    }

    protected boolean addTxPacketQueue(byte[] packet) {
        synchronized (mTxPacketQueue) {
            try {
                mTxPacketQueue.add(packet);
            } catch (Exception ex) {
                gLogger.e(ex);
                return false;
            }
        }
        return true;
    }

    public int getTxPacketQueueSize() {
        synchronized (mTxPacketQueue) {
            return mTxPacketQueue.size();
        }
    }

    /**
     * Returns the oldest queued packet without removing it, or null if get(0) throws; the caller
     * must call popTxPacketFront afterwards to advance.
     */
    public byte[] getTxPacketFront() {
        synchronized (mTxPacketQueue) {
            try {
                return mTxPacketQueue.get(0);
            } catch (Exception ex) {
                gLogger.e(ex);
                return null;
            }
        }
    }

    public void popTxPacketFront() {
        synchronized (mTxPacketQueue) {
            try {
                mTxPacketQueue.remove(0);
            } catch (Exception ex) {
                gLogger.e(ex);
            }
        }
    }

    public boolean clearRxBuffer() {
        synchronized (mRxBuffer) {
            try {
                mRxBuffer.clear();
            } catch (Exception ex) {
                gLogger.e(ex);
                return false;
            }
        }
        return true;
    }

    public boolean clearRxPacketQueue() {
        synchronized (mRxPacketQueue) {
            try {
                mRxPacketQueue.clear();
            } catch (Exception ex) {
                gLogger.e(ex);
                return false;
            }
        }
        return true;
    }

    protected boolean addRxPacketQueue(byte[] packet) {
        synchronized (mRxPacketQueue) {
            try {
                mRxPacketQueue.add(packet);
            } catch (Exception ex) {
                gLogger.e(ex);
                return false;
            }
        }
        return true;
    }

    public int getRxPacketQueueSize() {
        synchronized (mRxPacketQueue) {
            return mRxPacketQueue.size();
        }
    }

    public byte[] getRxPacketFront() {
        synchronized (mRxPacketQueue) {
            try {
                return mRxPacketQueue.get(0);
            } catch (Exception ex) {
                gLogger.e(ex);
                return null;
            }
        }
    }


    public void popRxPacketFront() {
        synchronized (mRxPacketQueue) {
            try {
                mRxPacketQueue.remove(0);
            } catch (Exception ex) {
                gLogger.e(ex);
            }
        }
    }
}
