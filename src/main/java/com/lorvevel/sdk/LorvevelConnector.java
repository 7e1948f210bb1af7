/*
 * Keeps one Bluetooth link to a LorvevelDevice over BLE (GATT) or SPP through a LorvevelLinker,
 * and reports integer status codes to listeners. A connect call reports CONNECTING, builds link
 * parameters from the device address and optional UUIDs, and passes the linker a map holding
 * mHostStateListener. Host callbacks then drive an initialization chain: controls are set up and
 * the linker initialized, then the chip name is read, then sometimes the NVDM version, then the
 * device type. After that, CONNECTED is reported and the TWS partner status is requested. A failed
 * read in this chain reports INITIALIZATION_FAILED and disconnects, and the connect, disconnect
 * and listener methods synchronize on the listener queue.
 */
package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LorvevelConnector {
    String TAG = "LorvevelConnector";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Read in onHostDisconnected: when true the current device's host is reopened, otherwise the
     * SDK managers are destroyed. It is separate from the host-level reopen flag, which connect
     * always sets false.
     */
    boolean mReopenFlag = false;
    LorvevelLinker mLorvevelLinker;
    LorvevelDevice mLorvevelDevice;
    /**
     * Listeners receive these raw ints through onStatusChanged, each an offset from the base; for
     * example CONNECTED is 1000 + 12 = 1012.
     */
    public static final int CONNECTION_STATUS_BASE = 1000;
    public static final int WAITING_CONNECTABLE = CONNECTION_STATUS_BASE + 1;
    public static final int CONNECTING = CONNECTION_STATUS_BASE + 11;
    public static final int CONNECTED = CONNECTION_STATUS_BASE + 12;
    public static final int DISCONNECTING = CONNECTION_STATUS_BASE + 21;
    public static final int DISCONNECTED = CONNECTION_STATUS_BASE + 22;
    public static final int CONNECTION_ERROR = CONNECTION_STATUS_BASE + 31;
    public static final int INITIALIZATION_FAILED = CONNECTION_STATUS_BASE + 32;
    int mSupportedProtocols;
    /**
     * Single listener set by the listener-taking connect overloads and notified after every queued
     * listener; each such connect call replaces the previous one.
     */
    LorvevelConnectionListener mLorvevelConnectionListener;
    ConcurrentLinkedQueue<LorvevelConnectionListener> mConnectionListenerQueue;
    public LorvevelConnector(Context context) {
        mLorvevelLinker = new LorvevelLinker(context);

        // Bitmask of both protocol values, tested by isProtocolSupported.
        mSupportedProtocols = ConnectionProtocol.PROTOCOL_BLE.getValue() | ConnectionProtocol.PROTOCOL_SPP.getValue();

        mConnectionListenerQueue = new ConcurrentLinkedQueue<>();
    }

    public void setReopenFlag(boolean r) {
        mReopenFlag = r;
    }

    public LorvevelLinker getLorvevelLinker() {
        return mLorvevelLinker;
    }

    public int getSupportedProtocols() {
        return mSupportedProtocols;
    }

    public boolean isProtocolSupported(ConnectionProtocol protocol) {
        // True when the protocol's value shares any bit with the mask, so both BLE and SPP pass
        // with the mask built in the constructor.
        return ((protocol.getValue()) & mSupportedProtocols) != 0;
    }

    public LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    /**
     * Any preferred protocol other than BLE is linked over SPP. The device is stored before
     * linking so host callbacks can read its address.
     */
    public void connect(LorvevelDevice device) {
        gLogger.d(TAG, "function = connect(): " + device.getTargetAddr());
        synchronized (mConnectionListenerQueue) {
            notifyConnectionStatus(CONNECTING);
            mLorvevelDevice = device;

            // The linker gets this connector's host listener under the key TAG.
            HashMap<String, HostStateListener> tmpStateHash = new HashMap<>();
            tmpStateHash.put(TAG, mHostStateListener);

            AbstractHost tmpHost;

            if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
                gLogger.d(TAG, "state = PROTOCOL_BLE");

                GattLinkParam gattParam = new GattLinkParam(
                        mLorvevelDevice.getTargetAddr());

                tmpHost = mLorvevelLinker.connect(gattParam, tmpStateHash);
            } else {
                gLogger.d(TAG, "state = ROTOCOL_SPP");

                SppLinkParam sppParam = new SppLinkParam(
                        mLorvevelDevice.getTargetAddr());
                tmpHost = mLorvevelLinker.connect(sppParam, tmpStateHash);
            }

            // A null host skips the flag; no status is reported for that case here.
            if (tmpHost != null)
                tmpHost.setReopenFlag(false);
        }
    }

    public void connect(LorvevelDevice device, ConnectionUUID connectionUUID) {
        gLogger.d(TAG, "function = connect(): " + device.getTargetAddr());
        synchronized (mConnectionListenerQueue) {
            // CONNECTING is reported before the UUIDs are checked. A null UUID reports
            // CONNECTION_ERROR and returns without storing the device.
            notifyConnectionStatus(CONNECTING);

            HashMap<String, HostStateListener> tmpStateHash = new HashMap<>();
            tmpStateHash.put(TAG, mHostStateListener);

            AbstractHost tmpHost;

            if (device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
                gLogger.d(TAG, "state = PROTOCOL_BLE");

                if (connectionUUID.getBleServiceUUID() == null) {
                    gLogger.d(TAG, "error = BLE Service UUID is null");
                    notifyConnectionStatus(CONNECTION_ERROR);
                    return;
                }

                if (connectionUUID.getBleTxUUID() == null) {
                    gLogger.d(TAG, "error = BLE Tx UUID is null");
                    notifyConnectionStatus(CONNECTION_ERROR);
                    return;
                }

                if (connectionUUID.getBleRxUUID() == null) {
                    gLogger.d(TAG, "error = BLE Rx UUID is null");
                    notifyConnectionStatus(CONNECTION_ERROR);
                    return;
                }

                // The device is stored only after all three UUIDs pass, so a failed check leaves
                // any earlier device, and the address disconnect would use, unchanged.
                mLorvevelDevice = device;

                GattLinkParam gattParam = new GattLinkParam(
                        mLorvevelDevice.getTargetAddr(), connectionUUID.getBleServiceUUID(), connectionUUID.getBleTxUUID(), connectionUUID.getBleRxUUID());

                tmpHost = mLorvevelLinker.connect(gattParam, tmpStateHash);
            } else {
                gLogger.d(TAG, "state = PROTOCOL_SPP");
                if (connectionUUID.getSppUUID() == null) {
                    gLogger.d(TAG, "error = SPP UUID is null");
                    notifyConnectionStatus(CONNECTION_ERROR);
                    return;
                }

                mLorvevelDevice = device;

                SppLinkParam sppParam = new SppLinkParam(
                        mLorvevelDevice.getTargetAddr(), connectionUUID.getSppUUID());
                tmpHost = mLorvevelLinker.connect(sppParam, tmpStateHash);
            }

            if (tmpHost != null)
                tmpHost.setReopenFlag(false);
        }
    }

    public void connect(LorvevelDevice device, LorvevelConnectionListener lorvevelConnectionListener) {
        gLogger.d(TAG, "function = connect(): " + device.getTargetAddr());
        synchronized (mConnectionListenerQueue) {
            // The listener is replaced before delegating, so it also hears CONNECTING and any
            // CONNECTION_ERROR from the UUID checks. The nested connect re-enters the same
            // monitor, which Java allows on the same thread.
            this.mLorvevelConnectionListener = lorvevelConnectionListener;
            connect(device);
        }
    }

    public void connect(LorvevelDevice device, ConnectionUUID connectionUUID, LorvevelConnectionListener lorvevelConnectionListener) {
        gLogger.d(TAG, "function = connect(): " + device.getTargetAddr());
        synchronized (mConnectionListenerQueue) {
            this.mLorvevelConnectionListener = lorvevelConnectionListener;
            connect(device, connectionUUID);
        }
    }

    public void disconnect() {
        gLogger.d(TAG, "function = disconnect()");
        synchronized (mConnectionListenerQueue) {
            // Without a stored device there is no address to disconnect, so no status is reported
            // either.
            if (mLorvevelDevice == null) {
                gLogger.d(TAG, "state = mLorvevelDevice is null");
                return;
            }
            // Only DISCONNECTING is reported here; DISCONNECTED comes later from
            // onHostDisconnected.
            notifyConnectionStatus(DISCONNECTING);
            mLorvevelLinker.disconnect(mLorvevelDevice.getTargetAddr());
        }
    }

    public void destroy() {
        gLogger.d(TAG, "function = destroy()");
        // Listeners are dropped before the linker releases its resources, so later host callbacks
        // reach no listener.
        mLorvevelConnectionListener = null;
        synchronized (mConnectionListenerQueue) {
            mConnectionListenerQueue.clear();
        }
        mLorvevelLinker.releaseAllResource();
    }

    public void registerConnectionListener(LorvevelConnectionListener connectionListener) {
        gLogger.d(TAG, "function = registerConnectionListener()");
        synchronized (mConnectionListenerQueue) {
            // The contains check keeps each listener in the queue at most once; registering it
            // twice has no effect.
            if (!mConnectionListenerQueue.contains(connectionListener))
                mConnectionListenerQueue.add(connectionListener);
        }
    }

    public void unregisterConnectionListener(LorvevelConnectionListener connectionListener) {
        gLogger.d(TAG, "function = unregisterConnectionListener()");
        synchronized (mConnectionListenerQueue) {
            if (mConnectionListenerQueue.contains(connectionListener))
                mConnectionListenerQueue.remove(connectionListener);
        }
    }

    private void notifyConnectionStatus(int connectionStatus) {
        gLogger.d(TAG, "function = notifyConnectionStatus: " + connectionStatus);
        synchronized (mConnectionListenerQueue) {
            // Queued listeners are called first, in registration order, then the connect listener.
            // All calls run while holding the queue's monitor.
            for (LorvevelConnectionListener connectionListener : mConnectionListenerQueue) {
                connectionListener.onStatusChanged(connectionStatus);
            }

            if (mLorvevelConnectionListener != null)
                mLorvevelConnectionListener.onStatusChanged(connectionStatus);
        }

    }

    /**
     * Receives link events for the current device and turns them into status reports and the next
     * initialization step.
     */
    private HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {
            // The SDK's control objects and flow queue are set up before the linker is initialized
            // for the device address; the chain continues in onHostInitialized.
            LorvevelSDK.getInst().initControl();
            LorvevelSDK.getInst().initFlowQueue();
            mLorvevelLinker.init(mLorvevelDevice.getTargetAddr());
        }

        @Override
        public void onHostDisconnected() {
            notifyConnectionStatus(DISCONNECTED);

            // Reopen looks up the host by the stored device's address.
            if (mReopenFlag) {
                mLorvevelLinker.getHost(mLorvevelDevice.getTargetAddr()).reopen();
            } else {
                LorvevelSDK.getInst().destroyMgr();
            }
        }

        @Override
        public void onHostWaitingConnectable() {
            notifyConnectionStatus(WAITING_CONNECTABLE);
        }

        @Override
        public void onHostInitialized() {
            // First step of the initialization chain; the answer arrives in mGetChipNameListener.
            LorvevelSDK.getInst().getLorvevelCommonControl().getChipSettings(mGetChipNameListener);
        }

        @Override
        public void onHostError(int t) {
            gLogger.e(TAG, "function = onHostError: " + t);

            notifyConnectionStatus(CONNECTION_ERROR);
        }
    };

    /**
     * Maps the chip name to a ChipType by ordered checks, so order matters. AB1562E is tested
     * before AB1562 because the shorter name is a substring. The DUAL_CHIP names for AB1565 and
     * AB1568 come before the generic AB158/MT283 and MT tests. For example, "ab1568_dual_chip"
     * becomes AB1568_DUAL and keeps the NVDM flag. "MT2833" matches the MT283 prefix and becomes
     * AB158x before the plain MT branch is reached. Any unmatched name falls to AB155x.
     */
    LorvevelDeviceListener mGetChipNameListener = new LorvevelDeviceListener() {
        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                // Uppercasing makes every name test case-insensitive.
                String chipNameStr = ((String) msg.getMsgContent()).toUpperCase();
                boolean hasNvdmVersionFlag = true;

                gLogger.d(TAG, String.format("variable = ChipName = %s", chipNameStr));

                if (chipNameStr.contains("AB1562E")) {
                    LorvevelSDK.getInst().mChipType = ChipType.AB1562E;
                    hasNvdmVersionFlag = false;
                } else if (chipNameStr.contains("AB1562")) {
                    LorvevelSDK.getInst().mChipType = ChipType.AB1562;
                    hasNvdmVersionFlag = false;
                } else if (chipNameStr.contains("AB1565_DUAL_CHIP")) {
                    LorvevelSDK.getInst().mChipType = ChipType.AB1565_DUAL;
                } else if (chipNameStr.contains("AB1568_DUAL_CHIP")) {
                    LorvevelSDK.getInst().mChipType = ChipType.AB1568_DUAL;
                } else if (chipNameStr.startsWith("AB158") || chipNameStr.startsWith("MT283")) {
                    if (chipNameStr.contains("DUAL_CHIP")) {
                        LorvevelSDK.getInst().mChipType = ChipType.AB158x_DUAL;
                    } else {
                        LorvevelSDK.getInst().mChipType = ChipType.AB158x;
                    }

                    hasNvdmVersionFlag = false;
                } else if (chipNameStr.contains("AB1565") || chipNameStr.contains("AB1568") || chipNameStr.startsWith("MT")) {
                    LorvevelSDK.getInst().mChipType = ChipType.AB1568;
                } else if (chipNameStr.startsWith("AB157")) {
                    if (chipNameStr.contains("DUAL_CHIP")) {
                        LorvevelSDK.getInst().mChipType = ChipType.AB157x_DUAL;
                    } else {
                        LorvevelSDK.getInst().mChipType = ChipType.AB157x;
                    }
                    hasNvdmVersionFlag = false;
                } else {
                    LorvevelSDK.getInst().mChipType = ChipType.AB155x;
                    hasNvdmVersionFlag = false;
                }

                // only AB1565/AB1568 families query the NVDM version before the device type
                if (hasNvdmVersionFlag) {
                    LorvevelSDK.getInst().getLorvevelCommonControl().getNvdmVersion(mGetNvdmVersionListener);
                } else {
                    LorvevelSDK.getInst().getLorvevelCommonControl().getDeviceType(mGetDeviceTypeListener);
                }
            } else {
                // A failed chip-name read ends initialization and drops the link.
                notifyConnectionStatus(INITIALIZATION_FAILED);

                disconnect();
            }
        }

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        }
    };

    /**
     * Stores whether a TWS partner exists; a failed read leaves the previous value.
     */
    LorvevelDeviceListener mGetTwsStatusListener = new LorvevelDeviceListener() {
        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                LorvevelSDK.getInst().gIsPartnerExisting = ((Boolean) msg.getMsgContent());
            }
        }

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {

        }
    };

    LorvevelDeviceListener mGetDeviceTypeListener = new LorvevelDeviceListener() {
        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                LorvevelSDK.getInst().mDeviceType = (DeviceType) msg.getMsgContent();
                gLogger.d(TAG, String.format("variable = ChipType = %s; DeviceType = %s", LorvevelSDK.getInst().getChipType().getName(), LorvevelSDK.getInst().getDeviceType().getName()));

                // The initialized flag is set before CONNECTED is reported, so listeners reacting
                // to CONNECTED already see it.
                LorvevelSDK.getInst().gIsChipInitialized = true;
                notifyConnectionStatus(CONNECTED);


                // The TWS query runs only when a device control exists, and its result arrives
                // after CONNECTED has been reported.
                if (LorvevelSDK.getInst().getLorvevelDeviceControl() != null) {
                    LorvevelSDK.getInst().getLorvevelDeviceControl().getTwsConnectStatus(mGetTwsStatusListener);
                }
            } else {
                notifyConnectionStatus(INITIALIZATION_FAILED);
                disconnect();
            }
        }

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {

        }
    };

    LorvevelDeviceListener mGetNvdmVersionListener = new LorvevelDeviceListener() {
        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                // Only reached for the chip types that kept the NVDM flag.
                byte tmpNvdmVersion = (Byte) msg.getMsgContent();

                gLogger.d(TAG, String.format("variable = NvdmVersion: %s", Integer.valueOf(tmpNvdmVersion)));
                // Versions above 1 switch the three V3-capable types to their V3 variants. For
                // example, version 2 turns AB1568 into AB1568_V3, while version 1 leaves it as is.
                // The byte is signed, so negative values never upgrade, and other chip types stay
                // unchanged.
                if (tmpNvdmVersion > 0x01) {
                    if (LorvevelSDK.getInst().mChipType == ChipType.AB1568)
                        LorvevelSDK.getInst().mChipType = ChipType.AB1568_V3;
                    else if (LorvevelSDK.getInst().mChipType == ChipType.AB1565_DUAL)
                        LorvevelSDK.getInst().mChipType = ChipType.AB1565_DUAL_V3;
                    else if (LorvevelSDK.getInst().mChipType == ChipType.AB1568_DUAL)
                        LorvevelSDK.getInst().mChipType = ChipType.AB1568_DUAL_V3;
                }

                // The device-type read follows whatever the version, continuing the same chain as
                // the chip types without an NVDM step.
                LorvevelSDK.getInst().getLorvevelCommonControl().getDeviceType(mGetDeviceTypeListener);
            } else {
                notifyConnectionStatus(INITIALIZATION_FAILED);
                disconnect();
            }
        }

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {

        }
    };

    /**
     * Registered through registerConnectionListener or passed to connect; status ints come from
     * notifyConnectionStatus.
     */
    public interface LorvevelConnectionListener {
        void onStatusChanged(int status);

        void onDataReceived(LorvevelBaseMsg msg);
    }
}
