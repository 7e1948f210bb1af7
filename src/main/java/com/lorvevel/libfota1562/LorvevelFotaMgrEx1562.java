package com.lorvevel.libfota1562;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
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
 * FOTA of the AB1562 family over RACE, built like libfota155x's LorvevelFotaMgrEx: the commands
 * of a run go one at a time, each under a response timer. A transfer reads the batteries, asks
 * the earbuds to start, erases and writes the image into the FOTA partition, has its integrity
 * checked and marks the side ready with a state word; in TWS mode the agent's image goes first,
 * then the partner's. Earbuds whose file system lives apart (onFileSystemTypeReceived(true)) take
 * the firmware first and, once they run it after the commit, the file-system image, which the
 * next commit applies. The state words read after each transfer and reboot tell the result.
 * Errors are reported with FotaStatus codes.
 */
public class LorvevelFotaMgrEx1562 {
    private static final String TAG = "LorvevelFotaMgrEx1562";

    // RACE ids (payload → reply after the status byte; numbers little-endian, state words high
    // byte first); the transfer commands are those of the AB155x family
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
    /** → 1 when the file system lives apart from the firmware */
    private static final int RACE_FOTA_GET_FS_TYPE = 0x1C60;
    /** [role] → role, ROFS version (ASCII) */
    private static final int RACE_FOTA_GET_ROFS_VERSION = 0x1C61;

    private static final int STATE_IDLE = 0x0101;
    private static final int STATE_SINGLE_READY = 0x0211;
    private static final int STATE_TWS_READY = 0x0311;
    private static final int STATE_SINGLE_FS_READY = 0x0222;
    private static final int STATE_TWS_FS_READY = 0x0322;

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
    private final Map<String, LorvevelFotaExListener1562> mExListeners = new ConcurrentHashMap<>();
    private final Map<String, Lorvevel1562FotaListener> mListeners = new ConcurrentHashMap<>();

