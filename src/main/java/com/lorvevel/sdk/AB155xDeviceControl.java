/*
 * Drives one connected earbud or headset through the MMI manager on behalf of the SDK's flow
 * queue. Each public API call packs its arguments into a parameter map inside a FlowObj and hands
 * it to LorvevelSDK.addFlow; execFlow later routes the flow to its do-method, which sends one or
 * more requests through LorvevelMmiMgr. Replies come back through the LorvevelMmiListener
 * callbacks, which read LorvevelSDK.mRunningFlow to decide which flow they answer and call
 * updateResult, which delivers the result on a new thread and starts the next flow. Some state
 * outlives a single flow: whether a partner earbud exists, which side the agent is on, the last
 * read gesture map and the ANC settings. It is kept in fields and in the static KeyActionInfo
 * lists, so some flows depend on an earlier flow having filled it. Pushed device notifications go
 * through updateGlobalResult to the global listeners instead of the running flow.
 */
package com.lorvevel.sdk;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AB155xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener {
	
    /**
     * Used both as the log tag and as the key under which this object registers itself as a
     * listener with the MMI manager.
     */
    protected String TAG = AB155xDeviceControl.class.getSimpleName();

    /**
     * Keys of the parameter map carried by a FlowObj. Each API method stores its arguments under
     * these keys, and the matching do-method or callback reads them back from the same flow, so a
     * key changed on one side only makes the read return null from the HashMap.
     */
    private final String KEY_DEVICE_NAME = "DEVICE_NAME";
    private final String KEY_DEVICE_CHANNEL = "DEVICE_CHANNEL";
    private final String KEY_BEHAVIOR = "BEHAVIOR";
    private final String KEY_MULTI_AI = "MULTIAI";
    protected final String KEY_GESTURE = "GESTURE";
    protected final String KEY_GESTURE_LIST = "GESTURELIST";
    protected final String KEY_RESET_GESTURE = "RESET_GESTURE";
    private final String KEY_ANC_PASSTHRU_FILTER = "ANC_PASSTHRU_FILTER";
    private final String KEY_ANC_PASSTHRU_GAIN = "ANC_PASSTHRU_GAIN";
    private final String KEY_ANC_SAVE_OR_NOT = "ANC_SAVE_OR_NOT";
    private final String KEY_ANC_FILTER_MODE = "ANC_FILTER_MODE";
    protected final String KEY_AUTO_PAUSE_ONOFF = "AUTO_PAUSE_ONOFF";
    protected final String KEY_AUTO_POWER_OFF_INTERVAL = "AUTO_POWER_OFF_INTERVAL";
    private final String KEY_SMART_SWITCH_STATUS = "SMART_SWITCH_STATUS";
    private final String KEY_SEND_CUSTOM_CMD = "SEND_CUSTOM_CMD";
    private final String KEY_RESP_CUSTOM_TYPE = "RESP_CUSTOM_TYPE";
    protected final String SHARE_MODE_ONOFF = "SHARE_MODE_ONOFF";
    
	LorvevelConnector mLorvevelConnector;
	LorvevelDevice mLorvevelDevice;
    /**
     * Holds the partner earbud's name, firmware version, ids, battery level and channel as replies
     * arrive; it has no connection of its own.
     */
    LorvevelDevice mLorvevelDevicePartner;
    /**
     * Address of the connected device; the constructor uses it to pick the host from the linker
     * and to build the link parameters.
     */
    String mTargetAddr;
    AbstractHost mAbstractHost;
    LinkParam mLinkParam;
	LorvevelMmiMgr mLorvevelMmiMgr;
    
    /**
     * Last status byte given by OnAncTurnOn or OnPassThrough; it is stored even when no flow is
     * running.
     */
    volatile byte mAncOnOffStatus;
    volatile short mAncPassThruGain;
    /**
     * Channel and behavior of the last find-me request the device acknowledged, copied in
     * OnRespSuccess. doGetFindMyBuds answers from these without asking the device, so both read 0
     * until a find-me succeeds.
     */
    volatile int mFindMeChannel = 0;
    volatile int mFindMeState = 0;
    volatile byte mAncIndex;
    
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    
    /**
     * Set by notifyAgentIsRight; decides which gesture ids belong to the connected earbud and
     * which sealing byte is the right one.
     */
    volatile boolean mIsAgentRight = false;
    /**
     * Whether a partner earbud is linked, set by notifyPartnerIsExisting and by pushed TWS status.
     * Many do-methods cancel on earbuds when it is false, and the reply handlers use it to decide
     * whether the agent's or the partner's reply finishes a flow. It stays false until one of
     * those updates arrives.
     */
    volatile boolean mIsPartnerExisting = false;
    /**
     * Set when the partner acknowledges the NV reload after a multi-AI write; with a partner
     * present, the agent's acknowledgement only counts as success once this is true.
     */
    volatile boolean mIsSetPartnerMultiAi = false;
    /**
     * Index requested by the running set-multi-AI flow, echoed back as its result by
     * notifyReloadNv.
     */
    volatile int mSetAiIndex = 0;
    /**
     * Index reported by the agent, compared with the partner's reply in notifyGetVaIndex.
     */
    volatile int mGetAiIndex = 0;
    /**
     * ANC state shared by the get, set and push paths: device filter index, both gains, the UI
     * filter and gain, the save flag and the raw NV bytes. Each reply updates part of it, and the
     * results built in the set and read paths add this object itself to their list.
     */
    LorvevelAncSettings mSdkAncSettings;
    
	/**
	 * Resolves the host for the device's target address, picks GATT link parameters for BLE and
	 * SPP parameters otherwise, then creates the MMI manager and registers this object as its
	 * listener, so all replies for this device arrive at the callbacks below.
	 */
	public AB155xDeviceControl(LorvevelConnector connector) {
		mLorvevelConnector = connector;
		mLorvevelDevice = connector.getDevice();
		mTargetAddr = mLorvevelDevice.getTargetAddr();
		mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);
		// The partner object only takes over the agent's preferred protocol here; its other fields
		// are filled by later replies.
		mLorvevelDevicePartner = new LorvevelDevice();
		mLorvevelDevicePartner.setPreferredProtocol(mLorvevelDevice.getPreferredProtocol());
		mSdkAncSettings = new LorvevelAncSettings();
		
		if(mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
			mLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
		} else {
			mLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
		}
		
		mLorvevelMmiMgr = new LorvevelMmiMgr(mTargetAddr, mAbstractHost, mLinkParam);
		mLorvevelMmiMgr.addListener(TAG, this);
		mLorvevelMmiMgr.setMgrStopWhenFail(true);
	}

	public LorvevelDevice getDevice() {
		return mLorvevelDevice;
	}

    /**
     * Forwards a pushed status to the global listeners through onGlobalChanged, marked as a push;
     * messages with any other ID are dropped. It neither touches the running flow nor starts the
     * next one, so a push arriving mid-flow leaves that flow waiting for its own reply.
     */
    void updateGlobalResult(LorvevelStatusCode code, LorvevelBaseMsg baseMsg) {
        gLogger.d(TAG, "function = updateGlobalResult");
        switch (baseMsg.getMsgID()) {
            case TWS_STATUS: {
                // A pushed TWS state also refreshes the cached partner flag and the SDK-wide copy,
                // so later flows see it; the cast needs Boolean content, which
                // notifyUpdateDeviceStatus supplies.
                mIsPartnerExisting = (boolean) baseMsg.getMsgContent();
                LorvevelSDK.getInst().gIsPartnerExisting = mIsPartnerExisting;
                gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
            }
            // falls through: the TWS state is pushed like the others
            case ANC_STATUS:
            case BATTERY_STATUS:
            case SHARE_MODE_STATE:
            case TOUCH_STATUS:
            case ADVANCED_PASSTHROUGH_STATUS:
            case ENVIRONMENT_DETECTION_INFO:
            {
                baseMsg.setPush(true);
                onGlobalChanged(code, baseMsg);
                break;
            }
            default:
                break;
        }
    }

    //Delivers the result to the global and the flow listeners on a new thread
    protected void doCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode code, final LorvevelBaseMsg baseMsg) {
        // Each result gets its own thread, so listener code never runs on the thread that
        // delivered the device reply and cannot hold the SDK lock taken in updateResult. The flow
        // object is captured at call time, so runNextFlow replacing mRunningFlow afterwards does
        // not change which listener is called.
        Thread updateResultByThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Read flows go to onGlobalRead and the flow's onRead; write flows go to
                    // onGlobalChanged and onChanged; any other flow kind gets no callback. A null
                    // listener, as with getTwsConnectStatus(null) from notifyUpdateDeviceStatus,
                    // only reaches the global listener.
                    switch (resultFlowObj.getFlowEnum()) {
                        case GET_DEVICE_INFO:
                        case GET_ANC_SETTINGS:
                        case GET_AUTO_PLAY_PAUSE_STATUS:
                        case GET_AUTO_POWER_OFF_STATUS:
                        case GET_MULTI_AI_STATUS:
                        case GET_FIND_MY_BUDS:
                        case GET_GESTURE_STATUS:
                        case GET_RUNNING_OTA_INFO:
                        case GET_TWS_CONNECT_STATUS:
                        case GET_SEALING_STATUS:
                        case GET_SEALING_STATUS_WITH_MUSIC:
                        case GET_BATTERY_INFO:
                        case GET_SMART_SWITCH_STATUS:
                        case GET_TOUCH_STATUS:
                        case SEND_CUSTOM_CMD:
                        case GET_SDK_VERSION:
                        case GET_SHARE_MODE_STATE:
                        case GET_SIDETONE_STATUS:
                        case GET_ADVANCED_PASSTHROUGH_STATUS:
                        case GET_ENVIRONMENT_DETECTION_INFO:
                        case GET_ENVIRONMENT_DETECTION_STATUS:
                        case GET_EAR_CANAL_COMPENSATION_STATUS:
                        {
                            onGlobalRead(code, baseMsg);
                            gLogger.d(TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                            if (resultFlowObj.getListener() != null) {
                                resultFlowObj.getListener().onRead(code, baseMsg);
                            }
                            break;
                        }
                        case SET_DEVICE_NAME:
                        case SET_ANC_SETTINGS:
                        case SET_AUTO_PLAY_PAUSE_STATUS:
                        case SET_AUTO_POWER_OFF_STATUS:
                        case SET_MULTI_AI_STATUS:
                        case SET_FIND_MY_BUDS:
                        case SET_GESTURE_STATUS:
                        case RESET_GESTURE_STATUS:
                        case SYNC_CRC_WITH_DEVICE:
                        case SET_SMART_SWITCH_STATUS:
                        case SET_TOUCH_STATUS:
                        case SET_SHARE_MODE:
                        case SET_SIDETONE_STATUS:
                        case SET_ADVANCED_PASSTHROUGH_STATUS:
                        case START_ANC_USER_TRIGGER:
                        case STOP_ANC_USER_TRIGGER:
                        case RESTORE_ANC_USER_TRIGGER_COEF:
                        case UPDATE_ANC_USER_TRIGGER_COEF:
                        case SET_ENVIRONMENT_DETECTION_STATUS:
                        case SET_EAR_CANAL_COMPENSATION_STATUS:
                        {
                            onGlobalChanged(code, baseMsg);
                            gLogger.d(TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                            if (resultFlowObj.getListener() != null) {
                                resultFlowObj.getListener().onChanged(code, baseMsg);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Exceptions from listener code are logged here, so they end the helper thread
                    // but never reach the flow queue.
                    gLogger.e(e);
                }
            }
        });
        updateResultByThread.start();
    }

    //Reports the result of the running flow under the SDK lock, then starts the next flow
    protected void updateResult(LorvevelStatusCode code, LorvevelBaseMsg baseMsg) {
    	gLogger.d(TAG, "function = updateResult");
        try {
            // Takes the lock at once if free, otherwise waits up to 3000 ms. If it still cannot be
            // taken, the result is dropped without a callback, yet the next flow is still started
            // below.
            if (LorvevelSDK.gFairLocker.tryLock() || LorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (LorvevelSDK.mRunningFlow != null) {
                    doCallbackByThread(LorvevelSDK.mRunningFlow, code, baseMsg);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            // Unlocks only when this thread holds the lock, since the timed wait may have failed
            // or thrown before taking it.
            if (LorvevelSDK.gFairLocker.isHeldByCurrentThread()) {
                LorvevelSDK.gFairLocker.unlock();
            }
        }
        // Runs after the lock is released and whether or not a callback was sent, so every call of
        // updateResult moves the queue on by one flow.
        LorvevelSDK.getInst().runNextFlow();
    }
    
    @Override
    protected boolean execFlow(FlowObj flowObj) {
    	gLogger.d(TAG, "function = execFlow");
        // Routes a queued flow to its do-method and returns true; kinds not listed, such as
        // SET_SHARE_MODE or GET_SEALING_STATUS_WITH_MUSIC, return false. The do-methods only send
        // requests; the result is posted later from the listener callbacks, except where a
        // do-method answers from cached values or cancels at once.
        switch(flowObj.getFlowEnum()){
            case GET_DEVICE_INFO:
                this.doGetDeviceInfo(flowObj);
                break;
            case GET_ANC_SETTINGS:
                this.doGetAncSettings(flowObj);
                break;
            case GET_AUTO_PLAY_PAUSE_STATUS:
                this.doGetAutoPlayPauseStatus(flowObj);
                break;
            case GET_MULTI_AI_STATUS:
                this.doGetMultiAiStatus(flowObj);
                break;
            case GET_FIND_MY_BUDS:
                this.doGetFindMyBuds(flowObj);
                break;
            case GET_GESTURE_STATUS:
                this.doGetGestureStatus(flowObj);
                break;
            case GET_RUNNING_OTA_INFO:
                this.doGetRunningOTAInfo(flowObj);
                break;
            case GET_TWS_CONNECT_STATUS:
                this.doGetTwsConnectStatus(flowObj);
                break;
            case GET_SEALING_STATUS:
                this.doGetSealingStatus(flowObj);
                break;
            case GET_BATTERY_INFO:
                this.doGetBatteryInfo(flowObj);
                break;
            case GET_SMART_SWITCH_STATUS:
            	this.doGetSmartSwitchStatus(flowObj);
            	break;
            case GET_TOUCH_STATUS:
            	this.doGetTouchStatus(flowObj);
            	break;
            case SEND_CUSTOM_CMD:
            	this.doSendCustomCommand(flowObj);
            	break;
            case GET_SDK_VERSION:
            	this.doGetSdkVersion();
            	break;
            case SET_DEVICE_NAME:
                this.doSetDeviceName(flowObj);
                break;
            case SET_ANC_SETTINGS:
                this.doSetAncSettings(flowObj);
                break;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                this.doSetAutoPlayPauseStatus(flowObj);
                break;
            case SET_MULTI_AI_STATUS:
                this.doSetMultiAiStatus(flowObj);
                break;
            case SET_FIND_MY_BUDS:
                this.doSetFindMyBuds(flowObj);
                break;
            case SET_GESTURE_STATUS:
                this.doSetGestureStatus(flowObj);
                break;
            case RESET_GESTURE_STATUS:
                this.doResetGestureStatus(flowObj);
                break;
            case SET_SMART_SWITCH_STATUS:
            	this.doSetSmartSwitchStatus(flowObj);
            	break;
            case SET_TOUCH_STATUS:
            	this.doSetTouchStatus(flowObj);
            	break;
       		default:
		   		return false;
        }
        return true;

    }

	@Override
	public void getTwsConnectStatus(LorvevelDeviceListener listener) {
    	FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
	}
	public void doGetTwsConnectStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetTwsConnectStatus-begin");
        // Asks for the agent's side first, then for partner existence; notifyAgentIsRight stores
        // the side, and notifyPartnerIsExisting ends the flow with the partner flag as its result.
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.checkPartnerExistence();
        gLogger.d(TAG, "function = doGetTwsConnectStatus-end");
	}
    
	@Override
	public void getDeviceInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
	}
	public void doGetDeviceInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetDeviceInfo-begin");
        
        // The result is posted by notifyFwInfo: with no partner the agent's firmware info
        // completes the flow with one device, otherwise the partner's completes it with both. The
        // names and versions requested before it are stored by notifyDeviceName and
        // notifyFwVersion into the two device objects that notifyFwInfo sends.
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);
        mLorvevelDevice.setDeviceMAC(mLorvevelDevice.getTargetAddr());
        mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.AGENT);
        mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.AGENT);
        
        // Depends on mIsPartnerExisting being set beforehand by a TWS status flow or push; while
        // it is still false the device is reported as a single MASTER.
        if(mIsPartnerExisting){
        	mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);
        	mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);
        	mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.PARTNER);
        	mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            mLorvevelDevice.setConnectable(true);
        	// The partner gets the agent's target address as its MAC and is marked not
        	// connectable, while the agent is marked connectable.
        	mLorvevelDevicePartner.setDeviceMAC(mLorvevelDevice.getTargetAddr());
            mLorvevelDevicePartner.setRole(DeviceRole.TWS_SLAVE);
            mLorvevelDevicePartner.setConnectable(false);
        }else{
        	mLorvevelDevice.setRole(DeviceRole.MASTER);
            mLorvevelDevice.setConnectable(true);
        }
        gLogger.d(TAG, "function = doGetDeviceInfo-end");
	}
    
	@Override
	public void setDeviceName(String deviceName, LorvevelDeviceListener listener) {
		Map<String , Object> parameter = new HashMap< String , Object >();
		parameter.put(KEY_DEVICE_NAME, deviceName);
		FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
	}
	public void doSetDeviceName(FlowObj flowObj) {
        gLogger.d(TAG, "function = setDeviceName-begin");
        
        // On earbuds a missing partner cancels the flow at once; on other device types the name is
        // written to the agent alone. With a partner the manager relays the name, and
        // OnRespSuccess completes the flow on the relay stage rather than the plain one.
        if((LorvevelSDK.getInst().getDeviceType() == DeviceType.EARBUDS) && (mIsPartnerExisting == false)){
            String strErrorMsg = "Partner is not found.";
            updateCancelResult(flowObj, strErrorMsg);
            gLogger.d(TAG, "error = setDeviceName: " + strErrorMsg);
        }else{
            String deviceName = (String) flowObj.getParameter().get(KEY_DEVICE_NAME);
            
            mLorvevelMmiMgr.setClassicDeviceName(deviceName, mIsPartnerExisting);
        }
        gLogger.d(TAG, "function = setDeviceName-end");
	}

	@Override
	public void getFindMyBuds(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
	}
	public void doGetFindMyBuds(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetFindMyBuds-begin");
        // Answers from the cached channel and behavior without contacting the device; the
        // updateResult here also starts the next flow immediately.
        LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
        myBudsInfo.setTargetDeviceChannel(mFindMeChannel);
        myBudsInfo.setBehavior(mFindMeState);
        
        LorvevelMyBudsMsg myBudsMsg = new LorvevelMyBudsMsg(myBudsInfo);
        myBudsMsg.setMsgContent(myBudsInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, myBudsMsg);
        gLogger.d(TAG, "function = doGetFindMyBuds-end");
	}
	
	@Override
	public void setFindMyBuds(int deviceChannel, int behavior, LorvevelDeviceListener listener) {
		Map<String , Object> parameter = new HashMap< String , Object >();
		parameter.put(KEY_DEVICE_CHANNEL, deviceChannel);
		parameter.put(KEY_BEHAVIOR, behavior);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, parameter, listener);
		LorvevelSDK.getInst().addFlow(flowObj);
	}
    public void doSetFindMyBuds(FlowObj flowObj) {
    	gLogger.d(TAG, "function = doSetFindMyBuds-begin");
        int sel_channel = (int) flowObj.getParameter().get(KEY_DEVICE_CHANNEL);
        int behavior = (int) flowObj.getParameter().get(KEY_BEHAVIOR);
        int target_channel = 0;
        boolean onOff = false;
        boolean vibOnOff = false;

        // Map the API channel to the channel value of the find-me command
        switch (sel_channel) {
            // Channels 0 and 3 both give 2, 1 stays 1 and 2 becomes 0; any other value leaves 0,
            // so selecting 5 sends channel 0.
            case 0:
                target_channel = 2;
                break;
            case 1:
                target_channel = 1;
                break;
            case 2:
                target_channel = 0;
                break;
            case 3:
                target_channel = 2;
                break;
        }

        // Behavior 1 sets only the vibration flag, 2 only the on/off flag and 3 both; any other
        // value, 0 included, sends both as 0.
        switch (behavior) {
            case 1:
                onOff = false;
                vibOnOff = true;
                break;
            case 2:
                onOff = true;
                vibOnOff = false;
                break;
            case 3:
                onOff = true;
                vibOnOff = true;
                break;
        }
        // Success is reported from OnRespSuccess on the find-me stage, which also caches the
        // requested channel and behavior.
        mLorvevelMmiMgr.findMe((byte)(onOff ? 1 : 0), (byte) (vibOnOff ? 1 : 0), (byte) target_channel);
        gLogger.d(TAG, "function = doSetFindMyBuds-end");
	}
	
	
    //For GESTURE CMD
    public void doGetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGestureStatus-begin");
        // The shared list of read gestures is emptied before the request. notifyGetKeyMap later
        // builds its answer from this static list, filtered by the requested gesture id, not from
        // its own list argument.
        KeyActionInfo.gGotGestureSetting.clear();
        boolean isBT = true;
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        // With a partner, the partner's reply decides the result; without one, the agent's does.
        mLorvevelMmiMgr.getKeyMap(isBT, mIsPartnerExisting);
        gLogger.d(TAG, "function = doGetGestureStatus-end");
    }
    
    /**
     * Ends the flow with STATUS_CANCEL and a message prefixed "CANCEL: "; because it goes through
     * updateResult, the next flow starts too. Used for checks made before anything is sent.
     */
    void updateCancelResult(FlowObj flowObj, String strErrorMsg){
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(flowObj.getMsgID());
        baseMsg.setMsgContent("CANCEL: " + strErrorMsg);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, baseMsg);
    }
    
    /**
     * Ends the flow with STATUS_FAIL and a "FAIL: " prefixed text, also starting the next flow;
     * used when a reply is negative or malformed.
     */
    void updateFailResult(FlowObj flowObj, String strErrorMsg){
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(flowObj.getMsgID());
        baseMsg.setMsgContent("FAIL: " + strErrorMsg);
        updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }
    
    protected void doSetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");
        String errorMsg = "";
        boolean isBT = true;
        // The list stored by setGestureStatus is converted into id pairs, and that new list
        // becomes gToSetGestureSetting itself, so the merge below appends into it.
        List<LorvevelGestureSettings> gestureList = (List<LorvevelGestureSettings>) flowObj.getParameter().get(KEY_GESTURE_LIST);
        List<LorvevelGestureInfo> gestureInfo_List = ConvertToGestureInfo(gestureList);
        
        {
        	gLogger.d(TAG, "variable = From API: gesture info: " + getGestureInfoListString(gestureInfo_List));
            gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
            KeyActionInfo.gToSetGestureSetting = gestureInfo_List;
            // Without a partner, a request that names any gesture of the missing side is cancelled
            // whole before any device traffic; the parity check decides the side. Only the
            // caller's entries are checked, not the merged ones.
            if (mIsPartnerExisting == false && IsSetGestureToExistChannel(gestureInfo_List) == false){
                errorMsg = "SetGestureInfo to partner; but partner does not exist.";
                gLogger.d(TAG, "error = SetGestureStatus: " + errorMsg);
                updateCancelResult(flowObj, errorMsg);
                return;
            }else{
                // As the messages here state, gesture ids 9 and 10 and action ids 210 and 211
                // cannot be set on this chip; the first such entry cancels the flow.
                for(int i=0; i<KeyActionInfo.gToSetGestureSetting.size(); i++){
                    if(KeyActionInfo.gToSetGestureSetting.get(i).getGestureId() == 9 ||
                            KeyActionInfo.gToSetGestureSetting.get(i).getGestureId() == 10){
                        errorMsg = "AB155x doesn't support gesture (DLONG)";
                        break;
                    }else if(KeyActionInfo.gToSetGestureSetting.get(i).getActionId() == 210 ||
                            KeyActionInfo.gToSetGestureSetting.get(i).getActionId() == 211){
                        errorMsg = "AB155x doesn't support gesture action (SHARE_MODE_SWITCH/SHARE_MODE_FOLLOWER_SWITCH)";
                        break;
                    }
                }
                
                if(errorMsg != ""){
                    gLogger.d(TAG, "error = SetGestureStatus: " + errorMsg);
                    updateCancelResult(flowObj, errorMsg);
                    return;
                }
                
                //sync combined gesture info to be set
                for(int i=0; i<KeyActionInfo.gGotGestureSetting.size(); i++){
                    // Each gesture read earlier whose id is absent from the request is appended,
                    // so the full map is written back. Example: read <1,5> <2,6> <3,7> and request
                    // <2,9> give <2,9> <1,5> <3,7>. If no read ran before, only the requested
                    // entries are sent.
                    boolean isAdd = true;
                    for(int j=0; j<gestureList.size(); j++){
                        if(gestureList.get(j).getGestureId() == KeyActionInfo.gGotGestureSetting.get(i).getGestureId()){
                            isAdd = false;
                            break;
                        }
                    }
                    
                    if(isAdd){
                        KeyActionInfo.gToSetGestureSetting.add(KeyActionInfo.gGotGestureSetting.get(i));
                    }
                }
                
                gLogger.d(TAG, "state = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.gToSetGestureSetting));
                gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
                // notifyReloadNv completes the flow; on success it makes this merged list the new
                // read list.
                mLorvevelMmiMgr.setKeyMap(isBT, mIsPartnerExisting);
            }
        }
        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }
    
	/**
	 * Builds a log string: two pairs give "<GestureID,ActionID> <1,5> <2,6> ", and a null or empty
	 * list gives "null".
	 */
	String getGestureInfoListString(List<LorvevelGestureInfo> gItems){
        String gItemsString = "";
        
        if(gItems != null && gItems.size() != 0){
            gItemsString += "<GestureID,ActionID> ";
            for(LorvevelGestureInfo gItem : gItems){
                gItemsString += "<"+ gItem.getGestureId()+ "," + gItem.getActionId() + "> ";
            }
        }else{
            gItemsString = "null";
        }
        
        return gItemsString;
    }
	
    // The parity of a gesture id tells which earbud it belongs to
    boolean IsSetGestureToExistChannel(List<LorvevelGestureInfo> gItems){
        // Returns true only if every id belongs to the agent's side: even ids when the agent is
        // right, odd ids otherwise. Example with the agent right: {2,4} passes, {2,3} fails
        // because 3 is odd. An empty list passes.
        if(mIsAgentRight){
            for(int i=0; i<gItems.size(); i++){
                if(gItems.get(i).getGestureId()%2 == 1){
                    return false;
                }
            }
            return true;
        }else{
            for(int i=0; i<gItems.size(); i++){
                if(gItems.get(i).getGestureId()%2 == 0){
                    return false;
                }
            }
            return true;
        }
    }
    
    public void doResetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doResetGestureStatus-begin");
        boolean isBT = true;
        // The value comes from resetGestureStatus under KEY_RESET_GESTURE; 255 resets every
        // gesture, while 254 and 253 reset only the even or only the odd ids.
        int Reset_gesture = (Integer)flowObj.getParameter().get(KEY_RESET_GESTURE);
        
        // For 255 the to-set list is emptied, so an empty key map is written.
        if(Reset_gesture == 255){
            KeyActionInfo.gToSetGestureSetting.clear();
        }else{
            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);
            // Resetting the side that has no earbud is cancelled: agent right with 253 (odd ids)
            // or agent left with 254 (even ids), both without a partner.
            if((mIsPartnerExisting == false && mIsAgentRight == true  && Reset_gesture == 253) ||
                    (mIsPartnerExisting == false && mIsAgentRight == false && Reset_gesture == 254)){
                String errorMsg = "ResetGestureInfo to partner; but partner does not exist.";
                gLogger.d(TAG, "error = flowObj: " + errorMsg);
                updateCancelResult(flowObj, errorMsg);
                return;
            }else{
                boolean isR = (Reset_gesture == 254)?true:false;
                gLogger.d(TAG, "variable = Reset gesture ID: " + Reset_gesture);
                gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
                
                List<LorvevelGestureInfo> resetList = new ArrayList<>();
                
                // Keeps the read entries of the other parity. Example: 254 with read <1,5> <2,6>
                // <4,8> drops ids 2 and 4 and writes <1,5>. Any value other than 254 or 255 drops
                // the odd ids, as 253 does.
                for(int i =0; i<KeyActionInfo.gGotGestureSetting.size(); i++){
                    if((KeyActionInfo.gGotGestureSetting.get(i).getGestureId() % 2) != (isR?0:1)){
                        resetList.add(KeyActionInfo.gGotGestureSetting.get(i));
                    }
                }
                KeyActionInfo.gToSetGestureSetting = resetList;
            }
        }
        
        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.gToSetGestureSetting));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        // Reset shares the completion path of set in notifyReloadNv.
        mLorvevelMmiMgr.setKeyMap(isBT, mIsPartnerExisting);
        gLogger.d(TAG, "function = doResetGestureStatus-end");
    }
    
	public void doGetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMultiAiStatus-begin");
		
        // On earbuds a missing partner cancels at once; otherwise notifyGetVaIndex compares the
        // agent's and partner's index and completes the flow.
        if (LorvevelSDK.getInst().getDeviceType() == DeviceType.EARBUDS && (mIsPartnerExisting == false)){
            String strErrorMsg = "Partner is not found.";
            updateCancelResult(flowObj, strErrorMsg);
            gLogger.d(TAG, "error = doGetMultiAiStatus: " + strErrorMsg);
            gLogger.d(TAG, "function = doGetMultiAiStatus-end");
        }else{
            boolean isBT = true;
            mLorvevelMmiMgr.getVaIndex(isBT, mIsPartnerExisting);
            gLogger.d(TAG, "function = doGetMultiAiStatus-end");
        }
	}
	
	public void doSetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMultiAiStatus-begin");
        // Stored before the partner check so notifyReloadNv can echo it as the result.
        mSetAiIndex = (Integer)flowObj.getParameter().get(KEY_MULTI_AI);
        gLogger.d(TAG, "variable = Ai index: " + mSetAiIndex);
        
        
		if (LorvevelSDK.getInst().getDeviceType() == DeviceType.EARBUDS && (mIsPartnerExisting == false)){
			String strErrorMsg = "Partner is not found.";
            updateCancelResult(flowObj, strErrorMsg);
            gLogger.d(TAG, "error = doSetMultiAiStatus: " + strErrorMsg);
            gLogger.d(TAG, "function = doSetMultiAiStatus-end");
		}else{
		    // Cleared for each new write, so a partner acknowledgement left from an earlier write
		    // cannot let the agent's acknowledgement succeed before the partner has answered this
		    // one.
		    mIsSetPartnerMultiAi  = false;
			mLorvevelMmiMgr.setVaIndex((byte)mSetAiIndex, mIsPartnerExisting);
			gLogger.d(TAG, "function = doSetMultiAiStatus-end");
		}
	}
	
    @Override
    public void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }
    
    public void doGetRunningOTAInfo(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetRunningOTAInfo-begin");
        // Answers at once from the SDK's cached FOTA status without contacting the device; earbuds
        // without a partner are cancelled.
        if(LorvevelSDK.getInst().getDeviceType() == DeviceType.EARBUDS&& mIsPartnerExisting == false){
            String errorMsg = "Partner is not found.";
            updateCancelResult(flowObj, errorMsg);
            gLogger.d(TAG, "error = doGetRunningOTAInfo: " + errorMsg);
            gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
        }else{
            LorvevelOTAInfo runingOtaInfo = new LorvevelOTAInfo();
            runingOtaInfo.setFotaStatus(LorvevelSDK.getInst().gFotaStatus);
            LorvevelOTAInfoMsg lorvevelOTAInfoMsg = new LorvevelOTAInfoMsg(runingOtaInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelOTAInfoMsg);
            gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
        }
    }
    
	@Override
	public void getAncSetting(LorvevelDeviceListener listener){
        gLogger.d(TAG, "function = getAncSetting-begin");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
        gLogger.d(TAG, "function = getAncSetting-end");
	}

	public void doGetAncSettings(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetAncSettings-begin");
		// notifyAncStatus stores the filter index and ANC gain, then notifyGetPassThruGain stores
		// the pass-through gain and posts the combined settings, so the pass-through request has
		// to stay second.
		mLorvevelMmiMgr.getAncStatus();
		mLorvevelMmiMgr.getPassThruGain();
        gLogger.d(TAG, "function = doGetAncSettings-end");
	}
	
	@Override
	public void setAncSetting(LorvevelAncSettings settings, boolean saveOrNot, LorvevelDeviceListener listener){
    	gLogger.d(TAG, "function = setAncSetting-begin");
    	HashMap< String , Object > parameter = new HashMap< String , Object>();
        // The filter stored is the UI filter ordinal from the settings, not a device index;
        // doSetAncSettings converts it.
        parameter.put(KEY_ANC_PASSTHRU_FILTER, settings.getFilter());
        parameter.put(KEY_ANC_PASSTHRU_GAIN, settings.getGain());
        parameter.put(KEY_ANC_SAVE_OR_NOT, saveOrNot);
        parameter.put(KEY_ANC_FILTER_MODE, settings.getAncMode());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
        gLogger.d(TAG, "function = setAncSetting-end");
	}
	
	
    public void doSetAncSettings(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetAncSettings-begin");
        int filter = (int) flowObj.getParameter().get(KEY_ANC_PASSTHRU_FILTER);
        double gain = (double) flowObj.getParameter().get(KEY_ANC_PASSTHRU_GAIN);
        boolean saveOrNot = (boolean) flowObj.getParameter().get(KEY_ANC_SAVE_OR_NOT);
        int ancMode = (int) flowObj.getParameter().get(KEY_ANC_FILTER_MODE);
        mSdkAncSettings.setSaveOrNot(saveOrNot);
        mSdkAncSettings.setAncMode(ancMode);
        
        // Maps the UI filter to the device index and records the new gain in mSdkAncSettings.
        // Example: UI ANC2 with gain 1.2 gives index 2 and ANC gain 1.2, leaving the pass-through
        // gain as it was.
        int filterIndex = queryLorvevelFilterAndSetSetting(filter, gain);
        
        // Turning ANC off skips the save path and the gain write; OnAncTurnOff posts the result
        // when the flow's filter is OFF.
        if(filterIndex == AB155x_ANC_INDEX.ANC_OFF){
        	mLorvevelMmiMgr.turnAncOff();
        	return;
        }else{
            // When saving, the current NV data is requested before the new filter and gain are
            // sent; notifyReadAncNv then writes the settings back, so generateWriteBackAncData has
            // the device's byte 0 to keep the non-status bits from.
            if(saveOrNot){
            	//register previous NV data.
            	readAncNV();
            }
            // The gain goes out multiplied by 100 and truncated to a short, so 1.25 becomes 125,
            // and it is sent as the pass-through gain whatever filter kind was chosen. Without
            // saving, notifySetAncPassThruGain posts the result; with saving, the NV write reply
            // in OnRespSuccess does.
            mLorvevelMmiMgr.turnAncOn((byte) filterIndex,  (byte) ancMode);
            mLorvevelMmiMgr.setAncPassThruGain((short)(gain*100));
        }
        gLogger.d(TAG, "function = doSetAncSettings-end");
    }
    
    
    /**
     * Reads the current ANC NV data from the device.
     */
    protected void readAncNV(){
    	// The reply arrives in notifyReadAncNv, which stores the bytes and, during an ANC set
    	// flow, writes the new settings back.
    	gLogger.d(TAG, "function = readAncNV");
    	mLorvevelMmiMgr.getAncData();
    };
    
    /**
     * Writes the ANC settings back to NV.
     */
    protected void saveAncSettingToNv(){
    	// Builds the six bytes from mSdkAncSettings and asks the manager to save them, passing the
    	// partner flag; OnRespSuccess on the write-NV stage completes the flow.
    	gLogger.d(TAG, "function = " + "saveAncSettingToNv");
    	byte[] writeBackAncData = generateWriteBackAncData();
    	mLorvevelMmiMgr.saveAncData(writeBackAncData, mIsPartnerExisting, 57740);
    }
    
    public void doGetSealingStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSealingStatus-begin");
        String errorMsg;
        // Needs both earbuds: a missing partner cancels first, then headsets are cancelled;
        // otherwise leakage detection starts and notifyLeakageDetectionStatus reports the two
        // sealing values.
        if(mIsPartnerExisting == false){
            errorMsg = "Please check both of earbuds exist.";
            gLogger.d(TAG, "error = doGetSealingStatus: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
        }else if(LorvevelSDK.getInst().getDeviceType() == DeviceType.HEADSET){
            errorMsg = "Headset doesn't support getSealingStatus. Please use Earbuds instead.";
            gLogger.d(TAG, "error = doGetSealingStatus: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
        }else{
            mLorvevelMmiMgr.doLeakageDetection(true);
            gLogger.d(TAG, "function = doGetSealingStatus-end");
        }
    }
    
    @Override
    public void getMultiAIStatus(LorvevelDeviceListener listener){
    	gLogger.d(TAG, "function = getMultiAIStatus-begin");
    	FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
    	LorvevelSDK.getInst().addFlow(flowObj);
    	gLogger.d(TAG, "function = getMultiAIStatus-end");
    }
    
    @Override
    public void setMultiAIStatus(int index, LorvevelDeviceListener listener){
    	gLogger.d(TAG, "function = setMultiAIStatus-begin");
    	HashMap< String , Object > parameter = new HashMap< String , Object>();
        parameter.put(KEY_MULTI_AI, index);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
        gLogger.d(TAG, "function = setMultiAIStatus-end");
    }
    
	@Override
	public void getGestureStatus(int gestureId, LorvevelDeviceListener listener) {
		HashMap< String , Object > parameter = new HashMap< String , Object>();
        parameter.put(KEY_GESTURE, gestureId);
		FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener);
		LorvevelSDK.getInst().addFlow(flowObj);
	}

	@Override
	public void resetGestureStatus(int gestureId, LorvevelDeviceListener listener) {
		HashMap< String , Object > parameter = new HashMap< String , Object>();
        parameter.put(KEY_RESET_GESTURE, gestureId);
		FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener);
		LorvevelSDK.getInst().addFlow(flowObj);
	}

	@Override
	public void setGestureStatus(List<LorvevelGestureSettings> gestureList, LorvevelDeviceListener listener) {
		HashMap< String , Object > parameter = new HashMap< String , Object>();
        parameter.put(KEY_GESTURE_LIST, gestureList);
		FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener);
		LorvevelSDK.getInst().addFlow(flowObj);
	}

	@Override
	public void getSealingStatus(LorvevelDeviceListener listener) {
		FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
		LorvevelSDK.getInst().addFlow(flowObj);
	}

    @Override
	public void getSealingStatusWithMusic(String data, LorvevelDeviceListener listener) {
        // Like the other unsupported calls in this class, this logs and returns without queuing a
        // flow, so the listener is never called and the caller gets no result.
        gLogger.e(TAG, "error = Not Support");
		return;
	}

	@Override
	public void getBatteryInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
	}

	public void doGetBatteryInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetBatteryInfo-begin");
        // Asks the agent and, with a partner, the partner; OnBattery completes the flow on the
        // agent's reply when alone and on the partner's reply otherwise.
        mLorvevelMmiMgr.getBattery(AgentPartnerEnum.AGENT.getId());
        if (mIsPartnerExisting) {
            mLorvevelMmiMgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        }
        gLogger.d(TAG, "function = doGetBatteryInfo-end");
	}

	@Override
	public void getSmartSwitchStatus(LorvevelDeviceListener listener) {
		FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
	}
	

	@Override
	public void setSmartSwitchStatus(int status, LorvevelDeviceListener listener) {
		HashMap< String , Object > parameter = new HashMap< String , Object>();
        parameter.put(KEY_SMART_SWITCH_STATUS, status);
		FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, parameter, listener);
		LorvevelSDK.getInst().addFlow(flowObj);
	}

	@Override
	public void getTouchStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
		return;
	}

	@Override
	public void setTouchStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
		return;
	}

	@Override
	public void getShareModeState(LorvevelDeviceListener listener) {
		gLogger.e(TAG, "error = Not Support");
		return;
	}

	@Override
	public void setShareMode(byte shareOnOff, LorvevelDeviceListener listener) {
		gLogger.e(TAG, "error = Not Support");
		return;
	}

	@Override
	public void getSidetoneState(LorvevelDeviceListener listener) {
		gLogger.e(TAG, "error = Not Support");
		return;
	}

	@Override
	public void setSidetoneState(LorvevelSidetoneInfo sidetoneInfo, LorvevelDeviceListener listener) {
		gLogger.e(TAG, "error = Not Support");
		return;
	}

	@Override
	public void getPairingModeState(LorvevelDeviceListener listener) {
		gLogger.e(TAG, "error = Not Support");
		return;
	}

	@Override
	public void setPairingModeState(int status, LorvevelDeviceListener listener) {
		gLogger.e(TAG, "error = Not Support");
		return;
	}
    
	@Override
	public void getLinkHistory(LorvevelDeviceListener listener) {
		gLogger.e(TAG, "error = Not Support");
    	return;		
	}

	@Override
	public void setDeviceLink(byte[] macAddr, int linkInfo, LorvevelDeviceListener listener) {
		gLogger.e(TAG, "error = Not Support");
    	return;				
	}

	@Override
	public void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
		gLogger.e(TAG, "error = Not Support");
    	return;		
	}

	@Override
	public void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener listener) {
		gLogger.e(TAG, "error = Not Support");
    	return;	
	}

    public void doGetSmartSwitchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-begin");
        // notifyGameModeState posts the answer as 1 or 2, the encoding doSetSmartSwitchStatus
        // takes.
        mLorvevelMmiMgr.getGameModeState();
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-end");
    }
	
	public void doSetSmartSwitchStatus(FlowObj flowObj) {
		gLogger.d(TAG, "function = doSetSmartSwitchStatus-begin");
		// A successful write is posted from onGameModeStateChanged with the same 1 or 2 encoding.
		int status = (int) flowObj.getParameter().get(KEY_SMART_SWITCH_STATUS);
		
		// Status 1 turns game mode off and 2 turns it on; any other value sends nothing and fails the flow.
		if(status == 1){
			mLorvevelMmiMgr.setGameModeState(false);
		}else if(status == 2){
			mLorvevelMmiMgr.setGameModeState(true);
		}else{
			updateFailResult(flowObj, "Smart switch status must be 1 or 2.");
		}
		
		gLogger.d(TAG, "function = doSetSmartSwitchStatus-end");
	}
	
	public void doGetTouchStatus(FlowObj flowObj){
        gLogger.e(TAG, "error = Not Support");
		return;
	}
	
	public void doSetTouchStatus(FlowObj flowObj){
        gLogger.e(TAG, "error = Not Support");
		return;
	}

	@Override
	public void sendCustomCommand(LorvevelCmdSettings settings, LorvevelDeviceListener listener) {
        HashMap< String , Object > parameter = new HashMap< String , Object>();
        // The command bytes and response type are stored as given; notifyCustomResp posts the
        // device's raw reply as the result.
        parameter.put(KEY_SEND_CUSTOM_CMD, settings.getCommand());
        parameter.put(KEY_RESP_CUSTOM_TYPE, settings.getRespType());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
	}
	
	public void doSendCustomCommand(FlowObj flowObj){
		byte[] command = (byte[]) flowObj.getParameter().get(KEY_SEND_CUSTOM_CMD);
		// The response type must be stored as a Byte for this cast to unbox.
		byte respType = (byte) flowObj.getParameter().get(KEY_RESP_CUSTOM_TYPE);
		mLorvevelMmiMgr.sendCustomCommand(command, respType);
	}

	@Override
	public void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
		gLogger.e(TAG, "Not Support");
		return;
	}

	@Override
	public void stopAncUserTrigger(LorvevelDeviceListener listener) {
		gLogger.e(TAG, "Not Support");
		return;
	}

	@Override
	public void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
		gLogger.e(TAG, "Not Support");
		return;
	}

	@Override
	public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
		gLogger.e(TAG, "Not Support");
		return;
	}

	@Override
	public void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
		gLogger.e(TAG, "Not Support");
		return;	
	}

	@Override
	public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo settings, LorvevelDeviceListener listener) {
		gLogger.e(TAG, "Not Support");
		return;	
	}

	@Override
	public void getAutoPlayPauseStatus(LorvevelDeviceListener listener){
		gLogger.d(TAG, "function = getAutoPlayPauseStatus");
    	// notifyIrOnOff posts the result, turning the reported byte into a boolean.
    	FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
    	LorvevelSDK.getInst().addFlow(flowObj);	
	}
	@Override
	public void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener listener){
		gLogger.d(TAG, "function = setAutoPlayPauseStatus: enableOrNot:" + enableOrNot);
    	HashMap< String , Object > parameter = new HashMap< String , Object>();
        parameter.put(KEY_AUTO_PAUSE_ONOFF, enableOrNot);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
	}
	
	@Override
	public void getAutoPowerOffStatus(LorvevelDeviceListener listener){
		gLogger.e(TAG, "error = Not Support");
		return;	
	}
	
	@Override
	public void setAutoPowerOffStatus(int status, LorvevelDeviceListener listener){
		gLogger.e(TAG, "error = Not Support");
		return;	
	}

	@Override
	public void getEnvironmentDetectionInfo (LorvevelDeviceListener listener){
		gLogger.e(TAG, "error = Not Support");
		return;	
	}
	
	@Override
	public void getEnvironmentDetectionStatus(LorvevelDeviceListener listener){
		gLogger.e(TAG, "error = Not Support");
		return;
	}
	
	@Override
	public void setEnvironmentDetectionStatus(int settings, LorvevelDeviceListener listener){
		gLogger.e(TAG, "error = Not Support");
		return;
	}

	public void doGetAutoPlayPauseStatus(FlowObj flowObj){
		gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-begin");
		mLorvevelMmiMgr.getAutoPlayPauseStatus();
		gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-end");
	}

	public void doSetAutoPlayPauseStatus(FlowObj flowObj){
		gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-begin");
		boolean enableOrNot = (boolean) flowObj.getParameter().get(KEY_AUTO_PAUSE_ONOFF);
		mLorvevelMmiMgr.setAutoPlayPauseStatus(enableOrNot);
		gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-end");
	}
	
	public void getSdkVersion(LorvevelDeviceListener listener){
		gLogger.d(TAG, "function = " + "getSdkVersion");
		// notifySdkVersion completes this flow with the version string; the flow carries no
		// parameters, which is why doGetSdkVersion takes none.
		FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SDK_VERSION, LorvevelMessageID.SDK_INFO, listener);
		LorvevelSDK.getInst().addFlow(flowObj);
	}
	public void doGetSdkVersion(){
        gLogger.d(TAG, "function = doGetSdkVersion-begin");
        mLorvevelMmiMgr.getSdkFullVersion();
        gLogger.d(TAG, "function = doGetSdkVersion-end");
	}
	@Override
	public LorvevelMmiMgr getLorvevelMmiMgr(){
		return mLorvevelMmiMgr;
	}
    
	/**
	 * ANC data is 6 bytes; below is the byte definition.
	 * 0: bit 0: ANC/ Pass thru ON/OFF Status. (0=OFF; 1=ON); other bits are kept from the NV data.
	 * 1: ANC/ Pass thru Filter Index.
	 * [2..3]: ANC Gain value*100.
	 * [4..5]: Pass thru Gain value*100.
	 */
	protected byte[] generateWriteBackAncData(){
		// Needs the NV bytes stored by notifyReadAncNv; ancData[0] keeps its upper bits and only
		// bit 0 follows the filter. Example: NV byte 0x10 with filter 3 gives 0x11, with ANC_OFF
		// gives 0x10. Gains become hundredths truncated to a short, so 0.8 gives 80.
		int ancPassthruFilter = mSdkAncSettings.getAncPassthruFilter();
		double ancGain = mSdkAncSettings.getAncGain();
		double passthruGain = mSdkAncSettings.getPassthruGain();
		byte[] ancData = mSdkAncSettings.getAncData();
		byte[] data = new byte[6];
		if(ancPassthruFilter != AB155x_ANC_INDEX.ANC_OFF){
			data[0] = (byte) (ancData[0] | 1);
		}else{
			data[0] = (byte) (ancData[0] & 0xFE);
		}
		
		data[1] = (byte) ancPassthruFilter;
		
        byte[] ancGainBytes = Converter.shortToBytes((short) (ancGain*100));
        data[2] = ancGainBytes[0];
        data[3] = ancGainBytes[1];
        byte[] passThruGainBytes = Converter.shortToBytes((short) (passthruGain*100));
        data[4] = passThruGainBytes[0];
        data[5] = passThruGainBytes[1];
        return data;
	}
	
	protected int queryCustomFilter() {
		int customFilter = 0;
		// Reverse of queryLorvevelFilterAndSetSetting: maps the cached device index to the UI
		// filter ordinal, so index 6 gives PassThrough2. An index outside 0 to 7 leaves 0.
		switch (mSdkAncSettings.getAncPassthruFilter()) {
        case AB155x_ANC_INDEX.ANC_OFF:
        	customFilter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
            break;
        case AB155x_ANC_INDEX.ANC_FILTER_1:
        	customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
            break;
        case AB155x_ANC_INDEX.ANC_FILTER_2:
        	customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
            break;
        case AB155x_ANC_INDEX.ANC_FILTER_3:
        	customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
            break;
        case AB155x_ANC_INDEX.ANC_FILTER_4:
        	customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
            break;
        case AB155x_ANC_INDEX.PASSTHRU_FILTER_1:
        	customFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
            break;
        case AB155x_ANC_INDEX.PASSTHRU_FILTER_2:
        	customFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
            break;
        case AB155x_ANC_INDEX.PASSTHRU_FILTER_3:
        	customFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
            break;
        }
		return customFilter;
		
	}
	
    protected int queryLorvevelFilterAndSetSetting(int customFilter, double gain) {
    	// Starts from the cached gains, so the gain of the other filter kind is kept and only the
    	// kind matching the filter takes the new value.
    	int lorvevelFilter=AB155x_ANC_INDEX.ANC_OFF;
    	double ancGain = mSdkAncSettings.getAncGain();
		double passthruGain = mSdkAncSettings.getPassthruGain();
		// customFilter must be a valid ordinal; a value outside 0 to values().length - 1 throws
		// ArrayIndexOutOfBoundsException here.
		LorvevelAncSettings.UI_ANC_FILTER filter = LorvevelAncSettings.UI_ANC_FILTER.values()[customFilter];
        switch (filter) {
        case ANC1:
        	lorvevelFilter = AB155x_ANC_INDEX.ANC_FILTER_1;
        	ancGain = gain;
            break;
        case ANC2:
        	lorvevelFilter=AB155x_ANC_INDEX.ANC_FILTER_2;
        	ancGain = gain;
            break;
        case ANC3:
        	lorvevelFilter=AB155x_ANC_INDEX.ANC_FILTER_3;
        	ancGain = gain;
            break;
        case ANC4:
        	lorvevelFilter=AB155x_ANC_INDEX.ANC_FILTER_4;
        	ancGain = gain;
            break;
        case PassThrough1:
        	lorvevelFilter=AB155x_ANC_INDEX.PASSTHRU_FILTER_1;
        	passthruGain = gain;
            break;
        case PassThrough2:
        	lorvevelFilter=AB155x_ANC_INDEX.PASSTHRU_FILTER_2;
        	passthruGain = gain;
            break;
        case PassThrough3:
        	lorvevelFilter=AB155x_ANC_INDEX.PASSTHRU_FILTER_3;
        	passthruGain = gain;
            break;
        // OFF and any other filter keep ANC_OFF and leave both gains unchanged.
        default:
            break;
        }
        // The UI filter and gain are stored as requested, even for OFF, so the posted result
        // reports what the caller asked for.
        mSdkAncSettings.setAncGain(ancGain);
        mSdkAncSettings.setPassthruGain(passthruGain);
        mSdkAncSettings.setAncPassthruFilter(lorvevelFilter);
        mSdkAncSettings.setGain(gain);
        mSdkAncSettings.setFilter(customFilter);
        return lorvevelFilter;
	}
	
    /**
     * Copies each gesture and action id pair into a new settings object, keeping the order.
     */
    List<LorvevelGestureSettings> ConvertToGestureSettings(List<LorvevelGestureInfo> gItems){
        List<LorvevelGestureSettings> settingList = new ArrayList<>();
        for(int item=0; item<gItems.size(); item++){
        	settingList.add(new LorvevelGestureSettings(gItems.get(item).getGestureId(), gItems.get(item).getActionId()));
        }
        
        return settingList;
    }

    /**
     * Inverse of ConvertToGestureSettings; the result is a fresh ArrayList, which
     * doSetGestureStatus then extends with the merged entries.
     */
    List<LorvevelGestureInfo> ConvertToGestureInfo(List<LorvevelGestureSettings> gSettings){
        List<LorvevelGestureInfo> gItemList = new ArrayList<>();
        for(int item=0; item<gSettings.size(); item++){
        	gItemList.add(new LorvevelGestureInfo(gSettings.get(item).getGestureId(), gSettings.get(item).getActionId()));
        }
        
        return gItemList;
    }

	@Override
	public void OnRespSuccess(String strStage) {
        // Called with the name of the stage the manager finished; only the stages tested below
        // complete a flow, and other stages are ignored here.
        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        if(strStage.equals("MmiStageFindMe")){
            // Copies the flow's channel and behavior into the cache, so later find-me reads answer
            // with them.
            gLogger.d(TAG, "state = OnRespSuccess - MmiStageFindMe");
        	LorvevelMyBudsInfo myBudsInfo= new LorvevelMyBudsInfo();
        	if (LorvevelSDK.mRunningFlow != null) {
                mFindMeChannel = (int) LorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_CHANNEL);
                mFindMeState = (int) LorvevelSDK.mRunningFlow.getParameter().get(KEY_BEHAVIOR);
                myBudsInfo.setTargetDeviceChannel(mFindMeChannel);
                myBudsInfo.setBehavior(mFindMeState);
        	}
            LorvevelMyBudsMsg lorvevelMyBudsMsg = new LorvevelMyBudsMsg(myBudsInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMyBudsMsg);
        }else if(!mIsPartnerExisting && strStage.equals("MmiStageSetClassicDeviceName")){
        	
            // Without a partner the plain stage finishes a name write; with a partner only the
            // relay stage does, so the agent-only stage cannot end the flow early.
            gLogger.d(TAG, "state = OnRespSuccess - SetClassicDeviceName");
        	LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        	lorvevelBaseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
        	if (LorvevelSDK.mRunningFlow != null) {
        		lorvevelBaseMsg.setMsgContent(LorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_NAME));
        	}
            
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }else if(mIsPartnerExisting && strStage.equals("MmiStageSetClassicDeviceNameRelay")){
            gLogger.d(TAG, "state = OnRespSuccess - SetClassicDeviceNameRelay");
        	LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        	lorvevelBaseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
        	if (LorvevelSDK.mRunningFlow != null) {
        		lorvevelBaseMsg.setMsgContent(LorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_NAME));
        	}
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }else if(strStage.equals("MmiStage_WriteNV")){
        	gLogger.d(TAG, "state = OnRespSuccess - MmiStage_WriteNV");
        	// A write-NV success completes only an ANC set flow, posting the settings just saved.
        	if (LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS) {
        		LinkedList<LorvevelAncSettings> list = new LinkedList<LorvevelAncSettings>();
            	list.add(mSdkAncSettings);
            	LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(list);
            	updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
            }
        }
	}

    @Override
    public void onResponseTimeout() {
        // Fails the running flow with STATUS_TIMEOUT and the flow's name in the text; updateResult
        // then moves the queue on.
        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = null;
        if (LorvevelSDK.mRunningFlow != null) {
            gLogger.d(TAG, "error = onResponseTimeout: " + LorvevelSDK.mRunningFlow.getFlowEnum());
            baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelSDK.mRunningFlow.getMsgID());
            baseMsg.setMsgContent("TIMEOUT: " + LorvevelSDK.mRunningFlow.getFlowEnum());
        }
        updateResult(LorvevelStatusCode.STATUS_TIMEOUT, baseMsg);
    }

    @Override
    public void onStopped(String str) {
        gLogger.d(TAG, "function = onStopped: " + str);
        // Reports the manager's stop reason as a failure of the running flow.
        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        
        
        LorvevelBaseMsg baseMsg = null;
        if (LorvevelSDK.mRunningFlow != null) {
            gLogger.d(TAG, "onStopped: " + LorvevelSDK.mRunningFlow.getFlowEnum());
            baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelSDK.mRunningFlow.getMsgID());
            baseMsg.setMsgContent("FAIL: " + str);
        }
        updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

	@Override
	public void OnFindMeState(byte state) {
        gLogger.d(TAG, "function = OnFindMeState");
    	if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
    	}
	}


	@Override
	public void OnBattery(byte targetRole, byte battLevel) {
		gLogger.d(TAG, "function = OnBattery: role: " + targetRole + "; level: " + battLevel);
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }else{
        	boolean isValid;
        	// A reply is final when it is the agent's and no partner exists, or when it is the
        	// partner's. With a partner, the agent's level is stored without a result and the
        	// partner's reply then posts both levels.
        	if(targetRole == AgentPartnerEnum.AGENT.getId()){
        		isValid = !mIsPartnerExisting;
        	}else if(targetRole == AgentPartnerEnum.PARTNER.getId()){
        		isValid = true;
        	}else{
        		isValid = false;
        	}
        	// A role other than agent or partner still lands in the partner's level but posts
        	// nothing.
        	if(targetRole == AgentPartnerEnum.AGENT.getId()){
        		mLorvevelDevice.setBatteryInfo(battLevel);
        		if(isValid){
            		// With no partner the partner level is reported as -1.
            		mLorvevelDevicePartner.setBatteryInfo(-1);
            	}
        	}else{
        		mLorvevelDevicePartner.setBatteryInfo(battLevel);
        	}
        	
            if(isValid){
            	// Only a running battery flow gets a result; replies during other flows just
            	// update the stored levels.
            	if(LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO){
            		LorvevelBatteryInfo battInfo = new LorvevelBatteryInfo();
            		battInfo.setMasterLevel(mLorvevelDevice.getBatteryInfo());
            		battInfo.setSlaveLevel(mLorvevelDevicePartner.getBatteryInfo());
            		LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            		lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            		lorvevelBaseMsg.setMsgContent(battInfo);
            		updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            	}
        	}
        }
	}

	@Override
	public void OnAncTurnOn(byte status) {
        mAncOnOffStatus = status;
    	if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
    	}
	}

	@Override
	public void OnPassThrough(byte status) {
        mAncOnOffStatus = status;
    	if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
    	}
	}

	@Override
	public void OnAncTurnOff(byte status) {
    	if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
    	}else{
			// Only an ANC set flow asking for OFF completes here; the posted settings are those
			// recorded by doSetAncSettings.
			int ancFilter = (int) LorvevelSDK.mRunningFlow.getParameter().get(KEY_ANC_PASSTHRU_FILTER);
    		if(ancFilter == LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal()){
				LinkedList<LorvevelAncSettings> list = new LinkedList<LorvevelAncSettings>();
				list.add(mSdkAncSettings);
				LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(list);
				updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
			}
    	}
	}

	@Override
	public void OnAncCalibrationFailed(AgentPartnerEnum byteAgentPartner) {
		
	}

	@Override
	public void onAudioPathChanged(byte type) {
		
	}

	@Override
	public void notifyA2dpInfo(A2dpInfo a2dpInfo) {
		
	}

	@Override
	public void notifyFieldTrialRelatedNV(byte gainStage, FieldTrialRelatedNV fieldTrialRelateNVobj) {
		
	}

	@Override
	public void notifyGetAntennaInfo(byte targetRole, AntennaInfo antennaInfoObj) {
		
	}
	
    @Override
    public void notifyLeakageDetectionStatus(byte status, byte statusCode, byte[] respData, AgentPartnerEnum agentPartner) {
        gLogger.d(TAG, "function = notifyLeakageDetectionStatus");
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }else{
            String strErrorMessage;
            // A non-zero status code fails the flow; with status 0, null data fails and a
            // three-byte reply starting with 1 succeeds. Any other status or data shape posts
            // nothing from here.
            if(statusCode != 0){
                strErrorMessage = "Status is wrong: " + statusCode;
                gLogger.d(TAG, "error = notifyLeakageDetectionStatus: " + strErrorMessage);
                updateFailResult(LorvevelSDK.mRunningFlow, strErrorMessage);
            }else if(status == 0){
                if(respData == null){
                    strErrorMessage = "Response data is invalid.";
                    gLogger.d(TAG, "error = notifyLeakageDetectionStatus: " + strErrorMessage);
                    updateFailResult(LorvevelSDK.mRunningFlow, strErrorMessage);
                }else if(respData.length == 3 && respData[0] == 1){
                	//Success Case
                	LorvevelSealingInfo sealingInfo = new LorvevelSealingInfo();
                	// Byte 1 is the agent's value and byte 2 the partner's, so the agent's side
                	// decides which is right and left. Example: agent right with {1, 80, 70} gives
                	// right 80 and left 70. Values are signed bytes widened to int.
                	if(mIsAgentRight){
                		sealingInfo.setRightSealing((respData[1]==0)?0:(int)respData[1]);
                		sealingInfo.setLeftSealing((respData[2]==0)?0:(int)respData[2]);
                	}else{
                		sealingInfo.setLeftSealing((respData[1]==0)?0:(int)respData[1]);
                		sealingInfo.setRightSealing((respData[2]==0)?0:(int)respData[2]);
                	}
                	
                	LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                	lorvevelBaseMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                	lorvevelBaseMsg.setMsgContent(sealingInfo);
                	updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                }
            }
        }
    }

	@Override
	public void notifyAgentIsRight(boolean isAgentRight) {
        gLogger.d(TAG, "function = notifyAgentIsRight: " + isAgentRight);
        // The side is stored and published even without a running flow; the channels of the two
        // device objects are set only while a flow runs.
        mIsAgentRight = isAgentRight;
        
        LorvevelSDK.getInst().gIsAgentRightSideDevice = isAgentRight;
        
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
            
        }else{
            if(mIsAgentRight){
                mLorvevelDevice.setChannel(AudioChannel.STEREO_RIGHT);
                mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_LEFT);
            }else{
                mLorvevelDevice.setChannel(AudioChannel.STEREO_LEFT);
                mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_RIGHT);
            }
        }
	}
	
	@Override
	public void notifyPartnerIsExisting(boolean isExisting) {
        gLogger.d(TAG, "function = notifyPartnerIsExisting");
        // Only GET_TWS_CONNECT_STATUS is completed here; during other flows the flag is just
        // updated.
        mIsPartnerExisting = isExisting;
        //Update status to sdk
        LorvevelSDK.getInst().gIsPartnerExisting = mIsPartnerExisting;
        
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
            
        }else{
        	if(LorvevelSDK.mRunningFlow != null){
        		if(LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS){
        			LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        			lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
        			lorvevelBaseMsg.setMsgContent(mIsPartnerExisting);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        		}
        	}
        }
	}
	
	@Override
	public void notifyQueryVpLanguage(List<String> languages) {
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
	}
	
	@Override
	public void notifyGetVpIndex(byte index) {
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
	}

	@Override
	public void notifySetVpIndex(boolean enable) {
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public void notifyAncStatus(byte type, short status) {
        gLogger.d(TAG, "function = notifyAncStatus");
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }else{
            // The status is the ANC gain in hundredths, so 150 gives 1.5, and type is the device
            // filter index; nothing is posted because notifyGetPassThruGain finishes the read.
            mSdkAncSettings.setAncGain((double)status/100);
            mSdkAncSettings.setAncPassthruFilter(type);
        }
    }

    @Override
    public void notifyGameModeState(byte state) {
        gLogger.d(TAG, "function = notifyGameModeState");
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }else{
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
            // Adds 1 to the reported state, so 0 gives 1 and 1 gives 2, the encoding
            // doSetSmartSwitchStatus takes.
            baseMsg.setMsgContent(state + 1);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    
    /*
     * Handles status updates pushed from the device.
     */
	@Override
	public void notifyUpdateDeviceStatus(int notifyType, int status) {
		// Handles pushes regardless of the running flow and sends them through updateGlobalResult,
		// so they neither complete nor advance the flow queue.
		gLogger.d(TAG, "function = notifyUpdateDeviceStatus");
		if(notifyType == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()){
			// The pushed status replaces the cached device filter index; the gain reported is the
			// cached one for that filter kind, and 0.0 for OFF or an unknown index. A new settings
			// object is sent rather than the shared one.
			mSdkAncSettings.setAncPassthruFilter(status);
			int customFilter = queryCustomFilter();
			LinkedList<LorvevelAncSettings> list = new LinkedList<LorvevelAncSettings>();
            LorvevelAncSettings setting = new LorvevelAncSettings();
            setting.setFilter(customFilter);
            if(customFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal() ||
            		customFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal() ||
            		customFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal() ||
            		customFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()){
            	setting.setGain(mSdkAncSettings.getAncGain());
            }else if(customFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal() ||
            		customFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal() ||
            		customFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()){
            	setting.setGain(mSdkAncSettings.getPassthruGain());
            }else{
            	setting.setGain(0.0);
            }

			list.add(setting);
        	LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(list);
        	updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
		}else if(notifyType == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()){
			// Each battery push fills only its own level and sets the other two to -1.
			LorvevelBatteryInfo battInfo = new LorvevelBatteryInfo();
			battInfo.setMasterLevel(status);
            battInfo.setSlaveLevel(-1);
			battInfo.setBoxLevel(-1);
    		LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
    		lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
    		lorvevelBaseMsg.setMsgContent(battInfo);
    		updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
		}else if(notifyType == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()){
			LorvevelBatteryInfo battInfo = new LorvevelBatteryInfo();
			battInfo.setMasterLevel(-1);
            battInfo.setSlaveLevel(status);
			battInfo.setBoxLevel(-1);
    		LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
    		lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
    		lorvevelBaseMsg.setMsgContent(battInfo);
    		updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
		}else if(notifyType == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()){
			LorvevelBatteryInfo battInfo = new LorvevelBatteryInfo();
			battInfo.setMasterLevel(-1);
            battInfo.setSlaveLevel(-1);
			battInfo.setBoxLevel(status);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            lorvevelBaseMsg.setMsgContent(battInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
		}else if(notifyType == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()){
            // Any non-zero status means linked; updateGlobalResult also stores that in
            // mIsPartnerExisting before the refresh flow is queued.
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
			lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
			lorvevelBaseMsg.setMsgContent((status != 0));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            //Refresh the agent channel and the partner existence.
            getTwsConnectStatus(null);
        }else if(notifyType == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()){
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
            lorvevelBaseMsg.setMsgContent((status));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
	}
	
    /*
     * This function will be called after <getAutoPlayPauseStatus>
     */
	@Override
	public void notifyIrOnOff(byte onOff) {
		// 0xFF, the signed byte -1, fails the flow; any other value becomes a boolean, 0 false and
		// anything else true. There is no running-flow check here; updateResult then skips the
		// callback but still starts the next flow.
		LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
		baseMsg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
    	if(onOff == (byte)0xFF){
    		updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
    	}else{
    		baseMsg.setMsgContent((onOff != 0));
    		updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    	}
	}

	@Override
	public void notifyCustomResp(byte[] resp) {
		// Posts the raw reply bytes without a running-flow check, like notifyIrOnOff.
		LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
		baseMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
		baseMsg.setMsgContent(resp);
		updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
	}

	@Override
	public void notifySetAudioPath(byte status) {
		
	}

	@Override
	public void notifyRhoDone(boolean hasCp, int moduleId) {
		
	}

	@Override
    public void notifySetDeviceName(byte targetRole, boolean hasCp) {
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
	}

	@Override
	public void notifyGetKeyMap(byte targetRole, boolean hasCp, List<LorvevelGestureInfo> gestureInfo_List) {
		gLogger.d(TAG, "function = notifyGetKeyMap");
		
    	if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
            
        }else{
            // Only a running gesture read is answered; isValid follows the same agent-alone or
            // partner rule as OnBattery, and a reply that is not valid posts nothing.
            if (LorvevelSDK.mRunningFlow != null && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS){
                boolean isValid = (targetRole == AgentPartnerEnum.AGENT.getId())?!mIsPartnerExisting:(targetRole == AgentPartnerEnum.PARTNER.getId())?true:false;
                
                if (isValid && !hasCp){
                    String errorMsg = "GetGestureInfo has wrong status = " + hasCp;
                    gLogger.d(TAG, "error = notifyGetGestureInfo: " + errorMsg);
                    updateFailResult(LorvevelSDK.mRunningFlow, errorMsg);
                    
                }else{
                    int gId = (int)LorvevelSDK.mRunningFlow.getParameter().get(KEY_GESTURE);
                    List<LorvevelGestureInfo> gItems = new ArrayList<>();
                    
                    // 255 returns every read gesture except ids 9 and 10; 254 returns even ids and
                    // 253 odd ids, also without 9 and 10, failing if none match. Example: read
                    // <1,5> <2,6> <9,3> with 254 returns <2,6>. Any other id returns that single
                    // gesture or fails if it was not read.
                    if(gId == 255){
                        if(isValid){
                            for (int i=0; i<KeyActionInfo.gGotGestureSetting.size(); i++) {
                                if(KeyActionInfo.gGotGestureSetting.get(i).getGestureId() != 9 &&
                                        KeyActionInfo.gGotGestureSetting.get(i).getGestureId() != 10){
                                    gItems.add(KeyActionInfo.gGotGestureSetting.get(i));
                                }
                            }
                            gLogger.d(TAG, "state = GetGestureInfo: return all gesture info: " + getGestureInfoListString(gItems));
                            LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(gItems));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                        }
                    }else if(gId == 254 || gId == 253){
                        if(isValid){
                            boolean isR = (gId == 254);
                            for(LorvevelGestureInfo gItem : KeyActionInfo.gGotGestureSetting){
                                if(gItem.getGestureId() != 9 &&
                                        gItem.getGestureId() != 10 &&
                                        (gItem.getGestureId() % 2) == (isR?0:1)){
                                    LorvevelGestureInfo gestureInfo = new LorvevelGestureInfo();
                                    gestureInfo.setGestureId(gItem.getGestureId());
                                    gestureInfo.setActionId(gItem.getActionId());
                                    gItems.add(gestureInfo);
                                }
                            }
                            
                            if(gItems.size() > 0){
                                gLogger.d(TAG, "variable = GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
                                gLogger.d(TAG, "variable = GetGestureInfo: returned gesture info: " + getGestureInfoListString(gItems));
                                LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(gItems));
                                updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                            }else{
                                String errorMsg = "It can't get corresponding gesture action id.";
                                gLogger.d(TAG, "error = notifyGetGestureInfo: " + errorMsg);
                                updateFailResult(LorvevelSDK.mRunningFlow, errorMsg);
                            }
                        }
                    }else{
                        
                        if(isValid){

                            for(LorvevelGestureInfo gItem : KeyActionInfo.gGotGestureSetting){
                                if(gItem.getGestureId() == gId){
                                    LorvevelGestureInfo gestureInfo = new LorvevelGestureInfo();
                                    gestureInfo.setGestureId(gItem.getGestureId());
                                    gestureInfo.setActionId(gItem.getActionId());
                                    gItems.add(gestureInfo);
                                    gLogger.d(TAG, "variable = GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
                                    gLogger.d(TAG, "variable = GetGestureInfo: returned gesture info: " + getGestureInfoListString(gItems));
                                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(gItems));
                                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                                    return;
                                }
                            }
                            
                            String errorMsg = "It can't get corresponding gesture action id.";
                            gLogger.d(TAG, "error = notifyGetGestureInfo: " + errorMsg);
                            updateFailResult(LorvevelSDK.mRunningFlow, errorMsg);
                        }
                    }
                }
            }
        }
	}

	@Override
	public void notifySetKeyMap(byte targetRole, boolean hasCp) {
        gLogger.d(TAG, "function = notifySetKeyMap");
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
	}

	@Override
	public void notifyReloadNv(byte targetRole, boolean hasCp) {
        gLogger.d(TAG, "function = notifyReloadNv");
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }else{
            
            // Gesture set and reset flows complete on the valid reply. With hasCp the to-set list
            // becomes the read list, so a later set merges with what was written, and that list is
            // the result.
            if(LorvevelSDK.mRunningFlow != null 
            		&& (LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS 
            		|| LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS)){
                gLogger.d(TAG, "function = notifyReloadNv: SetGestureInfo status: " + hasCp + "; role: " + Converter.byte2HexStr(targetRole));
                boolean isValid = (targetRole == AgentPartnerEnum.AGENT.getId())?!mIsPartnerExisting:(targetRole == AgentPartnerEnum.PARTNER.getId())?true:false;
                
                if(isValid){
                    if(!hasCp){
                        String errorMsg = "SetGestureInfo has wrong status =" + hasCp;
                        gLogger.d(TAG, "error = notifySetGestureInfo: " + errorMsg);
                        updateFailResult(LorvevelSDK.mRunningFlow, errorMsg);
                    }else{
                        KeyActionInfo.gGotGestureSetting = KeyActionInfo.gToSetGestureSetting;
                        LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.gToSetGestureSetting));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                    }
                }
            }else if(LorvevelSDK.mRunningFlow != null && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS){
                // The partner's acknowledgement is remembered, and the agent's completes the flow
                // when no partner exists or the partner already acknowledged. Any other reply
                // fails, so with a partner an agent acknowledgement arriving first fails the flow.
                if(targetRole == AgentPartnerEnum.PARTNER.getId() && hasCp){
                	mIsSetPartnerMultiAi = true;
                }else if(targetRole == AgentPartnerEnum.AGENT.getId() && hasCp && (!mIsPartnerExisting || mIsSetPartnerMultiAi)){
                	LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                	baseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                	baseMsg.setMsgContent(mSetAiIndex);
                	updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
                }else{
                    String errorMsg = "Set AI setting then reload Nv failed.";
                    gLogger.d(TAG, "error = notifyReloadNv: " + errorMsg);
                    updateFailResult(LorvevelSDK.mRunningFlow, errorMsg);
                }
            }
        }
	}

	@Override
	public void notifyGetVaIndex(byte targetRole, boolean hasCp, byte index) {
        gLogger.d(TAG, "function = notifyGetVaIndex");
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }else{
        	// The agent's reply completes the flow alone when there is no partner; with a partner
        	// its index is stored and the partner's reply decides. Example: agent 1 and partner 1
        	// give 1, partner 2 fails. An agent without hasCp fails only when alone.
        	if(targetRole == AgentPartnerEnum.AGENT.getId()){
        		if(!hasCp){
        			String errorMsg = "Agent doesn't exist AI setting.";
                    gLogger.d(TAG, "error = notifyGetVaIndex: " + errorMsg);
        			if(!mIsPartnerExisting){
        				updateFailResult(LorvevelSDK.mRunningFlow, errorMsg);
        				return;
        			}
        		}
        		if(!mIsPartnerExisting){
        			LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        			baseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
        			baseMsg.setMsgContent((int)index);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        		}
        		mGetAiIndex = index;
        	}else if(targetRole == AgentPartnerEnum.PARTNER.getId()){
        		if(hasCp){
        			if(index == mGetAiIndex){
        				LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        				baseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
        				baseMsg.setMsgContent((int)index);
        				updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        			}else{
                        String errorMsg = "Agent and Partner have the different AI setting.";
                        gLogger.d(TAG, "error = notifyGetVaIndex: " + errorMsg);
        				updateFailResult(LorvevelSDK.mRunningFlow, errorMsg);
        			}
        			
        		}else{
                    String errorMsg = "Partner doesn't exist AI setting.";
                    gLogger.d(TAG, "error = notifyGetVaIndex: " + errorMsg);
        			updateFailResult(LorvevelSDK.mRunningFlow, errorMsg);
        		}
        	}
        }
	}

	@Override
	public void notifySetVaIndex(byte targetRole, boolean hasCp) {
        gLogger.d(TAG, "function = notifySetVaIndex");
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
	}

	@Override
	public void onGameModeStateChanged(boolean stateOn) {
		gLogger.d(TAG, "function = onGameModeStateChanged");
		if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
            
        }else{
    		LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
    		baseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
    		// Posts for whatever flow is running, with 2 for on and 1 for off.
    		baseMsg.setMsgContent(stateOn?2:1);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
	}

	@Override
	public void notifyFwInfo(byte targetRole, String vid, String pid) {
        gLogger.d(TAG, "function = notifyFwInfo: role: " + targetRole);
        // Has no running-flow check. Without a partner the agent's reply posts the single device;
        // the partner's reply posts both devices. The product id is stored as both pid and mid.
        if(targetRole == AgentPartnerEnum.AGENT.getId()){
            mLorvevelDevice.setDeviceVid(vid);
            mLorvevelDevice.setDevicePid(pid);
            mLorvevelDevice.setDeviceMid(pid);
            if(!mIsPartnerExisting){
                LinkedList<LorvevelDevice> list = new LinkedList<LorvevelDevice>();
                list.add(mLorvevelDevice);
                LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg= new LorvevelDeviceInfoMsg(list);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelDeviceInfoMsg);
            }
            
        }else{
            mLorvevelDevicePartner.setDeviceVid(vid);
            mLorvevelDevicePartner.setDevicePid(pid);
            mLorvevelDevicePartner.setDeviceMid(pid);
            LinkedList<LorvevelDevice> list = new LinkedList<LorvevelDevice>();
            list.add(mLorvevelDevice);
            list.add(mLorvevelDevicePartner);
            LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg= new LorvevelDeviceInfoMsg(list);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelDeviceInfoMsg);
        }
	}

	@Override
	public void notifyFwVersion(byte targetRole, String fwVersion) {
        gLogger.d(TAG, "function = notifyFwVersion: role: " + targetRole + "; version: " + fwVersion);
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }else{
            if(targetRole == AgentPartnerEnum.AGENT.getId()){
                mLorvevelDevice.setFirmwareVer(fwVersion);
            }else{
                mLorvevelDevicePartner.setFirmwareVer(fwVersion);
            }
        }
	}

	@Override
	public void notifyGetPassThruGain(short passThruGain) {
        gLogger.d(TAG, "function = notifyGetPassThruGain");
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
            
        }else{
        	// Second reply of the ANC read: stores the pass-through gain (80 gives 0.8), derives
        	// the UI filter from the index stored by notifyAncStatus and the gain for it, then
        	// posts the shared settings.
        	mSdkAncSettings.setPassthruGain((double)passThruGain/100);
        	
            int customFilter = queryCustomFilter();
            double ancGain = mSdkAncSettings.queryGain(customFilter);
            mSdkAncSettings.setFilter(customFilter);
            mSdkAncSettings.setGain(ancGain);
            
			LinkedList<LorvevelAncSettings> list = new LinkedList<LorvevelAncSettings>();
			list.add(mSdkAncSettings);
			LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(list);
			updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
        }
	}

	@Override
	public void notifySetAncPassThruGain(short passThruGain) {
        gLogger.d(TAG, "function = notifySetAncPassThruGain");
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
            
        }else{
            // When saving, the result waits for the NV write, so this reply only completes unsaved
            // sets.
            if(!mSdkAncSettings.getSaveOrNot()){
    			LinkedList<LorvevelAncSettings> list = new LinkedList<LorvevelAncSettings>();
    			list.add(mSdkAncSettings);
    			LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(list);
    			updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
            }
        }
	}
	
    @Override
    public void notifyDeviceName(byte targetRole, boolean isValid, boolean isDefaultName, String deviceName) {
        gLogger.d(TAG, "function = notifyDeviceName: role: " + targetRole + "; deviceName: " + deviceName + "; isDefault: " + isDefaultName);
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
            
        }else{
            // An empty name not flagged as default is ignored, keeping the previous one; otherwise
            // it goes to the agent or, for any other role, to the partner.
            if (deviceName.length() == 0 && !isDefaultName){
                return;
            }else if(targetRole == AgentPartnerEnum.AGENT.getId()){
                mLorvevelDevice.setDeviceName(deviceName);
            }else{
                mLorvevelDevicePartner.setDeviceName(deviceName);
            }
        }
    }
    
	@Override
    public void notifyReadAncNv(byte[] ancData) {
        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }else{
        	// Stores the NV data that the save path uses as the base for byte 0, then writes back.
        	mSdkAncSettings.setAncData(ancData);
        	if (LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS) {
        		saveAncSettingToNv();
        	}
        }
	}

	@Override
	public void notifyDeviceAddr(byte targetRole, boolean isValid, String deviceAddr) {
        gLogger.d(TAG, "function = notifyDeviceAddr: role: " + targetRole + "; deviceAddr:" + deviceAddr);
        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

	@Override
	public void notifySdkVersion(String sdkVer) {
        if(LorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }else{
    		LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
    		lorvevelBaseMsg.setMessageId(LorvevelMessageID.SDK_INFO);
    		lorvevelBaseMsg.setMsgContent(sdkVer);
        	updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
	}

    /**
     * Device filter indices sent by turnAncOn and stored in mSdkAncSettings: 0 off, 1 to 4 ANC
     * filters, 5 to 7 pass-through filters.
     */
    private class AB155x_ANC_INDEX{
        public static final int ANC_OFF = 0x00;
        public static final int ANC_FILTER_1 = 0x01;
        public static final int ANC_FILTER_2 = 0x02;
        public static final int ANC_FILTER_3 = 0x03;
        public static final int ANC_FILTER_4 = 0x04;
        public static final int PASSTHRU_FILTER_1 = 0x05;
        public static final int PASSTHRU_FILTER_2 = 0x06;
        public static final int PASSTHRU_FILTER_3 = 0x07;
    }

	@Override
	public void notifyTouchOnOff(byte onOff) {
		
	}
}
