/*
 * Connects to one Bluetooth device over SPP or GATT LE, as chosen by the link parameter, and moves
 * framed data between callers and that link. Outgoing bytes in send() are split by the H4
 * transport into packets no longer than mMaxPacketLength and pushed through the state machine,
 * while sendToScheduler() queues items in the TxScheduler instead. Incoming bytes from the state
 * machine callback are queued and parsed on a RxParsingThread, which is started when
 * initialization is reported and stopped on disconnect or release, and each parsed packet goes to
 * the data listener manager. Link state events go to the state listener manager. System broadcasts
 * about an A2DP disconnect of the same address, or the adapter turning off, close the bus.
 */
package com.lorvevel.liblinker.host;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.gatt.GattController;
import com.lorvevel.liblinker.physical.spp.SppController;
import com.lorvevel.liblinker.statemachine.LorvevelStateListener;
import com.lorvevel.liblinker.statemachine.LorvevelStateMachine;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLoggerMgr;

public class GeneralHost extends AbstractHost {
    static final String TAG = "GeneralHost";
    RxParsingThread mRxParsingThread;

    public GeneralHost(Context context, LinkParam linkParam) {
        super(context);
        // initialize
        mLinkParam = linkParam;
        // Starts at the link's MTU; onMtuChanged can later lower it but never raise it, and send()
        // splits outgoing data by this size.
        mMaxPacketLength = mLinkParam.getMtu();
        gLogger = LorvevelLoggerMgr.getInstance().getLogger(mLinkParam.getLinkAddress());
        mHostStateListenerMgr.setLogger(gLogger);
        mHostDataListenerMgr.setLogger(gLogger);
        mTxScheduler.setLogger(gLogger);
        gLogger.d(TAG, "variable = bdAddr: " + mLinkParam.getLinkAddress() + "; linkType: " + linkParam.getLinkType());
        // create physic
        switch (linkParam.getLinkType()) {
            case SPP:
                mPhysical = new SppController(mCtx);
                break;
            case GATT_LE:
                mPhysical = new GattController(mCtx);
                break;
            // Any other link type creates no controller here.
            default:
                break;
        }
        // Selects H4 framing; mTransport is configured on the next line and is used by send() and
        // by the RX thread.
        changeTransport(AbstractTransport.Type.H4);
        mTransport.setLogger(gLogger);
        // The state machine drives the physical layer chosen above and reports back through
        // mLorvevelStateListener.
        mStateMachine = new LorvevelStateMachine(mLinkParam.getLinkAddress(), mPhysical, mLorvevelStateListener);
        mStateMachine.setLogger(gLogger);
        // register state listener
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // The receiver stays registered until releaseResource() unregisters it.
        mCtx.registerReceiver(mPhoneStateListener, filter);
    }
    @Override
    public boolean openBus() {
        gLogger.d(TAG, "function = openBus()");
        // True means only that the state machine accepted the connect request without throwing;
        // the finished connection is reported later through onConnected.
        return connect();
    }

    @Override
    public boolean init() {
        gLogger.d(TAG, "function = init()");
        return mStateMachine.init();
    }

    @Override
    public boolean closeBus() {
        gLogger.d(TAG, "function = closeBus()");
        return mStateMachine.disconnect();
    }

    @Override
    public boolean reopen() {
        gLogger.d(TAG, "function = reopen()");
        return mStateMachine.reconnect();
    }

    @Override
    public boolean isOpened() {
        // Either one being null counts as closed; otherwise only a connected state machine counts,
        // and any other state is logged by name.
        if((mStateMachine == null) || (mPhysical == null)) {
            gLogger.d(TAG, "state = mStateMachine or mPhysical is null");
            return false;
        }
        if(mStateMachine.isConnected()) {
            return true;
        }
        String state = mStateMachine.getCurrentState().getName();
        gLogger.d(TAG, "variable = currentState getLinkType: "+mStateMachine.getLinkParam().getLinkType());
        gLogger.d(TAG, "variable = currentState is " + state);
        return false;
    }

