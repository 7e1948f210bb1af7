/*
 * Answers three device queries, chip name, device type and NVDM version, by queuing each request
 * as a FlowObj on the LorvevelSDK flow queue, which later calls execFlow to issue the matching
 * LorvevelCommonMgr read. The manager reports back through the anonymous listener built in the
 * constructor, which wraps each answer or failure in a LorvevelBaseMsg for updateResult.
 * updateResult takes the shared gFairLocker, hands the SDK-wide mRunningFlow and the message to a
 * new thread that calls onGlobalRead and the flow's own listener, then asks the SDK to run the
 * next queued flow.
 */
package com.lorvevel.sdk;

import com.lorvevel.libcommon.LorvevelCommonListener;
import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.util.concurrent.TimeUnit;

public class LorvevelCommonControl extends SDKBaseControl implements CommonControl{
    String TAG = "LorvevelCommonControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelConnector mLorvevelConnector;
    AbstractHost mAbstractHost;
    LorvevelDevice mLorvevelDevice;
    String mTargetAddr;
    LorvevelCommonMgr mLorvevelCommonMgr;

    LorvevelCommonListener mLorvevelCommonListener;

    public LorvevelCommonControl(LorvevelConnector lorvevelConnector){

        // The listener is created before the manager exists and is registered with it only once
        // the manager is built.
        mLorvevelCommonListener = new LorvevelCommonListener() {
            @Override
            public void OnRespSuccess(String s) {

            }

            @Override
            public void onStopped(String s) {
                LorvevelBaseMsg baseMsg  = new LorvevelBaseMsg();
                // The message carries the running flow's ID when one exists; with no running flow
                // updateResult makes no callback.
                FlowObj currentFlow= LorvevelSDK.mRunningFlow;
                if(currentFlow != null){
                    baseMsg.setMessageId(currentFlow.getMsgID());
                }
                updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
            }

            @Override
            public void onResponseTimeout() {
                LorvevelBaseMsg baseMsg  = new LorvevelBaseMsg();
                FlowObj currentFlow= LorvevelSDK.mRunningFlow;
                if(currentFlow != null){
                    baseMsg.setMessageId(currentFlow.getMsgID());
                }
                updateResult(LorvevelStatusCode.STATUS_TIMEOUT, baseMsg);
            }

            @Override
            public void onNotifyReadChipName(boolean b, String chipName) {
                // The success flag is not checked; every chip name notification is reported as a
                // success.
                LorvevelBaseMsg mbase = new LorvevelBaseMsg();
                mbase.setMessageId(LorvevelMessageID.GET_CHIP_SETTING);
                mbase.setMsgContent(chipName);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, mbase);
            }

            @Override
            public void onNotifyReadDeviceType(byte deviceType, byte hybridType) {
                LorvevelBaseMsg mbase = new LorvevelBaseMsg();
                mbase.setMessageId(LorvevelMessageID.DEVICE_TYPE);
                // Headset when the device type is 0 or the hybrid type is anything but 0 or 2;
                // e.g. type 1 with hybrid 2 gives earbuds, type 1 with hybrid 1 gives headset.
                if(deviceType==0x00 || (hybridType != 0x00 && hybridType !=0x02)) {
                    mbase.setMsgContent(DeviceType.HEADSET);
                }else{
                    mbase.setMsgContent(DeviceType.EARBUDS);
                }
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, mbase);
            }