    private String mRightFilePath;
    private String mLeftFilePath;
    private String mFsFilePath;
    private int mBatteryThrd;
    private boolean mIsBackground;
    private boolean mIsTws;
    private boolean mIsFlashOperationAllowed;
    private volatile boolean mIsBusy = false;
    private volatile boolean mIsDoingCommit = false;
    private volatile boolean mIsFotaStarted = false;
    /** The firmware is written; the file-system image follows the reboot. */
    private volatile boolean mIsFsPending = false;
    private boolean mIsAgentRight = false;
    private final int[] mBatteryLevels = new int[2];
    private final int[] mStates = new int[2];
    private final String[] mVersions = new String[2];
    private byte mStorageType;
    private int mPartitionAddress;
    private int mPartitionLength;
    private int mWroteSize;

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
            int stage = clearSteps();
            if (mIsDoingCommit) {
                // the earbuds reboot into the new image; the state words after the reopen tell
                // the result
                for (LorvevelFotaExListener1562 listener : mExListeners.values()) {
                    listener.onCompleted();
                }
                startRspTimer(STAGE_COMMIT, ERROR_RESPONSE_TIMEOUT, REBOOT_TIMEOUT_MS);
                mAbstractHost.reopen();
            } else if (mIsBusy) {
                for (Lorvevel1562FotaListener listener : mListeners.values()) {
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

    public LorvevelFotaMgrEx1562(String bdAddress, LorvevelLinker lorvevelLinker, LinkParam linkParam) {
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

    public void addLorvevelFotaListener(String key, LorvevelFotaExListener1562 listener) {
        mExListeners.put(key, listener);
    }

    public void addListener(String key, Lorvevel1562FotaListener listener) {
        mListeners.put(key, listener);
    }

    /** Single device: its firmware package and the file-system image (null: none). */
    public void setFilePath(String leftFilePath, String fsFilePath) {
        setFilePath(null, leftFilePath, fsFilePath);
    }

    /** TWS pair: the packages of each side and the file-system image (null: none). */
    public void setFilePath(String rightFilePath, String leftFilePath, String fsFilePath) {
        mRightFilePath = rightFilePath;
        mLeftFilePath = leftFilePath;
        mFsFilePath = fsFilePath;
    }

    /** Version, state word and file-system type of the connected earbud. */
    public void querySingleFotaInfo() {
        gLogger.d(TAG, "function = querySingleFotaInfo()");
        if (mIsBusy || mIsDoingCommit) {
            return;
        }
        offerInfo(false);
        runNextStep();
    }

    /** Agent channel, versions and state words of both earbuds, and the file-system type. */
    public void queryDualFotaInfo() {
        gLogger.d(TAG, "function = queryDualFotaInfo()");
        if (mIsBusy || mIsDoingCommit) {
            return;
        }
        offerInfo(true);
        runNextStep();
    }

    /** The ROFS (file system) version of the agent, the partner or both. */
    public void getRofsVersion(AgentPartnerEnum agentPartnerEnum) {
        gLogger.d(TAG, "function = getRofsVersion(): " + agentPartnerEnum);
        if (mIsBusy || mIsDoingCommit) {
            return;
        }
        for (byte role = 0; role < 2; role++) {
            if (agentPartnerEnum != AgentPartnerEnum.BOTH && agentPartnerEnum.getId() != role) {
                continue;
            }
            offerCmd(STAGE_QUERY, RACE_FOTA_GET_ROFS_VERSION, RacePacket.TYPE_RESPONSE, new byte[]{role}, ERROR_EXCEPTION, packet -> {
                AgentPartnerEnum ap = packet[7] == 0 ? AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;
                for (Lorvevel1562FotaListener listener : mListeners.values()) {
                    listener.onFileSystemVersionReceived(ap, ascii(packet, 8));
                }
            });
        }
        runNextStep();
    }

    /**
     * Starts a transfer: on an open link at once, otherwise once the link to linkParam is up.
     *
     * @param batteryThrd             each earbud needs at least this battery level
     * @param isBackground            background FOTA: the earbuds are told so, and each write
     *                                carries one page instead of two
     * @param isTws                   both earbuds (true) or the connected one
     * @param isFlashOperationAllowed false only reads the batteries and the agent channel
     */
    public void start(LinkParam linkParam, int batteryThrd, boolean isBackground, boolean isTws, boolean isFlashOperationAllowed) {
        gLogger.d(TAG, "function = start(): batteryThrd: " + batteryThrd + ", isBackground: " + isBackground + ", isTws: " + isTws);
        clearSteps();
        mLinkParam = linkParam;
        mBatteryThrd = batteryThrd;
        mIsBackground = isBackground;
        mIsTws = isTws;
        mIsFlashOperationAllowed = isFlashOperationAllowed;
        mIsDoingCommit = false;
        mIsFotaStarted = false;
        mIsFsPending = false;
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

    /** Commits the transferred image when the batteries allow it; the earbuds reboot. */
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
            // the reboot drops the link
            RespHandler accepted = packet -> startRspTimer(STAGE_COMMIT, ERROR_RESPONSE_TIMEOUT, REBOOT_TIMEOUT_MS);
            if (mIsTws) {
                offerCmd(STAGE_COMMIT, RACE_FOTA_TWS_COMMIT, RacePacket.TYPE_RESPONSE, new byte[0], ERROR_COMMIT_FAIL, accepted);
            } else {
                offerCmd(STAGE_COMMIT, RACE_FOTA_COMMIT, RacePacket.TYPE_CMD_NEED_RESP, new byte[]{0x00}, ERROR_COMMIT_FAIL, accepted);
            }
        });
        runNextStep();
    }

    /**
     * Stops the run. Earbuds that were told to start FOTA are told to stop; USER_CANCELLED
     * follows.
     */
    public void cancel() {
        gLogger.d(TAG, "function = cancel()");
        clearSteps();
        mIsDoingCommit = false;
        mIsFsPending = false;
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
        clearSteps();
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
        if (mIsTws) {
            offerAgentChannel(null);
        }
        offerBatteries();
        offerAction(() -> {
            if (!isBatteryEnough()) {
                return;
            }
            notifyAction(FotaSingleActionEnum.StartFota, FotaDualActionEnum.StartFota);
            if (mIsFlashOperationAllowed) {
                boolean hasFirmware = mLeftFilePath != null || mRightFilePath != null;
                mIsFsPending = hasFirmware && mFsFilePath != null;
                startTransfer(!hasFirmware);
            } else {
                mIsBusy = false;
            }
        });
        runNextStep();
    }

    /** Writes the firmware packages of the run, or the file-system image into both sides. */
    private void startTransfer(final boolean isFs) {
        final byte[][] images = new byte[mIsTws ? 2 : 1][];
        final String[] names = new String[images.length];
        try {
            for (int role = 0; role < images.length; role++) {
                boolean isRight = mIsTws && (role == 0) == mIsAgentRight;
                names[role] = isFs ? mFsFilePath : isRight ? mRightFilePath : mLeftFilePath;
                images[role] = Files.readAllBytes(new File(String.valueOf(names[role])).toPath());
            }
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
            mWroteSize = 0;
            // the last sector of the partition is kept for the earbuds
            int room = mPartitionLength - SECTOR_SIZE;
            for (byte[] image : images) {
                if (image.length > room) {
                    fail(STAGE_START, ERROR_FILE_SIZE_TOO_LARGE, "image larger than " + room);
                    return;
                }
            }
            final int readyState = isFs ? (mIsTws ? STATE_TWS_FS_READY : STATE_SINGLE_FS_READY)
                    : (mIsTws ? STATE_TWS_READY : STATE_SINGLE_READY);
            for (byte role = 0; role < images.length; role++) {
                offerImage(role, images[role], new File(names[role]).getName(), isFs, readyState);
            }
            offerInfo(mIsTws);
            offerAction(() -> {
                if (mStates[0] != readyState || (mIsTws && mStates[1] != readyState)) {
                    fail(STAGE_STATE, ERROR_EXCEPTION, "state " + Integer.toHexString(mStates[0]));
                    return;
                }
                mIsBusy = false;
                notifyAction(FotaSingleActionEnum.Commit, FotaDualActionEnum.TwsCommit);
                for (LorvevelFotaExListener1562 listener : mExListeners.values()) {
                    listener.onTransferCompleted();
                }
            });
        });
        runNextStep();
    }

