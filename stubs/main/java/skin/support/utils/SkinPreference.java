/*
 * Stand-in for skin-support's SkinPreference (skin.support.utils), a library no registry here
 * serves. Keeps the loaded skin's name and loader strategy in the app's shared preferences, so the
 * skin survives a restart.
 */
package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SkinPreference {
    private static final String FILE_NAME = "skin_support";
    private static final String KEY_SKIN_NAME = "skin-name";
    private static final String KEY_SKIN_STRATEGY = "skin-strategy";
    private static SkinPreference sInstance = new SkinPreference(null);

    private final SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;

    private SkinPreference(Context context) {
        mPref = context == null ? null : context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Called by SkinCompatManager. Before it runs, no skin is loaded.
     */
    public static void init(Context context) {
        sInstance = new SkinPreference(context.getApplicationContext());
    }

    public static SkinPreference getInstance() {
        return sInstance;
    }

    /**
     * "" while the default theme is in use.
     */
    public String getSkinName() {
        return mPref == null ? "" : mPref.getString(KEY_SKIN_NAME, "");
    }

    public int getSkinStrategy() {
        return mPref == null ? -1 : mPref.getInt(KEY_SKIN_STRATEGY, -1);
    }

    public SkinPreference setSkinName(String skinName) {
        editor().putString(KEY_SKIN_NAME, skinName);
        return this;
    }

    public SkinPreference setSkinStrategy(int strategy) {
        editor().putInt(KEY_SKIN_STRATEGY, strategy);
        return this;
    }

    public void commitEditor() {
        if (mEditor != null) {
            mEditor.apply();
            mEditor = null;
        }
    }

    private SharedPreferences.Editor editor() {
        if (mEditor == null) {
            mEditor = mPref.edit();
        }
        return mEditor;
    }
}
