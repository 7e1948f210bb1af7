/*
 * Stand-in for skin-support's SkinCompatResources (skin.support.content.res), a library no registry
 * here serves. While a built-in skin is loaded (strategy SKIN_LOADER_STRATEGY_BUILD_IN), a resource
 * resolves to its twin of the same type named "<name>_<skin>" (e.g. dialog_bg_legion) when the app
 * has one, and to itself otherwise.
 */
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;

import skin.support.SkinCompatManager;
import skin.support.utils.SkinPreference;

public class SkinCompatResources {

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(getTargetResId(context, resId), context.getTheme());
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return AppCompatResources.getColorStateList(context, getTargetResId(context, resId));
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, getTargetResId(context, resId));
    }

    public static void getValue(Context context, int resId, TypedValue outValue, boolean resolveRefs) {
        context.getResources().getValue(getTargetResId(context, resId), outValue, resolveRefs);
    }

    /**
     * The id the loaded skin puts in place of resId.
     */
    public static int getTargetResId(Context context, int resId) {
        SkinPreference preference = SkinPreference.getInstance();
        String skinName = preference.getSkinName();
        if (skinName.isEmpty() || preference.getSkinStrategy() != SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN) {
            return resId;
        }
        Resources res = context.getResources();
        try {
            int id = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skinName,
                    res.getResourceTypeName(resId), res.getResourcePackageName(resId));
            return id != 0 ? id : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }
}
