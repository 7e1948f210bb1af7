/*
 * Drives the 158x-series earbuds on top of AB1568DeviceControl. It takes over five queued flows
 * (device info, gesture read, set and reset, and a sealing check played with music) and passes
 * every other flow to the superclass. Each flow's do* method sends its requests through an MMI
 * manager and returns. The answers come back later through the LorvevelMmiListener158x callbacks,
 * which decide when the reply set is complete and end the running flow through updateResult or
 * updateFailResult. Gesture flows share two static lists on KeyActionInfo: gGotGestureSetting
 * holds the last read or written map, and gToSetGestureSetting holds the map being written.
 * Background music for the sealing check runs on a one-thread executor and stops when that flow's
 * result is delivered.
 */
package com.lorvevel.sdk;

import android.media.MediaPlayer;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AB158xDeviceControl extends AB1568DeviceControl implements LorvevelMmiListener158x {
    /**
     * Second MMI manager, built in the constructor and used for key-map and firmware-info
     * requests; device info and leakage detection still go through the inherited mLorvevelMmiMgr.
     */
    LorvevelMmiMgr158x mLorvevelMmiMgr158x;
    /**
     * Created, stopped and released only inside tasks on mMusicExecutor, so those steps for a
     * player never run at the same time.
     */
    MediaPlayer mPlayer = null;
    // Start and stop of the sealing music run one at a time, in the order they were requested.
    private final ThreadPoolExecutor mMusicExecutor = new ThreadPoolExecutor(0, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Key into a flow's parameter map: getSealingStatusWithMusic stores the music path under it,
     * and doGetSealingStatusWithMusic reads the path back when the flow runs.
     */
    private final String KEY_SEALING_MUSIC_PATH = "SEALING_MUSIC_PATH";

    public AB158xDeviceControl(LorvevelConnector connector) {
        super(connector);
        // TAG must be set before addListener below, because the listener is registered under it.
        // The manager is built from mTargetAddr, mAbstractHost and mLinkParam, so the superclass
        // constructor has to fill those in first.
        TAG = "AB158xDeviceControl";
        mLorvevelMmiMgr158x = new LorvevelMmiMgr158x(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelMmiMgr158x.addListener(TAG, AB158xDeviceControl.this);
        mLorvevelMmiMgr158x.setMgrStopWhenFail(true);
    }
    public LorvevelMmiMgr158x getLorvevelMmiMgr158x() {
        return this.mLorvevelMmiMgr158x;
    }

    /**
     * Returns true for the five flows handled here, whatever their do* method then does, such as
     * cancelling. Any other flow goes to the superclass, and its answer is returned.
     */
    @Override
    protected boolean execFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = execFlow");
        boolean isExecuted = false;

        switch (flowObj.getFlowEnum()) {

            case GET_DEVICE_INFO:
                doGetDeviceInfo(flowObj);
                isExecuted = true;
                break;
            case GET_GESTURE_STATUS:
                doGetGestureStatus(flowObj);
                isExecuted = true;
                break;
            case SET_GESTURE_STATUS:
                doSetGestureStatus(flowObj);
                isExecuted = true;
                break;
            case RESET_GESTURE_STATUS:
                doResetGestureStatus(flowObj);
                isExecuted = true;
                break;
            case GET_SEALING_STATUS_WITH_MUSIC:
                doGetSealingStatusWithMusic(flowObj);
                isExecuted = true;
                break;
            default:
                isExecuted = super.execFlow(flowObj);
                break;
        }
        return isExecuted;
    }

    /**
     * Delivers the running flow's result while holding the SDK's shared fair lock. It tries the
     * lock at once, then waits up to 3000 ms. If the lock is not obtained, or no flow is running,
     * nothing is delivered, yet runNextFlow is still called after the finally block, so the queue
     * keeps moving.
     */
    @Override
    public void updateResult(LorvevelStatusCode status, LorvevelBaseMsg message) {
        gLogger.d(TAG, "function = updateResult");
        try {
            if (LorvevelSDK.gFairLocker.tryLock() ||
                    LorvevelSDK.gFairLocker.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                if (LorvevelSDK.mRunningFlow != null) {
                    doCallbackByThread(LorvevelSDK.mRunningFlow, status, message);

                    // The callback goes out before the music stop is queued, and the stop itself
                    // runs later on mMusicExecutor.
                    if (LorvevelSDK.mRunningFlow.getFlowEnum() != null &&
                            LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS_WITH_MUSIC) {
                        stopPlayMusic();
                    }
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            // Unlocks only if this thread got the lock. A timed-out tryLock leaves the lock
            // unheld, and unlocking a lock the thread does not hold would throw.
            if (LorvevelSDK.gFairLocker.isHeldByCurrentThread()) {
                LorvevelSDK.gFairLocker.unlock();
            }
        }
        // Runs after the lock is released, so the next flow starts without this thread holding it.
        LorvevelSDK.getInst().runNextFlow();
    }

    /**
     * Only sends the name and firmware-version requests and sets roles. The replies arrive later
     * through notify callbacks such as notifyFwVersion, which store the values and chain the
     * firmware-info requests. Requests go to the agent first, then to the partner when one is
     * present.
     */
    @Override
    public void doGetDeviceInfo(FlowObj flowObj) {

        gLogger.d(TAG, "function = doGetDeviceInfo-begin");

        // 1. check agent channel
        mLorvevelMmiMgr.checkAgentChannel();

        // 2.1 get device classic name of device
        mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);

        // 2.2 set device address of device
        mLorvevelDevice.setDeviceMAC(mLorvevelDevice.getTargetAddr());


        // 2.3 get firmware version of device
        mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.AGENT);
        // 3. Judge if partner exist
        if (mIsPartnerExisting) {
            // 3.1 get device classic name of partner device
            mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);


            // 3.2 get firmware version of partner device
            mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);

            mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            mLorvevelDevice.setConnectable(true);
            // The partner also gets the agent's target address as its MAC. It is marked a TWS
            // slave and not connectable, while the agent is the connectable TWS master.
            mLorvevelDevicePartner.setDeviceMAC(mLorvevelDevice.getTargetAddr());
            mLorvevelDevicePartner.setRole(DeviceRole.TWS_SLAVE);
            mLorvevelDevicePartner.setConnectable(false);

        } else {
            // 4. Set role, connectable
            mLorvevelDevice.setRole(DeviceRole.MASTER);
            mLorvevelDevice.setConnectable(true);
        }
        gLogger.d(TAG, "function = doGetDeviceInfo-end");
    }

    @Override
    public void doGetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGestureStatus-begin");
        // Emptied before the read so no earlier map lingers; notifyGetKeyMap answers the flow from
        // this shared list once the final reply arrives.
        KeyActionInfo.gGotGestureSetting.clear();

        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr158x.getKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doGetGestureStatus-end");
    }

    /**
     * Builds the full map to write: first the gestures passed through the API, then every
     * previously read gesture whose ID the API list does not mention. For example, with {1:a, 2:b,
     * 3:c} read before and {2:x} requested, the written list is {2:x, 1:a, 3:c}. If
     * gGotGestureSetting is empty, only the API entries are written. The write only starts here;
     * notifyReloadNv finishes the flow.
     */
    @Override
    public void doSetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");
        // Unchecked cast: the flow must have been queued with a List of LorvevelGestureSettings
        // under GESTURELIST.
        List<LorvevelGestureSettings> getGestureInfoList = (List<LorvevelGestureSettings>) flowObj.getParameter().get("GESTURELIST");

        gLogger.d(TAG, "variable = From API: gesture info: " + getGestureInfoListString(ConvertToGestureInfo(getGestureInfoList)));
        gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));

        KeyActionInfo.gToSetGestureSetting = ConvertToGestureInfo(getGestureInfoList);

        // 1. Error handling
        // No partner and set gesture to partner
        if (!mIsPartnerExisting && IsSetGestureToExistChannel(KeyActionInfo.gToSetGestureSetting) == false) {
            gLogger.d(TAG, "error = SetGestureStatus: " + "SetGestureInfo to partner; but partner does not exist.");
            updateCancelResult(flowObj, "SetGestureInfo to partner; but partner does not exist.");
            return;
        }

        // 2. Reserve those have not setting of gestures
        for (int i = 0; i < KeyActionInfo.gGotGestureSetting.size(); i++) {
            boolean has_new_set_gesture = true;
            for (int j = 0; j < getGestureInfoList.size(); j++) {
                // IDs are matched against the API list, not the converted one; a duplicate ID in
                // either list is neither merged nor removed.
                if (getGestureInfoList.get(j).getGestureId() == KeyActionInfo.gGotGestureSetting.get(i).getGestureId()) {
                    has_new_set_gesture = false;  // means the setting index has already be revised
                    break;
                }
            }
            if (has_new_set_gesture) {
                KeyActionInfo.gToSetGestureSetting.add(KeyActionInfo.gGotGestureSetting.get(i));
            }
        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.gToSetGestureSetting));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);

        mLorvevelMmiMgr158x.setKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    /**
     * The RESET_GESTURE parameter picks what to reset. A value of 255 writes an empty map, 254
     * drops the even gesture IDs, and any other value, 253 included, drops the odd ones; the rest
     * of the last read map is kept. For example, with IDs {1, 2, 3, 4} read before, 254 writes {1,
     * 3} and 253 writes {2, 4}. As with a set, notifyReloadNv completes the flow.
     */
    @Override
    public void doResetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doResetGestureStatus-begin");
        // Unboxing throws if the flow carries no RESET_GESTURE value.
        int resetGestureId = (Integer) flowObj.getParameter().get("RESET_GESTURE");

        if (resetGestureId == 255) {
            KeyActionInfo.gToSetGestureSetting.clear();
        } else {
            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);
            // Without a partner, 253 is refused on a right-side agent and 254 on a left-side one,
            // because the requested side then belongs to the missing partner.
            if ((!mIsPartnerExisting && mIsAgentRight && resetGestureId == 253) ||
                    (!mIsPartnerExisting && !mIsAgentRight && resetGestureId == 254)) {
                gLogger.d(TAG, "error = flowObj: " + "ResetGestureInfo to partner; but partner does not exist.");
                updateCancelResult(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                return;
            }

            boolean isResetLeft = true;
            if (resetGestureId == 254) {
                isResetLeft = false;
            }

            gLogger.d(TAG, "variable = Reset gesture ID: " + resetGestureId);
            gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));

            // Keep only the gestures whose parity differs from the reset side
            List<LorvevelGestureInfo> tmpGotGestureSetting = new ArrayList<LorvevelGestureInfo>();
            for (int i = 0; i < KeyActionInfo.gGotGestureSetting.size(); i++) {
                // In Java a negative ID gives a remainder of -1, so such an ID is always kept.
                if ((KeyActionInfo.gGotGestureSetting.get(i).getGestureId() % 2) != (isResetLeft ? 1 : 0)) {
                    tmpGotGestureSetting.add(KeyActionInfo.gGotGestureSetting.get(i));
                }
            }

            KeyActionInfo.gToSetGestureSetting = tmpGotGestureSetting;
        }
        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.gToSetGestureSetting));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr158x.setKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doResetGestureStatus-end");
    }

    /**
     * Only queues the flow, tagged with SEALING_STATUS as its message ID. The file check, playback
     * and detection happen in doGetSealingStatusWithMusic when the SDK runs the flow.
     */
    @Override
    public void getSealingStatusWithMusic(String musicPath, LorvevelDeviceListener callback) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put(KEY_SEALING_MUSIC_PATH, musicPath);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS_WITH_MUSIC, LorvevelMessageID.SEALING_STATUS, parameter, callback);
        LorvevelSDK.getInst().addFlow(flowObj);
    }



    /**
     * Checks run in order: a partner must exist, the device type must not be HEADSET, and the
     * music file must exist. The first check that fails cancels the flow. On success, the music is
     * queued and leakage detection is requested at once, because playMusic only hands the work to
     * mMusicExecutor and does not wait for playback to start. The result arrives through
     * updateResult, which stops the music.
     */
    public void doGetSealingStatusWithMusic(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSealingStatus-begin");
        if (!mIsPartnerExisting) {
            gLogger.d(TAG, "error = doGetSealingStatusWithMusic: " + "Please check both of earbuds exist.");
            updateCancelResult(flowObj, "Please check both of earbuds exist.");
            return;
        }else if (LorvevelSDK.getInst().getDeviceType() == DeviceType.HEADSET) {
            gLogger.d(TAG, "error = doGetSealingStatusWithMusic: " + "Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            updateCancelResult(flowObj, "Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            return;
        } else {
            String musicPath = (String) flowObj.getParameter().get(KEY_SEALING_MUSIC_PATH);
            // A null path in the parameters makes this constructor throw a NullPointerException
            // before the existence check.
            File file = new File(musicPath);
            if (!file.exists()) {
                String errorMsg = "Music file is not found: " +  musicPath;
                gLogger.d(TAG, "error = doGetSealingStatusWithMusic: " + errorMsg);
                updateCancelResult(flowObj, errorMsg);
                return;
            }

            //background music
            playMusic(musicPath);
            gLogger.d(TAG, "state = start music for sealing status: " + musicPath);
            mLorvevelMmiMgr.doLeakageDetection(true);
        }
        gLogger.d(TAG, "function = doGetSealingStatus-end");


    }

    /**
     * Queues playback on mMusicExecutor and returns at once. prepare() is the blocking form, so
     * the worker thread waits for the file to load, not the caller. Any error, such as an
     * unreadable file, is only logged.
     */
    private void playMusic(final String filepath) {
        mMusicExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An earlier player is released, and stopped first if it is still playing,
                    // before a new one takes its place.
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.pause();
                            mPlayer.stop();
                        }
                        mPlayer.release();
                        mPlayer = null;
                    }
                    mPlayer = new MediaPlayer();
                    mPlayer.setDataSource(filepath);
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (Exception e) {
                    gLogger.e(e);
                }
            }
        });
    }

    private void stopPlayMusic() {
        // Stopping runs off the calling thread, after any earlier start, so updateResult and
        // runNextFlow do not wait for the release.
        mMusicExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no player, such as on a second stop after one has already released it,
                    // the task does nothing.
                    if (mPlayer != null) {
                        gLogger.d(TAG, "state = " + "Music for sealing status is playing: " + mPlayer.isPlaying());
                        mPlayer.pause();
                        mPlayer.stop();
                        mPlayer.release();//release the resource
                        mPlayer = null;
                        gLogger.d(TAG, "state = " + "stop music for sealing status");
                    }
                } catch (Exception e) {
                    gLogger.e(e);
                }
            }
        });
    }

    /**
     * Translates the stored device filter index into a UI_ANC_FILTER ordinal; for example, a
     * stored 9 returns the ordinal of PassThrough1. A value with no case, such as 8, which
     * AB158x_ANC_INDEX does not define, returns 0.
     */
    @Override
    protected int queryCustomFilter() {
        int returnIndex = 0;
        switch (mSdkAncSettings.getAncPassthruFilter()) {
            case AB158x_ANC_INDEX.ANC_OFF:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case AB158x_ANC_INDEX.ANC_FILTER_1:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case AB158x_ANC_INDEX.ANC_FILTER_2:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case AB158x_ANC_INDEX.ANC_FILTER_3:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case AB158x_ANC_INDEX.ANC_FILTER_4:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case AB158x_ANC_INDEX.HYBRID_PASSTHRU_FILTER_1:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal();
                break;
            case AB158x_ANC_INDEX.HYBRID_PASSTHRU_FILTER_2:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal();
                break;
            case AB158x_ANC_INDEX.HYBRID_PASSTHRU_FILTER_3:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal();
                break;

            case AB158x_ANC_INDEX.PASSTHRU_FILTER_1:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case AB158x_ANC_INDEX.PASSTHRU_FILTER_2:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case AB158x_ANC_INDEX.PASSTHRU_FILTER_3:
                returnIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
            default:
                returnIndex = 0;
                break;

        }

        return returnIndex;
    }

    /**
     * Reverse of queryCustomFilter: turns a UI filter ordinal into the device index and stores it
     * with the gain. For ANC1 to ANC4 the gain replaces the ANC gain; for every passthrough and
     * hybrid filter it replaces the passthrough gain. The other gain keeps its stored value, and
     * OFF changes neither. For example, the PassThrough2 ordinal with gain 3.0 sets passthruGain
     * to 3.0, leaves ancGain alone and returns 10.
     */
    @Override
    protected int queryLorvevelFilterAndSetSetting(int indexCustomToLorvevel, double gain) {
        double ancGain = mSdkAncSettings.getAncGain();
        double passthruGain = mSdkAncSettings.getPassthruGain();
        int ancpassthroughIndex = AB158x_ANC_INDEX.ANC_OFF;
        // indexCustomToLorvevel must be a valid UI_ANC_FILTER ordinal, or the array lookup throws.
        switch (LorvevelAncSettings.UI_ANC_FILTER.values()[indexCustomToLorvevel]) {
            case ANC1:
                ancpassthroughIndex = AB158x_ANC_INDEX.ANC_FILTER_1;
                ancGain = gain;
                break;
            case ANC2:
                ancpassthroughIndex = AB158x_ANC_INDEX.ANC_FILTER_2;
                ancGain = gain;
                break;
            case ANC3:
                ancpassthroughIndex = AB158x_ANC_INDEX.ANC_FILTER_3;
                ancGain = gain;
                break;
            case ANC4:
                ancpassthroughIndex = AB158x_ANC_INDEX.ANC_FILTER_4;
                ancGain = gain;
                break;
            case PassThrough1:
                ancpassthroughIndex = AB158x_ANC_INDEX.PASSTHRU_FILTER_1;
                passthruGain = gain;
                break;
            case PassThrough2:
                ancpassthroughIndex = AB158x_ANC_INDEX.PASSTHRU_FILTER_2;
                passthruGain = gain;
                break;
            case PassThrough3:
                ancpassthroughIndex = AB158x_ANC_INDEX.PASSTHRU_FILTER_3;
                passthruGain = gain;
                break;
            case HybridPassThrough1:
                ancpassthroughIndex = AB158x_ANC_INDEX.HYBRID_PASSTHRU_FILTER_1;
                passthruGain = gain;
                break;
            case HybridPassThrough2:
                ancpassthroughIndex = AB158x_ANC_INDEX.HYBRID_PASSTHRU_FILTER_2;
                passthruGain = gain;
                break;
            case HybridPassThrough3:
                ancpassthroughIndex = AB158x_ANC_INDEX.HYBRID_PASSTHRU_FILTER_3;
                passthruGain = gain;
                break;

            case OFF:
                ancpassthroughIndex = AB158x_ANC_INDEX.ANC_OFF;
                break;
        }
        mSdkAncSettings.setAncGain(ancGain);
        mSdkAncSettings.setPassthruGain(passthruGain);
        mSdkAncSettings.setAncPassthruFilter(ancpassthroughIndex);
        mSdkAncSettings.setGain(gain);
        mSdkAncSettings.setFilter(indexCustomToLorvevel);
        return ancpassthroughIndex;
    }

    /**
     * Use to notify agent and partner what they are
     *
     * @param isAgentRight device under test is right or not
     */
    @Override
    public void notifyAgentIsRight(boolean isAgentRight) {
        // The side is stored in three places before the running-flow check, so it is kept even
        // when no flow runs. Only the channel assignment below needs a running flow.
        gLogger.d(TAG, "function = notifyAgentIsRight: " + isAgentRight);
        mIsAgentRight = isAgentRight;
        mLorvevelMmiMgr158x.setAgentIsRight(isAgentRight);
        LorvevelSDK.getInst().gIsAgentRightSideDevice = isAgentRight;

        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // Set channel to device
        if (isAgentRight) {
            // Agent and partner always get opposite stereo channels: a right-side agent plays the
            // right channel and its partner the left, and the reverse for a left-side agent.
            mLorvevelDevice.setChannel(AudioChannel.STEREO_RIGHT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_LEFT);
        } else {
            mLorvevelDevice.setChannel(AudioChannel.STEREO_LEFT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_RIGHT);
        }

    }

    /**
     * Stores the reported version on the agent or the partner and chains the firmware-info
     * requests. Without a partner, the agent's version triggers the agent's info request. With a
     * partner, nothing is requested until the partner's version arrives, and then both are
     * requested. Any byIdx other than the agent ID is treated as the partner.
     */
    @Override
    public void notifyFwVersion(byte byIdx, String TargetFw) {
        gLogger.d(TAG, "function = notifyFwVersion: role: " + byIdx
                + "; version: " + TargetFw);

        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if (byIdx == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setFirmwareVer(TargetFw);

            if (!mIsPartnerExisting) {
                mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.AGENT);
            }
        } else {
            mLorvevelDevicePartner.setFirmwareVer(TargetFw);

            if (mIsPartnerExisting) {
                mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.AGENT);
                mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.PARTNER);
            }
        }
    }

    /**
     * Only adds a log line, then leaves the handling to the superclass.
     */
    @Override
    public void notifyFwInfo(byte byIdx, String ChipId, String BtAddr) {
        gLogger.d(TAG, "function = notifyFwInfo: role: " + byIdx);
        super.notifyFwInfo(byIdx, ChipId, BtAddr);
    }

    /**
     * Acts only for a running GET_GESTURE_STATUS flow and only on the final reply. It answers from
     * gGotGestureSetting according to the flow's GESTURE parameter: 255 returns every gesture, 254
     * the even IDs, 253 the odd IDs, and any other value the first gesture with that exact ID. For
     * example, with IDs {1, 2, 3} stored, 253 returns copies of 1 and 3, 254 a copy of 2, and 5
     * fails the flow. An unsuccessful final reply fails the flow before any of this.
     */
    @Override
    public void notifyGetKeyMap(byte byIdx, boolean isSuccess, List<LorvevelGestureInfo> listLorvevelGestureInfo) {
        gLogger.d(TAG, "function = notifyGetKeyMap");
        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // 1. Check run flow
        if (LorvevelSDK.mRunningFlow != null
                && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
            boolean isFinalReply = false;

            // isFinalReply is true only for the final reply of the read: the partner's reply,
            // or the agent's reply when there is no partner. Every branch below acts only when it
            // is true.
            if (AgentPartnerEnum.AGENT.getId() == byIdx && !mIsPartnerExisting) {
                isFinalReply = true;
            } else {
                isFinalReply =
                        (AgentPartnerEnum.PARTNER.getId() == byIdx) ? true : false;
            }

            if (isFinalReply && isSuccess == false) {
                String errorMsg = "GetGestureInfo has wrong status: " + isSuccess;
                gLogger.d(TAG, "error = notifyGetGestureInfo: " + errorMsg);
                updateFailResult(LorvevelSDK.mRunningFlow, errorMsg);
                return;
            }

            // 2. Get Gesture ID for getting return value
            List<LorvevelGestureInfo> getAppedSetting = new ArrayList<>();
            // Unboxing throws if the flow was queued without a GESTURE value.
            int getGestureId = (Integer) LorvevelSDK.mRunningFlow.getParameter()
                    .get("GESTURE");
            if (getGestureId == 255) {

                // Nothing is filtered here; an empty stored list gives a success message with no
                // gestures rather than a failure.
                if (isFinalReply == true) {
                    gLogger.d(TAG, "state = GetGestureInfo: return all gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
                    LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.gGotGestureSetting));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
                }

            } else if ((getGestureId == 254) || getGestureId == 253) {

                if (isFinalReply == true) {
                    boolean isEvenId =
                            (getGestureId == 254) ? true : false;

                    for (LorvevelGestureInfo setting : KeyActionInfo.gGotGestureSetting) {

                        if ((setting.getGestureId() % 2) == (isEvenId ? 0 : 1)) {
                            // Copies only the gesture and action IDs, so the returned list shares
                            // no objects with the shared list.
                            LorvevelGestureInfo tempSetting = new LorvevelGestureInfo();
                            tempSetting.setGestureId(setting.getGestureId());
                            tempSetting.setActionId(setting.getActionId());
                            getAppedSetting.add(tempSetting);
                        }
                    }

                    // An empty match, for example asking for even IDs when only odd ones are
                    // stored, fails the flow instead of returning an empty list.
                    if (getAppedSetting.size() > 0) {
                        gLogger.d(TAG, "state = GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
                        gLogger.d(TAG, "state = GetGestureInfo: returned gesture info: " + getGestureInfoListString(getAppedSetting));

                        LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(getAppedSetting));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
                    } else {
                        String errorMsg = "It can't get corresponding gesture action id.";
                        gLogger.d(TAG, "error = notifyGetGestureInfo: " + errorMsg);
                        updateFailResult(LorvevelSDK.mRunningFlow, errorMsg);
                    }
                }

            } else {
                if (isFinalReply == true) {

                    for (LorvevelGestureInfo setting : KeyActionInfo.gGotGestureSetting) {

                        if (setting.getGestureId() == getGestureId) {
                            LorvevelGestureInfo tempSetting = new LorvevelGestureInfo();
                            tempSetting.setGestureId(setting.getGestureId());
                            tempSetting.setActionId(setting.getActionId());
                            getAppedSetting.add(tempSetting);
                            gLogger.d(TAG, "state = GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.gGotGestureSetting));
                            gLogger.d(TAG, "state = GetGestureInfo: returned gesture info: " + getGestureInfoListString(getAppedSetting));
                            LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(getAppedSetting));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
                            // Returns after the first match, so a duplicated ID yields a single
                            // entry.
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

    /**
     * Only logs; set and reset flows are finished in notifyReloadNv instead.
     */
    @Override
    public void notifySetKeyMap(byte byIdx, boolean isSuccess) {
        gLogger.d(TAG, "function = notifySetKeyMap");
        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
        }
    }

    /**
     * Finishes two kinds of flows. For gesture set and reset, it waits for the final reply: the
     * agent's when there is no partner, and the partner's otherwise, so an agent reply with a
     * partner present is ignored. For multi-AI, a successful partner reply only sets
     * mIsSetPartnerMultiAi, and a successful agent reply then completes the flow with mSetAiIndex.
     * Any failed reply fails the flow, and so does an agent success that arrives while a partner
     * exists and mIsSetPartnerMultiAi is still false.
     */
    @Override
    public void notifyReloadNv(byte byIdx, boolean isSuccess) {
        gLogger.d(TAG, "function = notifyReloadNv");
        if (LorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // 1. Check run flow
        if ((LorvevelSDK.mRunningFlow != null
                && (LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS
                || LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS))) {
            gLogger.d(TAG, "function = notifyReloadNv: SetGestureInfo status: " + isSuccess + "; role: " + Converter.byte2HexStr(byIdx));
            if ((AgentPartnerEnum.AGENT.getId() == byIdx && !mIsPartnerExisting)
                    || (AgentPartnerEnum.AGENT.getId() != byIdx && AgentPartnerEnum.PARTNER.getId() == byIdx)) {

                if (!isSuccess) {
                    String errorMsg = "SetGestureInfo has wrong status:" + isSuccess;
                    gLogger.d(TAG, "error = notifySetGestureInfo: " + errorMsg);
                    updateFailResult(LorvevelSDK.mRunningFlow, errorMsg);
                    return;
                }

                // 2. Set to Got Setting for returning value
                KeyActionInfo.gGotGestureSetting = KeyActionInfo.gToSetGestureSetting;


                // 3. update for return value
                LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.gToSetGestureSetting));
                // After a successful write, both static names point to the same list object, so a
                // later clear or append through either one changes the other. The caller gets back
                // the map that was written.
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
            }
        } else if (LorvevelSDK.mRunningFlow != null
                && LorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS) {
            if (AgentPartnerEnum.PARTNER.getId() == byIdx && isSuccess) {
                mIsSetPartnerMultiAi = true;
            } else if (AgentPartnerEnum.AGENT.getId() == byIdx && isSuccess
                    && (!mIsPartnerExisting || mIsSetPartnerMultiAi)) {

                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                lorvevelBaseMsg.setMsgContent(mSetAiIndex);

                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            } else {
                String errorMsg = "Set AI setting then reload Nv failed.";
                gLogger.d(TAG, "error = notifyReloadNv: " + errorMsg);
                updateFailResult(LorvevelSDK.mRunningFlow, errorMsg);
            }
        }
    }

    /**
     * Ignored; field-trial values are neither stored nor reported.
     */
    @Override
    public void notifyFieldTrialRelatedNV(byte byIdx, FieldTrialRelatedNV fieldTrialRelatedNV) {

    }

    /**
     * Device-side filter numbers as stored in the ANC settings' filter field. Hybrid passthrough
     * takes 5 to 7 and plain passthrough 9 to 11, which leaves 8 unassigned.
     */
    private class AB158x_ANC_INDEX {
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

}
