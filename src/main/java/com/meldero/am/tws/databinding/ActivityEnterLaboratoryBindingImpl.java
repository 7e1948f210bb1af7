/*
 * Concrete binding for activity_enter_laboratory. It captures eight views, sets three fixed texts
 * on the first full pass and wires two clicks, back and enter, to the activity. It observes no
 * fields. The only inputs are the activity variable and full invalidation, tracked as two bits in
 * mDirtyFlags and consumed by executeBindings. Clicks are routed by source id through
 * _internalCallbackOnClick, which reads the current activity at click time.
 */
package com.meldero.am.tws.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;
import com.meldero.am.tws.utils.CommonUtils;

public class ActivityEnterLaboratoryBindingImpl extends ActivityEnterLaboratoryBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views without binding tags are found by id and get fixed slots 5 to 7. Slots 0 to 4 are
     * filled from tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_layout, 5);
        sViewsWithIds.put(R.id.splitEditText, 6);
        sViewsWithIds.put(R.id.hint_text2, 7);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @Nullable
    private final android.view.View.OnClickListener mCallbackGoBack;
    @Nullable
    private final android.view.View.OnClickListener mCallbackEditSound;

    public ActivityEnterLaboratoryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Requests 8 slots, enough for the tagged indices 0 to 4 and the id-mapped indices 5 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityEnterLaboratoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observables are registered, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (com.king.view.splitedittext.SplitEditText) bindings[6]
            , (android.widget.TextView) bindings[2]
            );
        // Only the tagged views have their marker tags cleared. header_layout, splitEditText and
        // hint_text2 are found by id and carry no such tag.
        this.addTws.setTag(null);
        this.hintText1.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // listeners
        mCallbackGoBack = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        mCallbackEditSound = new com.meldero.am.tws.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only bit executeBindings tests, so a full pass is the only thing
                // that sets texts and listeners.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
            setActivity((com.meldero.am.tws.view.EnterLaboratoryActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 is not tested in executeBindings, so changing the activity updates no view. Clicks
     * pick up the new value when they happen.
     */
    public void setActivity(@Nullable com.meldero.am.tws.view.EnterLaboratoryActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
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
        // Takes and clears the dirty bits under the lock, so a change made during this pass still
        // triggers the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.meldero.am.tws.view.EnterLaboratoryActivity activity = mActivity;

        if ((dirtyFlags & 0x2L) != 0) {

            this.addTws.setOnClickListener(mCallbackEditSound);
            this.addTws.setText(CommonUtils.getString(R.string.enter));
            this.hintText1.setText(CommonUtils.getString(R.string.enter_password_hint));
            this.mboundView1.setOnClickListener(mCallbackGoBack);
            this.titleText.setText(CommonUtils.getString(R.string.laboratory));
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // mActivity is read once per click, so the null check and the call use the same object.
        // Clicks with no activity set are ignored.
        boolean activityJavaLangObjectNull = false;

        switch(sourceId) {
            // Back arrow click.
            case 1: {
                // localize variables for thread safety
                // activity
                com.meldero.am.tws.view.EnterLaboratoryActivity activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {


                    // activity.goBack()
                    activity.goBack();
                }
                break;
            }
            // Enter text click.
            case 2: {
                // localize variables for thread safety
                // activity
                com.meldero.am.tws.view.EnterLaboratoryActivity activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {


                    // activity.editSound()
                    activity.editSound();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
