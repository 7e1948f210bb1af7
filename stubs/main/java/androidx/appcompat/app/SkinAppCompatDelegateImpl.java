/*
 * Stand-in for skin-support's SkinAppCompatDelegateImpl, a library no registry here serves. It sits
 * in androidx.appcompat.app because AppCompatDelegateImpl is package-private in appcompat 1.6.1.
 * The page's views are built by the inflaters added to SkinCompatManager, then by AppCompat, then
 * by plain class name; the skinnable resources of each view (background, textColor, src) are
 * recorded and resolved again through SkinCompatResources whenever a skin is loaded, after which
 * the page's own applySkin runs.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.SkinCompatManager;
import skin.support.app.SkinLayoutInflater;
import skin.support.content.res.SkinCompatResources;
import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

/**
 * Keeps one delegate per activity in a weak map; an activity already destroyed gets a fresh
 * delegate that is not cached, and onDestroy drops the entry. While a SkinCompatManager exists,
 * the delegate observes it from onCreate to onDestroy. A view is recorded only if its tag names a
 * background, textColor or src resource, or the view is itself SkinCompatSupportable, and it is
 * skinned at once when a skin name is stored. Views are held weakly and dropped from the list on
 * the first applySkin after they are collected.
 */
public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl implements SkinCompatSupportable {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app.", "android.view."};
    private static final Map<Activity, SkinAppCompatDelegateImpl> sDelegates = new WeakHashMap<>();

    private final Activity mActivity;
    private final SkinCompatSupportable mSkinSupportable;
    private final List<SkinView> mSkinViews = new ArrayList<>();

    private SkinAppCompatDelegateImpl(Activity activity, SkinCompatSupportable skinSupportable) {
        super(activity, (AppCompatCallback) activity);
        mActivity = activity;
        mSkinSupportable = skinSupportable;
    }

    public static AppCompatDelegate get(Activity activity, SkinCompatSupportable skinSupportable) {
        synchronized (sDelegates) {
            SkinAppCompatDelegateImpl delegate = sDelegates.get(activity);
            if (delegate == null) {
                delegate = new SkinAppCompatDelegateImpl(activity, skinSupportable);
                if (!activity.isDestroyed()) {
                    sDelegates.put(activity, delegate);
                }
            }
            return delegate;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinCompatManager manager = SkinCompatManager.getInstance();
        if (manager != null) {
            manager.addObserver(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SkinCompatManager manager = SkinCompatManager.getInstance();
        if (manager != null) {
            manager.deleteObserver(this);
        }
        synchronized (sDelegates) {
            sDelegates.remove(mActivity);
        }
    }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        SkinCompatManager manager = SkinCompatManager.getInstance();
        if (manager != null) {
            for (SkinLayoutInflater inflater : manager.getInflaters()) {
                view = inflater.createView(context, name, attrs);
                if (view != null) {
                    break;
                }
            }
        }
        if (view == null) {
            view = super.createView(parent, name, context, attrs);
        }
        if (view == null) {
            view = createPlainView(context, name, attrs);
        }
        if (view != null) {
            SkinView skinView = new SkinView(view, attrs);
            if (skinView.isSkinnable()) {
                mSkinViews.add(skinView);
                if (!SkinPreference.getInstance().getSkinName().isEmpty()) {
                    skinView.apply();
                }
            }
        }
        return view;
    }

    private static View createPlainView(Context context, String name, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (name.indexOf('.') >= 0) {
            try {
                return inflater.createView(context, name, null, attrs);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        for (String prefix : PREFIXES) {
            try {
                return inflater.createView(context, name, prefix, attrs);
            } catch (ClassNotFoundException ignored) {
            }
        }
        return null;
    }

    @Override
    public void applySkin() {
        SkinCompatManager manager = SkinCompatManager.getInstance();
        if (manager != null && manager.isSkinWindowBackgroundEnable()) {
            int id = themeResId(android.R.attr.windowBackground);
            if (id != 0) {
                mActivity.getWindow().setBackgroundDrawable(SkinCompatResources.getDrawable(mActivity, id));
            }
        }
        if (manager != null && manager.isSkinStatusBarColorEnable()) {
            int id = themeResId(androidx.appcompat.R.attr.colorPrimaryDark);
            if (id != 0) {
                mActivity.getWindow().setStatusBarColor(SkinCompatResources.getColor(mActivity, id));
            }
        }
        for (Iterator<SkinView> it = mSkinViews.iterator(); it.hasNext(); ) {
            if (!it.next().apply()) {
                it.remove();
            }
        }
        if (mSkinSupportable != null) {
            mSkinSupportable.applySkin();
        }
    }

    private int themeResId(int attr) {
        TypedArray a = mActivity.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * A view with the resources of its layout tag that follow the skin.
     */
    private static class SkinView {
        private final WeakReference<View> mView;
        private final int mBackground;
        private final int mTextColor;
        private final int mSrc;

        SkinView(View view, AttributeSet attrs) {
            mView = new WeakReference<>(view);
            mBackground = attrs.getAttributeResourceValue(ANDROID, "background", 0);
            mTextColor = view instanceof TextView ? attrs.getAttributeResourceValue(ANDROID, "textColor", 0) : 0;
            mSrc = view instanceof ImageView ? attrs.getAttributeResourceValue(ANDROID, "src", 0) : 0;
        }

        boolean isSkinnable() {
            return mBackground != 0 || mTextColor != 0 || mSrc != 0 || mView.get() instanceof SkinCompatSupportable;
        }

        /**
         * false once the view is gone.
         */
        boolean apply() {
            View view = mView.get();
            if (view == null) {
                return false;
            }
            Context context = view.getContext();
            if (mBackground != 0) {
                int l = view.getPaddingLeft(), t = view.getPaddingTop(), r = view.getPaddingRight(), b = view.getPaddingBottom();
                view.setBackground(SkinCompatResources.getDrawable(context, mBackground));
                view.setPadding(l, t, r, b);
            }
            if (mTextColor != 0) {
                ((TextView) view).setTextColor(SkinCompatResources.getColorStateList(context, mTextColor));
            }
            if (mSrc != 0) {
                ((ImageView) view).setImageDrawable(SkinCompatResources.getDrawable(context, mSrc));
            }
            if (view instanceof SkinCompatSupportable) {
                ((SkinCompatSupportable) view).applySkin();
            }
            return true;
        }
    }
}
