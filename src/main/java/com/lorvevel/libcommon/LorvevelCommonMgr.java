/*
 * Turns each query into a stage queued on the base manager and hands each decoded reply to every
 * registered listener. readChipName, getDeviceType and getNvdmVersion all go through send, which
 * names the stage with stageName. handleResp uses the stage's RACE id to choose how to read the
 * data, and the stage name travels to the listeners. Listeners sit in a map keyed by name, and
 * destroy empties that map after the base teardown.
 */
package com.lorvevel.libcommon;

import com.lorvevel.libbase.LorvevelStageMgr;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceStage;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLoggerMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Queries every chip answers alike: chip name, device type and NVDM version. Each is one RACE
 * command (type 0x5A, no payload) answered by a 0x5B response with the status at [6] and the data
 * from [7]: the chip name as ASCII text, the device type and hybrid type bytes, the NVDM version
 * byte. A command with no answer in time reports onResponseTimeout.
 */
public class LorvevelCommonMgr extends LorvevelStageMgr<RaceStage> {
    public static final int RACE_ID_READ_CHIP_NAME = 0x0C01;
    public static final int RACE_ID_GET_DEVICE_TYPE = 0x0C02;
    public static final int RACE_ID_GET_NVDM_VERSION = 0x0C03;

    private final ConcurrentHashMap<String, LorvevelCommonListener> mListenerMap = new ConcurrentHashMap<>();
    private String mChipType;

    public LorvevelCommonMgr(String address, AbstractHost host, LinkParam linkParam) {
        super("LorvevelCommonMgr", address, host, linkParam);
        // Replaces the logger the base constructor left with the one for this address.
        gLogger = LorvevelLoggerMgr.getInstance().getLogger(address);
    }

    public void addListener(String name, LorvevelCommonListener listener) {
        // Adding a second listener under the same name replaces the first.
        mListenerMap.put(name, listener);
    }

    /**
     * The chip type only shows up in the send log.
     */
    public void setChipType(String chipType) {
        mChipType = chipType;
    }

    public LinkParam getLinkParam() {
        return mLinkParam;
    }

    public void readChipName() {
        send(RACE_ID_READ_CHIP_NAME);
    }

    public void getDeviceType() {
        send(RACE_ID_GET_DEVICE_TYPE);
    }

    public void getNvdmVersion() {
        send(RACE_ID_GET_NVDM_VERSION);
    }

    @Override
    public void destroy() {
        super.destroy();
        mListenerMap.clear();
    }

    private void send(int raceId) {
        gLogger.d(TAG, "function = send: " + stageName(raceId) + "; chipType: " + mChipType);
        // The stage name becomes the stage's TAG, which handleResp and notifyStopped hand to the
        // listeners. A null payload gives an empty frame body.
        offerStage(new RaceStage(stageName(raceId), raceId, null));
    }

    static String stageName(int raceId) {
        switch (raceId) {
            case RACE_ID_READ_CHIP_NAME:
                return "ReadChipName";
            case RACE_ID_GET_DEVICE_TYPE:
                return "GetDeviceType";
            // Any other id is named GetNvdmVersion as well, for example 0x0C05.
            default:
                return "GetNvdmVersion";
        }
    }

    @Override
    protected PacketStatusEnum handleResp(RaceStage stage, byte[] packet) {
        int raceId = stage.getRaceId();
        String name = stage.getSimpleName();
        // Data starts after the status byte. A packet shorter than 7 bytes makes copyOfRange
        // throw.
        byte[] data = Arrays.copyOfRange(packet, 7, packet.length);
        gLogger.d(TAG, "function = handleResponse: " + name + "; status: " + packet[6]);
        boolean isSuccess = packet[6] == 0;
        // When the manager stops on failure, an error status returns Error before any listener is
        // called.
        if (!isSuccess && mIsMgrStopWhenFail) {
            return PacketStatusEnum.Error;
        }
        for (LorvevelCommonListener listener : mListenerMap.values()) {
            if (isSuccess)
                listener.OnRespSuccess(name);
            switch (raceId) {
                case RACE_ID_READ_CHIP_NAME:
                    listener.onNotifyReadChipName(isSuccess, isSuccess ? Converter.hexToAsciiString(data, (byte) 0) : null);
                    break;
                case RACE_ID_GET_DEVICE_TYPE:
                    // Device type needs two data bytes. A status of 0 with only one byte still
                    // calls onStopped("GetDeviceType").
                    if (isSuccess && data.length >= 2)
                        listener.onNotifyReadDeviceType(data[0], data[1]);
                    else
                        listener.onStopped(name);
                    break;
                case RACE_ID_GET_NVDM_VERSION:
                    // Success needs at least one data byte. With no data the version is passed as
                    // 0.
                    listener.onNotifyReadNvdmVersion(isSuccess && data.length >= 1, data.length >= 1 ? data[0] : 0);
                    break;
            }
        }
        // Success is returned even after a failure was reported to the listeners, as long as the
        // manager does not stop on failure.
        return PacketStatusEnum.Success;
    }

    @Override
    protected void notifyStopped(String stageName) {
        for (LorvevelCommonListener listener : mListenerMap.values())
            listener.onStopped(stageName);
    }

    @Override
    protected void notifyResponseTimeout() {
        for (LorvevelCommonListener listener : mListenerMap.values())
            listener.onResponseTimeout();
    }
}