            @Override
            public void onNotifyAvailableDstId(byte cashtType, byte size) {
                LorvevelBaseMsg mbase = new LorvevelBaseMsg();
                mbase.setMessageId(LorvevelMessageID.AVAILABLE_DST_ID);
                // Only the size is passed on; the first byte is dropped.
                mbase.setMsgContent(size);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, mbase);
            }

            @Override
            public void onNotifyReadNvdmVersion(boolean isSuccess, byte nvdmVersion) {
                LorvevelBaseMsg mbase = new LorvevelBaseMsg();
                mbase.setMessageId(LorvevelMessageID.NVDM_VERSION);
                mbase.setMsgContent(nvdmVersion);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, mbase);
            }
        };

        mLorvevelConnector = lorvevelConnector;
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mTargetAddr = mLorvevelDevice.getTargetAddr();

        ConnectionProtocol connectionProtocol = mLorvevelDevice.getPreferredProtocol();
        mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);

        LinkParam linkParam = null;
        // BLE gets GATT link parameters and every other protocol gets SPP, both built from the
        // target address.
        if( connectionProtocol == ConnectionProtocol.PROTOCOL_BLE){
            linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
        }else{
            linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }

        mLorvevelCommonMgr = new LorvevelCommonMgr(mTargetAddr, mAbstractHost, linkParam);

        mLorvevelCommonMgr.addListener(TAG, mLorvevelCommonListener);

        mLorvevelCommonMgr.setMgrStopWhenFail(true);
    }

    public LorvevelDevice getDevice(){
        return mLorvevelDevice;
    }

    private void doCallbackByThread(FlowObj resultFlowObj, LorvevelStatusCode lorvevelStatusCode , LorvevelBaseMsg baseMsg) {
        // A new thread keeps listener code from holding up the manager's callback and the lock
        // taken in updateResult; the flow passed in is fixed at call time, so a later change of
        // the running flow does not redirect it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Dispatch goes by the running flow's type, not by the message ID, so only the
                    // three read flows are called back.
                    switch (resultFlowObj.getFlowEnum()) {
                        case GET_CHIP_NAME:
                        case GET_DEVICE_TYPE:
                        case GET_NVDM_VERSION:
                            onGlobalRead(lorvevelStatusCode, baseMsg);
                            gLogger.d(TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                            resultFlowObj.getListener().onRead(lorvevelStatusCode, baseMsg);
                            break;
                        default:
                            break;
                    }
                } catch (Exception ee) {
                    gLogger.e(ee);
                }
            }
        }).start();

    }

    private void updateResult(LorvevelStatusCode lorvevelStatusCode , LorvevelBaseMsg baseMsg) {
        gLogger.d(TAG, "function = updateResult");
        try {
            // The untimed tryLock takes a free lock at once; otherwise the call waits up to 3000
            // ms, and if the lock is still unavailable no callback is made.
            if (LorvevelSDK.gFairLocker.tryLock() || LorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if ((LorvevelSDK.mRunningFlow != null) ) {
                    doCallbackByThread(LorvevelSDK.mRunningFlow, lorvevelStatusCode, baseMsg);
                }
            }
        } catch(Exception ee) {
              gLogger.e(ee);
        } finally {
            // Unlocks only when the lock was obtained, since unlocking a lock not held would
            // throw.
            if (LorvevelSDK.gFairLocker.isHeldByCurrentThread()) {
                LorvevelSDK.gFairLocker.unlock();
            }
        }
        // Runs whether or not a callback was started, so a lock timeout does not stall the queue.
        LorvevelSDK.getInst().runNextFlow();
    }

    @Override
    public void getChipSettings(LorvevelDeviceListener listener) {
        // Only queues the request; the read is sent when the SDK runs this flow through execFlow,
        // and the answer reaches the given listener's onRead.
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_CHIP_NAME, LorvevelMessageID.GET_CHIP_SETTING, listener);
        LorvevelSDK.getInst().addFlow(flow);
    }

    @Override
    public void getDeviceType(LorvevelDeviceListener listener) {
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_TYPE, LorvevelMessageID.DEVICE_TYPE, listener);
        LorvevelSDK.getInst().addFlow(flow);
    }

    @Override
    public void getNvdmVersion(LorvevelDeviceListener listener) {
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_NVDM_VERSION, LorvevelMessageID.NVDM_VERSION, listener);
        LorvevelSDK.getInst().addFlow(flow);
    }

    @Override
    public LorvevelCommonMgr getLorvevelCommonMgr(){
        return mLorvevelCommonMgr;
    }

    void doGetChipName(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetChipName-begin");
        // Returns at once; the chip name arrives later through onNotifyReadChipName.
        this.mLorvevelCommonMgr.readChipName();
        gLogger.d(TAG, "function = doGetChipName-end");
    }

    void doGetDeviceType(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetDeviceType-begin");
        // The result arrives later through onNotifyReadDeviceType.
        this.mLorvevelCommonMgr.getDeviceType();
        gLogger.d(TAG, "function = doGetDeviceType-end");
    }

    void doGetNvdmVersion(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetNvdmVersion-begin");
        // The result arrives later through onNotifyReadNvdmVersion.
        this.mLorvevelCommonMgr.getNvdmVersion();
        gLogger.d(TAG, "function = doGetNvdmVersion-end");
    }

    @Override
    boolean execFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = execFlow");
        boolean execResult = true;
        switch (flowObj.getFlowEnum()) {
            case GET_CHIP_NAME:
                doGetChipName(flowObj);
                break;
            case GET_DEVICE_TYPE:
                doGetDeviceType(flowObj);
                break;
            case GET_NVDM_VERSION:
                doGetNvdmVersion(flowObj);
                break;
            default:
                // Any flow type other than the three reads is not handled here and reports false.
                execResult = false;
                break;
        }
        return execResult;
    }


}
