/*
 * Binds the link guide layout to a LinkGuideActivity. The constructor maps the views, clears their
 * layout tags and calls invalidateAll, which leaves the full-setup bit and requests a rebind.
 * executeBindings then fills the three texts through CommonUtils.getString and attaches both click
 * listeners. A click comes back through _internalCallbackOnClick, which calls the activity set at
 * that moment. mDirtyFlags is shared between the setters and the binding pass, always under the
 * lock on this.
 */
package com.meldero.am.tws.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;
import com.meldero.am.tws.utils.CommonUtils;

/**
 * Two dirty bits: 0x1 for activity, 0x2 for the full static setup. Clicks are routed through
 * _internalCallbackOnClick: 1 back, 2 search again.
 */
public class ActivityLinkGuideBindingImpl extends ActivityLinkGuideBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id have no binding tag; they sit in the slots after the tagged ones.
        sViewsWithIds = new android.util.SparseIntArray();
        // header_layout takes slot 5, after the five tagged views in slots 0 to 4, so mapBindings
        // is given six slots.
        sViewsWithIds.put(R.id.header_layout, 5);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityLinkGuideBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityLinkGuideBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed fields, which is why onFieldChange can always return
        // false; slots 5, 4 and 2 go to the base class's view fields.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The tags were only needed by mapBindings to find the views, so they are cleared once the
        // views are held.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.searchAgain.setTag(null);
        this.titleText.setTag(null);
        // Ties the root view to this binding, so the binding can be looked up from the view later.
        setRootTag(root);
        // listeners
        mCallback1 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 2);
        // Runs last, because the rebind it requests reads the view and listener fields assigned
        // above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the initial all-ones word, so only the full-setup bit stays pending.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from any setter or invalidateAll until executeBindings clears the word.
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
            setActivity((com.meldero.am.tws.view.LinkGuideActivity) variable);
        }
        else {
            // Any other id leaves mActivity unchanged and tells the caller the variable is not
            // known here.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.meldero.am.tws.view.LinkGuideActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // executeBindings acts only on 0x2, so the activity is never pushed into the views;
            // clicks read mActivity when they happen.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change made during this pass sets a
            // fresh bit and leads to another rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Texts and listeners depend on no variable, so they are set on a full rebind only.
        if ((dirtyFlags & 0x2L) != 0) {
            this.titleText.setText(CommonUtils.getString(R.string.link_guide));
            this.mboundView3.setText(CommonUtils.getString(R.string.link_guide_info));
            this.searchAgain.setText(CommonUtils.getString(R.string.search_again));
            this.mboundView1.setOnClickListener(mCallback1);
            this.searchAgain.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Any sourceId other than 1 or 2 matches no case, so nothing happens.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.meldero.am.tws.view.LinkGuideActivity activity = mActivity;
                // If no activity has been set, or it is null, the click is ignored.
                if (activity != null) {
                    activity.goBack();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.meldero.am.tws.view.LinkGuideActivity activity = mActivity;
                if (activity != null) {
                    activity.searchAgain();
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