    /**
     * Erases the sectors the image covers, writes it page by page, has it checked and marks the
     * side ready. Progress of a file-system image runs from 50 to 100.
     */
    private void offerImage(final byte role, final byte[] image, final String name, final boolean isFs, int readyState) {
        int sectors = (image.length + SECTOR_SIZE - 1) / SECTOR_SIZE;
        int chunk = PAGE_SIZE * (mIsBackground ? 1 : 2);
        final int total = sectors + (image.length + chunk - 1) / chunk;
        final int[] done = {0};
        RespHandler progress = packet -> {
            int percent = ++done[0] * 100 / total;
            if (done[0] > sectors) {
                mWroteSize += Math.min(chunk, image.length - (done[0] - sectors - 1) * chunk);
            }
            for (LorvevelFotaExListener1562 listener : mExListeners.values()) {
                listener.onProgressChanged(role, isFs ? 50 + percent / 2 : percent);
            }
            for (Lorvevel1562FotaListener listener : mListeners.values()) {
                listener.onProgressUpdated(name, role, done[0] > sectors ? STAGE_WRITE : STAGE_ERASE, total, percent);
            }
        };
        for (int i = 0; i < sectors; i++) {
            offerCmd(STAGE_ERASE, RACE_FOTA_ERASE_SECTOR, RacePacket.TYPE_RESPONSE, header(role, mPartitionAddress + i * SECTOR_SIZE, 0),
                    ERROR_EXCEPTION, progress);
        }
        for (int offset = 0; offset < image.length; offset += chunk) {
            int len = Math.min(chunk, image.length - offset);
            byte[] payload = header(role, mPartitionAddress + offset, len);
            System.arraycopy(image, offset, payload, 6, len);
            offerCmd(STAGE_WRITE, RACE_FOTA_WRITE_PAGES, RacePacket.TYPE_RESPONSE, payload, ERROR_EXCEPTION, progress);
        }
        offerCmd(STAGE_CHECK_INTEGRITY, RACE_FOTA_CHECK_INTEGRITY, RacePacket.TYPE_INDICATION, new byte[]{0x01, role, mStorageType},
                ERROR_EXCEPTION, null);
        offerCmd(STAGE_STATE, RACE_FOTA_WRITE_STATE, RacePacket.TYPE_RESPONSE, new byte[]{role, (byte) (readyState >> 8), (byte) readyState},
                ERROR_EXCEPTION, null);
    }

