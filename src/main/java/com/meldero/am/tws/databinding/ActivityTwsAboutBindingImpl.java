/*
 * Binds the about screen to a TwsAboutActivity. The constructor maps 14 views, clears their
 * binding tags, creates four click listeners and schedules a full rebind. Only on that full rebind
 * does executeBindings set the title and two row labels and attach the listeners to the back arrow
 * and three row layouts. The activity is never read during binding; each click reads it at that
 * moment and calls one of its methods.
 */
package com.meldero.am.tws.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;
import com.meldero.am.tws.utils.CommonUtils;

/**
 * Two dirty bits: 0x1 for activity, 0x2 for the full static setup. Clicks: 1 back, 2 app version, 3 firmware
 * version, 4 SDK log switch.
 */
public class ActivityTwsAboutBindingImpl extends ActivityTwsAboutBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id have no binding tag; they sit in the slots after the tagged ones.
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 0 to 7 are tagged views, so the views found by id take slots 8 to 13, and
        // mapBindings needs 14 slots.
        sViewsWithIds.put(R.id.header_layout, 8);
        sViewsWithIds.put(R.id.new_des, 9);
        sViewsWithIds.put(R.id.new_tag, 10);
        sViewsWithIds.put(R.id.new_des_tws, 11);
        sViewsWithIds.put(R.id.new_tag_tws, 12);
        sViewsWithIds.put(R.id.log, 13);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Back arrow; it gets listener 1.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    /**
     * The clickable rows sit at slots 3, 5 and 7; slots 4 and 6 hold the labels of the first two
     * rows.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.LinearLayout mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.LinearLayout mboundView7;
    /**
     * Listener ids 1 to 4 select the case in _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityTwsAboutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityTwsAboutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable slots, so nothing is watched. titleText comes from tagged slot
        // 2 and the other views from id slots.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[12]
            , (android.widget.TextView) bindings[2]
            );
        // Every tagged view, titleText included, has its binding tag cleared; setRootTag then
        // stores the binding on the root.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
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
        this.mboundView7 = (android.widget.LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 3);
        mCallback4 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 4);
        // Called after the listeners are created, because the first pass attaches them.
        invalidateAll();
    }

    /**
     * Drops any pending 0x1 and leaves only 0x2, the one bit executeBindings tests.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * True from construction or any setActivity call until the next executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.activity is accepted; any other id returns false and leaves the binding unchanged.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.activity == variableId) {
            setActivity((com.meldero.am.tws.view.TwsAboutActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * executeBindings never tests bit 0x1, so the rebind this requests updates no view. The new
     * activity is picked up by the next click.
     */
    @Override
    public void setActivity(@Nullable com.meldero.am.tws.view.TwsAboutActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so there is never a field change to handle.
        return false;
    }

    /**
     * The flags are read and zeroed under the lock before any view is touched, so a setActivity
     * during the pass schedules another pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Texts and listeners depend on no variable, so they are set on a full rebind only.
        if ((dirtyFlags & 0x2L) != 0) {
            this.titleText.setText(CommonUtils.getString(R.string.about));
            this.mboundView4.setText(CommonUtils.getString(R.string.new_app));
            this.mboundView6.setText(CommonUtils.getString(R.string.new_tws));
            // Listeners are attached only here, so the views do not reach the activity until the
            // first pass has run.
            this.mboundView1.setOnClickListener(mCallback1);
            this.mboundView3.setOnClickListener(mCallback2);
            this.mboundView5.setOnClickListener(mCallback3);
            this.mboundView7.setOnClickListener(mCallback4);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // mActivity is read when the click happens. If it is null, the click does nothing.
        switch(sourceId) {
            // Listener 1, from the back arrow.
            case 1: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsAboutActivity activity = mActivity;
                if (activity != null) {
                    activity.goBack();
                }
                break;
            }
            // Listener 2, from the row layout in slot 3.
            case 2: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsAboutActivity activity = mActivity;
                if (activity != null) {
                    activity.checkApp();
                }
                break;
            }
            // Listener 3, from the row layout in slot 5.
            case 3: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsAboutActivity activity = mActivity;
                if (activity != null) {
                    activity.checkTws();
                }
                break;
            }
            // Listener 4, from the row layout in slot 7. Any other sourceId matches no case and
            // does nothing.
            case 4: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsAboutActivity activity = mActivity;
                if (activity != null) {
                    activity.openLog();
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