    // Managers send from their own threads; the transport's TX queue takes one packet at a time.
    @Override
    public synchronized boolean send(byte[] data) {
        // check bus is open or not
        if(!isOpened()) {
            gLogger.e(TAG, "error = bus is not opened");
            return false;
        }
        // do parseTxDataToPacket
        if(!mTransport.parseTxDataToPacket(data, mMaxPacketLength)) {
            gLogger.e(TAG, "error = failed in parseTxDataToPacket");
            return false;
        }
        // send tx packet to physical
        while(mTransport.getTxPacketQueueSize() > 0) {
            // Each packet is peeked, handed to the state machine and only then removed, so packets
            // go out in the order the transport produced them.
            byte[] txPacket = mTransport.getTxPacketFront();
            mStateMachine.send(txPacket);
            mTransport.popTxPacketFront();
        }
        // True once every packet has been handed to the state machine; it does not wait for
        // delivery.
        return true;
    }

    @Override
    public void sendToScheduler(TxScheduler.ITxScheduledData data) {
        // The scheduler decides when the item is emitted and holds High and Middle items until
        // unlockScheduler is called with the same key or its timeout expires.
        mTxScheduler.scheduleData(data);
        return;
    }

    @Override
    public void unlockScheduler(String lockKey) {
        // A key that does not match the item currently in flight is ignored by the scheduler.
        mTxScheduler.notifyScheduleComplete(lockKey);
    }

    @Override
    public void releaseResource() {
        try {
            // The RX thread is stopped first so no parsing runs while the scheduler and state
            // machine are torn down; the receiver from the constructor is unregistered last.
            stopRxThread();
            mTxScheduler.clear();
            mStateMachine.destroy();
            mCtx.unregisterReceiver(mPhoneStateListener);
        } catch (Exception e) {
        }
    }

    private LorvevelStateListener mLorvevelStateListener = new LorvevelStateListener() {
        @Override
        public void onConnected() {
            mHostStateListenerMgr.onHostConnected();
        }

        @Override
        public void onInitialized() {
            // The RX thread starts before listeners hear about initialization, so data answering
            // their first sends is already parsed; startRxThread also drops anything buffered from
            // an earlier session.
            startRxThread();
            mHostStateListenerMgr.onHostInitialized();
        }

        @Override
        public void onDisconnected() {
            // Pending scheduled items and any lock timer are dropped first, so nothing queued for
            // the old link is emitted after listeners are told it is gone.
            mTxScheduler.clear();
            mHostStateListenerMgr.onHostDisconnected();
            stopRxThread();
        }

        @Override
        public void onDataReceived(byte[] data) {
            // Only queues the raw chunk; framing happens later on RxParsingThread.
            addRxIncome(data);
        }

        @Override
        public void onFailed(int error) {
            mHostStateListenerMgr.onHostError(error);
        }

        @Override
        public void onWaitingConnectable() {
            mHostStateListenerMgr.onHostWaitingConnectable();
        }

        @Override
        public void onMtuChanged(int mtu) {
            // payload size excludes the 3-byte ATT header
            int MTUMinus3 = mtu -3;
            // For an MTU of 23 the limit becomes 20 if it was 512; a later MTU of 247 gives 244,
            // which is larger, so the limit stays 20.
            if (MTUMinus3 < mMaxPacketLength) {
                mMaxPacketLength = MTUMinus3;
            }
        }
    };

    public void setLinkParam(LinkParam linkParam) {
        gLogger.d(TAG, "function = setLinkParam()");
        mLinkParam = linkParam;
        // Both copies are updated: mLinkParam is read by connect() and by the broadcast receiver's
        // address match.
        mStateMachine.setLinkParam(linkParam);
    }

    boolean connect() {
        gLogger.d(TAG, "function = connect()");
        try {
            mStateMachine.connect(mLinkParam);
        } catch (Exception e) {
            gLogger.e(e);
            // A throwing connect becomes error 2002 for state listeners and a false return instead
            // of propagating.
            mHostStateListenerMgr.onHostError(2002);
            return false;
        }
        return true;
    }

