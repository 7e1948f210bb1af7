package com.lorvevel.libanc;

import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libbase.LorvevelStageMgr;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceStage;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

/**
 * ANC manager: ear canal compensation, environment detection and the ANC user trigger. Commands
 * (type 0x5A) run one at a time; each 0x5B reply ([6] status, data from [7]) is passed on through
 * LorvevelAncListenerMgr before the next is sent.
 */
public class LorvevelAncMgr extends LorvevelStageMgr<RaceStage> {

    /**
     * RACE ids of the ANC commands. The stand-in earbuds answer the same values.
     */
    private static final int RACE_GET_ANC_STATUS = 0x2F01;
    private static final int RACE_GET_EAR_CANAL_COMPENSATION = 0x2F02;
    private static final int RACE_SET_ANC_FILTER = 0x2F03;
    private static final int RACE_GET_ENVIRONMENT_DETECTION_STATUS = 0x2F04;
    private static final int RACE_SET_ENVIRONMENT_DETECTION_STATUS = 0x2F05;
    private static final int RACE_GET_ENVIRONMENT_DETECTION_INFO = 0x2F06;
    /** 0x5D pushed while environment detection runs; same layout as the info reply. */
    private static final int RACE_NOTIFY_ENVIRONMENT_DETECTION_INFO = 0x2F07;
    /** Acknowledged with 0x5B; each earbud's result follows as a 0x5D of the same id. */
    private static final int RACE_START_ANC_USER_TRIGGER = 0x2F08;
    private static final int RACE_STOP_ANC_USER_TRIGGER = 0x2F09;
    private static final int RACE_RESTORE_ANC_USER_TRIGGER_COEF = 0x2F0A;
    private static final int RACE_UPDATE_ANC_USER_TRIGGER_COEF = 0x2F0B;

    private static final int NOTIFY_ENVIRONMENT_DETECTION_INFO = 0x012C;

    LorvevelAncListenerMgr gLorvevelAncListenerMgr = LorvevelAncListenerMgr.getInstance();
    private String mListenerTag;

    /** mStagesQueue is also the monitor of the refusal and the user trigger state. */
    private boolean mIsEnvironmentDetectionRefused = false;

    /** Results still expected from the running user trigger; 0 when none runs. */
    private int mUserTriggerPendingCount = 0;
    private AncUserTriggerSettings mUserTriggerResult;

    public LorvevelAncMgr(String bdAddr, AbstractHost host, LinkParam linkParam) {
        super("LorvevelAncMgr", bdAddr, host, linkParam);
    }

    public void addListener(String tag, LorvevelAncListener listener) {
        mListenerTag = tag;
        gLorvevelAncListenerMgr.addListener(tag, listener);
    }

    @Override
    public void destroy() {
        super.destroy();
        gLorvevelAncListenerMgr.removeListener(mListenerTag);
    }

    /**
     * With withAncStatus the current ANC filter is read first, so notifyAncStatus comes before
     * notifyEarCanalCompensationStatus.
     */
    public void getEarCanalCompensationStatus(boolean withAncStatus) {
        if (withAncStatus) {
            mStagesQueue.offer(new RaceStage(TAG, RACE_GET_ANC_STATUS, null));
        }
        offerCmd(RACE_GET_EAR_CANAL_COMPENSATION, null);
    }

    public void setAncFilter(byte filter) {
        offerCmd(RACE_SET_ANC_FILTER, new byte[]{filter});
    }

    public void getEnvironmentDetectionStatus() {
        offerCmd(RACE_GET_ENVIRONMENT_DETECTION_STATUS, null);
    }

    public void setEnvironmentDetectionStatus(boolean isOn) {
        offerCmd(RACE_SET_ENVIRONMENT_DETECTION_STATUS, new byte[]{(byte) (isOn ? 1 : 0)});
    }

    public void getEnvironmentDetectionInfo() {
        offerCmd(RACE_GET_ENVIRONMENT_DETECTION_INFO, new byte[]{0x00});
    }

    /**
     * The AB1562 form of the query: the earbuds answer in the same layout.
     */
    public void getEnvironmentDetectionInfo1562() {
        offerCmd(RACE_GET_ENVIRONMENT_DETECTION_INFO, new byte[]{0x01});
    }