    private byte[] header(byte role, int address, int dataLength) {
        byte[] payload = new byte[6 + dataLength];
        payload[0] = role;
        payload[1] = mStorageType;
        System.arraycopy(Converter.intToByteArray(address), 0, payload, 2, 4);
        return payload;
    }

    /**
     * After the reboot the state words must be idle again; then the file-system image follows a
     * firmware update that needs one, otherwise the update is done.
     */
    private void queryAfterReboot() {
        offerInfo(mIsTws);
        offerAction(() -> {
            if (mStates[0] != STATE_IDLE || (mIsTws && mStates[1] != STATE_IDLE)) {
                fail(STAGE_COMMIT, ERROR_COMMIT_FAIL, "state " + Integer.toHexString(mStates[0]));
                return;
            }
            stopRspTimer();
            mIsDoingCommit = false;
            if (mIsFsPending) {
                mIsFsPending = false;
                notifyAction(FotaSingleActionEnum.RestoreNewFileSystem, FotaDualActionEnum.RestoreNewFileSystem);
                startTransfer(true);
                return;
            }
            mIsBusy = false;
            mIsFotaStarted = false;
            for (Lorvevel1562FotaListener listener : mListeners.values()) {
                listener.notifyCompleted("rebooted");
            }
            for (LorvevelFotaExListener1562 listener : mExListeners.values()) {
                listener.onDeviceRebooted();
            }
        });
        runNextStep();
    }

    /** Reads versions, state words and the file-system type, then hands them on as one info. */
    private void offerInfo(final boolean isTws) {
        final FotaDualInfo dualInfo = new FotaDualInfo();
        if (isTws) {
            offerAgentChannel(dualInfo);
        }
        for (byte role = 0; role < (isTws ? 2 : 1); role++) {
            offerCmd(STAGE_QUERY, RACE_FOTA_GET_VERSION, RacePacket.TYPE_RESPONSE, new byte[]{role}, ERROR_EXCEPTION,
                    packet -> mVersions[packet[7] == 0 ? 0 : 1] = ascii(packet, 8));
        }
        offerCmd(STAGE_STATE, RACE_FOTA_QUERY_STATE, RacePacket.TYPE_RESPONSE, new byte[0], ERROR_EXCEPTION, packet -> onState(0, packet));
        if (isTws) {
            offerCmd(STAGE_STATE, RACE_FOTA_QUERY_PARTNER_STATE, RacePacket.TYPE_RESPONSE, new byte[0], ERROR_EXCEPTION, packet -> onState(1, packet));
        }
        offerCmd(STAGE_QUERY, RACE_FOTA_GET_FS_TYPE, RacePacket.TYPE_RESPONSE, new byte[0], ERROR_EXCEPTION, packet -> {
            for (Lorvevel1562FotaListener listener : mListeners.values()) {
                listener.onFileSystemTypeReceived(packet[7] == 1);
            }
        });
        offerAction(() -> {
            FotaSingleInfo singleInfo = new FotaSingleInfo();
            singleInfo.agentVersion = dualInfo.agentVersion = mVersions[0];
            singleInfo.agentFotaState = dualInfo.agentFotaState = stateText(mStates[0]);
            dualInfo.partnerVersion = mVersions[1];
            dualInfo.partnerFotaState = stateText(mStates[1]);
            for (Lorvevel1562FotaListener listener : mListeners.values()) {
                if (isTws) {
                    listener.onDualFotaInfoUpdated(dualInfo);
                } else {
                    listener.onSingleFotaInfoUpdated(singleInfo);
                }
            }
        });
    }

