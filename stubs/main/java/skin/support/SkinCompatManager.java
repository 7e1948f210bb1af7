/*
 * Stand-in for skin-support's SkinCompatManager (skin.support), a library no registry here serves.
 * Holds the inflaters that build skinnable views, loads a skin and tells every observer (the
 * SkinAppCompatDelegateImpl of each open page) to repaint. Only built-in skins are supported:
 * resources of the app named "<name>_<skin>" (see SkinCompatResources). Skins are loaded at once on
 * the calling thread.
 */
package skin.support;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import skin.support.app.SkinLayoutInflater;
import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {
    public static final int SKIN_LOADER_STRATEGY_NONE = -1;
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;
    private static volatile SkinCompatManager sInstance;

    private final Context mAppContext;
    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();
    private final List<SkinCompatSupportable> mObservers = new ArrayList<>();
    private boolean mSkinStatusBarColorEnable = true;
    private boolean mSkinWindowBackgroundEnable = true;

    private SkinCompatManager(Context appContext) {
        mAppContext = appContext;
        SkinPreference.init(appContext);
    }

    /**
     * One manager per application; a new application (a new test) gets a new one.
     */
    public static SkinCompatManager init(Context context) {
        Context appContext = context.getApplicationContext();
        synchronized (SkinCompatManager.class) {
            if (sInstance == null || sInstance.mAppContext != appContext) {
                sInstance = new SkinCompatManager(appContext);
            }
        }
        return sInstance;
    }

    /**
     * The pages of this app are skinned through their SkinAppCompatDelegateImpl, so this is init.
     */
    public static SkinCompatManager withoutActivity(Context application) {
        return init(application);
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        mInflaters.add(inflater);
        return this;
    }

    public List<SkinLayoutInflater> getInflaters() {
        return mInflaters;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        mSkinStatusBarColorEnable = enable;
        return this;
    }

    public boolean isSkinStatusBarColorEnable() {
        return mSkinStatusBarColorEnable;
    }

    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        mSkinWindowBackgroundEnable = enable;
        return this;
    }

    public boolean isSkinWindowBackgroundEnable() {
        return mSkinWindowBackgroundEnable;
    }

    /**
     * Loads the skin saved by the last run.
     */
    public void loadSkin() {
        SkinPreference preference = SkinPreference.getInstance();
        loadSkin(preference.getSkinName(), preference.getSkinStrategy());
    }

    public void loadSkin(String skinName, int strategy) {
        if (!skinName.isEmpty() && strategy != SKIN_LOADER_STRATEGY_BUILD_IN) {
            Log.w("SkinCompatManager", "unsupported skin strategy " + strategy + " for " + skinName);
            return;
        }
        SkinPreference.getInstance().setSkinName(skinName).setSkinStrategy(strategy).commitEditor();
        notifyUpdateSkin();
    }

    public void restoreDefaultTheme() {
        loadSkin("", SKIN_LOADER_STRATEGY_NONE);
    }

    public void addObserver(SkinCompatSupportable observer) {
        mObservers.add(observer);
    }

    public void deleteObserver(SkinCompatSupportable observer) {
        mObservers.remove(observer);
    }

    public void notifyUpdateSkin() {
        for (SkinCompatSupportable observer : new ArrayList<>(mObservers)) {
            observer.applySkin();
        }
    }
}
