/*
 * Declares the callbacks an app implements to receive results from the device layer;
 * LorvevelMmiListenerMgr forwards each event to every registered listener.
 */
package com.lorvevel.libmmi158x;

import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import java.util.List;

public interface LorvevelMmiListener158x {
    void onResponseTimeout();
    void onStopped(String addr);
    void notifyUpdateDeviceStatus(int type, int status);
    void notifyShareModeState(byte state);
    /**
     * partner arrives as a byte; for firmware info the manager takes it from
     * AgentPartnerEnum.getId().
     */
    void notifyFwInfo(byte partner, String fw, String hw);
    void notifyFieldTrialRelatedNV(byte partner, FieldTrialRelatedNV nv);

    void notifyGetKeyMap(byte partner, boolean success, List<LorvevelGestureInfo> gestures);
    void notifySetKeyMap(byte partner, boolean success);
    void notifyReloadNv(byte partner, boolean success);

    void OnRespSuccess(String command);
}
