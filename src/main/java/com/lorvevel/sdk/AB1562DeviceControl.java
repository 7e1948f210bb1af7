/*
 * Bridges SDK requests for an AB1562 earbud pair to an MMI command manager and an ANC command
 * manager, both built on the connector's host for the target address. Reply callbacks work out
 * which request they answer from LorvevelSDK.mRunningFlow and its flow kind. When a partner is
 * present, many flows finish only on the partner's reply. The class caches device facts between
 * flows: partner presence, the agent's side, share and pairing state, find-me values and one
 * shared ANC settings object. The do* methods read these caches to choose commands, or to answer
 * without sending one. Unsolicited device notifications go around the flow queue and out as pushed
 * messages through updateGlobalResult.
 */
package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1562.LorvevelMmiListener;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.model.A2dpInfo;
import com.lorvevel.libmmi1562.model.AntennaInfo;
import com.lorvevel.libmmi1562.model.FieldTrialRelatedNV;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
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
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLinkDeviceStatus;
import com.lorvevel.sdk.api.message.LorvevelLinkHistoryInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelAncMode;
import com.lorvevel.sdk.api.utils.LorvevelDeviceOperationNotifyType;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Controls an AB1562 device. Each public get/set call queues a FlowObj on LorvevelSDK, and execFlow
 * sends it to a do* method that issues MMI or ANC commands. The listener callbacks turn the
 * device's replies into messages and hand them to updateResult, which reports them and starts the
 * next flow.
 */
public class AB1562DeviceControl extends SDKBaseControl implements LorvevelDeviceControl {

    String TAG = AB1562DeviceControl.class.getSimpleName();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Carries every MMI command issued here, including the ANC on/off, gain and NV commands; its
     * replies arrive in mLorvevelMmiListener.
     */
    LorvevelMmiMgr mLorvevelMmiMgr;
    /**
     * Carries only the environment-detection commands; its replies arrive in mLorvevelAncListener.
     */
    LorvevelAncMgr mLorvevelAncMgr;
    /**
     * Firmware-side filter indexes. Values 5–8 are not used, and pass-through starts at 9.
     * queryCustomFilter and queryLorvevelFilterAndSetSetting are the only translations to and from
     * UI_ANC_FILTER ordinals, so a new index needs a case in both.
     */
    private class AB1562_ANC_INDEX {
        public final static int ANC_OFF = 0;
        public final static int ANC_FILTER_1 = 1;
        public final static int ANC_FILTER_2 = 2;
        public final static int ANC_FILTER_3 = 3;
        public final static int ANC_FILTER_4 = 4;
        public final static int PASSTHRU_FILTER_1 = 9;
        public final static int PASSTHRU_FILTER_2 = 10;
        public final static int PASSTHRU_FILTER_3 = 11;

    }

    /**
     * Address of the connected earbud, read from the device once in the constructor and used to
     * look up the host and build both managers.
     */
    String mTargetAddr;
    LorvevelConnector mLorvevelConnector;
    /**
     * The agent earbud, the one this connection reaches. Callbacks with the agent role write name,
     * version, IDs, battery level and channel into this object in place.
     */
    LorvevelDevice mLorvevelDevice;
    AbstractHost mAbstractHost;
    /**
     * Holds the partner earbud's details. Only callbacks with a non-agent role fill it, and it
     * starts empty apart from the preferred protocol copied in the constructor.
     */
    LorvevelDevice mLorvevelDevicePartner;

    /**
     * Last find-me channel and behavior the device accepted, cached by OnRespSuccess so
     * doGetFindMyBuds can answer without a command. Both stay 0 until a set succeeds. Like the
     * other volatile fields, a write in one thread is seen by the next read in another.
     */
    volatile int mFindMeChannel = 0;
    volatile int mFindMeState = 0;
    /**
     * Whether the agent is the right earbud, set by notifyAgentIsRight. It decides left and right
     * when sealing and noise values are reported, and which gesture IDs, even or odd, belong to
     * the agent.
     */
    volatile boolean mIsAgentRight = false;
    /**
     * Whether a partner earbud is linked. notifyPartnerIsExisting and TWS_STATUS pushes in
     * updateGlobalResult set it. Many do* methods read it to decide whether to query or command
     * the partner, and callbacks read it to decide which reply is final.
     */
    volatile boolean mIsPartnerExisting = false;
    volatile boolean mIsSetPartnerMultiAi = false;
    /**
     * Index asked for by the last SET_MULTI_AI_STATUS flow, stored before the partner check.
     */
    volatile int mSetAiIndex = 0;
    /**
     * AI index from the agent's reply; for GET_MULTI_AI_STATUS to succeed, the partner's reply
     * must carry the same value.
     */
    volatile int mGetAiIndex = 0;
    /**
     * Share-mode byte last reported by the device; doSetShareMode compares each request with it.
     */
    volatile byte mShareModeState;
    /**
     * Pairing-mode byte last reported by the device; doSetPairingMode compares each request with
     * it. It starts at 0, so a request of 0 before any report is cancelled.
     */
    volatile byte mPairingModeState;
    volatile byte mAncIndex;
    volatile short mAncPassThruGain;
    volatile byte mAncOnOffStatus;
    /**
     * One settings object built up across several ANC replies. The same instance is passed to
     * every LorvevelAncStatusMsg built here.
     */
    LorvevelAncSettings mSdkAncSettings;

    /**
     * Keys into a FlowObj's parameter map. A public method stores a value under a key, and the
     * matching do* method or reply callback reads it back with a cast, so the stored type must
     * match that cast. For example, KEY_DEVICE_CHANNEL holds an Integer unboxed by (int).
     */
    private final String KEY_DEVICE_NAME = "DEVICE_NAME";
    private final String KEY_DEVICE_CHANNEL = "DEVICE_CHANNEL";
    private final String KEY_BEHAVIOR = "BEHAVIOR";
    private final String KEY_MULTI_AI = "MULTIAI";
    private final String KEY_GESTURE = "GESTURE";
    private final String KEY_GESTURE_LIST = "GESTURELIST";
    private final String KEY_RESET_GESTURE = "RESET_GESTURE";
    /**
     * ANC keys: the UI filter ordinal, the gain as a double, the save flag and the ANC mode.
     * setAncSetting writes them and doSetAncSettings reads them; OnAncTurnOff also reads the
     * filter key of the running flow.
     */
    private final String ANC_PASSTHRU_FILTER = "ANC_PASSTHRU_FILTER";
    private final String ANC_PASSTHRU_GAIN = "ANC_PASSTHRU_GAIN";
    private final String ANC_SAVE_OR_NOT = "ANC_SAVE_OR_NOT";
    private final String ANC_FILTER_MODE = "ANC_FILTER_MODE";
    private final String KEY_AUTO_PAUSE_ONOFF = "AUTO_PAUSE_ONOFF";
    private final String SEND_CUSTOM_CMD = "SEND_CUSTOM_CMD";
    private final String RESP_CUSTOM_TYPE = "RESP_CUSTOM_TYPE";
    private final String SMART_SWITCH_STATUS = "SMART_SWITCH_STATUS";

    /**
     * Keys for share mode, pairing mode and device-link requests. SHARE_MODE_ONOFF holds a Byte
     * and PAIRING_MODE_ONOFF an Integer, matching the casts in doSetShareMode and
     * doSetPairingMode.
     */
    protected final String SHARE_MODE_ONOFF = "SHARE_MODE_ONOFF";
    protected final String PAIRING_MODE_ONOFF = "PAIRING_MODE_ONOFF";
    protected final String DEVICE_OPERATION_ADDRESS = "DEVICE_OPERATION_ADDRESS";
    protected final String DEVICE_OPERATION_ACTION = "DEVICE_OPERATION_ACTION";

    private final String KEY_ENVIRONMENT_DETECTION_STATUS = "KEY_ENVIRONMENT_DETECTION_STATUS";

