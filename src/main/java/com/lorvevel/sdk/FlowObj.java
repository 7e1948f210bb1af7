package com.lorvevel.sdk;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.Map;

/**
 * One queued request of the SDK: what to run, the message id of its result, its parameters and
 * the listener that gets the result.
 */
public class FlowObj {
    private final LorvevelSDK.FLOW_ENUM mFlowEnum;
    private final LorvevelMessageID mMsgID;
    private final Map<String, Object> mParameter;
    private final LorvevelDeviceListener mListener;

    FlowObj(LorvevelSDK.FLOW_ENUM flowEnum, LorvevelMessageID msgID, LorvevelDeviceListener listener) {
        this(flowEnum, msgID, null, listener);
    }

    FlowObj(LorvevelSDK.FLOW_ENUM flowEnum, LorvevelMessageID msgID, Map<String, Object> parameter, LorvevelDeviceListener listener) {
        mFlowEnum = flowEnum;
        mMsgID = msgID;
        mParameter = parameter;
        mListener = listener;
    }

    LorvevelSDK.FLOW_ENUM getFlowEnum() {
        return mFlowEnum;
    }

    LorvevelMessageID getMsgID() {
        return mMsgID;
    }

    Map<String, Object> getParameter() {
        return mParameter;
    }

    LorvevelDeviceListener getListener() {
        return mListener;
    }
}
