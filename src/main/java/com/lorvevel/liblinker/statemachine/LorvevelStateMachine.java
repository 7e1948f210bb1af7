/*
 * Keeps one host's link state in step with its physical layer: connect and disconnect drive open
 * and close, and the physical layer's callbacks complete each move. Every state change is made
 * under the object's lock, and the host listener is called only after the lock is released. A late
 * onConnected or a repeated onDisconnected is dropped, while onFailed is passed on in any state.
 */
package com.lorvevel.liblinker.statemachine;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.AbstractPhysical;
import com.lorvevel.liblogger.LorvevelLogger;

/**
 * Link state of one host: Disconnected → Connecting → Connected → Initialized, and Disconnecting
 * back to Disconnected. The physical layer reports its events here; they go on to the host's
 * listener as the state changes.
 */
public class LorvevelStateMachine {
    static final String TAG = "LorvevelStateMachine";

    public enum State {
        Disconnected,
        Connecting,
        Connected,
        Initialized,
        Disconnecting;

        public String getName() {
            return name();
        }
    }

    private final String mAddress;
    private final AbstractPhysical mPhysical;
    private final LorvevelStateListener mListener;
    private LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private LinkParam mLinkParam;
    /**
     * Volatile so that isConnected and getCurrentState can read it without the lock; every write
     * to it happens inside a synchronized method or block.
     */
    private volatile State mCurrentState = State.Disconnected;

    public LorvevelStateMachine(String address, AbstractPhysical physical, LorvevelStateListener listener) {
        mAddress = address;
        mPhysical = physical;
        mListener = listener;
        // The listener is set before init, so events raised during init already reach the state
        // machine.
        if (mPhysical != null) {
            mPhysical.setStateListener(mPhysicalListener);
            mPhysical.init();
        }
    }

    public void setLogger(LorvevelLogger logger) {
        gLogger = logger;
    }

    public State getCurrentState() {
        return mCurrentState;
    }

    public LinkParam getLinkParam() {
        return mLinkParam;
    }

    public void setLinkParam(LinkParam linkParam) {
        mLinkParam = linkParam;
    }

    public boolean isConnected() {
        return mCurrentState == State.Connected || mCurrentState == State.Initialized;
    }

    /**
     * Opens the physical layer; the result arrives as onConnected or onFailed.
     *
     * @throws IllegalStateException when the link is not closed or the physical layer refuses to open
     */
    public synchronized void connect(LinkParam linkParam) {
        gLogger.d(TAG, "function = connect(): " + mAddress + "; state: " + mCurrentState.getName());
        // Only a closed link may connect; a Disconnecting link must first see onDisconnected or
        // onFailed.
        if (mCurrentState != State.Disconnected)
            throw new IllegalStateException("link is " + mCurrentState.getName());
        mLinkParam = linkParam;
        // The state moves to Connecting before open, so a callback raised during open already
        // finds Connecting; a thrown exception or a non-zero result returns it to Disconnected.
        mCurrentState = State.Connecting;
        int ret;
        try {
            ret = mPhysical.open(linkParam);
        } catch (RuntimeException e) {
            mCurrentState = State.Disconnected;
            throw e;
        }
        if (ret != 0) {
            mCurrentState = State.Disconnected;
            throw new IllegalStateException("physical open failed: " + ret);
        }
    }

    /**
     * Marks a connected link ready for data and reports onInitialized.
     */
    public boolean init() {
        // The listener is called outside the lock, so it can call back into the state machine.
        synchronized (this) {
            if (mCurrentState != State.Connected) {
                gLogger.e(TAG, "error = init() in state " + mCurrentState.getName());
                return false;
            }
            mCurrentState = State.Initialized;
        }
        mListener.onInitialized();
        return true;
    }

    public boolean disconnect() {
        synchronized (this) {
            gLogger.d(TAG, "function = disconnect(): state: " + mCurrentState.getName());
            // Connecting, Connected and Initialized all move to Disconnecting; close runs outside
            // the lock, and its onDisconnected report then sets Disconnected.
            if (mCurrentState == State.Disconnected || mCurrentState == State.Disconnecting)
                return false;
            mCurrentState = State.Disconnecting;
        }
        mPhysical.close();
        return true;
    }

    /**
     * Reuses the last link parameter; any exception from connect, including its
     * IllegalStateException when the link is not closed, becomes a false result.
     */
    public boolean reconnect() {
        gLogger.d(TAG, "function = reconnect()");
        try {
            connect(mLinkParam);
        } catch (Exception e) {
            gLogger.e(e);
            return false;
        }
        return true;
    }

    /**
     * Allowed in Connected as well as Initialized; returns true only when the physical write
     * returns 0.
     */
    public boolean send(byte[] data) {
        if (!isConnected())
            return false;
        return mPhysical.write(data) == 0;
    }

    /**
     * disconnect runs first, so the physical layer can report the end before it is destroyed.
     */
    public void destroy() {
        disconnect();
        mPhysical.destroy();
    }

    private final LorvevelStateListener mPhysicalListener = new LorvevelStateListener() {
        @Override
        public void onConnected() {
            synchronized (LorvevelStateMachine.this) {
                // Only a connect in progress becomes Connected; an onConnected that arrives after
                // disconnect is dropped.
                if (mCurrentState != State.Connecting)
                    return;
                mCurrentState = State.Connected;
            }
            mListener.onConnected();
        }

        @Override
        public void onInitialized() {
        }

        @Override
        public void onDisconnected() {
            synchronized (LorvevelStateMachine.this) {
                // Reported once per link: a second onDisconnected finds Disconnected and is
                // dropped.
                if (mCurrentState == State.Disconnected)
                    return;
                mCurrentState = State.Disconnected;
            }
            mListener.onDisconnected();
        }

        @Override
        public void onDataReceived(byte[] data) {
            mListener.onDataReceived(data);
        }

        @Override
        public void onFailed(int error) {
            synchronized (LorvevelStateMachine.this) {
                mCurrentState = State.Disconnected;
            }
            mListener.onFailed(error);
        }

        @Override
        public void onWaitingConnectable() {
            mListener.onWaitingConnectable();
        }

        @Override
        public void onMtuChanged(int mtu) {
            mListener.onMtuChanged(mtu);
        }
    };
}