    /**
     * Reads the device and its address from the connector, looks up the host for that address, and
     * builds both command managers on that host with the same link parameter. Each manager gets
     * its listener under TAG.
     */
    public AB1562DeviceControl(LorvevelConnector lorvevelConnector) {
        mLorvevelConnector = lorvevelConnector;
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mTargetAddr = mLorvevelDevice.getTargetAddr();
        mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);
        // The partner object copies only the agent's preferred protocol; everything else comes
        // later from partner-role replies.
        mLorvevelDevicePartner = new LorvevelDevice();
        mLorvevelDevicePartner.setPreferredProtocol(mLorvevelDevice.getPreferredProtocol());
        mSdkAncSettings = new LorvevelAncSettings();
        LinkParam linkParam;
        // A GATT link parameter is used when the device prefers BLE, and an SPP one for any other
        // protocol.
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
        } else {
            linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }
        /** MMI */
        {
            mLorvevelMmiMgr = new LorvevelMmiMgr(mTargetAddr, mAbstractHost, linkParam);
            mLorvevelMmiMgr.addListener(TAG, mLorvevelMmiListener);
            // Both managers are set up the same way. onStopped in each listener turns a stop into
            // a STATUS_FAIL result for the running flow.
            mLorvevelMmiMgr.setMgrStopWhenFail(true);
        }
        /** ANC */
        {
            mLorvevelAncMgr = new LorvevelAncMgr(mTargetAddr, mAbstractHost, linkParam);
            mLorvevelAncMgr.addListener(TAG, mLorvevelAncListener);
            mLorvevelAncMgr.setMgrStopWhenFail(true);
        }
    }

    /**
     * Returns the agent device object, which callbacks keep updating in place.
     */
    public LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    /**
     * Link history from the last GET_LINK_HISTORY reply. It is null until that reply arrives, so
     * notifyLinkDeviceStatus keeps no history before then.
     */
    List<LorvevelLinkDeviceStatus> mLinkHistoryList = null;
    /**
     * Handles every MMI reply and notification. Most callbacks return at once when no flow is
     * running. The notification-style callbacks skip that check: IR state, custom response,
     * firmware info, device status, share and pairing mode, link status and device data. They
     * either push globally or call updateResult, which then only starts the next flow.
     */
    public LorvevelMmiListener mLorvevelMmiListener = new LorvevelMmiListener() {

        // Matches the stage name of a finished command. Only the find-me, device-name and NV-write
        // stages produce a result here. Any other stage is ignored, and its flow finishes through
        // another callback.
        @Override
        public void OnRespSuccess(String stage) {
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if (stage.equals("MmiStageFindMe")) {
                gLogger.d(TAG, "OnRespSuccess - " + "MmiStageFindMe");
                LorvevelMyBudsInfo lorvevelMyBudsInfo = new LorvevelMyBudsInfo();
                if (LorvevelSDK.mRunningFlow != null) {
                    // The channel and behavior are cached from the running flow's parameters, not
                    // read back from the device, so a later GET_FIND_MY_BUDS reports exactly what
                    // was asked for.
                    mFindMeChannel = (int) LorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_CHANNEL);
                    mFindMeState = (int) LorvevelSDK.mRunningFlow.getParameter().get(KEY_BEHAVIOR);
                    lorvevelMyBudsInfo.setTargetDeviceChannel(mFindMeChannel);
                    lorvevelMyBudsInfo.setBehavior(mFindMeState);
                }
                LorvevelMyBudsMsg lorvevelMyBudsMsg = new LorvevelMyBudsMsg(lorvevelMyBudsInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMyBudsMsg);
            } else if (!mIsPartnerExisting && stage.equals("MmiStageSetClassicDeviceName")) {
                gLogger.d(TAG, "OnRespSuccess - " + "SetClassicDeviceName");
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
                if (LorvevelSDK.mRunningFlow != null) {
                    lorvevelBaseMsg.setMsgContent(LorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_NAME));
                }
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            } else if (mIsPartnerExisting && stage.equals("MmiStageSetClassicDeviceNameRelay")) {
                gLogger.d(TAG, "OnRespSuccess - " + "SetClassicDeviceNameRelay");
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
                if (LorvevelSDK.mRunningFlow != null) {
                    lorvevelBaseMsg.setMsgContent(LorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_NAME));
                }
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            } else if (stage.equals("MmiStage_WriteNV")) {
                gLogger.d(TAG, "OnRespSuccess - " + "MmiStage_WriteNV");
                if (LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS) {
                    List<LorvevelAncSettings> lorvevelAncSettingsList= new LinkedList<LorvevelAncSettings>();
                    lorvevelAncSettingsList.add(mSdkAncSettings);
                    LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(lorvevelAncSettingsList);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelAncStatusMsg);
                }
            }
        }

        // A timed-out command ends the running flow with STATUS_TIMEOUT. The message carries the
        // flow's own message ID and names the flow kind, for example "TIMEOUT: GET_BATTERY_INFO".
        @Override
        public void onResponseTimeout() {
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg lorvevelBaseMsg = null;
            if (LorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG, "onResponseTimeout: " + LorvevelSDK.mRunningFlow.getFlowEnum());
                lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelSDK.mRunningFlow.getMsgID());
                lorvevelBaseMsg.setMsgContent("TIMEOUT: " + LorvevelSDK.mRunningFlow.getFlowEnum());
            }
            updateResult(LorvevelStatusCode.STATUS_TIMEOUT, lorvevelBaseMsg);
        }

        // Ends the running flow with STATUS_FAIL and the manager's reason, prefixed with "FAIL: ".
        // The reason is logged before the null check, so a stop with no flow is still recorded.
        @Override
        public void onStopped(String reason) {
            gLogger.d(TAG, "onStopped: " + reason);
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg lorvevelBaseMsg = null;
            if (LorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG, "onStopped: " + LorvevelSDK.mRunningFlow.getFlowEnum());
                lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelSDK.mRunningFlow.getMsgID());
                lorvevelBaseMsg.setMsgContent("FAIL: " + reason);
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
        }

        // Converts the boolean game-mode state into the smart-switch values: true gives 2 and
        // false gives 1, the same coding doSetSmartSwitchStatus accepts.
        @Override
        public void OnGameModeStateChanged(boolean b) {
            gLogger.d(TAG, "onGameModeStateChanged");
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
            int status = b ? 2 : 1;
            lorvevelBaseMsg.setMsgContent(status);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }

        // Each battery reply stores its level on the agent or partner object. Only the final reply
        // of a GET_BATTERY_INFO flow reports, and it carries both stored levels. doGetBatteryInfo
        // asks the agent before the partner, so with replies in order the partner's reply comes
        // last.
        @Override
        public void OnBattery(byte deviceRole, byte batteryLevel) {
            gLogger.d(TAG, "function = OnBattery, variable = role: " + deviceRole + "; level: " + batteryLevel);
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            boolean isFinalReply = false;
            // For an agent reply, the reply is final when no partner exists; for any other role,
            // it is final only when it has the partner role. A partner reply is therefore always
            // final, and an unknown role never is.
            if (deviceRole == AgentPartnerEnum.AGENT.getId() ? !mIsPartnerExisting : deviceRole == AgentPartnerEnum.PARTNER.getId()) {
                isFinalReply = true;
            }
            // Any role other than the agent role is stored on the partner object.
            if (deviceRole == AgentPartnerEnum.AGENT.getId()) {
                mLorvevelDevice.setBatteryInfo(batteryLevel);
            } else {
                mLorvevelDevicePartner.setBatteryInfo(batteryLevel);
            }
            if (isFinalReply) {
                if (LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO) {
                    LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
                    lorvevelBatteryInfo.setMasterLevel(mLorvevelDevice.getBatteryInfo());
                    lorvevelBatteryInfo.setSlaveLevel(mLorvevelDevicePartner.getBatteryInfo());
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                    lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                }
            }
        }

        // 0xFF is reported as STATUS_FAIL with no content. Otherwise any nonzero byte, not only
        // 0x01, counts as enabled.
        @Override
        public void notifyIrOnOff(byte irOnOff) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
            if(irOnOff == (byte) 0xFF){
                updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
            }else {
                lorvevelBaseMsg.setMsgContent(irOnOff != 0x00);//0x00 = false, 0x01=true
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            }
        }

        // Passes the raw response bytes through unchanged as the SEND_CUSTOM_CMD result. There is
        // no running-flow check, so an unexpected response still reaches runNextFlow through
        // updateResult.
        @Override
        public void notifyCustomResp(byte[] data) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
            lorvevelBaseMsg.setMsgContent(data);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }

        // Caches the index before the flow check, so an unsolicited turn-on still updates
        // mAncOnOffStatus. Nothing is reported here; SET_ANC_SETTINGS reports from
        // notifySetAncPassThruGain, OnAncTurnOff or the NV-write stage.
        @Override
        public void OnAncTurnOn(byte ancIndex) {
            mAncOnOffStatus = ancIndex;
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        // Same as OnAncTurnOn for pass-through: the index is cached and nothing is reported.
        @Override
        public void OnPassThrough(byte ancIndex) {
            mAncOnOffStatus = ancIndex;
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        // Reports the shared settings only when the running flow asked for the OFF filter, which
        // is the path where doSetAncSettings sends turnAncOff. The flow's ANC_PASSTHRU_FILTER
        // value is compared with the OFF ordinal of UI_ANC_FILTER, not with a firmware index.
        @Override
        public void OnAncTurnOff(byte ancIndex) {
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            int ancFilter;
            if(LorvevelSDK.mRunningFlow != null) {
                ancFilter = (int) LorvevelSDK.mRunningFlow.getParameter().get(ANC_PASSTHRU_FILTER);
                if(ancFilter == LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal()){
                    List<LorvevelAncSettings> lorvevelAncSettingsList= new LinkedList<LorvevelAncSettings>();
                    lorvevelAncSettingsList.add(mSdkAncSettings);
                    LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(lorvevelAncSettingsList);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelAncStatusMsg);
                }
            }
            
        }

        // Checks the reply in this order. A nonzero status fails the flow. A nonzero role is
        // ignored, so only the role-0 reply can report. A null seal array fails the flow, and an
        // array that is not three bytes starting with 1 is ignored with no result. So a bad status
        // from either role ends the flow, but only role 0 can succeed.
        @Override
        public void notifyLeakageDetectionStatus(byte role, byte status, byte[] seal, AgentPartnerEnum agentPartner) {
            gLogger.d(TAG, "function = notifyLeakageDetectionStatus");
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if (status != 0) {
                String reason = "Status is wrong: " + status;
                gLogger.d(TAG, "notifyLeakageDetectionStatus: " + reason);
                updateFailResult(LorvevelSDK.mRunningFlow, reason);
                return;
            }
            if (role != 0) {
                return;
            }
            if (seal == null) {
                gLogger.d(TAG, "notifyLeakageDetectionStatus: " + "Responsed data is invaid.");
                updateFailResult(LorvevelSDK.mRunningFlow, "Responsed data is invaid.");
                return;
            }
            // Example: seal {1, 40, 55} with the agent on the right gives right 40 and left 55;
            // with the agent on the left it gives left 40 and right 55.
            if (seal[0] != 1 || seal.length != 3) {
                return;
            }
            LorvevelSealingInfo lorvevelSealingInfo = new LorvevelSealingInfo();
            // seal[1] belongs to the agent and seal[2] to the partner. mIsAgentRight decides
            // which of them is reported as the right sealing.
            if (mIsAgentRight) {
                lorvevelSealingInfo.setRightSealing(seal[1] == 0 ? 0 : seal[1]);
                lorvevelSealingInfo.setLeftSealing(seal[2] == 0 ? 0 : seal[2]);
            } else {
                lorvevelSealingInfo.setLeftSealing(seal[1] == 0 ? 0 : seal[1]);
                lorvevelSealingInfo.setRightSealing(seal[2] == 0 ? 0 : seal[2]);
            }
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
            lorvevelBaseMsg.setMsgContent(lorvevelSealingInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }

        // Stores the side here and in LorvevelSDK before the flow check, so even an unsolicited
        // reply keeps it. The channel fields change only while a flow runs: the agent gets the
        // reported side and the partner the other one. This callback never reports a result.
        @Override
        public void notifyAgentIsRight(boolean isRight) {
            gLogger.d(TAG, "function = notifyAgentIsRight: " + isRight);
            mIsAgentRight = isRight;
            LorvevelSDK.getInst().gIsAgentRightSideDevice = mIsAgentRight;
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if (mIsAgentRight) {
                mLorvevelDevice.setChannel(AudioChannel.STEREO_RIGHT);
                mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_LEFT);
            } else {
                mLorvevelDevice.setChannel(AudioChannel.STEREO_LEFT);
                mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_RIGHT);
            }
        }

        // Stores partner presence here and in LorvevelSDK before the flow check. Only
        // GET_TWS_CONNECT_STATUS gets a result, and it comes from this callback alone.
        @Override
        public void notifyPartnerIsExisting(boolean isExisting) {
            gLogger.d(TAG, "function = notifyPartnerIsExisting");
            mIsPartnerExisting = isExisting;
            LorvevelSDK.getInst().gIsPartnerExisting = mIsPartnerExisting;
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if (LorvevelSDK.mRunningFlow != null) {
                if (LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS) {
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
                    lorvevelBaseMsg.setMsgContent(mIsPartnerExisting);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                }
            }
        }

        @Override
        public void notifyAncStatus(byte ancOnOff, short ancPassThruGain) {
            gLogger.d(TAG, "function = notifyAncStatus");
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            // The device reports gain in hundredths, so 250 gives 2.5.
            mSdkAncSettings.setAncGain(ancPassThruGain / 100.0);
            // ancOnOff is kept as the firmware filter index from AB1562_ANC_INDEX, which
            // queryCustomFilter later maps to a UI filter. Nothing is reported;
            // notifyGetPassThruGain reports and reads these stored values.
            mSdkAncSettings.setAncPassthruFilter(ancOnOff);
        }

        // Adds 1 to the device's game-mode byte, so 0 gives 1 (off) and 1 gives 2 (on), the same
        // values OnGameModeStateChanged produces.
        @Override
        public void notifyGameModeState(byte state) {
            gLogger.d(TAG, "function = notifyGameModeState");
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
            lorvevelBaseMsg.setMsgContent(state + 1);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }

        // Finishes GET_ANC_SETTINGS. It stores the pass-through gain (150 gives 1.5) and maps the
        // stored firmware filter to a UI filter. It then asks the settings object for that
        // filter's gain with queryGain and reports the shared settings. The filter used is
        // whatever notifyAncStatus last stored.
        @Override
        public void notifyGetPassThruGain(short passThruGain) {
            gLogger.d(TAG, "function = notifyGetPassThruGain");
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            mSdkAncSettings.setPassthruGain(passThruGain / 100.0);
            int customFilter = queryCustomFilter();
            double customGain = mSdkAncSettings.queryGain(customFilter);
            mSdkAncSettings.setFilter(customFilter);
            mSdkAncSettings.setGain(customGain);
            List<LorvevelAncSettings> lorvevelAncSettingsList= new LinkedList<LorvevelAncSettings>();
            lorvevelAncSettingsList.add(mSdkAncSettings);
            LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(lorvevelAncSettingsList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelAncStatusMsg);
        }

        // Reports the SET_ANC_SETTINGS result here only when saveOrNot was false. With saving on,
        // the report waits for the MmiStage_WriteNV success in OnRespSuccess.
        @Override
        public void notifySetAncPassThruGain(short passThruGain) {
            gLogger.d(TAG, "function = notifySetAncPassThruGain");
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if(mSdkAncSettings.getSaveOrNot() != true){
                List<LorvevelAncSettings> lorvevelAncSettingsList= new LinkedList<LorvevelAncSettings>();
                lorvevelAncSettingsList.add(mSdkAncSettings);
                LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(lorvevelAncSettingsList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelAncStatusMsg);
            }
        }

        // Stores the raw ANC NV bytes on the shared settings and reports nothing. doSetAncSettings
        // requests the NV data only when saveOrNot is true.
        @Override
        public void notifyReadAncNv(byte[] data) {
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            mSdkAncSettings.setAncData(data);
        }

        // Agent and partner replies are checked as a pair. Without a partner, a valid agent reply
        // reports its index at once. With a partner, the agent index is only remembered, and the
        // partner reply reports only if it matches: agent 2 and partner 2 report 2, agent 2 and
        // partner 3 fail. An invalid agent reply only logs; an invalid partner reply fails the
        // flow.
        @Override
        public void notifyGetVaIndex(byte deviceRole, boolean isValid, byte aiIndex) {
            gLogger.d(TAG, "function = notifyGetVaIndex");
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if(deviceRole == AgentPartnerEnum.AGENT.getId()){
                if(isValid){
                    if(!mIsPartnerExisting){
                        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                        lorvevelBaseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                        lorvevelBaseMsg.setMsgContent((int) aiIndex);
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                    }
                    // Stored even when already reported, so a later partner reply is compared with
                    // this agent's index.
                    mGetAiIndex = aiIndex;
                }else {
                    gLogger.d(TAG, "notifyGetVaIndex: Agent doesn't exist AI setting.");
                }
            }else if(deviceRole == AgentPartnerEnum.PARTNER.getId()) {
                if(isValid){
                    if(aiIndex == mGetAiIndex){
                        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                        lorvevelBaseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                        lorvevelBaseMsg.setMsgContent((int) aiIndex);
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                    }else{
                        String reason = "notifyGetVaIndex: " + "Agent and Partner have the different AI setting.";
                        gLogger.d(TAG,reason);
                        updateFailResult(LorvevelSDK.mRunningFlow, "Agent and Partner have the different AI setting.");
                    }
                }else {
                    String reason = "notifyGetVaIndex: " + "Partner doesn't exist AI setting.";
                    gLogger.d(TAG, reason);
                    updateFailResult(LorvevelSDK.mRunningFlow, "Partner doesn't exist AI setting.");
                }
            }
        }

        @Override
        public void notifySetVaIndex(byte deviceRole, boolean isValid) {
            gLogger.d(TAG, "function = notifySetVaIndex");
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        // Answers GET_GESTURE_STATUS from the shared KeyActionInfo.gGotGestureSetting list, using
        // the same final-reply rule as OnBattery. The requested ID picks what comes back: 0xFF all
        // gestures, 0xFE even IDs, 0xFD odd IDs, and any other value the single matching ID.
        // Non-final replies report nothing, even when they fail.
        @Override
        public void notifyGetKeyMap(byte deviceRole, boolean isSuccess, List<LorvevelGestureInfo> totalGesture) {
            gLogger.d(TAG, "function = notifyGetKeyMap");
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if (LorvevelSDK.mRunningFlow != null) {
                if(LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS){
                    boolean isFinalReply = false;
                    if(deviceRole == AgentPartnerEnum.AGENT.getId()? !mIsPartnerExisting:deviceRole == AgentPartnerEnum.PARTNER.getId()){
                        isFinalReply = true;
                    }
                    if(isFinalReply && !isSuccess){
                        String reason = "GetGestureInfo has wrong status = " + isSuccess;
                        gLogger.d(TAG, "notifyGetGestureInfo: " + reason);
                        updateFailResult(LorvevelSDK.mRunningFlow, reason);
                        return;
                    }
                    int mGestureID = (int)LorvevelSDK.mRunningFlow.getParameter().get(KEY_GESTURE);
                    List<LorvevelGestureInfo> returnGestureInfo = new ArrayList<LorvevelGestureInfo>();
                    if(mGestureID == 0xFF) {
                        if(isFinalReply) {
                            gLogger.d(TAG, "GetGestureInfo: return all gesture info = " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
                            LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.gGotGestureSetting));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
                        }
                    }else if(mGestureID == 0xFE || mGestureID == 0xFD){
                        if(isFinalReply) {
                            // Example: with gestures <0,3>, <1,4> and <2,5>, 0xFE returns <0,3>
                            // and <2,5>, and 0xFD returns <1,4>. An empty selection fails the flow
                            // instead of reporting an empty list.
                            boolean isEvenID = (mGestureID== 0xFE)? true:false;
                            for(LorvevelGestureInfo item:KeyActionInfo.gGotGestureSetting){
                                if(item.getGestureId()%2 == (isEvenID?0:1)){
                                    LorvevelGestureInfo mGestureInfo = new LorvevelGestureInfo();
                                    mGestureInfo.setGestureId(item.getGestureId());
                                    mGestureInfo.setActionId(item.getActionId());
                                    returnGestureInfo.add(mGestureInfo);
                                }
                            }
                            if(returnGestureInfo.size() > 0){
                                gLogger.d(TAG, "GetGestureInfo: total gesture info = " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
                                gLogger.d(TAG, "GetGestureInfo: returned gesture info = " + getGestureInfoListString(returnGestureInfo));
                                LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(returnGestureInfo));
                                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
                            }else{
                                String reason = "notifyGetGestureInfo: " + "It can't get corresponding gesture action id.";
                                gLogger.d(TAG, reason);
                                updateFailResult(LorvevelSDK.mRunningFlow, "It can't get corresponding gesture action id.");
                            }
                        }
                    }else{
                        if(isFinalReply) {
                            // Returns at the first entry whose ID matches, so a duplicated ID
                            // reports only its first action. No match fails the flow.
                            for(LorvevelGestureInfo item:KeyActionInfo.gGotGestureSetting){
                                if(item.getGestureId() == mGestureID){
                                    LorvevelGestureInfo mGestureInfo = new LorvevelGestureInfo();
                                    mGestureInfo.setGestureId(item.getGestureId());
                                    mGestureInfo.setActionId(item.getActionId());
                                    returnGestureInfo.add(mGestureInfo);
                                    gLogger.d(TAG, "GetGestureInfo: total gesture info = " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
                                    gLogger.d(TAG, "GetGestureInfo: returned gesture info = " + getGestureInfoListString(returnGestureInfo));
                                    LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(returnGestureInfo));
                                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
                                    return;
                                }
                            }
                            String reason = "notifyGetGestureInfo: " + "It can't get corresponding gesture action id.";
                            gLogger.d(TAG, reason);
                            updateFailResult(LorvevelSDK.mRunningFlow, "It can't get corresponding gesture action id.");
                        }
                    }
                }
            }
        }

        // Key-map set replies produce no result; SET_GESTURE_STATUS and RESET_GESTURE_STATUS
        // finish in notifyReloadNv.
        @Override
        public void notifySetKeyMap(byte deviceRole, boolean isValid) {
            gLogger.d(TAG, "function = notifySetKeyMap");
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        // Finishes SET_GESTURE_STATUS and RESET_GESTURE_STATUS on the final reply, using the
        // final-reply rule of OnBattery. On success, the list that was sent becomes
        // gGotGestureSetting and is reported. An invalid final reply fails the flow.
        @Override
        public void notifyReloadNv(byte deviceRole, boolean isValid) {
            gLogger.d(TAG, "function = notifyReloadNv");
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if (LorvevelSDK.mRunningFlow != null) {
                if(LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS || LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS){
                    gLogger.d(TAG, "notifyReloadNv: SetGestureInfo status= " + isValid + ", role= " + Converter.byte2HexStr(deviceRole));
                    boolean isFinalReply = false;
                    if(deviceRole == AgentPartnerEnum.AGENT.getId()? !mIsPartnerExisting:deviceRole == AgentPartnerEnum.PARTNER.getId()){
                        isFinalReply = true;
                    }
                    if(isFinalReply) {
                        if (!isValid) {
                            String reason = "SetGestureInfo has wrong status =" + isValid;
                            gLogger.d(TAG, "notifySetGestureInfo: " + reason);
                            updateFailResult(LorvevelSDK.mRunningFlow, reason);
                            return;
                        }
                        KeyActionInfo.gGotGestureSetting = KeyActionInfo.gToSetGestureSetting;
                        LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.gToSetGestureSetting));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
                    }
                }
            }
        }

        // Completes GET_DEVICE_INFO. An agent reply reports the agent alone when there is no
        // partner, and a partner reply reports agent and partner together. The PID is stored as
        // both PID and MID. With no running-flow check, a reply with no flow still calls
        // updateResult, which then only starts the next flow.
        @Override
        public void notifyFwInfo(byte role, String vid, String pid) {
            gLogger.d(TAG, "function = notifyFwInfo, variable = role: " + role);
            if (role == AgentPartnerEnum.AGENT.getId()) {
                mLorvevelDevice.setDeviceVid(vid);
                mLorvevelDevice.setDevicePid(pid);
                mLorvevelDevice.setDeviceMid(pid);
                if (!mIsPartnerExisting) {
                    List<LorvevelDevice> lorvevelDeviceList = new LinkedList<LorvevelDevice>();
                    lorvevelDeviceList.add(mLorvevelDevice);
                    LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg = new LorvevelDeviceInfoMsg(lorvevelDeviceList);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelDeviceInfoMsg);
                }
            } else {
                mLorvevelDevicePartner.setDeviceVid(vid);
                mLorvevelDevicePartner.setDevicePid(pid);
                mLorvevelDevicePartner.setDeviceMid(pid);
                List<LorvevelDevice> lorvevelDeviceList = new LinkedList<LorvevelDevice>();
                lorvevelDeviceList.add(mLorvevelDevice);
                lorvevelDeviceList.add(mLorvevelDevicePartner);
                LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg = new LorvevelDeviceInfoMsg(lorvevelDeviceList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelDeviceInfoMsg);
            }
        }

        // Only stores the version on the side's device object; notifyFwInfo reports it later with
        // the device list.
        @Override
        public void notifyFwVersion(byte role, String version) {
            gLogger.d(TAG, "function = notifyFwInfo, variable = role: " + role);
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if (role == AgentPartnerEnum.AGENT.getId()) {
                mLorvevelDevice.setFirmwareVer(version);
            } else {
                mLorvevelDevicePartner.setFirmwareVer(version);
            }
        }
        @Override
        public void notifyFieldTrialRelatedNV(byte deviceRole, FieldTrialRelatedNV nv) {

        }

        @Override
        public void notifyA2dpInfo(A2dpInfo info) {

        }

        @Override
        public void notifyGetAntennaInfo(byte deviceRole, AntennaInfo antennaInfo) {

        }

        // Stores the name without reporting. An empty name is dropped unless the device marks it
        // embedded, so an empty non-embedded reply keeps the earlier name.
        @Override
        public void notifyDeviceName(byte role, boolean isValid, boolean isEmbedded, String name) {
            gLogger.d(TAG, "function = notifyDeviceName, variable = role: " + role + "; deviceName: " + name + "; isDefault: " + isEmbedded);
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if (name.length() == 0 && !isEmbedded) {
                return;
            }
            if (role == AgentPartnerEnum.AGENT.getId()) {
                mLorvevelDevice.setDeviceName(name);
            } else {
                mLorvevelDevicePartner.setDeviceName(name);
            }
        }

        @Override
        public void notifySetDeviceName(byte role, boolean isSuccess) {
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        @Override
        public void notifyDeviceType(boolean isIso) {

        }

        // Handles unsolicited status pushes by module ID. Each goes through updateGlobalResult, so
        // none of them finishes the running flow. Unknown module IDs are ignored.
        @Override
        public void notifyUpdateDeviceStatus(int moduleId, int status) {
            gLogger.d(TAG, "function = notifyUpdateDeviceStatus");
            if (moduleId == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
                // The ANC push stores the new firmware filter on the shared settings but reports a
                // fresh settings object. That object carries only the UI filter and the gain of
                // its family. ANC filters take the stored ANC gain, pass-through filters the
                // stored pass-through gain, and off or unmapped indexes get gain 0. Example:
                // status 10 maps to PassThrough2 and takes the pass-through gain.
                mSdkAncSettings.setAncPassthruFilter(status);
                int customFilter = queryCustomFilter();
                List<LorvevelAncSettings> lorvevelAncSettingsList = new LinkedList<LorvevelAncSettings>();
                LorvevelAncSettings lorvevelAncSettings = new LorvevelAncSettings();
                lorvevelAncSettings.setFilter(customFilter);
                if (customFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal() ||
                        customFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal() ||
                        customFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal() ||
                        customFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                    lorvevelAncSettings.setGain(mSdkAncSettings.getAncGain());
                } else if (customFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal() ||
                        customFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal() ||
                        customFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) {
                    lorvevelAncSettings.setGain(mSdkAncSettings.getPassthruGain());
                } else {
                    lorvevelAncSettings.setGain(0);
                }
                lorvevelAncSettingsList.add(lorvevelAncSettings);
                LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(lorvevelAncSettingsList);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelAncStatusMsg);
            } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
                // Each battery push fills one level and sets the other two to -1, so only the
                // pushed level carries a value.
                LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
                lorvevelBatteryInfo.setMasterLevel(status);
                lorvevelBatteryInfo.setSlaveLevel(-1);
                lorvevelBatteryInfo.setBoxLevel(-1);
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
                LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
                lorvevelBatteryInfo.setMasterLevel(-1);
                lorvevelBatteryInfo.setSlaveLevel(status);
                lorvevelBatteryInfo.setBoxLevel(-1);
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
                LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
                lorvevelBatteryInfo.setMasterLevel(-1);
                lorvevelBatteryInfo.setSlaveLevel(-1);
                lorvevelBatteryInfo.setBoxLevel(status);
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            }else if (moduleId == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
                // Any nonzero AWS state is reported as a linked partner, and updateGlobalResult
                // copies that into mIsPartnerExisting. A GET_TWS_CONNECT_STATUS flow with no
                // listener is then queued to refresh side and partner presence from the device.
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
                lorvevelBaseMsg.setMsgContent(status != 0);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                getTwsConnectStatus(null);
            } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
                // Touch pushes reach updateGlobalResult, which drops TOUCH_STATUS without
                // delivering it.
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
                lorvevelBaseMsg.setMsgContent(status);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            }
        }

        // Caches the share-mode byte for doSetShareMode. It then reports the byte as the running
        // flow's result if there is one, or otherwise as a global push. The same callback thus
        // serves GET_SHARE_MODE_STATE and unsolicited changes.
        @Override
        public void notifyShareModeState(byte shareModeState) {
            gLogger.d(TAG, "function = notifyShareModeState: state: " + Converter.byte2HexStr(shareModeState));
            mShareModeState = shareModeState;
            LorvevelShareModeInfo lorvevelShareModeInfo = new LorvevelShareModeInfo(shareModeState);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            lorvevelBaseMsg.setMsgContent(lorvevelShareModeInfo);
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                return;
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }

        // Any nonzero status fails SET_SHARE_MODE, with the status in hex. Zero reports
        // STATE_SET_SUCCESS rather than the new state.
        @Override
        public void notifySetShareModeStatus(byte status) {
            gLogger.d(TAG, "function = notifySetShareModeStatus: " + Converter.byte2HexStr(status));
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            if (status != 0x00) {
                updateFailResult(LorvevelSDK.mRunningFlow, "Failed to set share mode: status= " + Converter.byte2HexStr(status));
                return;
            }
            LorvevelShareModeInfo lorvevelShareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            lorvevelBaseMsg.setMsgContent(lorvevelShareModeInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }

        // Same pattern as notifyShareModeState for pairing mode: cache the byte, then report it to
        // the running flow or push it globally.
        @Override
        public void notifyPairingModeState(byte enable) {
            gLogger.d(TAG, "function = notifyPairingModeState: state: " + Converter.byte2HexStr(enable));
            mPairingModeState = enable;
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
            lorvevelBaseMsg.setMsgContent(mPairingModeState);
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                return;
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }

        // Rebuilds mLinkHistoryList from scratch on each reply. In each item, byte 0 gives the
        // status, bytes 1 to 6 the 6-byte address and bytes 7 to 36 the 30-byte name. An item of 7
        // to 36 bytes gets its name padded with zero bytes by copyOfRange. The devices count is
        // only logged; the list size decides how many entries are built.
        @Override
        public void notifyLinkHistory(int devices, List<byte[]> linkHistoryList) {
            gLogger.d(TAG, "function = notifyLinkHistory: count: " + devices);
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            mLinkHistoryList = new ArrayList<>();
            for (byte[] oneHistoryItem : linkHistoryList) {
                byte oldStatus = oneHistoryItem[0];
                byte newStatus = oneHistoryItem[0];
                byte[] address = Arrays.copyOfRange(oneHistoryItem, 1, 7);
                byte[] name = Arrays.copyOfRange(oneHistoryItem, 7, 37);
                LorvevelLinkDeviceStatus lorvevelLinkDeviceStatus = new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, name);
                mLinkHistoryList.add(lorvevelLinkDeviceStatus);
            }
            LorvevelLinkHistoryInfo lorvevelLinkHistoryInfo = new LorvevelLinkHistoryInfo(mLinkHistoryList);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.LINK_HISTORY);
            lorvevelBaseMsg.setMsgContent(lorvevelLinkHistoryInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }

        // Finds the cached history entry whose address equals the argument by content and updates
        // its old and new status. If that entry exists and name is null, the reported status takes
        // the cached name. In any other case a status is built from the arguments and also
        // appended to the history list, if one exists. The result goes to the running flow, or out
        // as a global push when none runs.
        @Override
        public void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name) {
            gLogger.d(TAG, "function = notifyLinkDeviceStatus: oldStatus: " + Converter.byte2HexStr(oldStatus) + "; newStatus: " + Converter.byte2HexStr(newStatus));
            LorvevelLinkDeviceStatus lorvevelLinkDeviceStatus = null;
            if (mLinkHistoryList != null) {
                for (int idx = 0; idx < mLinkHistoryList.size(); idx++) {
                    LorvevelLinkDeviceStatus curLinkDeviceStatus = mLinkHistoryList.get(idx);
                    if (Arrays.equals(curLinkDeviceStatus.getAddress(), address)) {
                        if (name == null) {
                            lorvevelLinkDeviceStatus = new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, mLinkHistoryList.get(idx).getName());
                        }
                        curLinkDeviceStatus.setOldStatus(oldStatus);
                        curLinkDeviceStatus.setNewStatus(newStatus);
                        break;
                    }
                }
            }
            if (lorvevelLinkDeviceStatus == null) {
                lorvevelLinkDeviceStatus = new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, name);
                if (mLinkHistoryList != null) {
                    LorvevelLinkDeviceStatus addedLinkDeviceStatus = new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, name);
                    mLinkHistoryList.add(addedLinkDeviceStatus);
                }
            }
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.LINK_DEVICE_STATUS);
            lorvevelBaseMsg.setMsgContent(lorvevelLinkDeviceStatus);
            if (LorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                return;
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }

        // Decodes raw device-operation pushes and forwards them. Pairing-mode data uses byte 0.
        // Link-status data uses bytes 0 and 1 for old and new status, 2 to 7 for the address and 8
        // to 37 for the name. A non-array object, or an array missing a byte it reads directly,
        // throws into the catch, which logs the exception and drops the push.
        @Override
        public void notifyUpdateDeviceData(int type, Object o) {
            gLogger.d(TAG, "function = notifyUpdateDeviceData");
            try {
                byte[] data = (byte[]) o;
                if (type == LorvevelDeviceOperationNotifyType.NOTIFY_PAIRING_MODE_STATE.getValue()) {
                    notifyPairingModeState(data[0]);
                } else if (type == LorvevelDeviceOperationNotifyType.NOTIFY_DEVICE_LINK_STATUS.getValue()) {
                    notifyLinkDeviceStatus(data[0], data[1], Arrays.copyOfRange(data, 2, 8), Arrays.copyOfRange(data, 8, 38));
                }
            } catch (Exception e) {
                gLogger.e(e);
            }
        }
    };

    /**
     * Handles environment-detection replies and pushes from the ANC manager. Timeout and stop end
     * the running flow exactly as in the MMI listener, and several other callbacks are empty.
     */
    public LorvevelAncListener mLorvevelAncListener = new LorvevelAncListener() {

        @Override
        public void OnRespSuccess(String stage) {
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        @Override
        public void OnAncTurnOn(byte ancIndex) {

        }

        @Override
        public void onResponseTimeout() {
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg lorvevelBaseMsg = null;
            if (LorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG, "onResponseTimeout: " + LorvevelSDK.mRunningFlow.getFlowEnum());
                lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelSDK.mRunningFlow.getMsgID());
                lorvevelBaseMsg.setMsgContent("TIMEOUT: " + LorvevelSDK.mRunningFlow.getFlowEnum());
            }
            updateResult(LorvevelStatusCode.STATUS_TIMEOUT, lorvevelBaseMsg);
        }

        @Override
        public void onStopped(String reason) {
            gLogger.d(TAG, "onStopped: " + reason);
            if(LorvevelSDK.mRunningFlow == null){
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg lorvevelBaseMsg = null;
            if (LorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG, "onStopped: " + LorvevelSDK.mRunningFlow.getFlowEnum());
                lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelSDK.mRunningFlow.getMsgID());
                lorvevelBaseMsg.setMsgContent("FAIL: " + reason);
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
        }

        // For the two detection-status flows, status 0 reports the data byte widened to an int
        // (0xFF becomes -1). Any other status fails with text from getEDErrorMsg. For
        // GET_ENVIRONMENT_DETECTION_INFO, a nonzero status fails the flow, while status 0 reports
        // nothing and leaves the result to notifyEnvironmentDetectionInfo.
        @Override
        public void notifyEnvironmentDetectionStatus(byte status, byte data) {
            if (LorvevelSDK.mRunningFlow != null) {
                if(LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS || LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS){
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
                    if (status == 0x00) {
                        lorvevelBaseMsg.setMsgContent((int)data);
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                    } else {
                        lorvevelBaseMsg.setMsgContent(getEDErrorMsg(status));
                        updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
                    }
                }else if(LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO){
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                    if (status != 0x00) {
                        lorvevelBaseMsg.setMsgContent(getEDErrorMsg(status));
                        updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
                    }
                }
            }
        }

        @Override
        public void notifyAncUserTriggerState(String mode) {

        }

        // Reports detection info for GET_ENVIRONMENT_DETECTION_INFO. The last two constructor
        // arguments are the two stationary-noise values, and their order swaps with mIsAgentRight,
        // the same side swap used for sealing.
        @Override
        public void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo info) {
            gLogger.d(TAG, "function = notifyEnvironmentDetectionInfo");
            if (LorvevelSDK.mRunningFlow != null ) {
                if(LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO){
                    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                    lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                    lorvevelBaseMsg.setMsgContent(mIsAgentRight
                            ? new LorvevelEnvironmentDetectionInfo(info.getLevel(), info.getFFGain(), info.getFBGain(), info.getPartnerStationaryNoise(), info.getAgentStationaryNoise())
                            : new LorvevelEnvironmentDetectionInfo(info.getLevel(), info.getFFGain(), info.getFBGain(), info.getAgentStationaryNoise(), info.getPartnerStationaryNoise()));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
                }
            }
        }

        @Override
        public void notifyEarCanalCompensationStatus(byte index, byte enable, byte gain) {

        }

        @Override
        public void notifySetAncPassThruGain(short passThruGain) {

        }

        // Pushes unsolicited detection info through updateGlobalResult with the same side swap.
        // The cast assumes this module ID always carries an EnvironmentDetectionInfo.
        @Override
        public void notifyUpdateDeviceData(int moduleId, Object data) {
            if (moduleId == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                EnvironmentDetectionInfo info = (EnvironmentDetectionInfo) data;
                lorvevelBaseMsg.setMsgContent(mIsAgentRight
                        ? new LorvevelEnvironmentDetectionInfo(info.getLevel(), info.getFFGain(), info.getFBGain(), info.getPartnerStationaryNoise(), info.getAgentStationaryNoise())
                        : new LorvevelEnvironmentDetectionInfo(info.getLevel(), info.getFFGain(), info.getFBGain(), info.getAgentStationaryNoise(), info.getPartnerStationaryNoise()));
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            }
        }

        @Override
        public void notifyUpdateDeviceStatus(int moduleId, int status) {

        }

        @Override
        public void notifyAncStatus(byte ancOnOff, short ancPassThruGain) {

        }

        @Override
        public void notifyAncUserTriggerResult(AncUserTriggerSettings settings) {

        }
    };

    /**
     * Delivers an unsolicited message as a push, on the calling thread and without touching the
     * flow queue. TWS_STATUS first updates mIsPartnerExisting here and in LorvevelSDK, then falls
     * through to the push cases. AUTO_PAUSE, GESTURE_STATUS, TOUCH_STATUS and any other ID are
     * dropped. A TWS_STATUS message must carry a Boolean or the cast throws.
     */
    private void updateGlobalResult(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg){
        gLogger.d(TAG, "function = updateGlobalResult");
        switch (lorvevelBaseMsg.getMsgID()){
            case TWS_STATUS:
                mIsPartnerExisting = (Boolean)lorvevelBaseMsg.getMsgContent();
                LorvevelSDK.getInst().gIsPartnerExisting = mIsPartnerExisting;
                gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
            case BATTERY_STATUS:
            case ANC_STATUS:
            case SHARE_MODE_STATE:
            case PAIRING_MODE_STATE:
            case LINK_DEVICE_STATUS:
            case ENVIRONMENT_DETECTION_INFO:
                lorvevelBaseMsg.setPush(true);
                onGlobalChanged(lorvevelStatusCode, lorvevelBaseMsg);
                break;
            case AUTO_PAUSE:
                break;
            case GESTURE_STATUS:
                break;
            case TOUCH_STATUS:
                break;
            default:
                break;
        }
    }

    /**
     * Runs the result callbacks on a new thread, so updateResult's call to runNextFlow does not
     * wait for listener code. Set-style flows go to onGlobalChanged and the listener's onChanged;
     * get-style flows go to onGlobalRead and onRead. A flow kind in neither group, such as
     * GET_TOUCH_STATUS, reaches nobody. A null listener still gets the global call, and exceptions
     * on that thread are logged.
     */
    private void doCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode lorvevelStatusCode, final LorvevelBaseMsg lorvevelBaseMsg) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    switch (resultFlowObj.getFlowEnum()) {
                        case SET_DEVICE_NAME:
                        case SET_AUTO_PLAY_PAUSE_STATUS:
                        case SET_ANC_SETTINGS:
                        case SET_GESTURE_STATUS:
                        case SET_SMART_SWITCH_STATUS:
                        case RESET_GESTURE_STATUS:
                        case SET_MULTI_AI_STATUS:
                        case SET_FIND_MY_BUDS:
                        case SYNC_CRC_WITH_DEVICE:
                        case SET_SHARE_MODE:
                        case SET_PAIRING_MODE_STATE:
                        case SET_DEVICE_LINK:
                        case SET_ENVIRONMENT_DETECTION_STATUS:
                            onGlobalChanged(lorvevelStatusCode, lorvevelBaseMsg);
                            if (resultFlowObj.getListener() != null) {
                                gLogger.d(TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                                resultFlowObj.getListener().onChanged(lorvevelStatusCode, lorvevelBaseMsg);
                            }
                            break;
                        case GET_DEVICE_INFO:
                        case GET_SMART_SWITCH_STATUS:
                        case GET_AUTO_PLAY_PAUSE_STATUS:
                        case GET_ANC_SETTINGS:
                        case GET_GESTURE_STATUS:
                        case GET_MULTI_AI_STATUS:
                        case GET_RUNNING_OTA_INFO:
                        case GET_TWS_CONNECT_STATUS:
                        case GET_SEALING_STATUS:
                        case GET_BATTERY_INFO:
                        case GET_FIND_MY_BUDS:
                        case GET_SHARE_MODE_STATE:
                        case GET_PAIRING_MODE_STATE:
                        case GET_LINK_HISTORY:
                        case SEND_CUSTOM_CMD:
                        case GET_ENVIRONMENT_DETECTION_INFO:
                        case GET_ENVIRONMENT_DETECTION_STATUS:
                            onGlobalRead(lorvevelStatusCode, lorvevelBaseMsg);
                            if (resultFlowObj.getListener() != null) {
                                gLogger.d(TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                                resultFlowObj.getListener().onRead(lorvevelStatusCode, lorvevelBaseMsg);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    gLogger.e(ex);
                }
            }
        }).start();
    }

    /**
     * Finishes the running flow. While holding LorvevelSDK.gFairLocker, it hands the current flow
     * and the message to doCallbackByThread, then calls runNextFlow. The lock is tried at once and
     * then for up to 3000 ms. If both tries fail, or no flow is running, no callback happens. The
     * finally block unlocks only if this thread holds the lock, since a failed try leaves it
     * unheld.
     */
    void updateResult(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        gLogger.d(TAG, "function = updateResult");
        try {
            if (LorvevelSDK.gFairLocker.tryLock() || LorvevelSDK.gFairLocker.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                if (LorvevelSDK.mRunningFlow != null) {
                    doCallbackByThread(LorvevelSDK.mRunningFlow, lorvevelStatusCode, lorvevelBaseMsg);
                }
            }
        } catch (Exception ex) {
            gLogger.e(ex);
        } finally {
            if (LorvevelSDK.gFairLocker.isHeldByCurrentThread()) {
                LorvevelSDK.gFairLocker.unlock();
            }
        }
        // Called after the try block whatever happened inside it, so the queue moves on even after
        // a failed lock or an exception.
        LorvevelSDK.getInst().runNextFlow();
    }

    @Override
    public void getTwsConnectStatus(LorvevelDeviceListener listener) {
        // listener may be null, as in the refresh that notifyUpdateDeviceStatus queues; the result
        // then reaches only onGlobalRead.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    /**
     * Sends both checks in one flow. Its only result comes from notifyPartnerIsExisting;
     * notifyAgentIsRight stores the side without reporting.
     */
    public void doGetTwsConnectStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetTwsConnectStatus-begin");
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.checkPartnerExistence();
        gLogger.d(TAG, "function = doGetTwsConnectStatus-end");
    }

    @Override
    public void getDeviceInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }


    /**
     * Queues agent queries for channel, name, firmware version and firmware info, then the same
     * three for the partner when one exists. Firmware info comes last on each side because
     * notifyFwInfo is the callback that reports, while the name and version callbacks only store.
     * Roles are set locally: with a partner, the agent is TWS_MASTER and the partner TWS_SLAVE,
     * not connectable, with the agent's address as its MAC. Without a partner, the agent is
     * MASTER.
     */
    public void doGetDeviceInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetDeviceInfo-begin");
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);
        mLorvevelDevice.setDeviceMAC(mLorvevelDevice.getTargetAddr());
        mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.AGENT);
        mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.AGENT);
        if (mIsPartnerExisting) {
            mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.PARTNER);
            mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            mLorvevelDevice.setConnectable(true);
            mLorvevelDevicePartner.setDeviceMAC(mLorvevelDevice.getTargetAddr());
            mLorvevelDevicePartner.setRole(DeviceRole.TWS_SLAVE);
            mLorvevelDevicePartner.setConnectable(false);
        } else {
            mLorvevelDevice.setRole(DeviceRole.MASTER);
            mLorvevelDevice.setConnectable(true);
        }
        gLogger.d(TAG, "function = doGetDeviceInfo-end");
    }

    @Override
    public void setDeviceName(String name, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_DEVICE_NAME, name);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    /**
     * For earbuds without a partner, the flow is cancelled before any command. Otherwise the name
     * goes out with the partner flag, and OnRespSuccess reports on the stage that matches the same
     * mIsPartnerExisting value.
     */
    public void doSetDeviceName(FlowObj flowObj) {
        gLogger.d(TAG, "function = setDeviceName-begin");
        if (LorvevelSDK.getInst().getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting){
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.e(TAG, "error = setDeviceName: " + "Partner is not found.");
        } else {
            String name = (String) flowObj.getParameter().get(KEY_DEVICE_NAME);
            mLorvevelMmiMgr.setClassicDeviceName(name, mIsPartnerExisting);
        }
        gLogger.d(TAG, "function = setDeviceName-end");
    }

    @Override
    public void getFindMyBuds(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    /**
     * Answers from the cached find-me values without a device command. updateResult, and so
     * runNextFlow, is called before this method returns.
     */
    public void doGetFindMyBuds(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetFindMyBuds-begin");
        LorvevelMyBudsInfo lorvevelMyBudsInfo = new LorvevelMyBudsInfo();
        lorvevelMyBudsInfo.setTargetDeviceChannel(mFindMeChannel);
        lorvevelMyBudsInfo.setBehavior(mFindMeState);
        LorvevelMyBudsMsg lorvevelMyBudsMsg = new LorvevelMyBudsMsg(lorvevelMyBudsInfo);
        lorvevelMyBudsMsg.setMsgContent(lorvevelMyBudsInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelMyBudsMsg);
        gLogger.d(TAG, "function = doGetFindMyBuds-end");
    }

    @Override
    public void setFindMyBuds(int deviceChannel, int behavior, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_DEVICE_CHANNEL, deviceChannel);
        parameter.put(KEY_BEHAVIOR, behavior);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    public void doSetFindMyBuds(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetFindMyBuds-begin");
        int deviceChannel = (int) flowObj.getParameter().get(KEY_DEVICE_CHANNEL);
        int behavior = (int) flowObj.getParameter().get(KEY_BEHAVIOR);
        byte mTargetChannel;
        // Channel mapping: 0 and 3 both give target 2, 1 gives 1, and any other value, 2 included,
        // gives 0.
        switch (deviceChannel) {
            case 0:
                mTargetChannel = 2;
                break;
            case 1:
                mTargetChannel = 1;
                break;
            case 3:
                mTargetChannel = 2;
                break;
            default:
                mTargetChannel = 0;
                break;
        }
        // behavior 1..3 is split into its two low bits
        byte mBehaviorBit1;
        byte mBehaviorBit0;
        // Example: behavior 2 gives bit1 = 1 and bit0 = 0. Values outside 1 to 3 send both bits as
        // 0.
        switch (behavior) {
            case 1:
                mBehaviorBit1 = 0;
                mBehaviorBit0 = 1;
                break;
            case 2:
                mBehaviorBit1 = 1;
                mBehaviorBit0 = 0;
                break;
            case 3:
                mBehaviorBit1 = 1;
                mBehaviorBit0 = 1;
                break;
            default:
                mBehaviorBit1 = 0;
                mBehaviorBit0 = 0;
                break;
        }
        mLorvevelMmiMgr.findMe(mBehaviorBit1, mBehaviorBit0, mTargetChannel);
        gLogger.d(TAG, "function = doSetFindMyBuds-end");
    }

    @Override
    public void getGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_GESTURE, gestureId);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    /**
     * Clears the shared gGotGestureSetting list before the read; notifyGetKeyMap later answers
     * from that list. getKeyMap receives mIsPartnerExisting, the same flag notifyGetKeyMap uses to
     * pick the final reply.
     */
    public void doGetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGestureStatus-begin");
        KeyActionInfo.gGotGestureSetting.clear();
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.getKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doGetGestureStatus-end");
    }

    /**
     * Ends the flow with STATUS_CANCEL, using the flow's message ID and the reason prefixed with
     * "CANCEL: ". It goes through updateResult, so the next flow starts right away.
     */
    void updateCancelResult(FlowObj flowObj, String cancelReason) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(flowObj.getMsgID());
        lorvevelBaseMsg.setMsgContent("CANCEL: " + cancelReason);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, lorvevelBaseMsg);
    }

    /**
     * Same as updateCancelResult, but with STATUS_FAIL and a "FAIL: " prefix; the callbacks pass
     * LorvevelSDK.mRunningFlow.
     */
    void updateFailResult(FlowObj flowObj, String failReason) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(flowObj.getMsgID());
        lorvevelBaseMsg.setMsgContent("FAIL: " + failReason);
        updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
    }

    @Override
    public void setGestureStatus(List<LorvevelGestureSettings> lorvevelSetGestureSettings, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_GESTURE_LIST, lorvevelSetGestureSettings);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    /**
     * Builds the full key map to send: the requested gestures plus every known gesture whose ID
     * the request does not mention. Example: known <0,3> and <1,4> with request <1,7> gives <1,7>,
     * <0,3>. Without a partner, a request that touches the partner's ID parity is cancelled before
     * anything is sent. An empty known list sends only the request.
     */
    public void doSetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");
        List<LorvevelGestureSettings> lorvevelSetGestureSettings = (List<LorvevelGestureSettings>) flowObj.getParameter().get(KEY_GESTURE_LIST);
        gLogger.d(TAG, "variable = From API: gesture info: " + getGestureInfoListString(ConvertToGestureInfo(lorvevelSetGestureSettings)));
        gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
        // The request is converted into a new list, so the merge below adds to that copy and not
        // to the caller's list.
        KeyActionInfo.gToSetGestureSetting = ConvertToGestureInfo(lorvevelSetGestureSettings);
        if (!mIsPartnerExisting && !IsSetGestureToExistChannel(KeyActionInfo.gToSetGestureSetting)) {
            gLogger.d(TAG, "error = SetGestureStatus: " + "SetGestureInfo to partner; but partner does not exist.");
            updateCancelResult(flowObj, "SetGestureInfo to partner; but partner does not exist.");
            return;
        }

        // Only IDs absent from the request are carried over, so a requested action always replaces
        // the stored one for that ID.
        for (int i = 0; i < KeyActionInfo.gGotGestureSetting.size(); i++) {
            boolean doesnotExist = true;
            for (int j = 0; j < lorvevelSetGestureSettings.size(); j++) {
                if (lorvevelSetGestureSettings.get(j).getGestureId() == KeyActionInfo.gGotGestureSetting.get(i).getGestureId()) {
                    doesnotExist = false;
                    break;
                }
            }
            if (doesnotExist) {
                KeyActionInfo.gToSetGestureSetting.add(KeyActionInfo.gGotGestureSetting.get(i));
            }
        }
        gLogger.d(TAG, "state = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.gToSetGestureSetting));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    /**
     * Builds a log string. A null or empty list gives "null"; <0,3> and <1,4> give
     * "<GestureID,ActionID> <0,3> <1,4> ".
     */
    private String getGestureInfoListString(List<LorvevelGestureInfo> lorvevelGestureInfoList) {
        String mString = "";
        if (lorvevelGestureInfoList == null || lorvevelGestureInfoList.size() == 0) {
            mString = "null";
        } else {
            mString += "<GestureID,ActionID> ";
            for (LorvevelGestureInfo item : lorvevelGestureInfoList) {
                mString += "<" + item.getGestureId() + "," + item.getActionId() + "> ";
            }
        }
        return mString;
    }

    /**
     * Returns false when any gesture belongs to the partner's side: odd IDs when the agent is on
     * the right, even IDs when it is on the left. Even IDs thus sit on the right earbud and odd
     * IDs on the left. An empty list returns true.
     */
    private boolean IsSetGestureToExistChannel(List<LorvevelGestureInfo> mTryToSetGestureSetting) {
        if (mIsAgentRight) {
            for (int iCount = 0; iCount < mTryToSetGestureSetting.size(); iCount++) {
                if (mTryToSetGestureSetting.get(iCount).getGestureId() % 2 == 1) {
                    return false;
                }
            }
        } else {
            for (int iCount = 0; iCount < mTryToSetGestureSetting.size(); iCount++) {
                if (mTryToSetGestureSetting.get(iCount).getGestureId() % 2 == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void resetGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_RESET_GESTURE, gestureId);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    /**
     * 0xFF sends an empty key map. Any other value drops the known gestures of one parity and
     * sends the rest: 0xFE drops even IDs, and 0xFD or any other value drops odd IDs. Example:
     * known <0,3> and <1,4> with reset 0xFE sends <1,4>. Without a partner, resetting the
     * partner's side is cancelled: 0xFD with the agent on the right, or 0xFE with it on the left.
     */
    public void doResetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doResetGestureStatus-begin");
        int mResetGesture = (int) flowObj.getParameter().get(KEY_RESET_GESTURE);

        if (mResetGesture == 0xFF) {
            KeyActionInfo.gToSetGestureSetting.clear();
        } else {
            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);
            if ((!mIsPartnerExisting && mIsAgentRight && (mResetGesture == 0xFD)) ||
                    (!mIsPartnerExisting && !mIsAgentRight && (mResetGesture == 0xFE))) {
                gLogger.d(TAG, "error = flowObj: " + "ResetGestureInfo to partner; but partner does not exist.");
                updateCancelResult(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                return;
            }
            boolean isEvenID = (mResetGesture == 0xFE) ? true : false;
            gLogger.d(TAG, "variable = Reset gesture ID: " + mResetGesture);
            gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
            List<LorvevelGestureInfo> copyGestureInfo = new ArrayList<LorvevelGestureInfo>();
            for (int iCount = 0; iCount < KeyActionInfo.gGotGestureSetting.size(); iCount++) {
                if (KeyActionInfo.gGotGestureSetting.get(iCount).getGestureId() % 2 != (isEvenID ? 0 : 1)) {
                    copyGestureInfo.add(KeyActionInfo.gGotGestureSetting.get(iCount));
                }
            }
            // The filtered copy replaces gToSetGestureSetting; gGotGestureSetting itself stays as
            // it was until notifyReloadNv confirms the set.
            KeyActionInfo.gToSetGestureSetting = copyGestureInfo;
        }
        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.gToSetGestureSetting));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doResetGestureStatus-end");
    }

    @Override
    public void getMultiAIStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    /**
     * Cancels when there is no partner. Otherwise it asks the manager for the AI index, and
     * notifyGetVaIndex reports only when the partner's index matches the agent's.
     */
    public void doGetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMultiAiStatus-begin");
        if(!mIsPartnerExisting){
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doGetMultiAiStatus: " + "Partner is not found.");
            gLogger.d(TAG, "function = doGetMultiAiStatus-end");
            return;
        }
        mLorvevelMmiMgr.getVaIndex(true, true);
        gLogger.d(TAG, "function = doGetMultiAiStatus-end");
    }

    @Override
    public void setMultiAIStatus(int index, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_MULTI_AI, index);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    /**
     * The index is stored before the partner check, so it changes even when the flow is cancelled.
     * The int is narrowed to a byte, keeping its low 8 bits: 258 is sent as 2.
     */
    public void doSetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMultiAiStatus-begin");
        mSetAiIndex = (int) flowObj.getParameter().get(KEY_MULTI_AI);
        gLogger.d(TAG, "variable = doSetMultiAiStatus: Ai index: " + mSetAiIndex);
        if(!mIsPartnerExisting){
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doSetMultiAiStatus: " + "Partner is not found.");
            gLogger.d(TAG, "function = doSetMultiAiStatus-end");
            return;
        }
        mIsSetPartnerMultiAi = false;
        mLorvevelMmiMgr.setVaIndex((byte) mSetAiIndex, true);
        gLogger.d(TAG, "function = doSetMultiAiStatus-end");
    }

    @Override
    public void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    public void doGetRunningOTAInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetRunningOTAInfo-begin");
        // Earbuds without a partner are cancelled. Otherwise the status held in LorvevelSDK is
        // reported without querying the device.
        if (LorvevelSDK.getInst().getDeviceType() == DeviceType.EARBUDS){
            if(!mIsPartnerExisting){
                updateCancelResult(flowObj, "Partner is not found.");
                gLogger.d(TAG, "error = doGetRunningOTAInfo: " + "Partner is not found.");
                gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
                return;
            }
        }
        LorvevelOTAInfo lorvevelOTAInfo = new LorvevelOTAInfo();
        lorvevelOTAInfo.setFotaStatus(LorvevelSDK.getInst().gFotaStatus);
        LorvevelOTAInfoMsg lorvevelOTAInfoMsg = new LorvevelOTAInfoMsg(lorvevelOTAInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelOTAInfoMsg);
        gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
    }

    @Override
    public void getAncSetting(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAncSetting-begin");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
        gLogger.d(TAG, "function = getAncSetting-end");
    }

    /**
     * Asks for ANC status first and pass-through gain second. notifyAncStatus only stores the
     * filter and ANC gain, and notifyGetPassThruGain reports the combined settings. With replies
     * in order, the report then sees the fresh filter.
     */
    public void doGetAncSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAncSettings-begin");
        mLorvevelMmiMgr.getAncStatus();
        mLorvevelMmiMgr.getPassThruGain();
        gLogger.d(TAG, "function = doGetAncSettings-end");
    }

    /**
     * The filter must be a valid UI_ANC_FILTER ordinal, because queryLorvevelFilterAndSetSetting
     * indexes values() with it.
     */
    @Override
    public void setAncSetting(LorvevelAncSettings lorvevelAncSettings,boolean saveOrNot, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAncSetting-begin");
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(ANC_PASSTHRU_FILTER, lorvevelAncSettings.getFilter());
        parameters.put(ANC_PASSTHRU_GAIN, lorvevelAncSettings.getGain());
        parameters.put(ANC_SAVE_OR_NOT, saveOrNot);
        parameters.put(ANC_FILTER_MODE, lorvevelAncSettings.getAncMode());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, parameters, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
        gLogger.d(TAG, "function = setAncSetting-end");
    }

    /**
     * Records the save flag and mode on the shared settings, then maps the UI filter to a firmware
     * index; that step also stores the gain in the ANC or pass-through slot. OFF turns ANC off and
     * sets the gain to 0. Any other filter turns ANC on and then sends the gain. With saving on,
     * NV data is read first and the settings are written back last.
     */
    public void doSetAncSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAncSettings-begin");
        int ancPassThruFilter = (int) flowObj.getParameter().get(ANC_PASSTHRU_FILTER);
        double ancGain = (double) flowObj.getParameter().get(ANC_PASSTHRU_GAIN);
        boolean saveOrNot = (boolean) flowObj.getParameter().get(ANC_SAVE_OR_NOT);
        int ancfilterMode = (int) flowObj.getParameter().get(ANC_FILTER_MODE);

        mSdkAncSettings.setSaveOrNot(saveOrNot);
        mSdkAncSettings.setAncMode(ancfilterMode);
        int setAncIndex = queryLorvevelFilterAndSetSetting(ancPassThruFilter,ancGain);
        // OFF returns before the save step, so an OFF request is never written to NV, even with
        // saveOrNot true.
        if (setAncIndex == AB1562_ANC_INDEX.ANC_OFF) {
            mLorvevelMmiMgr.turnAncOff();
            mLorvevelMmiMgr.setAncPassThruGain((short) 0);
            return;
        }else {
            if (saveOrNot){
                mLorvevelMmiMgr.getAncData();
            }
            switch (setAncIndex){
                case AB1562_ANC_INDEX.PASSTHRU_FILTER_1:case AB1562_ANC_INDEX.PASSTHRU_FILTER_2:case AB1562_ANC_INDEX.PASSTHRU_FILTER_3:
                    // The three pass-through indexes always go out with the PASSTHROUGH mode,
                    // whatever mode the caller gave. The caller's mode still goes into the NV
                    // block through mSdkAncSettings.
                    mLorvevelMmiMgr.turnAncOn((byte) setAncIndex, (byte) LorvevelAncMode.PASSTHROUGH.getValue());
                    break;
                default:
                    mLorvevelMmiMgr.turnAncOn((byte) setAncIndex, (byte) ancfilterMode);
                    break;
            }

            // Gain is sent in hundredths: 2.5 becomes 250. The cast truncates, and only gains up
            // to 327.67 fit in a short.
            mLorvevelMmiMgr.setAncPassThruGain((short) (ancGain * 100));
            if (saveOrNot){
                saveAncSettingToNv();
            }
        }
        gLogger.d(TAG, "function = doSetAncSettings-end");
    }

    /**
     * Writes the 12-byte block from generateWriteBackAncData and passes the partner flag to the
     * manager.
     */
    void saveAncSettingToNv(){
        gLogger.d(TAG, "function = saveAncSettingToNv");
        byte[] dataToNv = generateWriteBackAncData();
        mLorvevelMmiMgr.saveAncData(dataToNv, mIsPartnerExisting);
    }

    /**
     * Packs the shared settings into 12 bytes. Byte 0 is 1 unless the filter is ANC_OFF, byte 1
     * holds the firmware filter index, and bytes 2 and 3 stay 0. Bytes 4–5 hold the ANC gain and
     * bytes 6–7 the pass-through gain, each times 100 as a short. Bytes 8–11 hold the ANC mode as
     * an int, with byte order as Converter produces it. Example: filter 10 with pass-through gain
     * 1.5 gives byte 0 = 1, byte 1 = 10, and 150 across bytes 6–7.
     */
    private byte[] generateWriteBackAncData() {
        byte[] ancData = new byte[12];
        int ancIndex = mSdkAncSettings.getAncPassthruFilter();
        double ancGain = mSdkAncSettings.getAncGain();
        double passThruGain = mSdkAncSettings.getPassthruGain();
        int ancMode = mSdkAncSettings.getAncMode();
        if(ancIndex != AB1562_ANC_INDEX.ANC_OFF){
            ancData[0] = 1;
        }else {
            ancData[0] = 0;
        }
        ancData[1] = (byte)ancIndex;
        byte[] sendData = Converter.shortToBytes((short) (ancGain * 100));
        ancData[4] = sendData[0];
        ancData[5] = sendData[1];
        sendData = Converter.shortToBytes((short) (passThruGain * 100));
        ancData[6] = sendData[0];
        ancData[7] = sendData[1];
        sendData = Converter.intToByteArray(ancMode);
        ancData[8] = sendData[0];
        ancData[9] = sendData[1];
        ancData[10] = sendData[2];
        ancData[11] = sendData[3];
        return ancData;
    }

    @Override
    public void getSealingStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    /**
     * Starts leakage detection; the flow ends in notifyLeakageDetectionStatus.
     */
    public void doGetSealingStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSealingStatus-begin");
        mLorvevelMmiMgr.doLeakageDetection(true);
        gLogger.d(TAG, "function = doGetSealingStatus-end");
    }

    /**
     * Not supported: it logs an error, queues no flow and never calls the listener. The other
     * methods that only log "Not support" behave the same way.
     */
    @Override
    public void getSealingStatusWithMusic(String musicPath, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void getBatteryInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }
    @Override
    public void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }
    @Override
    public void setSmartSwitchStatus(int onOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(SMART_SWITCH_STATUS, onOff);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    @Override
    public void getTouchStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    public void doGetTouchStatus(FlowObj flowObj) {
    }

    @Override
    public void setTouchStatus(int onOff, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    public void doSetTouchStatus(FlowObj flowObj) {
    }

    @Override
    public void getShareModeState(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    @Override
    public void setShareMode(byte mode, LorvevelDeviceListener listener) {
        // Queues a share-mode read with no listener ahead of the set, so notifyShareModeState
        // refreshes mShareModeState before doSetShareMode compares with it. The read result goes
        // only to onGlobalRead.
        FlowObj flowObj1 = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, null);
        LorvevelSDK.getInst().addFlow(flowObj1);

        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(SHARE_MODE_ONOFF, mode);
        FlowObj flowObj2 = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SHARE_MODE, LorvevelMessageID.SHARE_MODE_STATE, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj2);
    }

    @Override
    public void getSidetoneState(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }
    @Override
    public void setSidetoneState(LorvevelSidetoneInfo lorvevelSidetoneInfo, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }
    @Override
    public void getPairingModeState(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_PAIRING_MODE_STATE, LorvevelMessageID.PAIRING_MODE_STATE, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    @Override
    public void setPairingModeState(int mode, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(PAIRING_MODE_ONOFF, mode);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_PAIRING_MODE_STATE, LorvevelMessageID.PAIRING_MODE_STATE, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    @Override
    public void getLinkHistory(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_LINK_HISTORY, LorvevelMessageID.LINK_HISTORY, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    /**
     * The address array is stored as given and read back by doSetDeviceLink; action is narrowed to
     * a byte only when it is sent.
     */
    @Override
    public void setDeviceLink(byte[] address, int action, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(DEVICE_OPERATION_ADDRESS, address);
        parameter.put(DEVICE_OPERATION_ACTION, action);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DEVICE_LINK, LorvevelMessageID.LINK_DEVICE_STATUS, parameter, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    public void doGetShareModeState(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetShareModeState-begin");
        mLorvevelMmiMgr.getShareModeState();
        gLogger.d(TAG, "function = doGetShareModeState-end");
    }

    @Override
    public void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void setAdvancedPassthroughStatus(int onOff, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }


    /**
     * A request equal to the cached state gets STATUS_CANCEL with the current state, and no
     * command goes out. Otherwise the boolean sent is true for a request of 0x02, or for 0x00
     * while the cached state is 0x02, and false in every other case. Example: cached 0x01 with
     * request 0x00 sends false.
     */
    public void doSetShareMode(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetShareMode-begin");
        byte enable = (byte) flowObj.getParameter().get(SHARE_MODE_ONOFF);
        if (enable == mShareModeState) {
            LorvevelShareModeInfo lorvevelShareModeInfo = new LorvevelShareModeInfo(mShareModeState);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            lorvevelBaseMsg.setMsgContent(lorvevelShareModeInfo);
            updateResult(LorvevelStatusCode.STATUS_CANCEL, lorvevelBaseMsg);
            return;
        }
        boolean mShareModeOnOff = false;
        if (enable == 0x02 || (enable == 0x00 && mShareModeState == 0x02)) {
            mShareModeOnOff = true;
        }
        mLorvevelMmiMgr.setShareMode(mShareModeOnOff);
        gLogger.d(TAG, "function = doSetShareMode-end");
    }

    public void doGetPairingModeState(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetPairingModeState-begin");
        mLorvevelMmiMgr.getPairingModeState();
        gLogger.d(TAG, "function = doGetPairingModeState-end");
    }

    /**
     * Compares the int request with the cached byte; equal values cancel with no command, and any
     * nonzero request turns pairing on. setPairingModeState, unlike setShareMode, queues no read
     * first, so the comparison uses whatever notifyPairingModeState last cached.
     */
    public void doSetPairingMode(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetPairingMode-begin");
        int pairingMode = (int) flowObj.getParameter().get(PAIRING_MODE_ONOFF);
        if (pairingMode == mPairingModeState) {
            LorvevelShareModeInfo lorvevelShareModeInfo = new LorvevelShareModeInfo(mPairingModeState);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
            lorvevelBaseMsg.setMsgContent(lorvevelShareModeInfo);
            updateResult(LorvevelStatusCode.STATUS_CANCEL, lorvevelBaseMsg);
            return;
        }
        mLorvevelMmiMgr.setPairingModeState(pairingMode != 0);
        gLogger.d(TAG, "function = doSetPairingMode-end");
    }

    public void doGetLinkHistory(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetLinkHistory-begin");
        mLorvevelMmiMgr.getLinkHistory();
        gLogger.d(TAG, "function = doGetLinkHistory-end");
    }

    /**
     * Narrows action to a byte, keeping its low 8 bits, and sends it with the address.
     */
    public void doSetDeviceLink(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetDeviceLink-begin");
        byte[] address = (byte[]) flowObj.getParameter().get(DEVICE_OPERATION_ADDRESS);
        int action = (int) flowObj.getParameter().get(DEVICE_OPERATION_ACTION);
        mLorvevelMmiMgr.setDeviceLink((byte) action, address);
        gLogger.d(TAG, "function = doSetDeviceLink-end");
    }

    /**
     * RESP_CUSTOM_TYPE must box to a Byte, since doSendCustomCommand unboxes it with a (byte)
     * cast.
     */
    @Override
    public void sendCustomCommand(LorvevelCmdSettings lorvevelCmdSettings, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(SEND_CUSTOM_CMD, lorvevelCmdSettings.getCommand());
        parameters.put(RESP_CUSTOM_TYPE, lorvevelCmdSettings.getRespType());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, parameters, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    @Override
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings lorvevelAncUserTriggerSettings, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void stopAncUserTrigger(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings lorvevelAncUserTriggerSettings, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo lorvevelEarCanalCompensationInfo, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionInfo");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    @Override
    public void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    @Override
    public void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setEnvironmentDetectionStatus");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put(KEY_ENVIRONMENT_DETECTION_STATUS, status);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, param, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    /**
     * Asks for the detection status before the info, so a nonzero status fails the flow in
     * notifyEnvironmentDetectionStatus before any info is reported.
     */
    public void doGetEnvironmentDetectionInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-begin");
        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        mLorvevelAncMgr.getEnvironmentDetectionInfo1562();
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-end");
    }

    public void doGetEnvironmentDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-begin");
        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-end");
    }

    public void doSetEnvironmentDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-begin");
        int mStatus = (int) flowObj.getParameter().get(KEY_ENVIRONMENT_DETECTION_STATUS);
        // 0 disables detection and 1 enables it. Any other value sends no command and fails the flow.
        if (mStatus == 0) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(false);
        } else if (mStatus == 1) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(true);
        } else {
            updateFailResult(flowObj, "Environment detection status must be 0 or 1.");
        }
        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-end");
    }

    /**
     * Asks the agent first, and the partner only when one exists; OnBattery treats the last of
     * these replies as the final one.
     */
    public void doGetBatteryInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetBatteryInfo-begin");
        mLorvevelMmiMgr.getBattery(AgentPartnerEnum.AGENT.getId());
        if (mIsPartnerExisting) {
            mLorvevelMmiMgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        }
        gLogger.d(TAG, "function = doGetBatteryInfo-end");
    }

    @Override
    public void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAutoPlayPauseStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    @Override
    public void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAutoPlayPauseStatus: enableOrNot:" + enableOrNot);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put(KEY_AUTO_PAUSE_ONOFF, enableOrNot);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, param, listener);
        LorvevelSDK.getInst().addFlow(flowObj);
    }

    @Override
    public void getAutoPowerOffStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void setAutoPowerOffStatus(int time, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    public void doGetAutoPlayPauseStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-begin");
        mLorvevelMmiMgr.getAutoPlayPauseStatus();
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-end");
    }

    public void doSetAutoPlayPauseStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-begin");
        boolean enableOrNot = (boolean) flowObj.getParameter().get(KEY_AUTO_PAUSE_ONOFF);
        mLorvevelMmiMgr.setAutoPlayPauseStatus(enableOrNot);
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-end");
    }

    public void doGetSmartSwitchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-begin");
        mLorvevelMmiMgr.getGameModeState();
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-end");
    }

    public void doSetSmartSwitchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-begin");
        int smartSwitchStatus = (int) flowObj.getParameter().get(SMART_SWITCH_STATUS);
        // 1 turns game mode off and 2 turns it on. Any other value sends no command and fails the flow.
        if (smartSwitchStatus == 1) {
            mLorvevelMmiMgr.setGameModeState(false);
        } else if (smartSwitchStatus == 2) {
            mLorvevelMmiMgr.setGameModeState(true);
        } else {
            updateFailResult(flowObj, "Smart switch status must be 1 or 2.");
        }
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-end");
    }

    /**
     * Sends the command bytes and the expected response type as given; notifyCustomResp reports
     * any response bytes unchanged as SEND_CUSTOM_CMD.
     */
    public void doSendCustomCommand(FlowObj flowObj) {
        byte[] customCmd = (byte[]) flowObj.getParameter().get(SEND_CUSTOM_CMD);
        byte respType = (byte) flowObj.getParameter().get(RESP_CUSTOM_TYPE);
        mLorvevelMmiMgr.sendCustomCommand(customCmd, respType);
    }

    /**
     * Exposes the MMI manager used here; commands sent through it directly do not pass through the
     * flow queue.
     */
    @Override
    public LorvevelMmiMgr getLorvevelMmiMgr() {
        return mLorvevelMmiMgr;
    }

    /**
     * Maps the stored firmware filter index to a UI_ANC_FILTER ordinal: 9 gives PassThrough1. An
     * index with no case gives 0.
     */
    private int queryCustomFilter() {
        int customFilter;
        switch (mSdkAncSettings.getAncPassthruFilter()) {
            case AB1562_ANC_INDEX.ANC_OFF:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case AB1562_ANC_INDEX.ANC_FILTER_1:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case AB1562_ANC_INDEX.ANC_FILTER_2:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case AB1562_ANC_INDEX.ANC_FILTER_3:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case AB1562_ANC_INDEX.ANC_FILTER_4:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case AB1562_ANC_INDEX.PASSTHRU_FILTER_1:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case AB1562_ANC_INDEX.PASSTHRU_FILTER_2:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case AB1562_ANC_INDEX.PASSTHRU_FILTER_3:
                customFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
            default:
                customFilter = 0;
                break;
        }
        return customFilter;
    }
    /**
     * Maps a UI filter ordinal to the firmware index and records everything on the shared
     * settings. The gain goes to the ANC slot for ANC1–ANC4 and to the pass-through slot for
     * PassThrough1–3, while the other slot keeps its earlier value; OFF leaves both. Example:
     * PassThrough2 with gain 1.5 returns 10, sets the pass-through gain to 1.5 and keeps the ANC
     * gain. An ordinal outside values() throws ArrayIndexOutOfBoundsException.
     */
    private int queryLorvevelFilterAndSetSetting(int customFilter,double gain){
        double ancGain = mSdkAncSettings.getAncGain();
        double passthruGain = mSdkAncSettings.getPassthruGain();
        int lorvevelAncFilter = AB1562_ANC_INDEX.ANC_OFF;
        switch (LorvevelAncSettings.UI_ANC_FILTER.values()[customFilter]){
            case ANC1:
                lorvevelAncFilter = AB1562_ANC_INDEX.ANC_FILTER_1;
                ancGain = gain;
                break;
            case ANC2:
                lorvevelAncFilter = AB1562_ANC_INDEX.ANC_FILTER_2;
                ancGain = gain;
                break;
            case ANC3:
                lorvevelAncFilter = AB1562_ANC_INDEX.ANC_FILTER_3;
                ancGain = gain;
                break;
            case ANC4:
                lorvevelAncFilter = AB1562_ANC_INDEX.ANC_FILTER_4;
                ancGain = gain;
                break;
            case PassThrough1:
                lorvevelAncFilter = AB1562_ANC_INDEX.PASSTHRU_FILTER_1;
                passthruGain = gain;
                break;
            case PassThrough2:
                lorvevelAncFilter = AB1562_ANC_INDEX.PASSTHRU_FILTER_2;
                passthruGain = gain;
                break;
            case PassThrough3:
                lorvevelAncFilter = AB1562_ANC_INDEX.PASSTHRU_FILTER_3;
                passthruGain = gain;
                break;
            case OFF:
                lorvevelAncFilter = AB1562_ANC_INDEX.ANC_OFF;
                break;
            default:
                break;
        }
        mSdkAncSettings.setAncGain(ancGain);
        mSdkAncSettings.setPassthruGain(passthruGain);
        mSdkAncSettings.setAncPassthruFilter(lorvevelAncFilter);
        mSdkAncSettings.setGain(gain);
        mSdkAncSettings.setFilter(customFilter);
        return lorvevelAncFilter;
    }

    /**
     * Copies each gesture and action pair into a new settings object. Order is kept, and an empty
     * list gives an empty list.
     */
    private List<LorvevelGestureSettings> ConvertToGestureSettings(List<LorvevelGestureInfo> toConvertGestureSettings) {
        List<LorvevelGestureSettings> lorvevelGestureSettings = new ArrayList<LorvevelGestureSettings>();
        for (int iCount = 0; iCount < toConvertGestureSettings.size(); iCount++) {
            lorvevelGestureSettings.add(new LorvevelGestureSettings(toConvertGestureSettings.get(iCount).getGestureId(), toConvertGestureSettings.get(iCount).getActionId()));
        }
        return lorvevelGestureSettings;
    }

    /**
     * Copies the other way, from the API's settings into gesture info objects, for requests passed
     * in through setGestureStatus.
     */
    private List<LorvevelGestureInfo> ConvertToGestureInfo(List<LorvevelGestureSettings> toConvertGestureSettings) {
        List<LorvevelGestureInfo> lorvevelGestureInfos = new ArrayList<LorvevelGestureInfo>();
        for (int iCount = 0; iCount < toConvertGestureSettings.size(); iCount++) {
            lorvevelGestureInfos.add(new LorvevelGestureInfo(toConvertGestureSettings.get(iCount).getGestureId(), toConvertGestureSettings.get(iCount).getActionId()));
        }
        return lorvevelGestureInfos;
    }
    /**
     * Turns a nonzero environment-detection status into user text: codes 1 to 4 have their own
     * messages, and any other code gives "unknown error".
     */
    private String getEDErrorMsg(byte errCode){
        String msg = "unknown error";
        switch (errCode){
            case 1:
                msg = "Please turn on ANC.";
                break;
            case 2:
                msg =  "Please check partner status.";
                break;
            case 3:
                msg =  "Please check feature enable status.";
                break;
            case 0x04:
                msg =  "Please turn off PassThrough.";
                break;
            default:
                break;
        }
        return msg;
    }
    /**
     * Dispatches a queued flow to its do* method and returns true; a flow kind with no case
     * returns false. The flow ends later, when a reply callback or the do* method itself calls
     * updateResult.
     */
    @Override
    protected boolean execFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = execFlow");
        switch (flowObj.getFlowEnum()) {
            case GET_DEVICE_INFO:
                doGetDeviceInfo(flowObj);
                break;
            case SET_DEVICE_NAME:
                doSetDeviceName(flowObj);
                break;
            case GET_TWS_CONNECT_STATUS:
                doGetTwsConnectStatus(flowObj);
                break;
            case GET_FIND_MY_BUDS:
                doGetFindMyBuds(flowObj);
                break;
            case SET_FIND_MY_BUDS:
                doSetFindMyBuds(flowObj);
                break;
            case GET_GESTURE_STATUS:
                doGetGestureStatus(flowObj);
                break;
            case SET_GESTURE_STATUS:
                doSetGestureStatus(flowObj);
                break;
            case RESET_GESTURE_STATUS:
                doResetGestureStatus(flowObj);
                break;
            case GET_MULTI_AI_STATUS:
                doGetMultiAiStatus(flowObj);
                break;
            case SET_MULTI_AI_STATUS:
                doSetMultiAiStatus(flowObj);
                break;
            case GET_RUNNING_OTA_INFO:
                doGetRunningOTAInfo(flowObj);
                break;
            case GET_ANC_SETTINGS:
                doGetAncSettings(flowObj);
                break;
            case SET_ANC_SETTINGS:
                doSetAncSettings(flowObj);
                break;
            case GET_SEALING_STATUS:
                doGetSealingStatus(flowObj);
                break;
            case GET_BATTERY_INFO:
                doGetBatteryInfo(flowObj);
                break;
            case GET_AUTO_PLAY_PAUSE_STATUS:
                doGetAutoPlayPauseStatus(flowObj);
                break;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                doSetAutoPlayPauseStatus(flowObj);
                break;
            case GET_SMART_SWITCH_STATUS:
                doGetSmartSwitchStatus(flowObj);
                break;
            case SET_SMART_SWITCH_STATUS:
                doSetSmartSwitchStatus(flowObj);
                break;
            case SEND_CUSTOM_CMD:
                doSendCustomCommand(flowObj);
                break;
            case GET_ENVIRONMENT_DETECTION_INFO:
                doGetEnvironmentDetectionInfo(flowObj);
                break;
            case GET_ENVIRONMENT_DETECTION_STATUS:
                doGetEnvironmentDetectionStatus(flowObj);
                break;
            case SET_ENVIRONMENT_DETECTION_STATUS:
                doSetEnvironmentDetectionStatus(flowObj);
                break;
            case SET_SHARE_MODE:
                doSetShareMode(flowObj);
                break;
            case SET_PAIRING_MODE_STATE:
                doSetPairingMode(flowObj);
                break;
            case GET_SHARE_MODE_STATE:
                doGetShareModeState(flowObj);
                break;
            case GET_PAIRING_MODE_STATE:
                doGetPairingModeState(flowObj);
                break;
            case GET_LINK_HISTORY:
                doGetLinkHistory(flowObj);
                break;
            case SET_DEVICE_LINK:
                doSetDeviceLink(flowObj);
                break;
            case GET_TOUCH_STATUS:
                doGetTouchStatus(flowObj);
                break;
            case SET_TOUCH_STATUS:
                doSetTouchStatus(flowObj);
                break;
            default:
                return false;
        }
        return true;
    }
}