    void stopRxThread() {
        // The local copy is the lock object, so concurrent stop calls on the same thread take
        // turns, and a null field is skipped.
        RxParsingThread rxParsingThread = mRxParsingThread;
        try {
            if (rxParsingThread != null) {
                synchronized (rxParsingThread) {
                    if (mRxParsingThread != null) {
                        gLogger.d(TAG, "state = stopRxThread");
                        // This calls the overridden interrupt(), which only clears isRunning; the
                        // loop notices on its next turn, within about a millisecond when idle.
                        mRxParsingThread.interrupt();
                        // Waits at most one second for the loop to see its stop flag. The field is
                        // cleared afterwards even if the wait throws, unless a new thread replaced it.
                        mRxParsingThread.join(1000);
                    }
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
        if (mRxParsingThread == rxParsingThread) {
            mRxParsingThread = null;
        }
    }

    void startRxThread() {
        // Stopping first keeps a single parser consuming the RX queue when initialization is
        // reported again.
        stopRxThread();

        // Queues and transport buffers are emptied so bytes or partial frames from a previous
        // session are not parsed together with new data.
        clearTxIncome();
        clearRxIncome();
        mTransport.clearRxBuffer();
        mTransport.clearRxPacketQueue();
        gLogger.d(TAG, "state = startRxThread()");
        mRxParsingThread = new RxParsingThread();
        mRxParsingThread.start();
    }

    class RxParsingThread extends Thread {
        /**
         * Volatile so the false written by interrupt() on another thread is seen by the loop.
         */
        private volatile boolean isRunning = true;
        @Override
        public void run() {
            gLogger.d(TAG, "state = RxParsingThread is running");
            while (isRunning) {
                // Idle polling: with nothing queued the thread sleeps 1 ms and checks again
                // instead of blocking.
                if (getRxIncomeQueueSize() == 0) {
                    try {
                        Thread.sleep(1);
                    }catch (Exception e) {
                        gLogger.e(e);
                    }
                    continue;
                }
                // Drains the RX queue chunk by chunk until it is empty or stopping is requested; a
                // chunk the transport rejects sends control back to the outer loop, and since it
                // was already popped it is dropped.
                while (isRunning) {
                    try {
                        if (getRxIncomeQueueSize() == 0)
                            break;
                        // get the RX data
                        byte[] rxData = getRxIncomeFront();
                        // pop the RX data, after this point, if there's exception, will discard this data
                        popRxIncomeFront();
                        // do parseRxDataToPacket
                        if(!mTransport.parseRxDataToPacket(rxData))
                            break;
                        // send rx packet to lorvevel service
                        while(mTransport.getRxPacketQueueSize() > 0) {
                            // One chunk may complete several packets or none; each complete packet
                            // goes to data listeners in order and is removed only after they
                            // return.
                            byte[] rxPacket = mTransport.getRxPacketFront();
                            // call lorvevel service listener
                            mHostDataListenerMgr.onHostPacketReceived(rxPacket);
                            // pop the front packet
                            mTransport.popRxPacketFront();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            gLogger.d(TAG, "state = RxParsingThread is stopped");
        }

        @Override
        public void interrupt() {
            gLogger.d(TAG, "state = RxParsingThread: interrupt");
            // Thread.interrupt is not called, so the interrupt status is never set; stopping
            // relies only on this flag.
            isRunning = false;
        }
    };

    public BroadcastReceiver mPhoneStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                // A missing extra defaults to 0, which equals BluetoothProfile.STATE_DISCONNECTED,
                // so it is treated as a disconnect when the address matches.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                gLogger.d(TAG, "variable = mA2dpListener: ACTION_CONNECTION_STATE_CHANGED");
                gLogger.d(TAG, "variable = state: "+state);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null)
                    return;
                if (mLinkParam == null)
                    return;
                gLogger.d(TAG, "variable = BDA: "+device.getAddress());
                // Only events for the linked device count; the comparison ignores letter case in
                // the address strings.
                if (!device.getAddress().equalsIgnoreCase(mLinkParam.getLinkAddress()))
                    return;
                // Both a finished and an in-progress A2DP disconnect close the bus; other states
                // are ignored.
                if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    gLogger.d(TAG, "state = BluetoothA2dp STATE_DISCONNECTED");
                    closeBus();
                }
                if (state == BluetoothProfile.STATE_DISCONNECTING) {
                    gLogger.d(TAG, "state = BluetoothA2dp STATE_DISCONNECTING");
                    closeBus();
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra defaults to STATE_OFF and so closes the bus.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        gLogger.d(TAG, "state = BluetoothAdapter STATE_OFF");
                        closeBus();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        gLogger.d(TAG, "state = BluetoothAdapter STATE_TURNING_OFF");
                        closeBus();
                        break;
                    // The adapter coming back on is only logged; nothing here reconnects.
                    case BluetoothAdapter.STATE_ON:
                        gLogger.d(TAG, "state = BluetoothAdapter STATE_ON");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        gLogger.d(TAG, "state = BluetoothAdapter STATE_TURNING_ON");
                        break;
                }
            }
        }
    };
}
