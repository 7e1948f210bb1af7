/*
 * Runs settings requests for a connected AB1568 device as queued flows. Each public get/set method
 * packs its arguments into a FlowObj and queues it with LorvevelSDK.getInst().addFlow. When the
 * SDK runs the flow, execFlow sends it to a do* method, which only issues the command through
 * LorvevelMmiMgr1568, LorvevelAncMgr or the parent's mLorvevelMmiMgr. Replies come back through
 * the listener callbacks (notify* and OnAncTurnOn), which usually check LorvevelSDK.mRunningFlow
 * to find the request they answer, then report through updateResult, updateGlobalResult or
 * updateFailResult. Some state is shared across these steps: mSidetoneIsOn,
 * mEarCanalCompensationInfo and mStopAncUserTriggerResult are each written by one step and read by
 * a later one.
 */
package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * AB1568 device control. It calls LorvevelMmiMgr1568 and LorvevelAncMgr to get/set settings of a connected device.
 */
public class AB1568DeviceControl extends AB155xDeviceControl implements LorvevelMmiListener1568, LorvevelAncListener {

    /**
     * Keys for the FlowObj parameter maps; the queuing method and the do* or notify* method that
     * reads the value back must use the same key.
     */
    private final String TOUCH_STATUS = "TOUCH_STATUS";
    private final String ADVANCED_PASSTHROUGH_STATUS = "ADVANCED_PASSTHROUGH_STATUS";
    private final String KEY_SIDETONE_INFO = "KEY_SIDETONE_INFO";
    private final String KEY_ENVIRONMENT_DETECTION_STATUS = "KEY_ENVIRONMENT_DETECTION_STATUS";

    /**
     * The input and output path strings for ANC user trigger, passed from startAncUserTrigger to
     * AncUserTriggerUtils.init.
     */
    private final String ANC_USER_TRIGGER_INPUT_PATH = "ANC_USER_TRIGGER_INPUT_PATH";
    private final String ANC_USER_TRIGGER_OUTPUT_PATH = "ANC_USER_TRIGGER_OUTPUT_PATH";

    /**
     * Keys for the per-side offsets (int) and coefficient data (byte[]) of
     * updateAncUserTriggerCoef. doUpdateAncUserTriggerCoef reads them, and OnAncTurnOn reads them
     * again from the running flow to echo them back.
     */
    private final String LEFT_USER_UNAWARE_THRESHOLD = "LEFT_USER_UNAWARE_THRESHOLD";
    private final String RIGHT_USER_UNAWARE_THRESHOLD = "RIGHT_USER_UNAWARE_THRESHOLD";
    private final String LEFT_USER_TRIGGER_COEF = "LEFT_USER_TRIGGER_COEF";
    private final String RIGHT_USER_TRIGGER_COEF = "RIGHT_USER_TRIGGER_COEF";

    /**
     * EAR_CANAL_COMPENSATION_STATUS holds the LorvevelEarCanalCompensationInfo passed to
     * setEarCanalCompensationStatus.
     */
    private final String EAR_CANAL_COMPENSATION_STATUS = "EAR_CANAL_COMPENSATION_STATUS";
    private final String KEY_ANC_STREAM_STATUS = "KEY_ANC_STREAM_STATUS";

    /**
     * Filter indexes as the device numbers them, used in byte 1 of the NV write-back data and
     * translated to and from LorvevelAncSettings.UI_ANC_FILTER ordinals by the queryCustomFilter
     * methods and queryLorvevelFilterAndSetSetting. No constant has the value 8, so a device index
     * of 8 maps to the default result of those methods.
     */
    private class AB1568_ANC_INDEX {
        public static final int ANC_OFF = 0;
        public static final int ANC_FILTER_1 = 1;
        public static final int ANC_FILTER_2 = 2;
        public static final int ANC_FILTER_3 = 3;
        public static final int ANC_FILTER_4 = 4;
        public static final int HYBRID_PASSTHRU_FILTER_1 = 5;
        public static final int HYBRID_PASSTHRU_FILTER_2 = 6;
        public static final int HYBRID_PASSTHRU_FILTER_3 = 7;
        public static final int PASSTHRU_FILTER_1 = 9;
        public static final int PASSTHRU_FILTER_2 = 10;
        public static final int PASSTHRU_FILTER_3 = 11;
    }

    /**
     * Written by stopAncUserTrigger, which stops the trigger at call time. It is read later, when
     * doStopAncUserTrigger runs the queued flow and reports the result.
     */
    private boolean mStopAncUserTriggerResult = false;
    /**
     * Built up over several callbacks during an ear canal compensation flow. notifyAncStatus
     * stores the current filter, notifyEarCanalCompensationStatus stores status and filters, and
     * OnAncTurnOn reports the object. doGetEarCanalCompensationStatus replaces it, while the set
     * flow keeps it and changes only the on/off request.
     */
    private LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();

    // True: sidetone is on; False: sidetone is off
    boolean mSidetoneIsOn = false;

    /**
     * The 1568 manager handles share mode, touch, advanced passthrough, auto play/pause, auto
     * power off, sidetone and ANC data reads. Gesture key maps and ANC NV writes go through the
     * parent's mLorvevelMmiMgr instead.
     */
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    /**
     * Handles ANC user trigger, ear canal compensation and environment detection, and calls back
     * through the LorvevelAncListener methods of this class.
     */
    LorvevelAncMgr mLorvevelAncMgr;

    /**
     * Builds both managers on the parent's target address, host and link parameters, then
     * registers this object as the listener of each.
     */
    public AB1568DeviceControl(LorvevelConnector conn) {
        super(conn);
        // TAG is set before the addListener calls below because it is the key this object is
        // registered under with both managers.
        TAG = "AB1568DeviceControl";

        mLorvevelMmiMgr1568 = new LorvevelMmiMgr1568(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelMmiMgr1568.addListener(TAG, this);
        mLorvevelMmiMgr1568.setMgrStopWhenFail(true);

        mLorvevelAncMgr = new LorvevelAncMgr(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelAncMgr.addListener(TAG, this);
        mLorvevelAncMgr.setMgrStopWhenFail(true);
    }

    /**
     * Get LorvevelMmiMgr for 1568.
     *
     * @return LorvevelMmiMgr1568
     */
    public LorvevelMmiMgr1568 getLorvevelMmiMgr1568() {

        return mLorvevelMmiMgr1568;
    }

    /**
     * get LorvevelAncMgr.
     *
     * @return LorvevelAncMgr
     */
    public LorvevelAncMgr getLorvevelAncMgr() {

        return mLorvevelAncMgr;
    }

    /**
     * Maps each AB1568 flow enum to its do* method and returns true. Enums not listed fall through
     * to the parent's execFlow, whose return value is passed on. The do* methods only send
     * requests; results reach the caller later through the notify callbacks.
     */
    @Override
    protected boolean execFlow(FlowObj fobj) {
        gLogger.d(TAG, "function = execFlow");

        // Process flow
        switch (fobj.getFlowEnum()) {
            case GET_SHARE_MODE_STATE:
                doGetShareModeState(fobj);
                break;

            case SET_SHARE_MODE:
                doSetShareMode(fobj);
                break;

            case SET_GESTURE_STATUS:
                doSetGestureStatus(fobj);
                break;

            case GET_TOUCH_STATUS:
                doGetTouchStatus(fobj);
                break;

            case SET_TOUCH_STATUS:
                doSetTouchStatus(fobj);
                break;

            case GET_AUTO_PLAY_PAUSE_STATUS:
                doGetAutoPlayPauseStatus(fobj);
                break;

            case SET_AUTO_PLAY_PAUSE_STATUS:
                doSetAutoPlayPauseStatus(fobj);
                break;

            case GET_AUTO_POWER_OFF_STATUS:
                doGetAutoPowerOffStatus(fobj);
                break;

            case SET_AUTO_POWER_OFF_STATUS:
                doSetAutoPowerOffStatus(fobj);
                break;

            case GET_SIDETONE_STATUS:
                doGetSidetoneStatus(fobj);
                break;

            case SET_SIDETONE_STATUS:
                doSetSidetoneStatus(fobj);
                break;

            case GET_ADVANCED_PASSTHROUGH_STATUS:
                doGetAdvancedPassthroughStatus(fobj);
                break;

            case START_ANC_USER_TRIGGER:
                doStartAncUserTrigger(fobj);
                break;

            case STOP_ANC_USER_TRIGGER:
                doStopAncUserTrigger(fobj);
                break;

            case RESTORE_ANC_USER_TRIGGER_COEF:
                doRestoreAncUserTriggerCoef(fobj);
                break;

            case UPDATE_ANC_USER_TRIGGER_COEF:
                doUpdateAncUserTriggerCoef(fobj);
                break;

            case GET_EAR_CANAL_COMPENSATION_STATUS:
                doGetEarCanalCompensationStatus(fobj);
                break;

            case SET_EAR_CANAL_COMPENSATION_STATUS:
                doSetEarCanalCompensationStatus(fobj);
                break;

            case SET_ADVANCED_PASSTHROUGH_STATUS:
                doSetAdvancedPassthroughStatus(fobj);
                break;

            case GET_ENVIRONMENT_DETECTION_INFO:
                doGetEnvironmentDetectionInfo(fobj);
                break;

            case GET_ENVIRONMENT_DETECTION_STATUS:
                doGetEnvironmentDetectionStatus(fobj);
                break;

            case SET_ENVIRONMENT_DETECTION_STATUS:
                doSetEnvironmentDetectionStatus(fobj);
                break;

            default:
                return super.execFlow(fobj);

        }

        return true;
    }

    /**
     * Queues a parameterless GET_SHARE_MODE_STATE flow; the reply arrives in notifyShareModeState.
     */
    @Override
    /**
     * Get Share mode.
     *
     * @param listener return result when got response.
     */
    public void getShareModeState(LorvevelDeviceListener listener) {

        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener);

        LorvevelSDK.getInst().addFlow(fobj);
    }

    @Override
    /**
     * Enable/Disable Share mode.
     *
     * @param onOff share mode on/off value.
     * @param listener return result when got response.
     */
    public void setShareMode(byte onOff, LorvevelDeviceListener listener) {

        // The byte is boxed as a Byte under "SHARE_MODE_ONOFF", and doSetShareMode casts it back
        // with (byte).
        HashMap<String, Object> param = new HashMap<>();
        param.put("SHARE_MODE_ONOFF", onOff);
        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SHARE_MODE, LorvevelMessageID.SHARE_MODE_STATE, param, listener);

        LorvevelSDK.getInst().addFlow(fobj);
    }

