/*
 * Keeps the settings menu in step with two shared values, the sound name and the light switch
 * state, and forwards eight row clicks to TwsSettingActivity. The constructor maps 25 view slots,
 * creates eight click proxies and calls invalidateAll. The first executeBindings therefore writes
 * all the texts and listeners, the sound label and the switch icon. A change to either observed
 * ObservableInt arrives through onFieldChange, sets that slot's bit and triggers a pass that
 * refreshes only the view tied to it. setActivity stores the click target, which is read only when
 * a click happens.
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
 * Dirty bits: 0x1 soundName changed, 0x2 lighting_effect changed, 0x4 activity, 0x8 full rebind. soundName holds
 * a string resource id (0 until a sound mode is known); lighting_effect 0 means the lights are on (1 off, as
 * TwsDetailActivity.editLighting reads it). Clicks: 1 back, 2 name, 3 sound,
 * 4 lights on/off, 5 gestures, 6 lighting effects, 7 noise control, 8 laboratory.
 */
public class ActivityTwsSettingBindingImpl extends ActivityTwsSettingBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id have no binding tag; they sit in the slots after the tagged ones.
        sViewsWithIds = new android.util.SparseIntArray();
        // The id-found views take slots 19 to 24, after the tagged slots 0 to 18, which gives the
        // 25 passed to mapBindings.
        sViewsWithIds.put(R.id.header_layout, 19);
        sViewsWithIds.put(R.id.tv_denoise_string, 20);
        sViewsWithIds.put(R.id.app_edit, 21);
        sViewsWithIds.put(R.id.app_sure, 22);
        sViewsWithIds.put(R.id.sdk_edit, 23);
        sViewsWithIds.put(R.id.sdk_sure, 24);
    }
    /**
     * mboundView0 is the root layout; slot 2 is titleText in the base class, so this class has no
     * mboundView2 field.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.LinearLayout mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.LinearLayout mboundView8;
    @NonNull
    private final android.widget.TextView mboundView9;
    @NonNull
    private final android.widget.ImageView mboundView10;
    @NonNull
    private final android.widget.LinearLayout mboundView11;
    @NonNull
    private final android.widget.TextView mboundView12;
    @NonNull
    private final android.widget.LinearLayout mboundView13;
    @NonNull
    private final android.widget.TextView mboundView14;
    @NonNull
    private final android.widget.LinearLayout mboundView15;
    @NonNull
    private final android.widget.TextView mboundView16;
    @NonNull
    private final android.widget.LinearLayout mboundView17;
    @NonNull
    private final android.widget.TextView mboundView18;
    /**
     * Each proxy carries an id from 1 to 8, which _internalCallbackOnClick switches on.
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
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityTwsSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree once and fills a 25-entry array with the tagged
        // views and the views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ActivityTwsSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 reserves observable slots 0 for soundName and 1 for lighting_effect. The bindings
        // follow the base constructor's parameter order rather than slot order: 21, 22, 19, 23,
        // 24, 2, 20.
        super(bindingComponent, root, 2
            , (android.widget.EditText) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.EditText) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[20]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the tag removes the marker the layout used to locate the view, so the view's
        // tag is free for other code.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.LinearLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.mboundView10 = (android.widget.ImageView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.LinearLayout) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.LinearLayout) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.LinearLayout) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.LinearLayout) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (android.widget.TextView) bindings[18];
        this.mboundView18.setTag(null);
        this.titleText.setTag(null);
        // Links the root view to this binding so DataBindingUtil.getBinding can find it later.
        setRootTag(root);
        // listeners
        mCallback1 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 3);
        mCallback4 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 4);
        mCallback5 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 5);
        mCallback6 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 6);
        mCallback7 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 7);
        mCallback8 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 8);
        // Replaces the all-ones start value with just the full-rebind bit and schedules the first
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning is enough because both field masks, 0x9 and 0xa, contain 0x8, so a
                // full rebind re-reads both values.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the writers' lock. True means executeBindings has not yet consumed some
            // dirty bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An unknown variable id returns false and leaves the binding unchanged.
        boolean variableSet = true;
        if (BR.activity == variableId) {
            setActivity((com.meldero.am.tws.view.TwsSettingActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.meldero.am.tws.view.TwsSettingActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // executeBindings never tests 0x4. The new activity matters only to the click handler,
            // which reads mActivity; this request just flushes any other pending bits.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every slot holds an ObservableInt, which reports a change with field id 0.
        if (fieldId == BR._all) {
            synchronized(this) {
                // The slot number becomes the bit. A lighting_effect change in slot 1 sets 0x2,
                // which matches mask 0xa but not 0x9, so only the switch icon is redrawn.
                mDirtyFlags |= 1L << localFieldId;
            }
            // Returning true makes the base class schedule a rebind for this change.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and cleared in one locked step, so a change during the view
            // updates sets a new bit and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 when sDetailInfo or its soundName field is null, and the guard further down then
        // skips the label.
        int soundName = 0;
        // read MMKVUtils.sDetailInfo.soundName
        if ((dirtyFlags & 0x9L) != 0) {
            // sDetailInfo is looked up again on each pass rather than cached.
            ObservableInt soundNameField = MMKVUtils.sDetailInfo != null ? MMKVUtils.sDetailInfo.soundName : null;
            // Registered even when null, so slot 0 always tracks the current observable.
            updateRegistration(0, soundNameField);
            if (soundNameField != null) {
                soundName = soundNameField.get();
            }
        }
        // Defaults to 0 when sDetailInfo or the field is null, so the switch icon then shows as
        // checked.
        int lightingEffect = 0;
        // read MMKVUtils.sDetailInfo.lighting_effect
        if ((dirtyFlags & 0xaL) != 0) {
            ObservableInt lightingEffectField = MMKVUtils.sDetailInfo != null ? MMKVUtils.sDetailInfo.lighting_effect : null;
            // Registered even when null, so slot 1 always tracks the current observable.
            updateRegistration(1, lightingEffectField);
            if (lightingEffectField != null) {
                lightingEffect = lightingEffectField.get();
            }
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // setText(int) treats the value as a string resource id. With 0, the label keeps
            // whatever text it already had instead of being set.
            if (soundName != 0) {
                this.mboundView7.setText(soundName);
            }
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // lighting_effect 0 shows ic_sound_check; any other value, for example 1, shows
            // ic_sound_check_normal.
            this.mboundView10.setImageResource(lightingEffect == 0 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal);
        }
        // Texts and listeners depend on no variable, so they are set on a full rebind only.
        if ((dirtyFlags & 0x8L) != 0) {
            // These strings are resolved only on a full rebind, so they refresh only when
            // invalidateAll runs again.
            this.titleText.setText(CommonUtils.getString(R.string.setting));
            this.mboundView4.setText(CommonUtils.getString(R.string.title));
            this.mboundView6.setText(CommonUtils.getString(R.string.sound_effect_setting));
            this.mboundView9.setText(CommonUtils.getString(R.string.rgb_switch));
            this.mboundView12.setText(CommonUtils.getString(R.string.operating_setting));
            this.mboundView14.setText(CommonUtils.getString(R.string.lighting_effect_setting));
            this.mboundView16.setText(CommonUtils.getString(R.string.noise_control));
            this.mboundView18.setText(CommonUtils.getString(R.string.laboratory));
            // The back icon takes callback 1, and the row layouts 3, 5, 8, 11, 13, 15 and 17 take
            // callbacks 2 to 8 in that order.
            this.mboundView1.setOnClickListener(mCallback1);
            this.mboundView3.setOnClickListener(mCallback2);
            this.mboundView5.setOnClickListener(mCallback3);
            this.mboundView8.setOnClickListener(mCallback4);
            this.mboundView11.setOnClickListener(mCallback5);
            this.mboundView13.setOnClickListener(mCallback6);
            this.mboundView15.setOnClickListener(mCallback7);
            this.mboundView17.setOnClickListener(mCallback8);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // mActivity is read when the click happens. If it is null, the click does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingActivity activity = mActivity;
                // The null check and the call both use the local copy, so a setActivity(null) that
                // lands between them cannot null out the target mid-click.
                if (activity != null) {
                    activity.goBack();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.editName();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.editSound();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingActivity activity = mActivity;
                if (activity != null) {
                    // The click alone does not redraw the switch icon; the icon changes only when
                    // lighting_effect itself changes.
                    activity.editOnOff();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.editOperating();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingActivity activity = mActivity;
                if (activity != null) {
                    // Row 6 routes to editLighting, which is separate from row 4's editOnOff even
                    // though both concern the lights.
                    activity.editLighting();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingActivity activity = mActivity;
                if (activity != null) {
                    activity.editDenoise();
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingActivity activity = mActivity;
                if (activity != null) {
                    // Every case ends in break, so a click reaches exactly one activity method,
                    // and an unknown source id does nothing.
                    activity.editLaboratory();
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): soundName
        flag 1 (0x2L): lightingEffect
        flag 2 (0x4L): activity
        flag 3 (0x8L): null
    flag mapping end*/
}
