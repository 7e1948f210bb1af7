/*
 * Concrete binding for the language screen: the constructor maps the inflated tree into fields and
 * creates five click listeners. A dirty-bit mask, set by invalidateAll, setActivity and observable
 * changes, tells executeBindings which views to update. MMKVUtils.language is registered as
 * observable slot 0, so any change to it marks bit 0x1 and repaints the four check images on the
 * next pass. Clicks arrive in _internalCallbackOnClick with a source id and are forwarded to
 * whatever activity is set at that moment.
 */
package com.meldero.am.tws.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableInt;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;

/**
 * Dirty bits: 0x1 MMKVUtils.language changed, 0x2 activity, 0x4 full rebind. Rows 1-4 are zh, en, ja
 * and ko; the row equal to the language is checked. Clicks: 1 back, 2-5 languages 1-4.
 */
public class ActivityTwsSettingLanguageBindingImpl extends ActivityTwsSettingLanguageBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id have no binding tag; they sit in the slots after the tagged ones.
        sViewsWithIds = new android.util.SparseIntArray();
        // Index 11 is one past the tagged views 0-10, which is why mapBindings is asked for 12
        // slots.
        sViewsWithIds.put(R.id.header_layout, 11);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Back button, wired to callback 1.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    /**
     * Language rows are views 3, 5, 7 and 9 (callbacks 2-5); the image at the next index (4, 6, 8,
     * 10) is that row's check.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final android.widget.ImageView mboundView4;
    @NonNull
    private final android.widget.LinearLayout mboundView5;
    @NonNull
    private final android.widget.ImageView mboundView6;
    @NonNull
    private final android.widget.LinearLayout mboundView7;
    @NonNull
    private final android.widget.ImageView mboundView8;
    @NonNull
    private final android.widget.LinearLayout mboundView9;
    @NonNull
    private final android.widget.ImageView mboundView10;
    /**
     * Each listener carries its source id 1-5, which _internalCallbackOnClick switches on.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks the tree under root and fills a 12-entry array, placing tagged views at
     * their tag index and header_layout at 11.
     */
    public ActivityTwsSettingLanguageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityTwsSettingLanguageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the observable slot count, used only by MMKVUtils.language; bindings[2] is the
        // title text.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // mapBindings has already used the tag to place this view, so it is cleared here.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.ImageView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.mboundView10 = (android.widget.ImageView) bindings[10];
        this.mboundView10.setTag(null);
        this.titleText.setTag(null);
        // Stores this binding on the root so a later bind or lookup on the same root finds it.
        setRootTag(root);
        // listeners
        mCallback1 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 3);
        mCallback4 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 4);
        mCallback5 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 5);
        // The flag field starts as all ones; this replaces it with 0x4 and schedules the first
        // pass, after the listeners exist since that pass attaches them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment drops other pending bits, but 0x4 is in both masks of
                // executeBindings, so every view is still updated.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including bits no branch of executeBindings reads.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the activity variable exists here; any other id returns false so the caller knows
        // nothing was applied.
        if (BR.activity == variableId) {
            setActivity((com.meldero.am.tws.view.TwsSettingLanguageActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.meldero.am.tws.view.TwsSettingLanguageActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Clicks read mActivity directly, so no branch of executeBindings depends on bit 0x2.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every slot holds an ObservableInt, which reports a change with field id 0.
        if (fieldId == BR._all) {
            synchronized(this) {
                // Slot 0 maps to bit 0x1: for example, language changing from 1 to 2 arrives with
                // localFieldId 0 and ORs in 0x1. Returning true makes the base class schedule a
                // rebind.
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change that arrives while views are being
            // set adds new bits and causes another pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 when the observable is null, which leaves all four rows unchecked.
        int language = 0;
        // read MMKVUtils.language
        if ((dirtyFlags & 0x5L) != 0) {
            ObservableInt languageField = MMKVUtils.language;
            // Registered even when null, so slot 0 always tracks the current observable.
            updateRegistration(0, languageField);
            if (languageField != null) {
                language = languageField.get();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Example: with language 2 only mboundView6, the second row's image, gets
            // ic_sound_check and the other three get the normal icon; a value outside 1-4 checks
            // none.
            this.mboundView4.setImageResource(language == 1 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal);
            this.mboundView6.setImageResource(language == 2 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal);
            this.mboundView8.setImageResource(language == 3 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal);
            this.mboundView10.setImageResource(language == 4 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal);
        }
        // Texts and listeners depend on no variable, so they are set on a full rebind only.
        if ((dirtyFlags & 0x4L) != 0) {
            // Read once per full rebind; a language change sets only 0x1, so it does not refresh
            // this title.
            this.titleText.setText(CommonUtils.getString(R.string.language_switch));
            this.mboundView1.setOnClickListener(mCallback1);
            this.mboundView3.setOnClickListener(mCallback2);
            this.mboundView5.setOnClickListener(mCallback3);
            this.mboundView7.setOnClickListener(mCallback4);
            this.mboundView9.setOnClickListener(mCallback5);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // mActivity is read when the click happens. If it is null, the click does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingLanguageActivity activity = mActivity;
                if (activity != null) {
                    activity.goBack();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingLanguageActivity activity = mActivity;
                if (activity != null) {
                    // Callbacks 2-5 send codes 1-4 in row order; the check image moves only after
                    // MMKVUtils.language itself changes.
                    activity.languageChange(1);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingLanguageActivity activity = mActivity;
                if (activity != null) {
                    activity.languageChange(2);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingLanguageActivity activity = mActivity;
                if (activity != null) {
                    activity.languageChange(3);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingLanguageActivity activity = mActivity;
                if (activity != null) {
                    activity.languageChange(4);
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): language
        flag 1 (0x2L): activity
        flag 2 (0x4L): null
    flag mapping end*/
}
