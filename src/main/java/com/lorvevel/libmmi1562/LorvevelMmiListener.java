package com.lorvevel.libmmi1562;

import com.lorvevel.libmmi.LorvevelMmiListenerBase;
import com.lorvevel.libmmi1562.model.A2dpInfo;
import com.lorvevel.libmmi1562.model.AntennaInfo;
import com.lorvevel.libmmi1562.model.FieldTrialRelatedNV;

import java.util.List;

/**
 * Callbacks the AB1562 LorvevelMmiMgr delivers to every listener added to it, besides those of
 * LorvevelMmiListenerBase.
 */
public interface LorvevelMmiListener extends LorvevelMmiListenerBase {
    void OnGameModeStateChanged(boolean stateOn);

    void notifyFieldTrialRelatedNV(byte role, FieldTrialRelatedNV nv);

    void notifyA2dpInfo(A2dpInfo info);

    void notifyGetAntennaInfo(byte role, AntennaInfo antennaInfo);

    void notifyDeviceType(boolean isIso);

    void notifyShareModeState(byte state);

    void notifySetShareModeStatus(byte status);

    void notifyPairingModeState(byte state);

    /**
     * Each item is [status, address (6 bytes), name (30 bytes)].
     */
    void notifyLinkHistory(int count, List<byte[]> items);

    void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name);

    /**
     * type is a LorvevelDeviceOperationNotifyType value; data the pushed bytes after it.
     */
    void notifyUpdateDeviceData(int type, Object data);
}
