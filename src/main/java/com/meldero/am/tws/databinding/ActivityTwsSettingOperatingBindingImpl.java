/*
 * Concrete binding for the operating settings screen: it registers four ObservableInt gesture
 * values from MMKVUtils.sDetailInfo in observable slots 0-3, and a change in any one sets a single
 * dirty bit so executeBindings re-reads that value and repaints only its check images. A full
 * rebind (0x20) reads all four, fills every label from string resources and attaches the eight
 * click listeners. Clicks reach _internalCallbackOnClick, which reads mActivity at click time and,
 * for gesture rows, derives the new value from the current observable before calling the activity.
 * Triple-tap left and right each drive two images, their own row and a light-key row.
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
 * Dirty bits: 0x1-0x8 trebleClickLeft, trebleClickRight, longClickLeft, longClickRight changed, 0x10
 * activity, 0x20 full rebind. Each gesture row switches its key between 0 and 1 (checked when 1); the light-key rows put the
 * light switch on the left or right triple tap, which rgbClick sets on both sides at once. Clicks: 1 back, 2 reset, 3-6 gesture
 * rows, 7-8 light key left and right.
 */
public class ActivityTwsSettingOperatingBindingImpl extends ActivityTwsSettingOperatingBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id have no binding tag; they sit in the slots after the tagged ones.
        sViewsWithIds = new android.util.SparseIntArray();
        // Index 23 follows the tagged views 0-22, so mapBindings is asked for 24 slots.
        sViewsWithIds.put(R.id.header_layout, 23);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Back button, wired to callback 1.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    /**
     * A clickable text view: its click runs reset through callback 2.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    /**
     * Gesture rows are views 4, 7, 10 and 13 (callbacks 3-6); each row's label and check image sit
     * at the next two indices, e.g. 5 and 6 for row 4.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.ImageView mboundView6;
    @NonNull
    private final android.widget.LinearLayout mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    @NonNull
    private final android.widget.ImageView mboundView9;
    @NonNull
    private final android.widget.LinearLayout mboundView10;
    @NonNull
    private final android.widget.TextView mboundView11;
    @NonNull
    private final android.widget.ImageView mboundView12;
    @NonNull
    private final android.widget.LinearLayout mboundView13;
    @NonNull
    private final android.widget.TextView mboundView14;
    @NonNull
    private final android.widget.ImageView mboundView15;
    /**
     * Heading for the light-key rows; it gets text but no listener.
     */
    @NonNull
    private final android.widget.TextView mboundView16;
    /**
     * Light-key rows are views 17 and 20 (callbacks 7 and 8); their images 19 and 22 show
     * trebleClickLeft and trebleClickRight, not a value of their own.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView17;
    @NonNull
    private final android.widget.TextView mboundView18;
    @NonNull
    private final android.widget.ImageView mboundView19;
    @NonNull
    private final android.widget.LinearLayout mboundView20;
    @NonNull
    private final android.widget.TextView mboundView21;
    @NonNull
    private final android.widget.ImageView mboundView22;
    /**
     * Each listener carries its source id 1-8, which _internalCallbackOnClick switches on.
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

    public ActivityTwsSettingOperatingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 24-entry array: tagged views at their tag index and header_layout at
        // 23.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private ActivityTwsSettingOperatingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the observable slot count, one per gesture value; bindings[23] is the header and
        // bindings[2] the title.
        super(bindingComponent, root, 4
            , (android.widget.RelativeLayout) bindings[23]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // mapBindings has already used the tag to place this view, so it is cleared here.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.ImageView) bindings[9];
        this.mboundView9.setTag(null);
        this.mboundView10 = (android.widget.LinearLayout) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.ImageView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.LinearLayout) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.ImageView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.LinearLayout) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (android.widget.TextView) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView19 = (android.widget.ImageView) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView20 = (android.widget.LinearLayout) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView21 = (android.widget.TextView) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView22 = (android.widget.ImageView) bindings[22];
        this.mboundView22.setTag(null);
        this.titleText.setTag(null);
        // Stores this binding on the root so a later bind or lookup on the same root finds it.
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
        // The flag field starts as all ones; this replaces it with 0x20 and schedules the first
        // pass, after all eight listeners exist.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment drops other pending bits, but 0x20 is part of every mask in
                // executeBindings (0x21, 0x22, 0x24, 0x28), so nothing is lost.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the activity bit that no branch reads.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the activity variable exists; any other id returns false so the caller knows
        // nothing was applied.
        if (BR.activity == variableId) {
            // The cast throws ClassCastException if the value is not a
            // TwsSettingOperatingActivity.
            setActivity((com.meldero.am.tws.view.TwsSettingOperatingActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.meldero.am.tws.view.TwsSettingOperatingActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Clicks read mActivity directly, so no branch of executeBindings depends on bit 0x10.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every slot holds an ObservableInt, which reports a change with field id 0.
        if (fieldId == BR._all) {
            synchronized(this) {
                // Slots 0-3 map to bits 0x1-0x8: for example, longClickLeft changing arrives with
                // localFieldId 2 and ORs in 0x4. Returning true makes the base class schedule a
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
        // Stays 0 when sDetailInfo or the field is null, which shows the unchecked image.
        int trebleLeft = 0;
        // read MMKVUtils.sDetailInfo.trebleClickLeft
        if ((dirtyFlags & 0x21L) != 0) {
            // Runs on bit 0x1 or a full rebind; a null sDetailInfo registers null in slot 0, so
            // nothing is observed until a later full rebind reads a non-null one.
            ObservableInt trebleLeftField = MMKVUtils.sDetailInfo != null ? MMKVUtils.sDetailInfo.trebleClickLeft : null;
            // Registered even when null, so slot 0 always tracks the current observable.
            updateRegistration(0, trebleLeftField);
            if (trebleLeftField != null) {
                trebleLeft = trebleLeftField.get();
            }
        }
        int trebleRight = 0;
        // read MMKVUtils.sDetailInfo.trebleClickRight
        if ((dirtyFlags & 0x22L) != 0) {
            // Same pattern on mask 0x22 for the right triple tap, observed in slot 1.
            ObservableInt trebleRightField = MMKVUtils.sDetailInfo != null ? MMKVUtils.sDetailInfo.trebleClickRight : null;
            // Registered even when null, so slot 1 always tracks the current observable.
            updateRegistration(1, trebleRightField);
            if (trebleRightField != null) {
                trebleRight = trebleRightField.get();
            }
        }
        int longLeft = 0;
        // read MMKVUtils.sDetailInfo.longClickLeft
        if ((dirtyFlags & 0x24L) != 0) {
            // Mask 0x24: long press left, observed in slot 2.
            ObservableInt longLeftField = MMKVUtils.sDetailInfo != null ? MMKVUtils.sDetailInfo.longClickLeft : null;
            // Registered even when null, so slot 2 always tracks the current observable.
            updateRegistration(2, longLeftField);
            if (longLeftField != null) {
                longLeft = longLeftField.get();
            }
        }
        int longRight = 0;
        // read MMKVUtils.sDetailInfo.longClickRight
        if ((dirtyFlags & 0x28L) != 0) {
            // Mask 0x28: long press right, observed in slot 3.
            ObservableInt longRightField = MMKVUtils.sDetailInfo != null ? MMKVUtils.sDetailInfo.longClickRight : null;
            // Registered even when null, so slot 3 always tracks the current observable.
            updateRegistration(3, longRightField);
            if (longRightField != null) {
                longRight = longRightField.get();
            }
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // Both images follow trebleClickLeft: the gesture row (6) and the left light-key row
            // (19); with a value of 1 both show ic_sound_check, with any other value both show the
            // normal icon.
            this.mboundView6.setImageResource(trebleLeft == 1 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal);
            this.mboundView19.setImageResource(trebleLeft == 1 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            // Same pairing on the right: row image 9 and light-key image 22.
            this.mboundView9.setImageResource(trebleRight == 1 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal);
            this.mboundView22.setImageResource(trebleRight == 1 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            // Long-press values each drive a single image, so their blocks set one view.
            this.mboundView12.setImageResource(longLeft == 1 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.mboundView15.setImageResource(longRight == 1 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal);
        }
        // Texts and listeners depend on no variable, so they are set on a full rebind only.
        if ((dirtyFlags & 0x20L) != 0) {
            // Labels are read only on a full rebind; a change to a gesture value does not refresh
            // them.
            this.titleText.setText(CommonUtils.getString(R.string.operating_setting));
            this.mboundView3.setText(CommonUtils.getString(R.string.rest_operating_setting));
            this.mboundView5.setText(CommonUtils.getString(R.string.triple_click_left));
            this.mboundView8.setText(CommonUtils.getString(R.string.triple_click_right));
            this.mboundView11.setText(CommonUtils.getString(R.string.long_press_left));
            this.mboundView14.setText(CommonUtils.getString(R.string.long_press_right));
            this.mboundView16.setText(CommonUtils.getString(R.string.light_key));
            this.mboundView18.setText(CommonUtils.getString(R.string.left_ear));
            this.mboundView21.setText(CommonUtils.getString(R.string.right_ear));
            // Callback numbers follow view order: back 1, reset 2, gesture rows 3-6, light-key
            // rows 7-8.
            this.mboundView1.setOnClickListener(mCallback1);
            this.mboundView3.setOnClickListener(mCallback2);
            this.mboundView4.setOnClickListener(mCallback3);
            this.mboundView7.setOnClickListener(mCallback4);
            this.mboundView10.setOnClickListener(mCallback5);
            this.mboundView13.setOnClickListener(mCallback6);
            this.mboundView17.setOnClickListener(mCallback7);
            this.mboundView20.setOnClickListener(mCallback8);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // mActivity is read when the click happens. If it is null, the click does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingOperatingActivity activity = mActivity;
                if (activity != null) {
                    activity.goBack();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingOperatingActivity activity = mActivity;
                if (activity != null) {
                    // Reset passes no value; the images change only when the activity updates the
                    // observed fields.
                    activity.reset();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingOperatingActivity activity = mActivity;
                if (activity != null) {
                    // The new value is computed here: a current 1 sends 0 and any other value
                    // sends 1, e.g. 0 becomes 1. The first argument is 1 for left and 0 for right
                    // across the gesture rows.
                    activity.trebleClick(1, MMKVUtils.sDetailInfo.trebleClickLeft.get() == 1 ? 0 : 1);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingOperatingActivity activity = mActivity;
                if (activity != null) {
                    // Right triple tap: side argument 0, same toggle on trebleClickRight.
                    activity.trebleClick(0, MMKVUtils.sDetailInfo.trebleClickRight.get() == 1 ? 0 : 1);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingOperatingActivity activity = mActivity;
                if (activity != null) {
                    // Long press left: side 1, toggle on longClickLeft.
                    activity.longClick(1, MMKVUtils.sDetailInfo.longClickLeft.get() == 1 ? 0 : 1);
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingOperatingActivity activity = mActivity;
                if (activity != null) {
                    // Long press right: side 0, toggle on longClickRight.
                    activity.longClick(0, MMKVUtils.sDetailInfo.longClickRight.get() == 1 ? 0 : 1);
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingOperatingActivity activity = mActivity;
                if (activity != null) {
                    // Fixed arguments with no toggle; the side is again 1 for left. The left
                    // light-key image then follows whatever trebleClickLeft becomes.
                    activity.rgbClick(1, 0);
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingOperatingActivity activity = mActivity;
                if (activity != null) {
                    // Right light-key row: side 0, same fixed second argument; image 22 follows
                    // trebleClickRight.
                    activity.rgbClick(0, 0);
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): trebleLeft
        flag 1 (0x2L): trebleRight
        flag 2 (0x4L): longLeft
        flag 3 (0x8L): longRight
        flag 4 (0x10L): activity
        flag 5 (0x20L): null
    flag mapping end*/
}
