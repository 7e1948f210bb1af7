/*
 * Builds the PEQ manager for the connector's current device and keeps it for LorvevelPEQControl.
 * The constructor reads the device and its target address from the connector, then looks up the
 * linker's host for that address. It picks a link parameter from the device's preferred protocol
 * and hands all three to a new LorvevelPeqMgr. execFlow logs each flow and declines it.
 */
package com.lorvevel.sdk;

import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;

public class LorvevelPEQControl implements PEQControl {
    String TAG = "LorvevelPEQControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelConnector mLorvevelConnector;
    AbstractHost mAbstractHost;
    LorvevelDevice mLorvevelDevice;
    String mTargetAddr;
    LorvevelPeqMgr mLorvevelPeqMgr;

    /**
     * Needs the connector to hold a device already, because the result of getDevice is
     * dereferenced at once.
     */
    public LorvevelPEQControl(LorvevelConnector lorvevelConnector) {
        mLorvevelConnector = lorvevelConnector;
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mTargetAddr = mLorvevelDevice.getTargetAddr();
        mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);

        LinkParam linkParam;
        // Only PROTOCOL_BLE gets a GATT link parameter. Every other protocol falls through to SPP,
        // and that includes PROTOCOL_UNKNOWN, a new LorvevelDevice's default.
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            linkParam = new GattLinkParam(mTargetAddr);
        } else {
            linkParam = new SppLinkParam(mTargetAddr);
        }
        mLorvevelPeqMgr = new LorvevelPeqMgr(mTargetAddr, mAbstractHost, linkParam);
    }

    public LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    public LorvevelPeqMgr getLorvevelPeqMgr() {
        return mLorvevelPeqMgr;
    }

    /**
     * PEQControl offers no EQ request, so no EQ flow is started: false lets the SDK run the next flow.
     */
    boolean execFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = execFlow: " + flowObj.getFlowEnum() + " not started");
        return false;
    }
}
