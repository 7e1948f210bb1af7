package com.lorvevel.libfota1562;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelFotaMgrEx;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.LinkParam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * FOTA of the AB1562 family over RACE, run by libfota155x's LorvevelFotaMgrEx with the same
 * transfer commands; this class tells its own listeners. In TWS mode the agent's image goes
 * first, then the partner's, and the versions, state words and file-system type read after each
 * transfer and reboot are handed on as one info. Earbuds whose file system lives apart
 * (onFileSystemTypeReceived(true)) take the firmware first and, once they run it after the
 * commit, the file-system image, which the next commit applies.
 */
public class LorvevelFotaMgrEx1562 extends LorvevelFotaMgrEx {
    private static final String TAG = "LorvevelFotaMgrEx1562";

    /** → 1 when the file system lives apart from the firmware */
    private static final int RACE_FOTA_GET_FS_TYPE = 0x1C60;
    /** [role] → role, ROFS version (ASCII) */
    private static final int RACE_FOTA_GET_ROFS_VERSION = 0x1C61;

    private static final int STATE_SINGLE_FS_READY = 0x0222;
    private static final int STATE_TWS_FS_READY = 0x0322;

    private final Map<String, LorvevelFotaExListener1562> mExListeners = new ConcurrentHashMap<>();
    private final Map<String, Lorvevel1562FotaListener> mListeners = new ConcurrentHashMap<>();

    private String mFsFilePath;
    /** The firmware is written; the file-system image follows the reboot. */
    private volatile boolean mIsFsPending = false;
    /** The image being written is the file system's: its progress runs from 50 to 100. */
    private boolean mIsFsTransfer = false;
    private final String[] mVersions = new String[2];

    public LorvevelFotaMgrEx1562(String bdAddress, LorvevelLinker lorvevelLinker, LinkParam linkParam) {
        super(TAG, bdAddress, lorvevelLinker, linkParam);
    }

    public void addLorvevelFotaListener(String key, LorvevelFotaExListener1562 listener) {
        mExListeners.put(key, listener);
    }

    public void addListener(String key, Lorvevel1562FotaListener listener) {
        mListeners.put(key, listener);
    }