    /**
     * The user trigger measures both earbuds, so it needs the partner.
     */
    public boolean checkPartnerStatusBeforeAncUserTrigger() {
        return true;
    }

    /**
     * Starts the measurement; each earbud's result arrives later, and the last one is passed to
     * notifyAncUserTriggerResult with the filter the user trigger library picked.
     */
    public void startAncUserTrigger(boolean isPartnerExisting, boolean isAgentRight) {
        synchronized (mStagesQueue) {
            mUserTriggerPendingCount = isPartnerExisting ? 2 : 1;
            mUserTriggerResult = new AncUserTriggerSettings();
            mUserTriggerResult.setStatus(0);
            mUserTriggerResult.setFilter(AncUserTriggerUtils.gAncUserTriggerFilterIndex);
        }
        offerCmd(RACE_START_ANC_USER_TRIGGER, new byte[]{(byte) (isPartnerExisting ? 1 : 0), (byte) (isAgentRight ? 1 : 0)});
    }

    /**
     * Stops a running measurement, which then ends as stopped; false when none runs.
     */
    public boolean stopAncUserTrigger() {
        synchronized (mStagesQueue) {
            if (mUserTriggerPendingCount == 0) {
                return false;
            }
            mUserTriggerPendingCount = 0;
        }
        offerCmd(RACE_STOP_ANC_USER_TRIGGER, null);
        gLorvevelAncListenerMgr.onStopped("AncUserTrigger");
        return true;
    }

    public void updateAncUserTriggerResultAsFactory(boolean isPartnerExisting) {
        offerCmd(RACE_RESTORE_ANC_USER_TRIGGER_COEF, new byte[]{(byte) (isPartnerExisting ? 1 : 0)});
    }

