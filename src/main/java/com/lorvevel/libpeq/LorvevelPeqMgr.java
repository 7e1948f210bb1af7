package com.lorvevel.libpeq;

import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;

/**
 * PEQ manager of one device. LorvevelSDK keeps it through LorvevelPEQControl: it is told the
 * chip type of the connected device and destroyed with its control. No EQ command is sent yet.
 */
public class LorvevelPeqMgr {
    private static final String TAG = "LorvevelPeqMgr";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    String mBdAddr;
    AbstractHost mAbstractHost;
    LinkParam mLinkParam;
    String mChipType;

    public LorvevelPeqMgr(String address, AbstractHost host, LinkParam linkParam) {
        mBdAddr = address;
        mAbstractHost = host;
        mLinkParam = linkParam;
    }

    public void setChipType(String chipType) {
        gLogger.d(TAG, "function = setChipType: " + chipType);
        mChipType = chipType;
    }

    public void destroy() {
        gLogger.d(TAG, "function = destroy()");
        mAbstractHost = null;
    }
}
