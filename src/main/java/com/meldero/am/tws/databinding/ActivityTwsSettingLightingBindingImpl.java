/*
 * Binds the lighting settings screen. It shows or hides a "not open" label from
 * MMKVUtils.sDetailInfo.effection, fills the header texts from string resources, and routes back
 * and reset taps to the bound TwsSettingLightingActivity. Each state change sets bits in
 * mDirtyFlags under a lock and asks for a rebind; executeBindings later takes and clears those
 * bits and updates only the views they affect. The effection value is an ObservableInt registered
 * in local slot 0, so a change to it reaches onFieldChange, sets bit 0x1 and triggers another
 * pass. The activity is read at tap time rather than being bound into any view.
 */
package com.meldero.am.tws.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.TwsDetailInfoBean;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;

/**
 * Implementing Listener lets both click callbacks funnel into _internalCallbackOnClick, each with
 * its own source id.
 */
public class ActivityTwsSettingLightingBindingImpl extends ActivityTwsSettingLightingBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots of the bindings array, giving slots 5 to 21. Slots 0 to 4 are
        // filled from tagged views, which is why the constructor clears those tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header_layout, 5);
        sViewsWithIds.put(R.id.color_picker_view, 6);
        sViewsWithIds.put(R.id.color_small, 7);
        sViewsWithIds.put(R.id.color_text, 8);
        sViewsWithIds.put(R.id.color_big, 9);
        sViewsWithIds.put(R.id.top_5, 10);
        sViewsWithIds.put(R.id.color_0, 11);
        sViewsWithIds.put(R.id.color_1, 12);
        sViewsWithIds.put(R.id.color_2, 13);
        sViewsWithIds.put(R.id.color_3, 14);
        sViewsWithIds.put(R.id.color_4, 15);
        sViewsWithIds.put(R.id.bottom_5, 16);
        sViewsWithIds.put(R.id.color_5, 17);
        sViewsWithIds.put(R.id.color_6, 18);
        sViewsWithIds.put(R.id.color_7, 19);
        sViewsWithIds.put(R.id.color_8, 20);
        sViewsWithIds.put(R.id.color_9, 21);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    private final android.widget.ImageView backImage;
    @NonNull
    private final android.widget.TextView notOpenText;
    /**
     * mCallback1 is attached to backImage and mCallback2 to reset, both in the full-rebind branch
     * of executeBindings.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    /**
     * Bit meanings are 0x1 for an effection change, 0x2 for the activity being set, and 0x4 for a
     * full rebind. The value starts at -1L (every bit set) until the constructor's invalidateAll
     * replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;

    public ActivityTwsSettingLightingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count 22 covers indices 0 to 21, as used by sViewsWithIds and the constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivityTwsSettingLightingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots, with slot 0 tracking effection. Arguments
        // follow the parent's parameter order, so bindings[16] (bottom_5) comes first.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[21]
            , (android.view.View) bindings[9]
            , (com.meldero.am.color.ColorPickerView) bindings[6]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[10]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.backImage = (android.widget.ImageView) bindings[1];
        this.backImage.setTag(null);
        this.notOpenText = (android.widget.TextView) bindings[3];
        this.notOpenText.setTag(null);
        this.reset.setTag(null);
        this.titleText.setTag(null);
        // Tags the root with this binding so that a later bind(view) on it can find the existing
        // binding.
        setRootTag(root);
        // listeners
        mCallback1 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 2);
        // Schedules the first full pass, which installs the click listeners and texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Uses plain assignment rather than OR, because a full rebind already covers every
                // other bit.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any leftover bit counts as pending, including the initial -1L.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.activity == variableId) {
            setActivity((com.meldero.am.tws.view.TwsSettingLightingActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable com.meldero.am.tws.view.TwsSettingLightingActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x2 is outside both masks that executeBindings tests (0x4 and 0x5), so setting
            // the activity changes no view. The click handlers read mActivity when tapped instead.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only tracked observable; any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeMMKVUtilsSDetailInfoEffection((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMMKVUtilsSDetailInfoEffection(androidx.databinding.ObservableInt MMKVUtilsSDetailInfoEffection, int fieldId) {
        // ObservableInt announces value changes with BR._all, so only that id sets bit 0x1.
        // Returning true tells the base class to schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking the snapshot and clearing it under the same lock the setters use means a change
        // made during the pass sets fresh bits and causes another rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int mMMKVUtilsSDetailInfoEffectionInt2ViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableInt mMMKVUtilsSDetailInfoEffection = null;
        int mMMKVUtilsSDetailInfoEffectionInt1 = 0;
        boolean mMMKVUtilsSDetailInfoEffectionInt2 = false;

        // Mask 0x5 means an effection change (0x1) or a full rebind (0x4).
        if ((dirtyFlags & 0x5L) != 0) {
                    // read MMKVUtils.sDetailInfo
                    TwsDetailInfoBean sDetailInfo = MMKVUtils.sDetailInfo;
                    // When sDetailInfo is null, the observable stays null and the label ends up
                    // hidden.
                    if (sDetailInfo != null) {
                        // read MMKVUtils.sDetailInfo.effection
                        mMMKVUtilsSDetailInfoEffection = sDetailInfo.effection;
                    }
            // Re-registers slot 0 on each pass so that a newly assigned sDetailInfo or effection
            // is observed. Passing null drops the earlier listener.
            updateRegistration(0, mMMKVUtilsSDetailInfoEffection);


            // With sDetailInfo or effection null the value stays 0. Only an effection of exactly 2
            // makes notOpenText VISIBLE; for example, 1 or 0 gives GONE.
            if (mMMKVUtilsSDetailInfoEffection != null) {
                // read MMKVUtils.sDetailInfo.effection.get()
                mMMKVUtilsSDetailInfoEffectionInt1 = mMMKVUtilsSDetailInfoEffection.get();
            }


            // read MMKVUtils.sDetailInfo.effection.get() == 2
            mMMKVUtilsSDetailInfoEffectionInt2 = mMMKVUtilsSDetailInfoEffectionInt1 == 2;
            if((dirtyFlags & 0x5L) != 0) {
                if(mMMKVUtilsSDetailInfoEffectionInt2) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


            // read MMKVUtils.sDetailInfo.effection.get() == 2 ? View.VISIBLE : View.GONE
            mMMKVUtilsSDetailInfoEffectionInt2ViewVISIBLEViewGONE = ((mMMKVUtilsSDetailInfoEffectionInt2) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Runs on a full rebind only, so the listeners and the CommonUtils.getString texts are set
        // once per invalidateAll rather than on every effection change.
        if ((dirtyFlags & 0x4L) != 0) {
            this.backImage.setOnClickListener(mCallback1);
            this.notOpenText.setText(CommonUtils.getString(R.string.not_open));
            this.reset.setOnClickListener(mCallback2);
            this.reset.setText(CommonUtils.getString(R.string.rest_operating_setting));
            this.titleText.setText(CommonUtils.getString(R.string.lighting_effect_setting));
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Uses the visibility computed in the first 0x5 block; the identical mask guarantees
            // it was computed in this pass.
            this.notOpenText.setVisibility(mMMKVUtilsSDetailInfoEffectionInt2ViewVISIBLEViewGONE);
        }
    }
    // 1: back button, 2: reset button
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id each com.meldero.am.tws.generated.callback.OnClickListener received
        // in the constructor: 1 for backImage, 2 for reset.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingLightingActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                // mActivity is copied to a local first so that a concurrent setActivity cannot
                // null it between the check and the call. Taps before any activity is set are
                // ignored.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.goBack();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingLightingActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    // The reset tap reaches the activity only when one is bound.
                    activity.reset();
                }
                break;
            }
        }
    }
}
