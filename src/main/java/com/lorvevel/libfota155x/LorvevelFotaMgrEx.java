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
 * <p>
 * The AB1562 family's LorvevelFotaMgrEx1562 runs on this class: it overrides the protected
 * notify methods for its own listeners, and the steps its earbuds take otherwise.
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
    protected static final int STATE_SINGLE_READY = 0x0211;
    protected static final int STATE_TWS_READY = 0x0311;

    // stages, as reported with progress and failures
    protected static final int STAGE_QUERY = 0;
    private static final int STAGE_START = 1;
    private static final int STAGE_ERASE = 2;
    private static final int STAGE_WRITE = 3;
    private static final int STAGE_CHECK_INTEGRITY = 4;
    private static final int STAGE_STATE = 5;
    private static final int STAGE_COMMIT = 6;
    private static final int STAGE_CANCEL = 7;

    // errors, as FotaStatus codes
    protected static final int ERROR_EXCEPTION = 0;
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

    protected final LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /** Names the logs, the timer and the host listeners of this manager. */
    private final String mTag;
    private final LorvevelLinker mLorvevelLinker;
    private String mBdAddress;
    private LinkParam mLinkParam;
    private AbstractHost mAbstractHost;
    private final Map<String, LorvevelFotaExListener> mExListeners = new ConcurrentHashMap<>();
    private final Map<String, LorvevelFotaListener> mListeners = new ConcurrentHashMap<>();

    protected String mRightFilePath;
    protected String mLeftFilePath;
    private int mBatteryThrd;
    private boolean mIsBackground;
    protected boolean mIsTws;
    private boolean mIsFlashOperationAllowed;
    protected volatile boolean mIsBusy = false;
    protected volatile boolean mIsDoingCommit = false;
    private volatile boolean mIsFotaStarted = false;
    protected boolean mIsAgentRight = false;
    private final int[] mBatteryLevels = new int[2];
    protected final int[] mStates = new int[2];
    private byte mStorageType;
    private int mPartitionAddress;
    private int mPartitionLength;
    /** Bytes written since the partition was read. */
    protected int mWroteSize;

    private final Object mStepLock = new Object();
    private final Queue<Step> mSteps = new ConcurrentLinkedQueue<>();
    private Step mCurrentStep;
    private final Timer mTimer;
    private TimerTask mRspTask;

    protected interface RespHandler {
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
            gLogger.d(mTag, "function = onHostConnected()");
        }

        @Override
        public void onHostDisconnected() {
            gLogger.d(mTag, "function = onHostDisconnected(): mIsDoingCommit = " + mIsDoingCommit);
            int stage = clearSteps();
            if (mIsDoingCommit) {
                // the earbuds reboot into the new image; the state words after the reopen tell
                // the result
                notifyRebooting();
                startRspTimer(STAGE_COMMIT, ERROR_RESPONSE_TIMEOUT, REBOOT_TIMEOUT_MS);
                mAbstractHost.reopen();
            } else if (mIsBusy) {
                notifyInterrupted();
                fail(stage, ERROR_ABNORMALLY_DISCONNECTED, "disconnected");
            }
        }

        @Override
        public void onHostInitialized() {
            gLogger.d(mTag, "function = onHostInitialized()");
            if (mIsDoingCommit) {
                queryAfterReboot();
            } else if (mIsBusy) {
                queryBeforeTransfer();
            }
        }

        @Override
        public void onHostError(int errorCode) {
            gLogger.e(mTag, "error = onHostError: " + errorCode);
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
        this(TAG, bdAddress, lorvevelLinker, linkParam);
    }

    protected LorvevelFotaMgrEx(String tag, String bdAddress, LorvevelLinker lorvevelLinker, LinkParam linkParam) {
        mTag = tag;
        mTimer = new Timer(tag, true);
        mBdAddress = bdAddress;
        mLorvevelLinker = lorvevelLinker;
        mLinkParam = linkParam;
        attachHost(mLorvevelLinker.getHost(mBdAddress));
    }

    private void attachHost(AbstractHost host) {
        mAbstractHost = host;
        if (host != null) {
            host.addHostStateListener(mTag, mHostStateListener);
            host.addHostDataListener(mTag, mHostDataListener);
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
        gLogger.d(mTag, "function = getTwsFwVersion()");
        if (mIsBusy || mIsDoingCommit) {
            return;
        }
        offerAgentChannel();
        offerVersion((byte) 0);
        offerVersion((byte) 1);
        runNextStep();
    }

    public void getSingleFwVersion() {
        gLogger.d(mTag, "function = getSingleFwVersion()");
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
        gLogger.d(mTag, "function = start(): batteryThrd: " + batteryThrd + ", isBackground: " + isBackground + ", isTws: " + isTws);
        clearSteps();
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
        hostListeners.put(mTag, mHostStateListener);
        mBdAddress = mLinkParam.getLinkAddress();
        attachHost(mLinkParam.getLinkType() == LinkTypeEnum.GATT_LE
                ? mLorvevelLinker.connect((GattLinkParam) mLinkParam, hostListeners)
                : mLorvevelLinker.connect((SppLinkParam) mLinkParam, hostListeners));
    }

    /**
     * Commits the transferred image when the batteries allow it; the earbuds reboot.
     */
    public void startCommitProcess(int batteryThrd) {
        gLogger.d(mTag, "function = startCommitProcess(): batteryThrd: " + batteryThrd);
        mBatteryThrd = batteryThrd;
        mIsBusy = true;
        offerBatteries();
        offerAction(new Runnable() {
            @Override
            public void run() {
                if (!isBatteryEnough()) {
                    return;
                }
                mIsDoingCommit = true;
                // the reboot drops the link
                RespHandler accepted = new RespHandler() {
                    @Override
                    public void onResp(byte[] packet) {
                        startRspTimer(STAGE_COMMIT, ERROR_RESPONSE_TIMEOUT, REBOOT_TIMEOUT_MS);
                    }
                };
                if (mIsTws) {
                    offerCmd(STAGE_COMMIT, RACE_FOTA_TWS_COMMIT, RacePacket.TYPE_RESPONSE, new byte[0], ERROR_COMMIT_FAIL, accepted);
                } else {
                    offerCmd(STAGE_COMMIT, RACE_FOTA_COMMIT, RacePacket.TYPE_CMD_NEED_RESP, new byte[]{0x00}, ERROR_COMMIT_FAIL, accepted);
                }
            }
        });
        runNextStep();
    }

    /**
     * Stops the run. Earbuds that were told to start FOTA are told to stop; USER_CANCELLED
     * follows.
     */
    public void cancel() {
        gLogger.d(mTag, "function = cancel()");
        clearSteps();
        mIsDoingCommit = false;
        if (mIsFotaStarted && mAbstractHost != null && mAbstractHost.isOpened()) {
            mIsBusy = true;
            offerCmd(STAGE_CANCEL, RACE_FOTA_STOP, RacePacket.TYPE_RESPONSE, new byte[]{0x07, (byte) (mIsTws ? 3 : 1), 0x00}, ERROR_EXCEPTION,
                    new RespHandler() {
                        @Override
                        public void onResp(byte[] packet) {
                            mIsFotaStarted = false;
                            fail(STAGE_CANCEL, ERROR_USER_CANCELLED, "cancelled");
                        }
                    });
            runNextStep();
            return;
        }
        fail(STAGE_CANCEL, ERROR_USER_CANCELLED, "cancelled");
    }

    public void destroy() {
        gLogger.d(mTag, "function = destroy()");
        clearSteps();
        mTimer.cancel();
        mIsBusy = false;
        mIsDoingCommit = false;
        if (mAbstractHost != null) {
            mAbstractHost.removeHostStateListener(mTag);
            mAbstractHost.removeHostDataListener(mTag);
        }
        mExListeners.clear();
        mListeners.clear();
    }

    private void queryBeforeTransfer() {
        if (isAgentChannelNeeded()) {
            offerAgentChannel();
        }
        offerBatteries();
        offerAction(new Runnable() {
            @Override
            public void run() {
                if (!isBatteryEnough()) {
                    return;
                }
                notifyAvailableAction(false);
                if (mIsFlashOperationAllowed) {
                    startTransfer();
                } else {
                    mIsBusy = false;
                }
            }
        });
        runNextStep();
    }

    /** Whether a transfer reads the agent channel first; here it picks the image of each side. */
    protected boolean isAgentChannelNeeded() {
        return true;
    }

    /**
     * The agent's image, and in TWS mode the partner's, which goes first. A side without a file
     * takes the other side's.
     */
    protected void startTransfer() {
        String agentPath = mIsAgentRight ? mRightFilePath : mLeftFilePath;
        String partnerPath = mIsAgentRight ? mLeftFilePath : mRightFilePath;
        String agentFile = agentPath != null ? agentPath : partnerPath;
        if (mIsTws) {
            transfer(new byte[]{1, 0}, new String[]{partnerPath != null ? partnerPath : agentPath, agentFile}, STATE_TWS_READY);
        } else {
            transfer(new byte[]{0}, new String[]{agentFile}, STATE_SINGLE_READY);
        }
    }

    /**
     * Reads the files, asks the earbuds to start and writes each file into the side of its role
     * (0 agent, 1 partner), in the given order; the state words read afterwards must all be
     * readyState for the commit to follow.
     */
    protected void transfer(final byte[] roles, String[] paths, final int readyState) {
        final File[] files = new File[roles.length];
        final byte[][] images = new byte[roles.length][];
        try {
            for (int i = 0; i < roles.length; i++) {
                files[i] = new File(String.valueOf(paths[i]));
                images[i] = Files.readAllBytes(files[i].toPath());
            }
        } catch (IOException e) {
            gLogger.e(e);
            fail(STAGE_START, ERROR_FILE_NOT_FOUND, "file not found");
            return;
        }
        FotaModeId mode = mIsBackground ? FotaModeId.Background : FotaModeId.Active;
        offerCmd(STAGE_START, RACE_FOTA_START, RacePacket.TYPE_INDICATION, new byte[]{(byte) (mIsTws ? 3 : 1), (byte) mode.getValue()},
                ERROR_START_FAIL, new RespHandler() {
                    @Override
                    public void onResp(byte[] packet) {
                        mIsFotaStarted = true;
                    }
                });
        offerCmd(STAGE_START, RACE_FOTA_PARTITION_INFO, RacePacket.TYPE_RESPONSE, new byte[]{0x00}, ERROR_START_FAIL, new RespHandler() {
            @Override
            public void onResp(byte[] packet) {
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
                for (int i = 0; i < roles.length; i++) {
                    offerImage(roles[i], images[i], files[i].getName(), readyState);
                }
                offerResultQueries();
                offerAction(new Runnable() {
                    @Override
                    public void run() {
                        if (mStates[0] != readyState || (mIsTws && mStates[1] != readyState)) {
                            fail(STAGE_STATE, ERROR_EXCEPTION, "state " + Integer.toHexString(mStates[0]));
                            return;
                        }
                        mIsBusy = false;
                        notifyAvailableAction(true);
                        notifyTransferCompleted();
                    }
                });
            }
        });
        runNextStep();
    }

    /**
     * Erases the sectors the image covers, writes it page by page, has it checked and marks the
     * side ready.
     */
    private void offerImage(final byte role, byte[] image, String name, int readyState) {
        int sectors = (image.length + SECTOR_SIZE - 1) / SECTOR_SIZE;
        int chunk = PAGE_SIZE * (mIsBackground ? 1 : 2);
        int total = sectors + (image.length + chunk - 1) / chunk;
        int[] done = {0};
        for (int i = 0; i < sectors; i++) {
            offerCmd(STAGE_ERASE, RACE_FOTA_ERASE_SECTOR, RacePacket.TYPE_RESPONSE, header(role, mPartitionAddress + i * SECTOR_SIZE, 0),
                    ERROR_EXCEPTION, progress(name, role, STAGE_ERASE, 0, done, total));
        }
        for (int offset = 0; offset < image.length; offset += chunk) {
            int len = Math.min(chunk, image.length - offset);
            byte[] payload = header(role, mPartitionAddress + offset, len);
            System.arraycopy(image, offset, payload, 6, len);
            offerCmd(STAGE_WRITE, RACE_FOTA_WRITE_PAGES, RacePacket.TYPE_RESPONSE, payload, ERROR_EXCEPTION,
                    progress(name, role, STAGE_WRITE, len, done, total));
        }
        offerCmd(STAGE_CHECK_INTEGRITY, RACE_FOTA_CHECK_INTEGRITY, RacePacket.TYPE_INDICATION, new byte[]{0x01, role, mStorageType},
                ERROR_EXCEPTION, null);
        offerCmd(STAGE_STATE, RACE_FOTA_WRITE_STATE, RacePacket.TYPE_RESPONSE, new byte[]{role, (byte) (readyState >> 8), (byte) readyState},
                ERROR_EXCEPTION, new RespHandler() {
                    @Override
                    public void onResp(byte[] packet) {
                        if (role == 1) {
                            for (LorvevelFotaListener listener : mListeners.values()) {
                                listener.notifyPartnerTransferComplete();
                            }
                        }
                    }
                });
    }

    /** Counts an erased sector or a written chunk of length bytes, then tells the progress. */
    private RespHandler progress(final String name, final byte role, final int stage, final int length, final int[] done, final int total) {
        return new RespHandler() {
            @Override
            public void onResp(byte[] packet) {
                mWroteSize += length;
                notifyProgress(name, role, stage, ++done[0], total);
            }
        };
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
        offerResultQueries();
        offerAction(new Runnable() {
            @Override
            public void run() {
                if (mStates[0] != STATE_IDLE || (mIsTws && mStates[1] != STATE_IDLE)) {
                    fail(STAGE_COMMIT, ERROR_COMMIT_FAIL, "state " + Integer.toHexString(mStates[0]));
                    return;
                }
                stopRspTimer();
                mIsDoingCommit = false;
                if (continueAfterReboot()) {
                    return;
                }
                mIsBusy = false;
                mIsFotaStarted = false;
                notifyRebooted();
            }
        });
        runNextStep();
    }

    /** Runs once the earbuds are back with the new image; true when another transfer follows. */
    protected boolean continueAfterReboot() {
        return false;
    }

    /** What is read after a transfer and after the reboot: the state words. */
    protected void offerResultQueries() {
        offerStates(mIsTws);
    }

    protected void offerAgentChannel() {
        offerCmd(STAGE_QUERY, RACE_FOTA_GET_AGENT_CHANNEL, RacePacket.TYPE_RESPONSE, new byte[0], ERROR_EXCEPTION, new RespHandler() {
            @Override
            public void onResp(byte[] packet) {
                mIsAgentRight = packet[7] == 1;
                notifyAgentChannel();
            }
        });
    }

    protected void offerVersion(byte role) {
        offerCmd(STAGE_QUERY, RACE_FOTA_GET_VERSION, RacePacket.TYPE_RESPONSE, new byte[]{role}, ERROR_EXCEPTION, new RespHandler() {
            @Override
            public void onResp(byte[] packet) {
                onVersionReceived(packet[7], ascii(packet, 8));
            }
        });
    }

    private void offerBatteries() {
        for (byte role = 0; role < (mIsTws ? 2 : 1); role++) {
            offerCmd(STAGE_QUERY, RACE_FOTA_GET_BATTERY, RacePacket.TYPE_RESPONSE, new byte[]{role}, ERROR_EXCEPTION, new RespHandler() {
                @Override
                public void onResp(byte[] packet) {
                    mBatteryLevels[packet[7]] = packet[8] & 0xFF;
                    notifyBattery(packet[7], packet[8] & 0xFF);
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

    /** The agent's state word, and the partner's too in TWS mode. */
    protected void offerStates(boolean isTws) {
        for (int role = 0; role < (isTws ? 2 : 1); role++) {
            final int stateRole = role;
            offerCmd(STAGE_STATE, role == 0 ? RACE_FOTA_QUERY_STATE : RACE_FOTA_QUERY_PARTNER_STATE, RacePacket.TYPE_RESPONSE, new byte[0],
                    ERROR_EXCEPTION, new RespHandler() {
                        @Override
                        public void onResp(byte[] packet) {
                            mStates[stateRole] = ((packet[7] & 0xFF) << 8) | (packet[8] & 0xFF);
                            notifyState(stateRole);
                        }
                    });
        }
    }

    // What the listeners are told; LorvevelFotaMgrEx1562 tells its own listeners instead.

    /** The earbuds reboot into the new image. */
    protected void notifyRebooting() {
        for (LorvevelFotaExListener listener : mExListeners.values()) {
            listener.onCompleted();
        }
    }

    protected void notifyInterrupted() {
        for (LorvevelFotaListener listener : mListeners.values()) {
            listener.notifyInterrupted("disconnected");
        }
    }

    protected void notifyAgentChannel() {
        for (LorvevelFotaExListener listener : mExListeners.values()) {
            listener.onAgentChannelReceived(mIsAgentRight);
        }
        for (LorvevelFotaListener listener : mListeners.values()) {
            listener.onAgentChannelReceived(mIsAgentRight);
        }
    }

    protected void onVersionReceived(byte role, String version) {
        for (LorvevelFotaListener listener : mListeners.values()) {
            listener.onVersionReceived(role, version);
        }
    }

    protected void notifyBattery(byte role, int level) {
        for (LorvevelFotaListener listener : mListeners.values()) {
            listener.onBatteryStatusReceived(role, level);
        }
    }

    protected void notifyState(int role) {
        for (LorvevelFotaListener listener : mListeners.values()) {
            listener.notifyStateEnum((byte) role, stateText(mStates[role]), mStates[role]);
        }
    }

    /** The earbuds are ready for the transfer (false) or for the commit (true). */
    protected void notifyAvailableAction(boolean isCommit) {
        for (LorvevelFotaListener listener : mListeners.values()) {
            if (mIsTws) {
                listener.onAvailableDualActionUpdated(isCommit ? FotaDualActionEnum.TwsCommit : FotaDualActionEnum.StartFota);
            } else {
                listener.onAvailableSingleActionUpdated(isCommit ? FotaSingleActionEnum.Commit : FotaSingleActionEnum.StartFota);
            }
        }
    }

    /** done of the total erase and write commands of an image (file name) are answered. */
    protected void notifyProgress(String name, byte role, int stage, int done, int total) {
        for (LorvevelFotaExListener listener : mExListeners.values()) {
            listener.onProgressChanged(stage, done * 100 / total);
        }
    }

    protected void notifyTransferCompleted() {
        for (LorvevelFotaExListener listener : mExListeners.values()) {
            listener.onTransferCompleted();
        }
    }

    protected void notifyRebooted() {
        for (LorvevelFotaListener listener : mListeners.values()) {
            listener.notifyCompleted("rebooted");
        }
        for (LorvevelFotaExListener listener : mExListeners.values()) {
            listener.onDeviceRebooted();
        }
    }

    protected void notifyFailed(int stage, int error, String msg) {
        for (LorvevelFotaListener listener : mListeners.values()) {
            listener.notifyError(stage, error, msg);
        }
        for (LorvevelFotaExListener listener : mExListeners.values()) {
            listener.onFailed(stage, error);
        }
    }

    protected void offerCmd(int stage, int raceId, byte respType, byte[] payload, int errorOnFail, RespHandler handler) {
        Step step = new Step();
        step.mStage = stage;
        step.mRaceId = raceId;
        step.mRespType = respType;
        step.mPayload = payload;
        step.mErrorOnFail = errorOnFail;
        step.mHandler = handler;
        mSteps.offer(step);
    }

    protected void offerAction(Runnable action) {
        Step step = new Step();
        step.mAction = action;
        mSteps.offer(step);
    }

    /** Sends the next command unless one is waiting for its answer; actions run in turn. */
    protected void runNextStep() {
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
        gLogger.e(mTag, "error = stage " + stage + ", error " + error + ": " + msg);
        clearSteps();
        mIsBusy = false;
        mIsDoingCommit = false;
        notifyFailed(stage, error, msg);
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

    protected static String stateText(int state) {
        return Converter.byte2HexStr(new byte[]{(byte) (state >> 8), (byte) state});
    }

    protected static String ascii(byte[] packet, int from) {
        return new String(packet, from, packet.length - from, StandardCharsets.US_ASCII).trim();
    }

    private static int getInt(byte[] bytes, int at) {
        return Converter.bytesToInt32(new byte[]{bytes[at], bytes[at + 1], bytes[at + 2], bytes[at + 3]});
    }
}
