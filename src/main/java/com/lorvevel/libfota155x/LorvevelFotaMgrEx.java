package com.lorvevel.libfota155x;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * FOTA of the AB155x family over RACE. The commands of a run go one at a time, each under a
 * response timer. A transfer reads the batteries, asks the earbuds to start, erases and writes
 * the image into the FOTA partition, has its integrity checked and marks the side ready with a
 * state word. In TWS mode the agent relays to the partner: the partner's image goes first, then
 * the agent's. The commit makes the earbuds reboot into the new image; the link is reopened and
 * the state words read again tell the result. Errors are reported with FotaStatus codes.
 */
public class LorvevelFotaMgrEx {
    private static final String TAG = "LorvevelFotaMgrEx";

    // RACE ids (payload → reply after the status byte; numbers little-endian, state words high
    // byte first)
    /** [00] → partition id, storage type, start address (4), length (4) */
    private static final int RACE_FOTA_PARTITION_INFO = 0x1C00;
    /** [01, role, storage type] → 0x5D: recipient count, role, storage type */
    private static final int RACE_FOTA_CHECK_INTEGRITY = 0x1C01;
    /** [00] → reply of type 0x5A; the device reboots */
    private static final int RACE_FOTA_COMMIT = 0x1C02;
    /** [07, node (1 single, 3 TWS), reason] */
    private static final int RACE_FOTA_STOP = 0x1C03;
    /** → the agent's state word */
    private static final int RACE_FOTA_QUERY_STATE = 0x1C04;
    /** [node (1 single, 3 TWS), FOTA mode] → 0x5D */
    private static final int RACE_FOTA_START = 0x1C08;
    /** → 1 when the agent is the right earbud */
    private static final int RACE_FOTA_GET_AGENT_CHANNEL = 0x1C50;
    /** [role] → role, level */
    private static final int RACE_FOTA_GET_BATTERY = 0x1C51;
    /** [role] → role, version (ASCII) */
    private static final int RACE_FOTA_GET_VERSION = 0x1C52;
    /** [role, storage type, address (4)]: erases the 4 KB sector → role, address */
    private static final int RACE_FOTA_ERASE_SECTOR = 0x1C53;
    /** [role, storage type, address (4), data] → role, address */
    private static final int RACE_FOTA_WRITE_PAGES = 0x1C54;
    /** [role, state word] */
    private static final int RACE_FOTA_WRITE_STATE = 0x1C55;
    /** → the partner's state word */
    private static final int RACE_FOTA_QUERY_PARTNER_STATE = 0x1C56;
    /** both earbuds reboot */
    private static final int RACE_FOTA_TWS_COMMIT = 0x1C57;

    private static final int STATE_IDLE = 0x0101;
    private static final int STATE_SINGLE_READY = 0x0211;
    private static final int STATE_TWS_READY = 0x0311;

    // stages, as reported with progress and failures
    private static final int STAGE_QUERY = 0;
    private static final int STAGE_START = 1;
    private static final int STAGE_ERASE = 2;
    private static final int STAGE_WRITE = 3;
    private static final int STAGE_CHECK_INTEGRITY = 4;
    private static final int STAGE_STATE = 5;
    private static final int STAGE_COMMIT = 6;
    private static final int STAGE_CANCEL = 7;

    // errors, as FotaStatus codes
    private static final int ERROR_EXCEPTION = 0;
    private static final int ERROR_FILE_NOT_FOUND = 1;
    private static final int ERROR_FILE_SIZE_TOO_LARGE = 2;
    private static final int ERROR_START_FAIL = 3;
    private static final int ERROR_BATTERY_LOW = 4;
    private static final int ERROR_USER_CANCELLED = 5;
    private static final int ERROR_ABNORMALLY_DISCONNECTED = 6;
    private static final int ERROR_COMMIT_FAIL = 7;
    private static final int ERROR_RESPONSE_TIMEOUT = 10;