    private void offerAgentChannel(final FotaDualInfo dualInfo) {
        offerCmd(STAGE_QUERY, RACE_FOTA_GET_AGENT_CHANNEL, RacePacket.TYPE_RESPONSE, new byte[0], ERROR_EXCEPTION, packet -> {
            mIsAgentRight = packet[7] == 1;
            if (dualInfo != null) {
                dualInfo.agentAudioChannelSetting = mIsAgentRight ? 2 : 1;
            }
            for (LorvevelFotaExListener1562 listener : mExListeners.values()) {
                listener.onAgentChannelReceived(mIsAgentRight);
            }
        });
    }

    private void offerBatteries() {
        for (byte role = 0; role < (mIsTws ? 2 : 1); role++) {
            offerCmd(STAGE_QUERY, RACE_FOTA_GET_BATTERY, RacePacket.TYPE_RESPONSE, new byte[]{role}, ERROR_EXCEPTION, packet -> {
                mBatteryLevels[packet[7]] = packet[8] & 0xFF;
                for (Lorvevel1562FotaListener listener : mListeners.values()) {
                    listener.onBatteryStatusReceived(packet[7], packet[8] & 0xFF);
                }
            });
        }
    }

    private boolean isBatteryEnough() {
        for (int role = 0; role < (mIsTws ? 2 : 1); role++) {
            if (mBatteryLevels[role] < mBatteryThrd) {
                fail(STAGE_QUERY, ERROR_BATTERY_LOW, "battery " + mBatteryLevels[role] + " of role " + role);
                return false;
            }
        }
        return true;
    }

    private void onState(int role, byte[] packet) {
        mStates[role] = ((packet[7] & 0xFF) << 8) | (packet[8] & 0xFF);
        for (Lorvevel1562FotaListener listener : mListeners.values()) {
            listener.notifyStatus("state of role " + role + ": " + stateText(mStates[role]));
        }
    }

    private void notifyAction(FotaSingleActionEnum singleAction, FotaDualActionEnum dualAction) {
        for (Lorvevel1562FotaListener listener : mListeners.values()) {
            if (mIsTws) {
                listener.onAvailableDualActionUpdated(dualAction);
            } else {
                listener.onAvailableSingleActionUpdated(singleAction);
            }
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

    /** Drops the queued commands; returns the stage of the one that was waiting. */
    private int clearSteps() {
        synchronized (mStepLock) {
            int stage = mCurrentStep != null ? mCurrentStep.mStage : STAGE_QUERY;
            stopRspTimer();
            mCurrentStep = null;
            mSteps.clear();
            return stage;
        }
    }

    private void fail(int stage, int error, String msg) {
        gLogger.e(TAG, "error = stage " + stage + ", error " + error + ": " + msg);
        clearSteps();
        mIsBusy = false;
        mIsDoingCommit = false;
        mIsFsPending = false;
        for (Lorvevel1562FotaListener listener : mListeners.values()) {
            listener.notifyError(error, mWroteSize, msg);
        }
        for (LorvevelFotaExListener1562 listener : mExListeners.values()) {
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

    private static String stateText(int state) {
        return Converter.byte2HexStr(new byte[]{(byte) (state >> 8), (byte) state});
    }

    private static String ascii(byte[] packet, int from) {
        return new String(packet, from, packet.length - from, StandardCharsets.US_ASCII).trim();
    }

    private static int getInt(byte[] bytes, int at) {
        return Converter.bytesToInt32(new byte[]{bytes[at], bytes[at + 1], bytes[at + 2], bytes[at + 3]});
    }
}