    /** Single device: its firmware package and the file-system image (null: none). */
    @Override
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
            offerCmd(STAGE_QUERY, RACE_FOTA_GET_ROFS_VERSION, RacePacket.TYPE_RESPONSE, new byte[]{role}, ERROR_EXCEPTION, new RespHandler() {
                @Override
                public void onResp(byte[] packet) {
                    AgentPartnerEnum ap = packet[7] == 0 ? AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;
                    for (Lorvevel1562FotaListener listener : mListeners.values()) {
                        listener.onFileSystemVersionReceived(ap, ascii(packet, 8));
                    }
                }
            });
        }
        runNextStep();
    }

    @Override
    public void start(LinkParam linkParam, int batteryThrd, boolean isBackground, boolean isTws, boolean isFlashOperationAllowed) {
        mIsFsPending = false;
        super.start(linkParam, batteryThrd, isBackground, isTws, isFlashOperationAllowed);
    }

    @Override
    public void cancel() {
        mIsFsPending = false;
        super.cancel();
    }

    @Override
    public void destroy() {
        super.destroy();
        mExListeners.clear();
        mListeners.clear();
    }

    /** Only a TWS pair needs the agent channel, which picks the package of each side. */
    @Override
    protected boolean isAgentChannelNeeded() {
        return mIsTws;
    }

    /** The firmware packages, with the file-system image to follow; or that image alone. */
    @Override
    protected void startTransfer() {
        boolean hasFirmware = mLeftFilePath != null || mRightFilePath != null;
        mIsFsPending = hasFirmware && mFsFilePath != null;
        startTransfer(!hasFirmware);
    }

    /** Writes the firmware packages of the run, or the file-system image, into the agent first. */
    private void startTransfer(boolean isFs) {
        mIsFsTransfer = isFs;
        String[] paths = new String[mIsTws ? 2 : 1];
        for (int role = 0; role < paths.length; role++) {
            boolean isRight = mIsTws && (role == 0) == mIsAgentRight;
            paths[role] = isFs ? mFsFilePath : isRight ? mRightFilePath : mLeftFilePath;
        }
        if (mIsTws) {
            transfer(new byte[]{0, 1}, paths, isFs ? STATE_TWS_FS_READY : STATE_TWS_READY);
        } else {
            transfer(new byte[]{0}, paths, isFs ? STATE_SINGLE_FS_READY : STATE_SINGLE_READY);
        }
    }

    /** The file-system image follows a firmware update that needs one. */
    @Override
    protected boolean continueAfterReboot() {
        if (!mIsFsPending) {
            return false;
        }
        mIsFsPending = false;
        notifyAction(FotaSingleActionEnum.RestoreNewFileSystem, FotaDualActionEnum.RestoreNewFileSystem);
        startTransfer(true);
        return true;
    }

    @Override
    protected void offerResultQueries() {
        offerInfo(mIsTws);
    }

    /** Reads versions, state words and the file-system type, then hands them on as one info. */
    private void offerInfo(final boolean isTws) {
        if (isTws) {
            offerAgentChannel();
        }
        for (byte role = 0; role < (isTws ? 2 : 1); role++) {
            offerVersion(role);
        }
        offerStates(isTws);
        offerCmd(STAGE_QUERY, RACE_FOTA_GET_FS_TYPE, RacePacket.TYPE_RESPONSE, new byte[0], ERROR_EXCEPTION, new RespHandler() {
            @Override
            public void onResp(byte[] packet) {
                for (Lorvevel1562FotaListener listener : mListeners.values()) {
                    listener.onFileSystemTypeReceived(packet[7] == 1);
                }
            }
        });
        offerAction(new Runnable() {
            @Override
            public void run() {
                FotaSingleInfo singleInfo = new FotaSingleInfo();
                FotaDualInfo dualInfo = new FotaDualInfo();
                dualInfo.agentAudioChannelSetting = mIsAgentRight ? 2 : 1;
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
            }
        });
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

    @Override
    protected void notifyAvailableAction(boolean isCommit) {
        if (isCommit) {
            notifyAction(FotaSingleActionEnum.Commit, FotaDualActionEnum.TwsCommit);
        } else {
            notifyAction(FotaSingleActionEnum.StartFota, FotaDualActionEnum.StartFota);
        }
    }

    @Override
    protected void onVersionReceived(byte role, String version) {
        mVersions[role == 0 ? 0 : 1] = version;
    }

    @Override
    protected void notifyState(int role) {
        for (Lorvevel1562FotaListener listener : mListeners.values()) {
            listener.notifyStatus("state of role " + role + ": " + stateText(mStates[role]));
        }
    }

    @Override
    protected void notifyBattery(byte role, int level) {
        for (Lorvevel1562FotaListener listener : mListeners.values()) {
            listener.onBatteryStatusReceived(role, level);
        }
    }

    @Override
    protected void notifyAgentChannel() {
        for (LorvevelFotaExListener1562 listener : mExListeners.values()) {
            listener.onAgentChannelReceived(mIsAgentRight);
        }
    }

    @Override
    protected void notifyProgress(String name, byte role, int stage, int done, int total) {
        int percent = done * 100 / total;
        for (LorvevelFotaExListener1562 listener : mExListeners.values()) {
            listener.onProgressChanged(role, mIsFsTransfer ? 50 + percent / 2 : percent);
        }
        for (Lorvevel1562FotaListener listener : mListeners.values()) {
            listener.onProgressUpdated(name, role, stage, total, percent);
        }
    }

    @Override
    protected void notifyTransferCompleted() {
        for (LorvevelFotaExListener1562 listener : mExListeners.values()) {
            listener.onTransferCompleted();
        }
    }

    @Override
    protected void notifyRebooting() {
        for (LorvevelFotaExListener1562 listener : mExListeners.values()) {
            listener.onCompleted();
        }
    }

    @Override
    protected void notifyRebooted() {
        for (Lorvevel1562FotaListener listener : mListeners.values()) {
            listener.notifyCompleted("rebooted");
        }
        for (LorvevelFotaExListener1562 listener : mExListeners.values()) {
            listener.onDeviceRebooted();
        }
    }

    @Override
    protected void notifyInterrupted() {
        for (Lorvevel1562FotaListener listener : mListeners.values()) {
            listener.notifyInterrupted("disconnected");
        }
    }

    /** A failed run ends a pending file-system update too. */
    @Override
    protected void notifyFailed(int stage, int error, String msg) {
        mIsFsPending = false;
        for (Lorvevel1562FotaListener listener : mListeners.values()) {
            listener.notifyError(error, mWroteSize, msg);
        }
        for (LorvevelFotaExListener1562 listener : mExListeners.values()) {
            listener.onFailed(stage, error);
        }
    }
}
