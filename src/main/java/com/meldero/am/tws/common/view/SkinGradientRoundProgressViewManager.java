/*
 * Holds one lazily created instance whose constructor initialises the skin support manager and
 * registers the gradient round progress view inflater.
 */
package com.meldero.am.tws.common.view;

import android.content.Context;

import skin.support.SkinCompatManager;

public class SkinGradientRoundProgressViewManager {
    private static volatile SkinGradientRoundProgressViewManager mInstance;
    /**
     * Double-checked locking on the volatile field builds the instance once even under concurrent
     * first calls. Later calls ignore their context and return the existing instance.
     */
    public static SkinGradientRoundProgressViewManager init(Context application) {
        if (mInstance == null) {
            synchronized (SkinGradientRoundProgressViewManager.class) {
                if (mInstance == null) {
                    mInstance = new SkinGradientRoundProgressViewManager(application);
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns null until init has run.
     */
    public static SkinGradientRoundProgressViewManager getInstance() {
        return mInstance;
    }

    private SkinGradientRoundProgressViewManager(Context application) {
        SkinCompatManager.init(application)
                .addInflater(new SkinGradientRoundProgressViewInflater());
    }
}
