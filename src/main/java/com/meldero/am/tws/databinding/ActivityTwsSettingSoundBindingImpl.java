/*
 * Binds the sound-effect settings layout. It maps thirteen views, wires four click slots back to
 * the activity, sets the fixed strings, and puts a check icon beside whichever of three modes
 * MMKVUtils.sDetailInfo.soundModeType1 holds. Work flows through the mDirtyFlags bitmask: setters
 * and the observer on soundModeType1 set bits, requestRebind schedules a pass, and executeBindings
 * snapshots and clears the bits. It then updates only the views those bits cover. The icons follow
 * the static MMKVUtils value rather than the info variable, and a registration on that
 * ObservableInt keeps them current.
 */
package com.meldero.am.tws.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;

/**
 * Implementing the listener interface lets every generated OnClickListener forward its numeric
 * source id to _internalCallbackOnClick.
 */
public class ActivityTwsSettingSoundBindingImpl extends ActivityTwsSettingSoundBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts. sViewsWithIds lists views found only by their id:
     * header_layout goes into slot 12, and slots 0 to 11 are found through layout tags.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_layout, 12);
    }
    /**
     * Views with no public field are kept privately. Each name's number is its slot in the
     * bindings array.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView10;
    @NonNull
    private final android.widget.ImageView mboundView11;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.ImageView mboundView5;
    @NonNull
    private final android.widget.LinearLayout mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.ImageView mboundView8;
    @NonNull
    private final android.widget.LinearLayout mboundView9;
    /**
     * Each callback is created once. The id passed to it (mCallback25=1, mCallback26=2,
     * mCallback27=3, mCallback28=4) picks the case in _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback27;
    @Nullable
    private final android.view.View.OnClickListener mCallback25;
    @Nullable
    private final android.view.View.OnClickListener mCallback28;
    @Nullable
    private final android.view.View.OnClickListener mCallback26;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks the inflated tree into a 13-slot array. The flag bits mean: 0x1
     * soundModeType1 changed, 0x4 activity set, 0x8 full refresh, and 0x10 to 0x200 the branch
     * results inside executeBindings. The all-ones start value is replaced by invalidateAll at the
     * end of construction.
     */
    public ActivityTwsSettingSoundBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityTwsSettingSoundBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field gives one observable slot, index 0, which is used for soundModeType1.
        // Slot 12 becomes headerLayout and slot 2 becomes titleText, matching the base
        // constructor's parameter order.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tag that mapBindings used to find this view, once the view reference
        // is stored.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.ImageView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.ImageView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.titleText.setTag(null);
        // Attaches this binding to the root view, so a later bind or getBinding on that view
        // returns this instance.
        setRootTag(root);
        // listeners
        mCallback27 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 3);
        mCallback25 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        mCallback28 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 4);
        mCallback26 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 2);
        // Must come after the callbacks are assigned, because the first pass installs them as
        // click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting 0x8 alone replaces any pending bits. Every section of executeBindings
                // tests 0x8 or 0x9, so the whole layout refreshes.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until the first executeBindings clears the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an id this layout does not declare, so callers can tell the variable was
     * ignored. A value of the wrong type throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.info == variableId) {
            setInfo((com.meldero.am.tws.bean.TwsDetailInfoBean) variable);
        }
        else if (BR.activity == variableId) {
            setActivity((com.meldero.am.tws.view.TwsSettingSoundActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the reference. No bit is set and no rebind is requested, because executeBindings
     * reads MMKVUtils.sDetailInfo rather than mInfo.
     */
    public void setInfo(@Nullable com.meldero.am.tws.bean.TwsDetailInfoBean Info) {
        this.mInfo = Info;
    }
    @Override
    public void setActivity(@Nullable com.meldero.am.tws.view.TwsSettingSoundActivity Activity) {
        // Bit 0x4 matches neither 0x8 nor 0x9, so the pass it triggers touches no view. Clicks
        // pick up the new activity because the handlers read mActivity when they run.
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the slot that executeBindings registers for soundModeType1. Other ids
        // are not observed and return false.
        switch (localFieldId) {
            case 0 :
                return onChangeMMKVUtilsSDetailInfoSoundModeType1((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMMKVUtilsSDetailInfoSoundModeType1(androidx.databinding.ObservableInt MMKVUtilsSDetailInfoSoundModeType1, int fieldId) {
        // Only a BR._all notification marks 0x1. Returning true tells the base class to schedule a
        // rebind.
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
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives mid-pass sets fresh
            // bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableInt MMKVUtilsSDetailInfoSoundModeType1 = null;
        com.meldero.am.tws.view.TwsSettingSoundActivity activity = mActivity;
        int mboundView5AndroidTwsMipmapIcSoundCheckMboundView5AndroidTwsMipmapIcSoundCheckNormal = 0;
        int mboundView8AndroidTwsMipmapIcSoundCheckMboundView8AndroidTwsMipmapIcSoundCheckNormal = 0;
        int mboundView11AndroidTwsMipmapIcSoundCheckMboundView11AndroidTwsMipmapIcSoundCheckNormal = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxMMKVUtilsSDetailInfoSoundModeType1Int1 = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxMMKVUtilsSDetailInfoSoundModeType1Int2 = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxMMKVUtilsSDetailInfoSoundModeType1Int3 = false;
        int mboundView10SoundEffect3 = 0;
        int mboundView4SoundEffect1 = 0;
        int MMKVUtilsSDetailInfoSoundModeType1Int = 0;
        int mboundView7SoundEffect2 = 0;
        int titleTextSoundEffectSetting = 0;

        // The 0x9 mask runs this section when soundModeType1 changed (0x1) or on a full refresh
        // (0x8).
        if ((dirtyFlags & 0x9L) != 0) {



                // The static is read fresh on every pass. If it or its soundModeType1 is null, the
                // mode stays 0 and all three comparisons are false.
                com.meldero.am.tws.bean.TwsDetailInfoBean MMKVUtilsSDetailInfo = com.meldero.am.tws.utils.MMKVUtils.sDetailInfo;
                if (MMKVUtilsSDetailInfo != null) {
                    // read MMKVUtils.sDetailInfo.soundModeType1
                    MMKVUtilsSDetailInfoSoundModeType1 = MMKVUtilsSDetailInfo.soundModeType1;
                }
                // Re-points slot 0 at the current ObservableInt, or at nothing when it is null.
                // Replacing the object in sDetailInfo is therefore observed on the next pass.
                updateRegistration(0, MMKVUtilsSDetailInfoSoundModeType1);


                if (MMKVUtilsSDetailInfoSoundModeType1 != null) {
                    // read MMKVUtils.sDetailInfo.soundModeType1.get()
                    MMKVUtilsSDetailInfoSoundModeType1Int = MMKVUtilsSDetailInfoSoundModeType1.get();
                }


                // read MMKVUtils.sDetailInfo.soundModeType1.get() == 1
                androidxDatabindingViewDataBindingSafeUnboxMMKVUtilsSDetailInfoSoundModeType1Int1 = (MMKVUtilsSDetailInfoSoundModeType1Int) == (1);
                // read MMKVUtils.sDetailInfo.soundModeType1.get() == 2
                androidxDatabindingViewDataBindingSafeUnboxMMKVUtilsSDetailInfoSoundModeType1Int2 = (MMKVUtilsSDetailInfoSoundModeType1Int) == (2);
                // read MMKVUtils.sDetailInfo.soundModeType1.get() == 3
                androidxDatabindingViewDataBindingSafeUnboxMMKVUtilsSDetailInfoSoundModeType1Int3 = (MMKVUtilsSDetailInfoSoundModeType1Int) == (3);
            // These bits record which side of each comparison was taken, in the local copy only.
            if((dirtyFlags & 0x9L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxMMKVUtilsSDetailInfoSoundModeType1Int1) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x9L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxMMKVUtilsSDetailInfoSoundModeType1Int2) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x9L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxMMKVUtilsSDetailInfoSoundModeType1Int3) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }


            // read MMKVUtils.sDetailInfo.soundModeType1.get() == 1 ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
            mboundView5AndroidTwsMipmapIcSoundCheckMboundView5AndroidTwsMipmapIcSoundCheckNormal = ((androidxDatabindingViewDataBindingSafeUnboxMMKVUtilsSDetailInfoSoundModeType1Int1) ? (R.mipmap.ic_sound_check) : (R.mipmap.ic_sound_check_normal));
            // read MMKVUtils.sDetailInfo.soundModeType1.get() == 2 ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
            mboundView8AndroidTwsMipmapIcSoundCheckMboundView8AndroidTwsMipmapIcSoundCheckNormal = ((androidxDatabindingViewDataBindingSafeUnboxMMKVUtilsSDetailInfoSoundModeType1Int2) ? (R.mipmap.ic_sound_check) : (R.mipmap.ic_sound_check_normal));
            // read MMKVUtils.sDetailInfo.soundModeType1.get() == 3 ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
            mboundView11AndroidTwsMipmapIcSoundCheckMboundView11AndroidTwsMipmapIcSoundCheckNormal = ((androidxDatabindingViewDataBindingSafeUnboxMMKVUtilsSDetailInfoSoundModeType1Int3) ? (R.mipmap.ic_sound_check) : (R.mipmap.ic_sound_check_normal));
        }
        // The strings depend on no variable, so they are loaded only on a full refresh.
        // CommonUtils.getString returns an int here, and TextView.setText(int) treats that int as
        // a string resource id.
        if ((dirtyFlags & 0x8L) != 0) {


                // read @string/sound_effect_3
                mboundView10SoundEffect3 = com.meldero.am.tws.utils.CommonUtils.getString(R.string.sound_effect_3);
                // read @string/sound_effect_1
                mboundView4SoundEffect1 = com.meldero.am.tws.utils.CommonUtils.getString(R.string.sound_effect_1);
                // read @string/sound_effect_2
                mboundView7SoundEffect2 = com.meldero.am.tws.utils.CommonUtils.getString(R.string.sound_effect_2);
                // read @string/sound_effect_setting
                titleTextSoundEffectSetting = com.meldero.am.tws.utils.CommonUtils.getString(R.string.sound_effect_setting);
        }
        // Listeners are installed only on a full refresh. Each one reads mActivity at click time,
        // so a later setActivity needs no re-wiring.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mboundView1.setOnClickListener(mCallback25);
            this.mboundView10.setText(mboundView10SoundEffect3);
            this.mboundView3.setOnClickListener(mCallback26);
            this.mboundView4.setText(mboundView4SoundEffect1);
            this.mboundView6.setOnClickListener(mCallback27);
            this.mboundView7.setText(mboundView7SoundEffect2);
            this.mboundView9.setOnClickListener(mCallback28);
            this.titleText.setText(titleTextSoundEffectSetting);
        }
        // Example: if soundModeType1 holds 2, only the "== 2" test is true. mboundView8 gets
        // ic_sound_check while mboundView5 and mboundView11 get ic_sound_check_normal. A value of
        // 0 or 4 leaves all three on the normal icon.
        if ((dirtyFlags & 0x9L) != 0) {

            com.meldero.am.tws.helper.ImageHelper.loadMipmapResource(this.mboundView11, mboundView11AndroidTwsMipmapIcSoundCheckMboundView11AndroidTwsMipmapIcSoundCheckNormal);
            com.meldero.am.tws.helper.ImageHelper.loadMipmapResource(this.mboundView5, mboundView5AndroidTwsMipmapIcSoundCheckMboundView5AndroidTwsMipmapIcSoundCheckNormal);
            com.meldero.am.tws.helper.ImageHelper.loadMipmapResource(this.mboundView8, mboundView8AndroidTwsMipmapIcSoundCheckMboundView8AndroidTwsMipmapIcSoundCheckNormal);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Id 1 (mboundView1) goes back. Ids 2 to 4 (mboundView3, mboundView6, mboundView9) choose
        // sound types 1 to 3, which match the checks on mboundView5, mboundView8 and mboundView11.
        // A click while no activity is set does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity
                com.meldero.am.tws.view.TwsSettingSoundActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                // The local copy makes the null check and the call use the same reference, even if
                // setActivity runs in between.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.goBack();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity
                com.meldero.am.tws.view.TwsSettingSoundActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.chooseSoundType(1);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // activity
                com.meldero.am.tws.view.TwsSettingSoundActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.chooseSoundType(2);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // activity
                com.meldero.am.tws.view.TwsSettingSoundActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.chooseSoundType(3);
                }
                break;
            }
        }
    }
}