    private static final int SECTOR_SIZE = 4096;
    private static final int PAGE_SIZE = 256;
    private static final int RSP_TIMEOUT_MS = 5000;
    /** How long the earbuds may take to reboot and answer again after a commit. */
    private static final int REBOOT_TIMEOUT_MS = 15000;

    private final LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private final LorvevelLinker mLorvevelLinker;
    private String mBdAddress;
    private LinkParam mLinkParam;
    private AbstractHost mAbstractHost;
    private final Map<String, LorvevelFotaExListener> mExListeners = new ConcurrentHashMap<>();
    private final Map<String, LorvevelFotaListener> mListeners = new ConcurrentHashMap<>();

    private String mRightFilePath;
    private String mLeftFilePath;
    private int mBatteryThrd;
    private boolean mIsBackground;
    private boolean mIsTws;
    private boolean mIsFlashOperationAllowed;
    private volatile boolean mIsBusy = false;
    private volatile boolean mIsDoingCommit = false;
    private volatile boolean mIsFotaStarted = false;
    private boolean mIsAgentRight = false;
    private final int[] mBatteryLevels = new int[2];
    private final int[] mStates = new int[2];
    private byte mStorageType;
    private int mPartitionAddress;
    private int mPartitionLength;

    private final Object mStepLock = new Object();
    private final Queue<Step> mSteps = new ConcurrentLinkedQueue<>();
    private Step mCurrentStep;
    private final Timer mTimer = new Timer(TAG, true);
    private TimerTask mRspTask;

    private interface RespHandler {
        void onResp(byte[] packet);
    }

    /** A command and what its good answer does, or an action that runs when its turn comes. */
    private static class Step {
        int mStage;
        int mRaceId;
        byte mRespType;
        byte[] mPayload;
        int mErrorOnFail;
        RespHandler mHandler;
        Runnable mAction;
    }

    private final HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {
            gLogger.d(TAG, "function = onHostConnected()");
        }

        @Override
        public void onHostDisconnected() {
            gLogger.d(TAG, "function = onHostDisconnected(): mIsDoingCommit = " + mIsDoingCommit);
            int stage;
            synchronized (mStepLock) {
                stage = mCurrentStep != null ? mCurrentStep.mStage : STAGE_QUERY;
                stopRspTimer();
                mCurrentStep = null;
                mSteps.clear();
            }
            if (mIsDoingCommit) {
                // the earbuds reboot into the new image; the state words after the reopen tell
                // the result
                for (LorvevelFotaExListener listener : mExListeners.values()) {
                    listener.onCompleted();
                }
                startRspTimer(STAGE_COMMIT, ERROR_RESPONSE_TIMEOUT, REBOOT_TIMEOUT_MS);
                mAbstractHost.reopen();
            } else if (mIsBusy) {
                for (LorvevelFotaListener listener : mListeners.values()) {
                    listener.notifyInterrupted("disconnected");
                }
                fail(stage, ERROR_ABNORMALLY_DISCONNECTED, "disconnected");
            }
        }

        @Override
        public void onHostInitialized() {
            gLogger.d(TAG, "function = onHostInitialized()");
            if (mIsDoingCommit) {
                queryAfterReboot();
            } else if (mIsBusy) {
                queryBeforeTransfer();
            }
        }