    /**
     * Sends the share mode query; nothing is reported here.
     */
    public void doGetShareModeState(FlowObj fobj) {
        gLogger.d(TAG, "function = doGetShareModeState-begin");

        mLorvevelMmiMgr1568.getShareModeState();

        gLogger.d(TAG, "function = doGetShareModeState-end");
    }

    /**
     * Sends the on/off byte unchanged. The device's status reply is handled by
     * notifySetShareModeStatus, where 0 means success.
     */
    public void doSetShareMode(FlowObj fobj) {
        gLogger.d(TAG, "function = doSetShareMode-begin");

        // The (byte) cast unboxes the Byte stored by setShareMode, so a different boxed type under
        // this key throws ClassCastException.
        byte onOff = (byte) fobj.getParameter().get("SHARE_MODE_ONOFF");
        mLorvevelMmiMgr1568.setShareMode(onOff);

        gLogger.d(TAG, "function = doSetShareMode-end");
    }

    @Override
    /**
     * Get Touch Status.
     *
     * @param listener return result when got response.
     */
    public void getTouchStatus(LorvevelDeviceListener listener) {
        // Touch status has no parameters to pass; the reply is reported by notifyTouchOnOff.
        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, listener);
        LorvevelSDK.getInst().addFlow(fobj);
    }

    @Override
    /**
     * Enable/Disable Touch.
     *
     * @param status 0: Disable; 1: Enable
     * @param listener return result when got response.
     */
    public void setTouchStatus(final int status, LorvevelDeviceListener listener) {
        // status is stored as a boxed Integer; doSetTouchStatus checks it against 0 and 1 before
        // anything is sent.
        HashMap<String, Object> param = new HashMap<>();
        param.put(TOUCH_STATUS, status);
        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, param, listener);
        LorvevelSDK.getInst().addFlow(fobj);
    }

    @Override
    public void doGetTouchStatus(FlowObj fobj) {
        gLogger.d(TAG, "function = doGetTouchStatus-begin");

        // The reply is a status byte that notifyTouchOnOff reports as an int.
        mLorvevelMmiMgr1568.getTouchStatus();

        gLogger.d(TAG, "function = doGetTouchStatus-end");
    }

    @Override
    public void doSetTouchStatus(FlowObj fobj) {
        gLogger.d(TAG, "function = doSetTouchStatus-begin");

        // Unboxes the Integer stored by setTouchStatus; a missing key would throw
        // NullPointerException here.
        int on_off = (Integer) fobj.getParameter().get(TOUCH_STATUS);
        // Values other than 0 and 1 send no command and fail the flow.
        if (on_off == 0) {
            mLorvevelMmiMgr1568.setTouchStatus(false);
        } else if (on_off == 1) {
            mLorvevelMmiMgr1568.setTouchStatus(true);
        } else {
            updateFailResult(fobj, "Touch status must be 0 or 1.");
        }

        gLogger.d(TAG, "function = doSetTouchStatus-end");
    }

    @Override
    /**
     * Get Advanced Passthrough Status.
     *
     * @param listener return result when got response.
     */
    public void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
        // Queues the advanced passthrough query; notifyAdvancedPassthroughOnOff reports the
        // device's answer.
        FlowObj fobj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_ADVANCED_PASSTHROUGH_STATUS,
                LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS,
                listener
        );

        LorvevelSDK.getInst().addFlow(fobj);
    }

    @Override
    /**
     * Enable/Disable Advanced Passthrough.
     *
     * @param onOff 01: Enable; 00: Disable
     * @param listener return result when got response.
     */
    public void setAdvancedPassthroughStatus(final int onOff, LorvevelDeviceListener listener) {
        // onOff is boxed as an Integer; doSetAdvancedPassthroughStatus sends a command only for 0
        // or 1.
        HashMap<String, Object> params = new HashMap<>();
        params.put(ADVANCED_PASSTHROUGH_STATUS, onOff);

        FlowObj fobj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_ADVANCED_PASSTHROUGH_STATUS,
                LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS,
                params,
                listener
        );
        LorvevelSDK.getInst().addFlow(fobj);
    }

    public void doGetAdvancedPassthroughStatus(FlowObj fobj) {
        gLogger.d(TAG, "function = doGetAdvancedPassthroughStatus-begin");

        // The on/off reply is delivered to notifyAdvancedPassthroughOnOff.
        mLorvevelMmiMgr1568.getAdvancedPassthroughStatus();

        gLogger.d(TAG, "function = doGetAdvancedPassthroughStatus-end");
    }

    public void doSetAdvancedPassthroughStatus(FlowObj fobj) {
        gLogger.d(TAG, "function = doSetAdvancedPassthroughStatus-begin");

        // Reads back the Integer stored by setAdvancedPassthroughStatus; for example, 2 sends
        // nothing and fails the flow with the message below.
        int on_off = (Integer) fobj.getParameter().get(ADVANCED_PASSTHROUGH_STATUS);
        // Values other than 0 and 1 send no command and fail the flow.
        if (on_off == 0) {
            mLorvevelMmiMgr1568.setAdvancedPassthroughStatus(false);
        } else if (on_off == 1) {
            mLorvevelMmiMgr1568.setAdvancedPassthroughStatus(true);
        } else {
            updateFailResult(fobj, "Advanced passthrough status must be 0 or 1.");
        }

        gLogger.d(TAG, "function = doSetAdvancedPassthroughStatus-end");
    }

    @Override
    /**
     * Get Auto Play/Pause Status.
     *
     * @param listener return result when got response.
     */
    public void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAutoPlayPauseStatus");

        // The flow uses LorvevelMessageID.AUTO_PAUSE, the same message id as the set request.
        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);

        LorvevelSDK.getInst().addFlow(fobj);
    }

    @Override
    /**
     * Set Auto Pause status.
     *
     * @param enableOrNot true: enable auto pause, false: disable auto pause
     * @param listener return result when got response.
     */
    public void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAutoPlayPauseStatus: enableOrNot: " + enableOrNot);

        HashMap<String, Object> params = new HashMap<>();
        // Stored as a boxed Boolean, which doSetAutoPlayPauseStatus casts back to boolean.
        params.put("AUTO_PAUSE_ONOFF", enableOrNot);

        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, params, listener);

        LorvevelSDK.getInst().addFlow(fobj);
    }

    @Override
    public void doGetAutoPlayPauseStatus(FlowObj fobj) {
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-begin");

        // Issues only the query; the answer arrives through an MMI callback not handled in this
        // class.
        mLorvevelMmiMgr1568.getAutoPlayPauseStatus();

        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-end");
    }

    @Override
    public void doSetAutoPlayPauseStatus(FlowObj fobj) {
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-begin");

        // The (boolean) cast needs the Boolean put in by setAutoPlayPauseStatus.
        boolean onOff = (boolean) fobj.getParameter().get("AUTO_PAUSE_ONOFF");
        mLorvevelMmiMgr1568.setAutoPlayPauseStatus(onOff);

        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-end");
    }

    @Override
    /**
     * Get Auto Power Off status.
     *
     * @param listener return result when got response.
     */
    public void getAutoPowerOffStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAutoPowerOffStatus");

        // Queues the auto power off query; notifyAutoPowerOffStatus turns the device's seconds
        // into minutes.
        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, listener);

        LorvevelSDK.getInst().addFlow(fobj);
    }

    @Override
    /**
     * Set Auto Power Off status.
     *
     * @param autoPowerOff Auto Power Off interval in minutes.
     * @param listener return result when got response.
     */
    public void setAutoPowerOffStatus(final int autoPowerOff, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAutoPowerOffStatus: autoPowerOff: " + autoPowerOff);

        HashMap<String, Object> params = new HashMap<>();
        // Kept in minutes here. doSetAutoPowerOffStatus converts to seconds for the device, and
        // notifySetAutoPowerOffStatus returns this same minute value to the caller.
        params.put("AUTO_POWER_OFF_INTERVAL", autoPowerOff);

        FlowObj fobj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_AUTO_POWER_OFF_STATUS,
                LorvevelMessageID.AUTO_POWER_OFF,
                params,
                listener
        );

        LorvevelSDK.getInst().addFlow(fobj);
    }

    /**
     * Only logs an error; no flow is queued, so the listener gets no callback from this method.
     */
    @Override
    public void getSealingStatusWithMusic(String parameter, LorvevelDeviceListener listener){
        gLogger.e(TAG, "error = Not support");
    }

    public void doGetAutoPowerOffStatus(FlowObj fobj) {
        gLogger.d(TAG, "function = doGetAutoPowerOffStatus-begin");

        // The reply interval is in seconds and is divided by 60 in notifyAutoPowerOffStatus.
        mLorvevelMmiMgr1568.getAutoPowerOffStatus();

        gLogger.d(TAG, "function = doGetAutoPowerOffStatus-end");
    }

    public void doSetAutoPowerOffStatus(FlowObj fobj) {
        gLogger.d(TAG, "function = doSetAutoPowerOffStatus-begin");

        // Converts the caller's minutes to seconds, so 5 becomes 300.
        int autoPowerOff = (int) fobj.getParameter().get("AUTO_POWER_OFF_INTERVAL") * 60;
        // A positive interval enables auto power off. 0 (or any negative value) sends enable false
        // along with that interval.
        boolean enable = autoPowerOff > 0;
        mLorvevelMmiMgr1568.setAutoPowerOffStatus(enable, autoPowerOff);

        gLogger.d(TAG, "function = doSetAutoPowerOffStatus-end");
    }

    /**
     * Merges the requested gestures with the last set read from the device so that the key map
     * keeps every gesture not being changed. Example: the stored set is {1:A, 2:B, 3:C} and the
     * request is {2:X}, so the list sent is {2:X, 1:A, 3:C}. If nothing has been read yet, only
     * the requested gestures are sent. The command goes out through the parent's
     * mLorvevelMmiMgr.setKeyMap with the partner flag.
     */
    @Override
    public void doSetGestureStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");

        List<LorvevelGestureSettings> gestureSettings = (List<LorvevelGestureSettings>) flow.getParameter().get("GESTURELIST");

        gLogger.d(TAG, "state = From API: gesture info: " + getGestureInfoListString(ConvertToGestureInfo(gestureSettings)));
        gLogger.d(TAG, "state = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));

        // The converted request becomes the shared static KeyActionInfo.gToSetGestureSetting, and
        // the loop below appends to that same list.
        KeyActionInfo.gToSetGestureSetting = ConvertToGestureInfo(gestureSettings);
        // With no partner, the request is cancelled before anything is sent unless
        // IsSetGestureToExistChannel accepts the converted list.
        if (!mIsPartnerExisting
                && !IsSetGestureToExistChannel(KeyActionInfo.gToSetGestureSetting)) {
            String failMsg = "SetGestureInfo to partner; but partner does not exist.";
            gLogger.d(TAG, "error = SetGestureStatus: " + failMsg);
            updateCancelResult(flow, failMsg);
            return;
        }

        // A stored gesture is added only when its id appears nowhere in the request, so a
        // requested id always replaces the stored entry with that id.
        for (int i = 0; i < KeyActionInfo.gGotGestureSetting.size(); ++i) {
            boolean isUniqueGesture = true;
            for (int j = 0; j < gestureSettings.size(); ++j) {
                if (gestureSettings.get(j).getGestureId() == KeyActionInfo.gGotGestureSetting.get(i).getGestureId()) {
                    isUniqueGesture = false;
                    break;
                }
            }

            if (isUniqueGesture) {
                KeyActionInfo.gToSetGestureSetting.add(KeyActionInfo.gGotGestureSetting.get(i));
            }
        }

        gLogger.d(TAG, "state = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.gToSetGestureSetting));
        gLogger.d(TAG, "state = mIsPartnerExisting: " + mIsPartnerExisting);
        // The first argument is passed as true and the second is the current partner flag; the key
        // map command is built from gToSetGestureSetting.
        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    /**
     * Reads ANC data through the 1568 manager instead of the parent's default path.
     */
    @Override
    protected void readAncNV() {
        gLogger.d(TAG, "function = readAncNV");

        mLorvevelMmiMgr1568.getAncData();
    }

    /**
     * Sends the 12-byte buffer from generateWriteBackAncData through the parent's MMI manager,
     * together with the partner flag and a fixed constant argument.
     */
    @Override
    protected void saveAncSettingToNv() {
        gLogger.d(TAG, "function = saveAncSettingToNv");

        byte[] writeBackAncData = generateWriteBackAncData();

        mLorvevelMmiMgr.saveAncData(writeBackAncData, mIsPartnerExisting, 0xe1e0);
    }

    @Override
    /**
     * Get Sidetone status.
     *
     * @param listener return result when got response.
     */
    public void getSidetoneState(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getSidetoneStatus");

        // Queues the sidetone query; doGetSidetoneStatus issues two requests for it.
        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, listener);

        LorvevelSDK.getInst().addFlow(fobj);
    }

    @Override
    /**
     * Set Sidetone status.
     *
     * @param sidetoneInfo the sidetones info to be set.
     * @param listener return result when got response.
     */
    public void setSidetoneState(LorvevelSidetoneInfo sidetoneInfo, LorvevelDeviceListener listener) {
        // sidetoneInfo is dereferenced for this log line, so a null argument throws here before
        // any flow is queued.
        gLogger.d(TAG, "function = setSidetoneStatus: isOn: " + sidetoneInfo.isOn() + "; level: " + sidetoneInfo.getLevel());

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_SIDETONE_INFO, sidetoneInfo);

        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, params, listener);

        LorvevelSDK.getInst().addFlow(fobj);
    }

    // AB1568 specific flow function
    public void doSetSidetoneStatus(FlowObj fobj) {
        gLogger.d(TAG, "function = doSetSidetoneStatus-begin");

        // Sends the on/off state first and then the level, as two separate commands from the same
        // LorvevelSidetoneInfo.
        LorvevelSidetoneInfo sidetoneInfo = (LorvevelSidetoneInfo) fobj.getParameter().get(KEY_SIDETONE_INFO);
        mLorvevelMmiMgr1568.setSidetoneState(sidetoneInfo.isOn());
        mLorvevelMmiMgr1568.setSidetoneLevel(sidetoneInfo.getLevel());

        gLogger.d(TAG, "function = doSetSidetoneStatus-end");
    }

    // AB1568 specific flow function
    public void doGetSidetoneStatus(FlowObj fobj) {
        gLogger.d(TAG, "function = doGetSidetoneStatus-begin");

        // The state is requested before the level because notifySidetoneLevel builds the result
        // from the level plus mSidetoneIsOn, which notifySidetoneState updates. Asking for the
        // state first lets that flag be refreshed before the level reply is reported.
        mLorvevelMmiMgr1568.getSidetoneState();
        mLorvevelMmiMgr1568.getSidetoneLevel();

        gLogger.d(TAG, "function = doGetSidetoneStatus-end");
    }

    /**
     * Packs the current ANC settings into 12 bytes: byte 0 is the on flag, byte 1 the device
     * filter index, bytes 2 and 3 stay 0, bytes 4-5 and 6-7 the ANC and passthrough gains in
     * hundredths, and bytes 8-11 the ANC mode. Byte order inside each field comes from Converter.
     */
    @Override
    protected byte[] generateWriteBackAncData() {
        byte[] writeBackAncData = new byte[12];

        int ancFilter = mSdkAncSettings.getAncPassthruFilter();
        double ancGain = mSdkAncSettings.getAncGain();
        double ambientGain = mSdkAncSettings.getPassthruGain();
        int ancMode = mSdkAncSettings.getAncMode();

        // Any nonzero device filter, passthrough filters included, sets the on flag.
        if (ancFilter != AB1568_ANC_INDEX.ANC_OFF) {
            writeBackAncData[0] = 1;    // current filter, on
        } else {
            writeBackAncData[0] = 0;    // current filter, off
        }

        writeBackAncData[1] = (byte) ancFilter; // current filter index

        // The gain is scaled by 100 and then narrowed, which drops the fraction toward zero; for
        // example, 1.234 becomes 123 and -1.5 becomes -150.
        byte[] ancGain_bytes = Converter.shortToBytes((short) (ancGain * 100));
        writeBackAncData[4] = ancGain_bytes[0];
        writeBackAncData[5] = ancGain_bytes[1];

        byte[] ambientGain_bytes = Converter.shortToBytes((short) (ambientGain * 100));
        writeBackAncData[6] = ambientGain_bytes[0];
        writeBackAncData[7] = ambientGain_bytes[1];

        // All four bytes returned by Converter.intToByteArray are copied, filling the buffer
        // through byte 11.
        byte[] ancMode_bytes = Converter.intToByteArray(ancMode);
        writeBackAncData[8] = ancMode_bytes[0];
        writeBackAncData[9] = ancMode_bytes[1];
        writeBackAncData[10] = ancMode_bytes[2];
        writeBackAncData[11] = ancMode_bytes[3];

        return writeBackAncData;
    }

    /**
     * Translates the stored device filter index into the matching UI_ANC_FILTER ordinal, covering
     * all eleven defined indexes, hybrid passthrough included. Any other index, such as 8, returns
     * the initial 0.
     */
    @Override
    protected int queryCustomFilter() {
        int customFilter = 0;
        switch (mSdkAncSettings.getAncPassthruFilter()) {
            case AB1568_ANC_INDEX.ANC_OFF:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;

            case AB1568_ANC_INDEX.ANC_FILTER_1:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;

            case AB1568_ANC_INDEX.ANC_FILTER_2:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;

            case AB1568_ANC_INDEX.ANC_FILTER_3:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;

            case AB1568_ANC_INDEX.ANC_FILTER_4:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;

            case AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_1:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal();
                break;

            case AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_2:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal();
                break;

            case AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_3:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal();
                break;

            case AB1568_ANC_INDEX.PASSTHRU_FILTER_1:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;

            case AB1568_ANC_INDEX.PASSTHRU_FILTER_2:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;

            case AB1568_ANC_INDEX.PASSTHRU_FILTER_3:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;

            default:
                break;
        }

        return customFilter;
    }

    /**
     * Works in the opposite direction: value is a UI_ANC_FILTER ordinal, and values()[value]
     * throws ArrayIndexOutOfBoundsException when it is out of range. The chosen device index and
     * the gains are saved into mSdkAncSettings, and the index is returned. Example:
     * HybridPassThrough2 with gain 0.5 gives filter 6, sets passthrough gain to 0.5 and keeps the
     * ANC gain.
     */
    @Override
    protected int queryLorvevelFilterAndSetSetting(int value, double gain) {
        // Both gains start from their stored values, so the gain that the selected filter does not
        // use is written back unchanged.
        double ancGain = mSdkAncSettings.getAncGain();
        double passGain = mSdkAncSettings.getPassthruGain();
        int lorvevelFilter = AB1568_ANC_INDEX.ANC_OFF;

        switch (LorvevelAncSettings.UI_ANC_FILTER.values()[value]) {
            // OFF changes neither gain, but gain and value are still stored below as the UI-level
            // filter and gain.
            case OFF:
                lorvevelFilter = AB1568_ANC_INDEX.ANC_OFF;
                break;

            case ANC1:
                lorvevelFilter = AB1568_ANC_INDEX.ANC_FILTER_1;
                ancGain = gain;
                break;

            case ANC2:
                lorvevelFilter = AB1568_ANC_INDEX.ANC_FILTER_2;
                ancGain = gain;
                break;

            case ANC3:
                lorvevelFilter = AB1568_ANC_INDEX.ANC_FILTER_3;
                ancGain = gain;
                break;

            case ANC4:
                lorvevelFilter = AB1568_ANC_INDEX.ANC_FILTER_4;
                ancGain = gain;
                break;

            case PassThrough1:
                lorvevelFilter = AB1568_ANC_INDEX.PASSTHRU_FILTER_1;
                passGain = gain;
                break;

            case PassThrough2:
                lorvevelFilter = AB1568_ANC_INDEX.PASSTHRU_FILTER_2;
                passGain = gain;
                break;

            case PassThrough3:
                lorvevelFilter = AB1568_ANC_INDEX.PASSTHRU_FILTER_3;
                passGain = gain;
                break;

            case HybridPassThrough1:
                lorvevelFilter = AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_1;
                passGain = gain;
                break;

            case HybridPassThrough2:
                lorvevelFilter = AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_2;
                passGain = gain;
                break;

            case HybridPassThrough3:
                lorvevelFilter = AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_3;
                passGain = gain;
                break;

            default:
                break;
        }

        // Both device gains, the device filter, the raw gain and the UI filter ordinal are all
        // written, even when only one of them changed.
        mSdkAncSettings.setAncGain(ancGain);
        mSdkAncSettings.setPassthruGain(passGain);
        mSdkAncSettings.setAncPassthruFilter(lorvevelFilter);

        mSdkAncSettings.setGain(gain);
        mSdkAncSettings.setFilter(value);

        return lorvevelFilter;
    }

    @Override
    /**
     * Start ANC User Trigger.
     *
     * @param settings the parameter to set.
     * @param listener return ANC User Trigger command result.
     */
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {

        gLogger.d(TAG, "startAncUserTrigger-begin");

        // Only the two path strings are kept. settings is dereferenced here, so a null argument
        // throws before queueing.
        HashMap<String, Object> params = new HashMap<>();
        params.put(ANC_USER_TRIGGER_INPUT_PATH, settings.getInputPath());
        params.put(ANC_USER_TRIGGER_OUTPUT_PATH, settings.getOutputPath());

        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, params, listener);

        LorvevelSDK.getInst().addFlow(fobj);

        gLogger.d(TAG, "startAncUserTrigger-end");
    }

    // AB1568 specific flow function
    public void doStartAncUserTrigger(FlowObj fobj) {
        gLogger.d(TAG, "doStartAncUserTrigger-begin");

        // The path strings saved by startAncUserTrigger; AncUserTriggerUtils.init validates them
        // below.
        String inputPath = (String) fobj.getParameter().get(ANC_USER_TRIGGER_INPUT_PATH);
        String outputPath = (String) fobj.getParameter().get(ANC_USER_TRIGGER_OUTPUT_PATH);

        // The partner check applies only when the ANC manager asks for it, and it reads the
        // SDK-wide gIsPartnerExisting flag.
        if (getLorvevelAncMgr().checkPartnerStatusBeforeAncUserTrigger()
                && !LorvevelSDK.getInst().gIsPartnerExisting) {
            String errorMsg = "ANC user trigger init fail, please check partner is connected.";
            gLogger.d(TAG, "StartAncUserTrigger: " + errorMsg);
            updateCancelResult(fobj, errorMsg);
            return;
        }

        // A failed init cancels the flow, appending the utility's own error text to the message.
        if (!AncUserTriggerUtils.init(inputPath, outputPath)) {
            String errorMsg = "ANC user trigger init fail, " + AncUserTriggerUtils.gAncUserTriggerErrorMsg;
            gLogger.d(TAG, "StartAncUserTrigger: " + errorMsg);
            updateCancelResult(fobj, errorMsg);
            return;
        }

        int libVersion = AncUserTriggerUtils.getLibVersion();
        gLogger.d(TAG, "lib_version = " + libVersion);

        // Only check results 1 and 2 stop the flow, with the parameter or version message; every
        // other value goes on to start the trigger.
        int checkStatus = AncUserTriggerUtils.checkInputParaFile();
        gLogger.d(TAG, "check_file_status = " + checkStatus);
        if (checkStatus == 1) {
            String errorMsg = "ANC user trigger init fail, parameters error in ut_para.txt file.";
            updateCancelResult(fobj, errorMsg);
            return;
        } else if (checkStatus == 2) {
            String errorMsg = "ANC user trigger init fail, version error in ut_para.txt file.";
            updateCancelResult(fobj, errorMsg);
            return;
        }

        // Starts the trigger with the partner and agent-right flags. Results come back through
        // notifyAncUserTriggerResult while this flow is still the running one.
        mLorvevelAncMgr.startAncUserTrigger(mIsPartnerExisting, mIsAgentRight);

        gLogger.d(TAG, "doStartAncUserTrigger-end");
    }

    @Override
    /**
     * Stop ANC User Trigger.
     *
     * @param listener return ANC User Trigger result.
     */
    public void stopAncUserTrigger(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "stopAncUserTrigger-begin");

        // The stop runs immediately on the caller's thread, not inside the queued flow. The
        // manager is taken from the SDK's current device control, and the cast throws
        // ClassCastException if that control is not an AB1568DeviceControl.
        mStopAncUserTriggerResult = ((AB1568DeviceControl) LorvevelSDK.getInst().getLorvevelDeviceControl()).getLorvevelAncMgr().stopAncUserTrigger();

        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.STOP_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);

        LorvevelSDK.getInst().addFlow(fobj);

        gLogger.d(TAG, "stopAncUserTrigger-end");
    }

    // AB1568 specific flow function
    public void doStopAncUserTrigger(FlowObj fobj) {
        gLogger.d(TAG, "doStopAncUserTrigger-begin");

        // Reports the stop result saved earlier. true gives a success message with content true;
        // false cancels the flow.
        LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
        returnObj.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);

        if (mStopAncUserTriggerResult) {
            returnObj.setMsgContent(true);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
        } else {
            updateCancelResult(fobj, "ANC user trigger isn't running.");
        }

        gLogger.d(TAG, "doStopAncUserTrigger-end");
    }

    @Override
    /**
     * Restore ANC User Trigger default parameter.
     *
     * @param listener return ANC User Trigger result.
     */
    public void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "restoreAncUserTriggerCoef-begin");
        // Queues the restore; when the device turns ANC back on, OnAncTurnOn replies with status 1
        // and the trigger filter index.
        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);

        LorvevelSDK.getInst().addFlow(fobj);
        gLogger.d(TAG, "restoreAncUserTriggerCoef-end");
    }

    // AB1568 specific flow function
    public void doRestoreAncUserTriggerCoef(FlowObj fobj) {
        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-begin");

        // Asks the ANC manager to write factory coefficients for both sides when a partner exists;
        // completion is reported through OnAncTurnOn.
        mLorvevelAncMgr.updateAncUserTriggerResultAsFactory(mIsPartnerExisting);

        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-end");
    }

    @Override
    /**
     * Store ANC User Trigger coefficient.
     *
     * @param settings the parameter to set.
     * @param listener return ANC User Trigger result.
     */
    public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "updateAncUserTriggerCoef-begin");
        // A raw HashMap holds boxed int offsets and byte[] coefficient arrays under the four
        // coefficient keys.
        HashMap params = new HashMap();
        params.put(LEFT_USER_UNAWARE_THRESHOLD, settings.getLeftAncOffset());
        params.put(RIGHT_USER_UNAWARE_THRESHOLD, settings.getRightAncOffset());
        params.put(LEFT_USER_TRIGGER_COEF, settings.getLeftAncData());
        params.put(RIGHT_USER_TRIGGER_COEF, settings.getRightAncData());

        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, params, listener);

        LorvevelSDK.getInst().addFlow(fobj);
        gLogger.d(TAG, "updateAncUserTriggerCoef-end");
    }

    // AB1568 specific flow function
    public void doUpdateAncUserTriggerCoef(FlowObj fobj) {
        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-begin");

        // Rebuilds the manager's settings object from the flow parameters; the (int) casts throw
        // NullPointerException if an offset was stored as null.
        AncUserTriggerSettings ancUserTriggerSettings = new AncUserTriggerSettings();
        ancUserTriggerSettings.setLeftAncOffset((int) fobj.getParameter().get(LEFT_USER_UNAWARE_THRESHOLD));
        ancUserTriggerSettings.setRightAncOffset((int) fobj.getParameter().get(RIGHT_USER_UNAWARE_THRESHOLD));
        ancUserTriggerSettings.setLeftAncData((byte[]) fobj.getParameter().get(LEFT_USER_TRIGGER_COEF));
        ancUserTriggerSettings.setRightAncData((byte[]) fobj.getParameter().get(RIGHT_USER_TRIGGER_COEF));

        // OnAncTurnOn later echoes these same parameters from the running flow as the success
        // result, with status 0.
        mLorvevelAncMgr.updateAncUserTriggerCoef(mIsPartnerExisting, ancUserTriggerSettings);

        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-end");
    }

    @Override
    /**
     * Get ear canal compensation status.
     *
     * @param listener return command result.
     */
    public void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "getEarCanalCompensationStatus-begin");

        // The flow is queued under ANC_USER_TRIGGER_STATUS, while the reply built in
        // notifyEarCanalCompensationStatus uses EAR_CANAL_COMPENSATION_STATUS.
        FlowObj fobj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                listener
        );

        LorvevelSDK.getInst().addFlow(fobj);

        gLogger.d(TAG, "getEarCanalCompensationStatus-end");
    }

    // AB1568 specific flow function
    public void doGetEarCanalCompensationStatus(FlowObj fobj) {
        gLogger.d(TAG, "doGetEarCanalCompensationStatus-begin");

        // A fresh object clears on/off and filter values left by an earlier flow. notifyAncStatus
        // then stores the current filter, and notifyEarCanalCompensationStatus compares against
        // it, so the current filter must arrive first for on/off to be worked out from the latest
        // data.
        mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
        mLorvevelAncMgr.getEarCanalCompensationStatus(true);

        gLogger.d(TAG, "doGetEarCanalCompensationStatus-end");
    }

    @Override
    /**
     * Set ear canal compensation.
     *
     * @param earCanalCompensationInfo the parameter to set.
     * @param listener return command result.
     */
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo earCanalCompensationInfo, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "setEarCanalCompensationStatus-begin");

        // The whole info object is stored, but doSetEarCanalCompensationStatus uses only its
        // on/off value.
        HashMap<String, Object> params = new HashMap<>();
        params.put(EAR_CANAL_COMPENSATION_STATUS, earCanalCompensationInfo);

        FlowObj fobj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                params,
                listener
        );
        LorvevelSDK.getInst().addFlow(fobj);

        gLogger.d(TAG, "setEarCanalCompensationStatus-end");
    }

    // AB1568 specific flow function
    public void doSetEarCanalCompensationStatus(FlowObj fobj) {
        gLogger.d(TAG, "doSetEarCanalCompensationStatus-begin");

        LorvevelEarCanalCompensationInfo earCanalCompensationInfo = (LorvevelEarCanalCompensationInfo) fobj.getParameter().get(EAR_CANAL_COMPENSATION_STATUS);
        // Only the requested on/off is copied into the shared object, which keeps the filters from
        // the last query. The status request that follows is answered in
        // notifyEarCanalCompensationStatus, which chooses and applies a filter, and OnAncTurnOn
        // reports the result.
        mEarCanalCompensationInfo.setEarCanalCompensationOnOff(earCanalCompensationInfo.getEarCanalCompensationOnOff());
        mLorvevelAncMgr.getEarCanalCompensationStatus(false);

        gLogger.d(TAG, "doSetEarCanalCompensationStatus-end");
    }

    @Override
    /**
     * Get Environment Detection Information.
     *
     * @param listener return command result.
     */
    public void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionInfo");

        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener);

        LorvevelSDK.getInst().addFlow(fobj);
    }

    public void doGetEnvironmentDetectionInfo(FlowObj fobj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-begin");

        // Status is requested along with the info. Under this flow,
        // notifyEnvironmentDetectionStatus only reports failures, and
        // notifyEnvironmentDetectionInfo reports the success data.
        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        mLorvevelAncMgr.getEnvironmentDetectionInfo();

        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-end");
    }

    @Override
    /**
     * Get Environment Detection Status.
     *
     * @param listener return command result.
     */
    public void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionStatus");

        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener);

        LorvevelSDK.getInst().addFlow(fobj);
    }

    public void doGetEnvironmentDetectionStatus(FlowObj fobj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-begin");

        // The reply is reported by notifyEnvironmentDetectionStatus, which also handles the set
        // flow.
        mLorvevelAncMgr.getEnvironmentDetectionStatus();

        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-end");
    }

    @Override
    /**
     * Set Environment Detection Status.
     *
     * @param status 0: disable; 1: enable.
     * @param listener return command result.
     */
    public void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setEnvironmentDetectionStatus");

        HashMap<String, Object> params = new HashMap<>();
        // status is boxed as an Integer; doSetEnvironmentDetectionStatus accepts only 0 or 1.
        params.put(KEY_ENVIRONMENT_DETECTION_STATUS, status);

        FlowObj fobj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, params, listener);

        LorvevelSDK.getInst().addFlow(fobj);
    }

    public void doSetEnvironmentDetectionStatus(FlowObj fobj) {
        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-begin");

        // The (int) cast unboxes the Integer stored by setEnvironmentDetectionStatus.
        int on_off = (int) fobj.getParameter().get(KEY_ENVIRONMENT_DETECTION_STATUS);
        // Values other than 0 and 1 send no command and fail the flow.
        if (on_off == 0) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(false);
        } else if (on_off == 1) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(true);
        } else {
            updateFailResult(fobj, "Environment detection status must be 0 or 1.");
        }

        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-end");
    }

    /**
     * Handles the device's answer to a share mode set. Any nonzero status fails the running flow,
     * with the status shown in hex. Status 0 reports STATE_SET_SUCCESS under SHARE_MODE_STATE.
     * With no running flow the reply is only logged.
     */
    @Override
    public void notifySetShareModeStatus(byte status) {
        gLogger.d(TAG, "function = notifySetShareModeStatus: " + Converter.byte2HexStr(status));
        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            return;
        }

        // CHECK status
        if (status != 0) {
            String msg = "Failed to set share mode: status= " + Converter.byte2HexStr(status);
            updateFailResult(LorvevelSDK.mRunningFlow, msg);
            return;
        }

        LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        msg.setMsgContent(shareModeInfo);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * The state byte is wrapped as it is. With no running flow the report is unsolicited, so it
     * goes out as a global result instead of being dropped.
     */
    @Override
    public void notifyShareModeState(byte status) {
        gLogger.d(TAG, "function = notifyShareModeState: " + Converter.byte2HexStr(status));

        LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(status);

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        msg.setMsgContent(shareModeInfo);

        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Reports the touch byte as an int. Because the byte is widened with its sign, 0xFF is
     * reported as -1. Values other than 0 and 1 are reported with STATUS_FAIL and the same
     * content.
     */
    @Override
    public void notifyTouchOnOff(byte status) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
        lorvevelBaseMsg.setMsgContent((int) status);

        if (status == 0 || status == 1) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
        }
    }

    /**
     * Reports the passthrough state as an int in the same way: 0 and 1 succeed, and any other
     * value is sent with STATUS_FAIL.
     */
    @Override
    public void notifyAdvancedPassthroughOnOff(byte status) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
        lorvevelBaseMsg.setMsgContent((int) status);

        if (status == 0 || status == 1) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
        }
    }

    /**
     * Gesture information notification.
     *
     * @param role agent/partner id of the response.
     * @param hasCp response status flag; must be true for an expected response.
     * @param gestureInfo gesture information list.
     */
    @Override
    public void notifyGetKeyMap(byte role, boolean hasCp, List<LorvevelGestureInfo> gestureInfo) {
        // Answers a GET_GESTURE_STATUS flow from the shared KeyActionInfo.gGotGestureSetting list
        // rather than from the gestureInfo argument. Replies for other flows, or with no running
        // flow, are ignored.
        gLogger.d(TAG, "function = notifyGetKeyMap");
        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            return;
        }

        if (LorvevelSDK.mRunningFlow != null && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
            /**
             * Parameter Check
             */
            boolean isFinalReply = false;
            // An agent reply completes the query only when there is no partner, and a partner
            // reply always does. With a partner, the agent reply therefore produces nothing. A
            // role matching neither id leaves isFinalReply false, so nothing is reported for it.
            if (role == AgentPartnerEnum.AGENT.getId()) {
                isFinalReply = !mIsPartnerExisting;
            } else if (role == AgentPartnerEnum.PARTNER.getId()){
                isFinalReply = true;
            }

            // For the response that completes the query, hasCp must be true or the flow fails.
            if (isFinalReply
                    && !hasCp) {
                String failMsg = "GetGestureInfo has wrong status: " + hasCp;
                gLogger.d(TAG, "error = notifyGetGestureInfo: " + failMsg);
                updateFailResult(LorvevelSDK.mRunningFlow, failMsg);
                return;
            }

            // The requested gesture id, or one of the selector values below, stored as an Integer
            // by the get request.
            int targetType = (int) LorvevelSDK.mRunningFlow.getParameter().get("GESTURE");
            List<LorvevelGestureInfo> lorvevelGestureInfoArray = new ArrayList<>();

            // 255: all gestures; 254 / 253: gestures with even / odd id
            if (targetType == 255) {
                // Non-final replies fall through silently, so only the final reply reports the
                // whole stored list.
                if (isFinalReply) {
                    gLogger.d(TAG, "state = GetGestureInfo: return all gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
                    LorvevelGestureMsg returnObj = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.gGotGestureSetting));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
                }
            } else if (targetType == 254
                        || targetType == 253) {
                if (isFinalReply) {
                    // Selects by parity: with stored ids 1, 2, 3 and 4, selector 253 returns 1 and
                    // 3, and 254 returns 2 and 4. Each match is copied into a new
                    // LorvevelGestureInfo, so the shared list is not handed to the caller.
                    boolean isOddGestureId = (targetType == 253);

                    for (LorvevelGestureInfo item : KeyActionInfo.gGotGestureSetting) {
                        if ((item.getGestureId() % 2) == (isOddGestureId ? 1 : 0)) {
                            LorvevelGestureInfo temp = new LorvevelGestureInfo();
                            temp.setGestureId(item.getGestureId());
                            temp.setActionId(item.getActionId());

                            lorvevelGestureInfoArray.add(temp);
                        }
                    }

                    // No gesture of the requested parity fails the flow instead of returning an
                    // empty list.
                    if (lorvevelGestureInfoArray.size() > 0) {
                        gLogger.d(TAG, "state = GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
                        gLogger.d(TAG, "state = GetGestureInfo: returned gesture info: " + getGestureInfoListString(lorvevelGestureInfoArray));
                        LorvevelGestureMsg returnObj = new LorvevelGestureMsg(ConvertToGestureSettings(lorvevelGestureInfoArray));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
                    } else {
                        String failMsg = "It can't get corresponding gesture action id.";
                        gLogger.d(TAG, "error = notifyGetGestureInfo: " + failMsg);
                        updateFailResult(LorvevelSDK.mRunningFlow, failMsg);
                    }
                }
            } else {
                if (isFinalReply) {
                    // Returns only the first stored entry whose id matches; if none matches, the
                    // loop ends and the flow fails below.
                    for (LorvevelGestureInfo item : KeyActionInfo.gGotGestureSetting) {
                        if (item.getGestureId() == targetType) {
                            LorvevelGestureInfo temp = new LorvevelGestureInfo();
                            temp.setGestureId(item.getGestureId());
                            temp.setActionId(item.getActionId());
                            lorvevelGestureInfoArray.add(temp);
                            gLogger.d(TAG, "state = GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
                            gLogger.d(TAG, "state = GetGestureInfo: returned gesture info: " + getGestureInfoListString(lorvevelGestureInfoArray));
                            LorvevelGestureMsg returnObj = new LorvevelGestureMsg(ConvertToGestureSettings(lorvevelGestureInfoArray));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
                            return;
                        }
                    }

                    String failMsg = "It can't get corresponding gesture action id.";
                    gLogger.d(TAG, "error = notifyGetGestureInfo: " + failMsg);
                    updateFailResult(LorvevelSDK.mRunningFlow, failMsg);
                }
            }
        }
    }

    @Override
    public void notifySetAutoPowerOffStatus(byte status) {
        // Ignores the status byte and reports success with the minutes taken from the running
        // flow's parameters. The running flow must therefore be the auto power off set flow, or
        // unboxing the missing value throws.
        gLogger.d(TAG, "function = notifySetAutoPowerOffStatus");
        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
        returnObj.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        int autoPowerOff = (int) LorvevelSDK.mRunningFlow.getParameter().get("AUTO_POWER_OFF_INTERVAL");
        returnObj.setMsgContent(autoPowerOff);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
    }

    /**
     * Notify Auto Power Off Status.
     *
     * Provides the interval time of Auto Power Off (minutes).
     *
     * @param status status code.
     * @param interval auto power off interval, the unit is second.
     */
    @Override
    public void notifyAutoPowerOffStatus(byte status, int interval) {
        gLogger.d(TAG, "function = notifyAutoPowerOffStatus");

        LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
        returnObj.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        // The device reports seconds, and integer division turns them into whole minutes, so 330
        // becomes 5. The status byte is not checked.
        interval = interval / 60;
        returnObj.setMsgContent(interval);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
    }

    @Override
    public void notifySidetoneLevel(short level) {
        gLogger.d(TAG, "function = notifySidetoneLevel");

        // Pairs the reported level with the last on/off state saved by notifySidetoneState;
        // doGetSidetoneStatus requests that state first.
        LorvevelSidetoneInfo sidetoneInfo = new LorvevelSidetoneInfo(mSidetoneIsOn, level);

        LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
        returnObj.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        returnObj.setMsgContent(sidetoneInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
    }

    @Override
    public void notifySidetoneState(byte status) {
        gLogger.d(TAG, "function = notifySidetoneState");
        // Only stores the flag, without reporting. Any nonzero status counts as on.
        mSidetoneIsOn = status != 0;
    }

    /**
     * Translates a device filter index from a reply into a UI_ANC_FILTER ordinal. Unlike the
     * no-argument version, the three hybrid passthrough indexes return 0 here. Byte arguments are
     * widened with their sign, so values above 127 arrive negative, match no case, and give 0.
     */
    private int queryCustomFilter(int value) {
        int customFilter = 0;
        switch (value) {
            case AB1568_ANC_INDEX.ANC_OFF:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_1:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_2:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_3:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_4:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_1:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_2:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_3:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;

            case AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_1:
            case AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_2:
            case AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_3:
            default:
                break;
        }

        return customFilter;
    }

    @Override
    public void notifyUpdateDeviceStatus(int notifyItem, int value) {
        gLogger.d(TAG, "function = notifyUpdateDeviceStatus");

        // An advanced passthrough change is sent as a global result whatever flow is running;
        // every other notify item goes to the parent.
        if (notifyItem == LorvevelNotifyModuleId.NOTIFY_ADVANCED_PASSTHROUGH.getValue()) {
            LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
            returnObj.setMessageId(LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
            returnObj.setMsgContent(value);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
        } else {
            super.notifyUpdateDeviceStatus(notifyItem, value);
        }
    }

    @Override
    /**
     * Notify device data; handles Environment Detection Information.
     *
     * @param notifyItem notify module id.
     * @param data environment detection information.
     */
    public void notifyUpdateDeviceData(int notifyItem, Object data) {
        // Only environment detection info is handled; other item ids are dropped without calling
        // the parent.
        if (notifyItem == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
            returnObj.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionInfo detectionInfo = (EnvironmentDetectionInfo) data;
            // The two stationary-noise values swap argument positions depending on mIsAgentRight.
            // The same ordering rule is used in notifyEnvironmentDetectionInfo.
            if (mIsAgentRight) {
                returnObj.setMsgContent(new LorvevelEnvironmentDetectionInfo(detectionInfo.getLevel(),
                        detectionInfo.getFFGain(),
                        detectionInfo.getFBGain(),
                        detectionInfo.getPartnerStationaryNoise(),
                        detectionInfo.getAgentStationaryNoise()));
            } else {
                returnObj.setMsgContent(new LorvevelEnvironmentDetectionInfo(detectionInfo.getLevel(),
                        detectionInfo.getFFGain(),
                        detectionInfo.getFBGain(),
                        detectionInfo.getAgentStationaryNoise(),
                        detectionInfo.getPartnerStationaryNoise()));
            }

            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
        }
    }

    // AB1568 specific notification
    @Override
    public void notifyAncUserTriggerState(String readLine) {
    }

    @Override
    /**
     * Notify ANC User Trigger.
     *
     * Provides the following information :
     * - Status of ANC User Trigger;
     * - Filter index of ANC User Trigger;
     * - ANC User Trigger parameter, which include left offset, left coef, right offset, right coef.
     *
     * @param result ANC User Trigger result parameter.
     */
    public void notifyAncUserTriggerResult(AncUserTriggerSettings result) {
        // Trigger results are reported only while the start flow is running. Every field,
        // including per-side offsets and coefficient data, is copied into the SDK-level settings
        // object.
        if (LorvevelSDK.mRunningFlow != null && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER) {
            LorvevelAncUserTriggerSettings ancUserTriggerSettings = new LorvevelAncUserTriggerSettings();
            ancUserTriggerSettings.setStatus(result.getStatus());
            ancUserTriggerSettings.setFilter(result.getFilter());
            ancUserTriggerSettings.setLeftAncOffset(result.getLeftAncOffset());
            ancUserTriggerSettings.setLeftAncData(result.getLeftAncData());
            ancUserTriggerSettings.setRightAncOffset(result.getRightAncOffset());
            ancUserTriggerSettings.setRightAncData(result.getRightAncData());

            LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
            returnObj.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            returnObj.setMsgContent(ancUserTriggerSettings);

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
        }
    }

    // AB1568 specific notification
    @Override
    public void notifyLeAudioState(byte state) {
    }

    @Override
    public void notifyAncStatus(byte filterIndex, short gain) {
        // While ear canal compensation is being queried, the filter index from this reply is
        // stored as a UI ordinal for notifyEarCanalCompensationStatus to compare against. In that
        // case the parent's handling is skipped.
        gLogger.d(TAG, "notifyAncStatus");

        if (LorvevelSDK.mRunningFlow != null && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setFilter(queryCustomFilter(filterIndex));
        } else {
            super.notifyAncStatus(filterIndex, gain);
        }
    }

    /**
     * The device turning ANC on completes several flows, so the action depends on which flow is
     * running. Restore reports status 1, update reports status 0 and echoes the coefficients it
     * sent, and setting ear canal compensation reports the chosen filter. Any other flow goes to
     * the parent.
     */
    @Override
    public void OnAncTurnOn(byte filterIndex) {
        gLogger.d(TAG, "OnAncTurnOn");

        if (LorvevelSDK.mRunningFlow != null && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF) {
            LorvevelAncUserTriggerSettings ancUserTriggerSettings = new LorvevelAncUserTriggerSettings();
            ancUserTriggerSettings.setStatus(1);
            // The filter index comes from the shared
            // AncUserTriggerUtils.gAncUserTriggerFilterIndex, not from the filterIndex argument.
            ancUserTriggerSettings.setFilter(AncUserTriggerUtils.gAncUserTriggerFilterIndex);

            LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
            returnObj.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            returnObj.setMsgContent(ancUserTriggerSettings);

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
        } else if (LorvevelSDK.mRunningFlow != null && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF) {
            LorvevelAncUserTriggerSettings ancUserTriggerSettings = new LorvevelAncUserTriggerSettings();
            ancUserTriggerSettings.setStatus(0);
            ancUserTriggerSettings.setFilter(AncUserTriggerUtils.gAncUserTriggerFilterIndex);
            ancUserTriggerSettings.setLeftAncOffset((int) LorvevelSDK.mRunningFlow.getParameter().get(LEFT_USER_UNAWARE_THRESHOLD));
            ancUserTriggerSettings.setRightAncOffset((int) LorvevelSDK.mRunningFlow.getParameter().get(RIGHT_USER_UNAWARE_THRESHOLD));
            ancUserTriggerSettings.setLeftAncData((byte[]) LorvevelSDK.mRunningFlow.getParameter().get(LEFT_USER_TRIGGER_COEF));
            ancUserTriggerSettings.setRightAncData((byte[]) LorvevelSDK.mRunningFlow.getParameter().get(RIGHT_USER_TRIGGER_COEF));

            LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
            returnObj.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            returnObj.setMsgContent(ancUserTriggerSettings);

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
        } else if (LorvevelSDK.mRunningFlow != null && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {
            LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
            returnObj.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);

            // The filter reported follows the requested on/off: 1 picks the compensation filter
            // and anything else picks the default filter, both already converted to UI ordinals.
            int filter = mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 ?
                    mEarCanalCompensationInfo.getEarCanalCompensationFilter() :
                    mEarCanalCompensationInfo.getDefaultFilter();
            mEarCanalCompensationInfo.setFilter(filter);
            returnObj.setMsgContent(mEarCanalCompensationInfo);

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
        } else {
            super.OnAncTurnOn(filterIndex);
        }
    }

    /**
     * Receives the compensation status with the raw compensation and default filter indexes. For a
     * query, it works out on/off and reports the info object. For a set, it checks the request and
     * applies a filter, and success is reported later by OnAncTurnOn. Any other flow leaves the
     * reply unused.
     */
    @Override
    public void notifyEarCanalCompensationStatus(byte status, byte filter, byte defaultFilter) {
        gLogger.d(TAG, "notifyEarCanalCompensationStatus");

        if (LorvevelSDK.mRunningFlow != null && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setEarCanalCompensationStatus(status);
            mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(filter));
            mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(defaultFilter));

            // On/off is 1 only when the device's current filter equals the compensation filter and
            // status is 1. Example: current filter ANC2, compensation index 2 (also ANC2) and
            // status 1 give on/off 1. Any other status gives 0.
            if (mEarCanalCompensationInfo.getFilter() == queryCustomFilter(filter) && status == 1) {
                mEarCanalCompensationInfo.setEarCanalCompensationOnOff(1);
            } else {
                mEarCanalCompensationInfo.setEarCanalCompensationOnOff(0);
            }

            LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
            returnObj.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            returnObj.setMsgContent(mEarCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
        } else if (LorvevelSDK.mRunningFlow != null && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setEarCanalCompensationStatus(status);
            mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(filter));
            mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(defaultFilter));

            // Asking to turn compensation on while status is not 1 fails the flow with a hint
            // message, and no filter is set.
            if (mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 && status != 1) {
                LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
                returnObj.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                returnObj.setMsgContent("Please do ear canal testing first.");
                updateResult(LorvevelStatusCode.STATUS_FAIL, returnObj);
            } else if (mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1) {
                // The raw device indexes from the reply are sent back unconverted: the
                // compensation filter when turning on, the default filter when turning off.
                mLorvevelAncMgr.setAncFilter(filter);
            } else {
                mLorvevelAncMgr.setAncFilter(defaultFilter);
            }
        }
    }

    @Override
    /**
     * Notify Environment Detection Information.
     *
     * @param stationaryInfo for environment information.
     */
    public void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo stationaryInfo) {
        gLogger.d(TAG, "function = notifyEnvironmentDetectionInfo");

        // Reported only while the info flow runs; status failures for that flow come through
        // notifyEnvironmentDetectionStatus instead.
        if (LorvevelSDK.mRunningFlow != null && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
            returnObj.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            if (mIsAgentRight) {
                returnObj.setMsgContent(new LorvevelEnvironmentDetectionInfo(stationaryInfo.getLevel(),
                        stationaryInfo.getFFGain(),
                        stationaryInfo.getFBGain(),
                        stationaryInfo.getPartnerStationaryNoise(),
                        stationaryInfo.getAgentStationaryNoise()));
            } else {
                returnObj.setMsgContent(new LorvevelEnvironmentDetectionInfo(stationaryInfo.getLevel(),
                        stationaryInfo.getFFGain(),
                        stationaryInfo.getFBGain(),
                        stationaryInfo.getAgentStationaryNoise(),
                        stationaryInfo.getPartnerStationaryNoise()));
            }

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
        }
    }

    @Override
    public void notifyEnvironmentDetectionStatus(byte status, byte value) {
        // For the status get and set flows, status 0 reports value as an int, and any other status
        // reports the matching error text with STATUS_FAIL.
        if (LorvevelSDK.mRunningFlow != null
                && (LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS
                    || LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS)) {
            LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
            returnObj.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);

            if (status == 0) {
                returnObj.setMsgContent((int) value);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, returnObj);
            } else {
                returnObj.setMsgContent(getEDErrorMsg(status));
                updateResult(LorvevelStatusCode.STATUS_FAIL, returnObj);
            }
        } else if (LorvevelSDK.mRunningFlow != null && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg returnObj = new LorvevelBaseMsg();
            returnObj.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);

            // During the info flow, a zero status is not reported, because
            // notifyEnvironmentDetectionInfo will report the data; only errors end the flow here.
            if (status != 0) {
                returnObj.setMsgContent(getEDErrorMsg(status));
                updateResult(LorvevelStatusCode.STATUS_FAIL, returnObj);
            }
        }
    }

    /**
     * Turns environment detection status codes 1 to 4 into the hint texts below; any other code
     * gives "unknown error".
     */
    private String getEDErrorMsg(byte status) {
        String errorMsg;

        switch (status) {
            case 0x01:
                errorMsg = "Please turn on ANC.";
                break;
            case 0x02:
                errorMsg = "Please check partner status.";
                break;
            case 0x03:
                errorMsg = "Please check feature enable status.";
                break;
            case 0x04:
                errorMsg = "Please turn off PassThrough.";
                break;
            default:
                errorMsg = "unknown error";
                break;
        }

        return errorMsg;
    }
}