    /**
     * Payload: relay, left and right offsets (two bytes each), then each side's coefficient bytes
     * after their length.
     */
    public void updateAncUserTriggerCoef(boolean isPartnerExisting, AncUserTriggerSettings settings) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(isPartnerExisting ? 1 : 0);
        payload.write(Converter.shortToBytes((short) settings.getLeftAncOffset()), 0, 2);
        payload.write(Converter.shortToBytes((short) settings.getRightAncOffset()), 0, 2);
        for (byte[] data : new byte[][]{settings.getLeftAncData(), settings.getRightAncData()}) {
            data = data == null ? new byte[0] : data;
            payload.write(data.length);
            payload.write(data, 0, data.length);
        }
        offerCmd(RACE_UPDATE_ANC_USER_TRIGGER_COEF, payload.toByteArray());
    }

    /**
     * Passes a reply on; Error when the earbuds refused.
     */
    @Override
    protected PacketStatusEnum handleResp(RaceStage stage, byte[] packet) {
        int raceId = stage.getRaceId();
        byte status = packet[6];
        switch (raceId) {
            case RACE_GET_ENVIRONMENT_DETECTION_STATUS:
            case RACE_SET_ENVIRONMENT_DETECTION_STATUS:
                // A non-zero status is the reason detection is unavailable; it ends the queued
                // info query too.
                if (status != 0) {
                    synchronized (mStagesQueue) {
                        mIsEnvironmentDetectionRefused = true;
                        for (Iterator<RaceStage> it = mStagesQueue.iterator(); it.hasNext(); ) {
                            if (it.next().getRaceId() == RACE_GET_ENVIRONMENT_DETECTION_INFO) {
                                it.remove();
                            }
                        }
                    }
                }
                gLorvevelAncListenerMgr.notifyEnvironmentDetectionStatus(status, packet.length > 7 ? packet[7] : 0);
                return PacketStatusEnum.Success;
            default:
                break;
        }
        if (status != 0) {
            gLogger.d(TAG, "fail: status = " + Converter.byte2HexStr(status));
            synchronized (mStagesQueue) {
                if (raceId == RACE_START_ANC_USER_TRIGGER) {
                    mUserTriggerPendingCount = 0;
                }
            }
            return PacketStatusEnum.Error;
        }
        switch (raceId) {
            case RACE_GET_ANC_STATUS:
                gLorvevelAncListenerMgr.notifyAncStatus(packet[7], Converter.bytesToShort(packet[9], packet[8]));
                break;
            case RACE_GET_EAR_CANAL_COMPENSATION:
                // [7] compensation status, [8] its filter, [9] the default filter
                gLorvevelAncListenerMgr.notifyEarCanalCompensationStatus(packet[7], packet[8], packet[9]);
                break;
            case RACE_SET_ANC_FILTER:
            case RACE_RESTORE_ANC_USER_TRIGGER_COEF:
            case RACE_UPDATE_ANC_USER_TRIGGER_COEF:
                gLorvevelAncListenerMgr.notifyAncTurnOn(status);
                break;
            case RACE_GET_ENVIRONMENT_DETECTION_INFO:
                gLorvevelAncListenerMgr.notifyEnvironmentDetectionInfo(parseEnvironmentDetectionInfo(packet, 7));
                break;
            default:
                break;
        }
        return PacketStatusEnum.Success;
    }

    @Override
    protected boolean handleIndication(int raceId, byte[] packet) {
        if (raceId == RACE_NOTIFY_ENVIRONMENT_DETECTION_INFO) {
            gLorvevelAncListenerMgr.notifyUpdateDeviceData(NOTIFY_ENVIRONMENT_DETECTION_INFO, parseEnvironmentDetectionInfo(packet, 7));
            return true;
        }
        if (raceId == RACE_START_ANC_USER_TRIGGER) {
            handleUserTriggerResult(packet);
            return true;
        }
        return false;
    }

    @Override
    protected void notifyStopped(String stageName) {
        gLorvevelAncListenerMgr.onStopped(stageName);
    }

    @Override
    protected void notifyResponseTimeout() {
        gLorvevelAncListenerMgr.onResponseTimeout();
    }

    /**
     * From offset: level, FF gain x100, FB gain x100 (two bytes each, signed), agent and partner
     * stationary noise (two bytes each).
     */
    private EnvironmentDetectionInfo parseEnvironmentDetectionInfo(byte[] packet, int offset) {
        return new EnvironmentDetectionInfo(packet[offset] & 0xFF,
                Converter.bytesToShort(packet[offset + 2], packet[offset + 1]) / 100.0,
                Converter.bytesToShort(packet[offset + 4], packet[offset + 3]) / 100.0,
                Converter.bytesToShort(packet[offset + 6], packet[offset + 5]),
                Converter.bytesToShort(packet[offset + 8], packet[offset + 7]));
    }

    /**
     * [6] status, [7] side (0 left, 1 right), [8..9] offset, [10] coefficient length, then the
     * coefficients.
     */
    private void handleUserTriggerResult(byte[] packet) {
        AncUserTriggerSettings result;
        synchronized (mStagesQueue) {
            if (mUserTriggerPendingCount == 0) {
                return;
            }
            int offset = Converter.bytesToShort(packet[9], packet[8]);
            byte[] data = new byte[packet[10] & 0xFF];
            System.arraycopy(packet, 11, data, 0, data.length);
            if (packet[7] == 0) {
                mUserTriggerResult.setLeftAncOffset(offset);
                mUserTriggerResult.setLeftAncData(data);
            } else {
                mUserTriggerResult.setRightAncOffset(offset);
                mUserTriggerResult.setRightAncData(data);
            }
            if (packet[6] != 0) {
                mUserTriggerResult.setStatus(packet[6]);
            }
            if (--mUserTriggerPendingCount > 0) {
                return;
            }
            result = mUserTriggerResult;
        }
        gLorvevelAncListenerMgr.notifyAncUserTriggerResult(result);
    }

    private void offerCmd(int raceId, byte[] payload) {
        synchronized (mStagesQueue) {
            if (raceId == RACE_GET_ENVIRONMENT_DETECTION_STATUS || raceId == RACE_SET_ENVIRONMENT_DETECTION_STATUS) {
                mIsEnvironmentDetectionRefused = false;
            } else if (raceId == RACE_GET_ENVIRONMENT_DETECTION_INFO && mIsEnvironmentDetectionRefused) {
                // The status was refused before this query was asked: it is dropped like a queued one.
                return;
            }
            mStagesQueue.offer(new RaceStage(TAG, raceId, payload));
        }
        startPollStagetQueue();
    }
}