        @Override
        public void onHostError(int errorCode) {
            gLogger.e(TAG, "error = onHostError: " + errorCode);
            // rebooting earbuds take no link yet: try again a second later
            if (mIsDoingCommit && !mAbstractHost.isOpened()) {
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mIsDoingCommit) {
                            mAbstractHost.reopen();
                        }
                    }
                }, 1000);
            }
        }

        @Override
        public void onHostWaitingConnectable() {
        }
    };

    private final HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            if (packet == null || packet.length < 7) {
                return false;
            }
            int raceId = (packet[4] & 0xFF) | ((packet[5] & 0xFF) << 8);
            Step step;
            synchronized (mStepLock) {
                step = mCurrentStep;
                if (step == null || step.mRaceId != raceId || step.mRespType != packet[1]) {
                    return false;
                }
                stopRspTimer();
                mCurrentStep = null;
            }
            if (packet[6] != 0) {
                fail(step.mStage, step.mErrorOnFail, String.format("0x%04X status %d", raceId, packet[6]));
                return true;
            }
            if (step.mHandler != null) {
                step.mHandler.onResp(packet);
            }
            runNextStep();
            return true;
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData data) {
        }
    };

    public LorvevelFotaMgrEx(String bdAddress, LorvevelLinker lorvevelLinker, LinkParam linkParam) {
        mBdAddress = bdAddress;
        mLorvevelLinker = lorvevelLinker;
        mLinkParam = linkParam;
        attachHost(mLorvevelLinker.getHost(mBdAddress));
    }

    private void attachHost(AbstractHost host) {
        mAbstractHost = host;
        if (host != null) {
            host.addHostStateListener(TAG, mHostStateListener);
            host.addHostDataListener(TAG, mHostDataListener);
        }
    }

    public void addLorvevelFotaListener(String key, LorvevelFotaExListener listener) {
        mExListeners.put(key, listener);
    }

    public void addListener(String key, LorvevelFotaListener listener) {
        mListeners.put(key, listener);
    }

    public void setFilePath(String rightFilePath, String leftFilePath) {
        mRightFilePath = rightFilePath;
        mLeftFilePath = leftFilePath;
    }

    /** Agent channel, then the versions of the agent and the partner. */
    public void getTwsFwVersion() {
        gLogger.d(TAG, "function = getTwsFwVersion()");
        if (mIsBusy || mIsDoingCommit) {
            return;
        }
        offerAgentChannel();
        offerVersion((byte) 0);
        offerVersion((byte) 1);
        runNextStep();
    }

    public void getSingleFwVersion() {
        gLogger.d(TAG, "function = getSingleFwVersion()");
        if (mIsBusy || mIsDoingCommit) {
            return;
        }
        offerVersion((byte) 0);
        runNextStep();
    }

    /**
     * Starts a transfer: on an open link at once, otherwise once the link to linkParam is up.
     *
     * @param batteryThrd            each earbud needs at least this battery level
     * @param isBackground           background FOTA: the earbuds are told so, and each write
     *                               carries one page instead of two
     * @param isTws                  both earbuds (true) or the connected one
     * @param isFlashOperationAllowed false only reads the batteries and the agent channel
     */
    public void start(LinkParam linkParam, int batteryThrd, boolean isBackground, boolean isTws, boolean isFlashOperationAllowed) {
        gLogger.d(TAG, "function = start(): batteryThrd: " + batteryThrd + ", isBackground: " + isBackground + ", isTws: " + isTws);
        synchronized (mStepLock) {
            stopRspTimer();
            mCurrentStep = null;
            mSteps.clear();
        }
        mLinkParam = linkParam;
        mBatteryThrd = batteryThrd;
        mIsBackground = isBackground;
        mIsTws = isTws;
        mIsFlashOperationAllowed = isFlashOperationAllowed;
        mIsDoingCommit = false;
        mIsFotaStarted = false;
        mIsBusy = true;
        if (mLorvevelLinker.isConnected(mBdAddress)) {
            attachHost(mLorvevelLinker.getHost(mBdAddress));
            queryBeforeTransfer();
            return;
        }
        HashMap<String, HostStateListener> hostListeners = new HashMap<>();
        hostListeners.put(TAG, mHostStateListener);
        mBdAddress = mLinkParam.getLinkAddress();
        attachHost(mLinkParam.getLinkType() == LinkTypeEnum.GATT_LE
                ? mLorvevelLinker.connect((GattLinkParam) mLinkParam, hostListeners)
                : mLorvevelLinker.connect((SppLinkParam) mLinkParam, hostListeners));
    }

    /**
     * Commits the transferred image when the batteries allow it; the earbuds reboot.
     */
    public void startCommitProcess(int batteryThrd) {
        gLogger.d(TAG, "function = startCommitProcess(): batteryThrd: " + batteryThrd);
        mBatteryThrd = batteryThrd;
        mIsBusy = true;
        offerBatteries();
        offerAction(() -> {
            if (!isBatteryEnough()) {
                return;
            }
            mIsDoingCommit = true;
            if (mIsTws) {
                offerCmd(STAGE_COMMIT, RACE_FOTA_TWS_COMMIT, RacePacket.TYPE_RESPONSE, new byte[0], ERROR_COMMIT_FAIL, this::onCommitAccepted);
            } else {
                offerCmd(STAGE_COMMIT, RACE_FOTA_COMMIT, RacePacket.TYPE_CMD_NEED_RESP, new byte[]{0x00}, ERROR_COMMIT_FAIL, this::onCommitAccepted);
            }
        });
        runNextStep();
    }

    private void onCommitAccepted(byte[] packet) {
        // the reboot drops the link
        startRspTimer(STAGE_COMMIT, ERROR_RESPONSE_TIMEOUT, REBOOT_TIMEOUT_MS);
    }

    /**
     * Stops the run. Earbuds that were told to start FOTA are told to stop; USER_CANCELLED
     * follows.
     */
    public void cancel() {
        gLogger.d(TAG, "function = cancel()");
        synchronized (mStepLock) {
            stopRspTimer();
            mCurrentStep = null;
            mSteps.clear();
        }
        mIsDoingCommit = false;
        if (mIsFotaStarted && mAbstractHost != null && mAbstractHost.isOpened()) {
            mIsBusy = true;
            offerCmd(STAGE_CANCEL, RACE_FOTA_STOP, RacePacket.TYPE_RESPONSE, new byte[]{0x07, (byte) (mIsTws ? 3 : 1), 0x00}, ERROR_EXCEPTION, packet -> {
                mIsFotaStarted = false;
                fail(STAGE_CANCEL, ERROR_USER_CANCELLED, "cancelled");
            });
            runNextStep();
            return;
        }
        fail(STAGE_CANCEL, ERROR_USER_CANCELLED, "cancelled");
    }

    public void destroy() {
        gLogger.d(TAG, "function = destroy()");
        synchronized (mStepLock) {
            stopRspTimer();
            mCurrentStep = null;
            mSteps.clear();
        }
        mTimer.cancel();
        mIsBusy = false;
        mIsDoingCommit = false;
        if (mAbstractHost != null) {
            mAbstractHost.removeHostStateListener(TAG);
            mAbstractHost.removeHostDataListener(TAG);
        }
        mExListeners.clear();
        mListeners.clear();
    }

    private void queryBeforeTransfer() {
        offerAgentChannel();
        offerBatteries();
        offerAction(() -> {
            if (!isBatteryEnough()) {
                return;
            }
            for (LorvevelFotaListener listener : mListeners.values()) {
                if (mIsTws) {
                    listener.onAvailableDualActionUpdated(FotaDualActionEnum.StartFota);
                } else {
                    listener.onAvailableSingleActionUpdated(FotaSingleActionEnum.StartFota);
                }
            }
            if (mIsFlashOperationAllowed) {
                startTransfer();
            } else {
                mIsBusy = false;
            }
        });
        runNextStep();
    }

    private void startTransfer() {
        final byte[] agentImage;
        final byte[] partnerImage;
        try {
            agentImage = readImage(mIsAgentRight ? mRightFilePath : mLeftFilePath, mIsAgentRight ? mLeftFilePath : mRightFilePath);
            partnerImage = mIsTws ? readImage(mIsAgentRight ? mLeftFilePath : mRightFilePath, mIsAgentRight ? mRightFilePath : mLeftFilePath) : null;
        } catch (IOException e) {
            gLogger.e(e);
            fail(STAGE_START, ERROR_FILE_NOT_FOUND, "file not found");
            return;
        }
        FotaModeId mode = mIsBackground ? FotaModeId.Background : FotaModeId.Active;
        offerCmd(STAGE_START, RACE_FOTA_START, RacePacket.TYPE_INDICATION, new byte[]{(byte) (mIsTws ? 3 : 1), (byte) mode.getValue()},
                ERROR_START_FAIL, packet -> mIsFotaStarted = true);
        offerCmd(STAGE_START, RACE_FOTA_PARTITION_INFO, RacePacket.TYPE_RESPONSE, new byte[]{0x00}, ERROR_START_FAIL, packet -> {
            mStorageType = packet[8];
            mPartitionAddress = getInt(packet, 9);
            mPartitionLength = getInt(packet, 13);
            // the last sector of the partition is kept for the earbuds
            int room = mPartitionLength - SECTOR_SIZE;
            if (agentImage.length > room || (partnerImage != null && partnerImage.length > room)) {
                fail(STAGE_START, ERROR_FILE_SIZE_TOO_LARGE, "image larger than " + room);
                return;
            }
            if (partnerImage != null) {
                offerImage((byte) 1, partnerImage);
            }
            offerImage((byte) 0, agentImage);
            offerStates();
            offerAction(() -> {
                boolean isReady = mIsTws ? mStates[0] == STATE_TWS_READY && mStates[1] == STATE_TWS_READY
                        : mStates[0] == STATE_SINGLE_READY;
                if (!isReady) {
                    fail(STAGE_STATE, ERROR_EXCEPTION, "state " + Integer.toHexString(mStates[0]));
                    return;
                }
                mIsBusy = false;
                for (LorvevelFotaListener listener : mListeners.values()) {
                    if (mIsTws) {
                        listener.onAvailableDualActionUpdated(FotaDualActionEnum.TwsCommit);
                    } else {
                        listener.onAvailableSingleActionUpdated(FotaSingleActionEnum.Commit);
                    }
                }
                for (LorvevelFotaExListener listener : mExListeners.values()) {
                    listener.onTransferCompleted();
                }
            });
        });
        runNextStep();
    }

    private byte[] readImage(String path, String otherPath) throws IOException {
        return Files.readAllBytes(new File(path != null ? path : String.valueOf(otherPath)).toPath());
    }

    /**
     * Erases the sectors the image covers, writes it page by page, has it checked and marks the
     * side ready.
     */
    private void offerImage(final byte role, byte[] image) {
        int sectors = (image.length + SECTOR_SIZE - 1) / SECTOR_SIZE;
        int chunk = PAGE_SIZE * (mIsBackground ? 1 : 2);
        final int total = sectors + (image.length + chunk - 1) / chunk;
        final int[] done = {0};
        RespHandler erased = packet -> notifyProgress(STAGE_ERASE, ++done[0] * 100 / total);
        RespHandler written = packet -> notifyProgress(STAGE_WRITE, ++done[0] * 100 / total);
        for (int i = 0; i < sectors; i++) {
            offerCmd(STAGE_ERASE, RACE_FOTA_ERASE_SECTOR, RacePacket.TYPE_RESPONSE, header(role, mPartitionAddress + i * SECTOR_SIZE, 0),
                    ERROR_EXCEPTION, erased);
        }
        for (int offset = 0; offset < image.length; offset += chunk) {
            int len = Math.min(chunk, image.length - offset);
            byte[] payload = header(role, mPartitionAddress + offset, len);
            System.arraycopy(image, offset, payload, 6, len);
            offerCmd(STAGE_WRITE, RACE_FOTA_WRITE_PAGES, RacePacket.TYPE_RESPONSE, payload, ERROR_EXCEPTION, written);
        }
        offerCmd(STAGE_CHECK_INTEGRITY, RACE_FOTA_CHECK_INTEGRITY, RacePacket.TYPE_INDICATION, new byte[]{0x01, role, mStorageType},
                ERROR_EXCEPTION, null);
        int state = mIsTws ? STATE_TWS_READY : STATE_SINGLE_READY;
        offerCmd(STAGE_STATE, RACE_FOTA_WRITE_STATE, RacePacket.TYPE_RESPONSE, new byte[]{role, (byte) (state >> 8), (byte) state},
                ERROR_EXCEPTION, packet -> {
                    if (role == 1) {
                        for (LorvevelFotaListener listener : mListeners.values()) {
                            listener.notifyPartnerTransferComplete();
                        }
                    }
                });
    }

    private void notifyProgress(int stage, int percent) {
        for (LorvevelFotaExListener listener : mExListeners.values()) {
            listener.onProgressChanged(stage, percent);
        }
    }

    private byte[] header(byte role, int address, int dataLength) {
        byte[] payload = new byte[6 + dataLength];
        payload[0] = role;
        payload[1] = mStorageType;
        System.arraycopy(Converter.intToByteArray(address), 0, payload, 2, 4);
        return payload;
    }

    /** After the reboot both state words must be idle again. */
    private void queryAfterReboot() {
        offerStates();
        offerAction(() -> {
            if (mStates[0] != STATE_IDLE || (mIsTws && mStates[1] != STATE_IDLE)) {
                fail(STAGE_COMMIT, ERROR_COMMIT_FAIL, "state " + Integer.toHexString(mStates[0]));
                return;
            }
            stopRspTimer();
            mIsDoingCommit = false;
            mIsBusy = false;
            mIsFotaStarted = false;
            for (LorvevelFotaListener listener : mListeners.values()) {
                listener.notifyCompleted("rebooted");
            }
            for (LorvevelFotaExListener listener : mExListeners.values()) {
                listener.onDeviceRebooted();
            }
        });
        runNextStep();
    }

    private void offerAgentChannel() {
        offerCmd(STAGE_QUERY, RACE_FOTA_GET_AGENT_CHANNEL, RacePacket.TYPE_RESPONSE, new byte[0], ERROR_EXCEPTION, packet -> {
            mIsAgentRight = packet[7] == 1;
            for (LorvevelFotaExListener listener : mExListeners.values()) {
                listener.onAgentChannelReceived(mIsAgentRight);
            }
            for (LorvevelFotaListener listener : mListeners.values()) {
                listener.onAgentChannelReceived(mIsAgentRight);
            }
        });
    }

    private void offerVersion(byte role) {
        offerCmd(STAGE_QUERY, RACE_FOTA_GET_VERSION, RacePacket.TYPE_RESPONSE, new byte[]{role}, ERROR_EXCEPTION, packet -> {
            String version = new String(packet, 8, packet.length - 8, StandardCharsets.US_ASCII).trim();
            for (LorvevelFotaListener listener : mListeners.values()) {
                listener.onVersionReceived(packet[7], version);
            }
        });
    }

    private void offerBatteries() {
        for (byte role = 0; role < (mIsTws ? 2 : 1); role++) {
            offerCmd(STAGE_QUERY, RACE_FOTA_GET_BATTERY, RacePacket.TYPE_RESPONSE, new byte[]{role}, ERROR_EXCEPTION, packet -> {
                mBatteryLevels[packet[7]] = packet[8] & 0xFF;
                for (LorvevelFotaListener listener : mListeners.values()) {
                    listener.onBatteryStatusReceived(packet[7], packet[8] & 0xFF);
                }
            });
        }
    }

    private boolean isBatteryEnough() {
        for (int role = 0; role < (mIsTws ? 2 : 1); role++) {
            if (mBatteryLevels[role] < mBatteryThrd) {
                for (LorvevelFotaListener listener : mListeners.values()) {
                    listener.notifyBatterLevelLow();
                }
                fail(STAGE_QUERY, ERROR_BATTERY_LOW, "battery " + mBatteryLevels[role] + " of role " + role);
                return false;
            }
        }
        return true;
    }

    private void offerStates() {
        offerCmd(STAGE_STATE, RACE_FOTA_QUERY_STATE, RacePacket.TYPE_RESPONSE, new byte[0], ERROR_EXCEPTION, packet -> onState(0, packet));
        if (mIsTws) {
            offerCmd(STAGE_STATE, RACE_FOTA_QUERY_PARTNER_STATE, RacePacket.TYPE_RESPONSE, new byte[0], ERROR_EXCEPTION, packet -> onState(1, packet));
        }
    }

    private void onState(int role, byte[] packet) {
        mStates[role] = ((packet[7] & 0xFF) << 8) | (packet[8] & 0xFF);
        for (LorvevelFotaListener listener : mListeners.values()) {
            listener.notifyStateEnum((byte) role, Converter.byte2HexStr(new byte[]{packet[7], packet[8]}), mStates[role]);
        }
    }

    private void offerCmd(int stage, int raceId, byte respType, byte[] payload, int errorOnFail, RespHandler handler) {
        Step step = new Step();
        step.mStage = stage;
        step.mRaceId = raceId;
        step.mRespType = respType;
        step.mPayload = payload;
        step.mErrorOnFail = errorOnFail;
        step.mHandler = handler;
        mSteps.offer(step);
    }

    private void offerAction(Runnable action) {
        Step step = new Step();
        step.mAction = action;
        mSteps.offer(step);
    }

    /** Sends the next command unless one is waiting for its answer; actions run in turn. */
    private void runNextStep() {
        while (true) {
            Step step;
            boolean isSent = true;
            synchronized (mStepLock) {
                if (mCurrentStep != null) {
                    return;
                }
                step = mSteps.poll();
                if (step == null) {
                    return;
                }
                if (step.mAction == null) {
                    mCurrentStep = step;
                    startRspTimer(step.mStage, ERROR_RESPONSE_TIMEOUT, RSP_TIMEOUT_MS);
                    isSent = mAbstractHost != null
                            && mAbstractHost.send(new RacePacket(RacePacket.TYPE_CMD_NEED_RESP, step.mRaceId, step.mPayload).getRaw());
                }
            }
            if (!isSent) {
                fail(step.mStage, ERROR_EXCEPTION, "not sent");
                return;
            }
            if (step.mAction == null) {
                return;
            }
            step.mAction.run();
        }
    }

    private void fail(int stage, int error, String msg) {
        gLogger.e(TAG, "error = stage " + stage + ", error " + error + ": " + msg);
        synchronized (mStepLock) {
            stopRspTimer();
            mCurrentStep = null;
            mSteps.clear();
        }
        mIsBusy = false;
        mIsDoingCommit = false;
        for (LorvevelFotaListener listener : mListeners.values()) {
            listener.notifyError(stage, error, msg);
        }
        for (LorvevelFotaExListener listener : mExListeners.values()) {
            listener.onFailed(stage, error);
        }
    }

    private void startRspTimer(final int stage, final int error, int timeoutMs) {
        synchronized (mStepLock) {
            stopRspTimer();
            mRspTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (mStepLock) {
                        if (mRspTask != this) {
                            return;
                        }
                    }
                    fail(stage, error, "response timeout");
                }
            };
            mTimer.schedule(mRspTask, timeoutMs);
        }
    }

    private void stopRspTimer() {
        synchronized (mStepLock) {
            if (mRspTask != null) {
                mRspTask.cancel();
                mRspTask = null;
            }
        }
    }

    private static int getInt(byte[] bytes, int at) {
        return Converter.bytesToInt32(new byte[]{bytes[at], bytes[at + 1], bytes[at + 2], bytes[at + 3]});
    }
}
