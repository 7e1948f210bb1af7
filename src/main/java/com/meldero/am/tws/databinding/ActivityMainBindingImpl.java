/*
 * Connects the main screen layout to a MainActivity and a ListTwsBean. The constructor maps the
 * layout's 13 views into slots, creates five click listeners and schedules a full rebind. Setting
 * either variable, or a change to the bean's observable pageType, sets a bit in mDirtyFlags and
 * requests a rebind. executeBindings then takes and clears those bits under the instance lock and
 * updates only the views whose inputs changed. Clicks go through the numbered listeners to
 * _internalCallbackOnClick, which calls into whatever activity is set at that moment.
 */
package com.meldero.am.tws.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableInt;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;
import com.meldero.am.tws.utils.CommonUtils;

/**
 * Dirty bits: 0x1 info.pageType changed, 0x2 activity, 0x4 info, 0x8 full rebind. The add button shows on the
 * my-earbuds page (page type 2) only. Clicks: 1 back, 2 more, 3 cancel delete mode, 4 search overlay, 5 add or delete.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    /**
     * No other layouts are included, so mapBindings gets null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id have no binding tag; they sit in the slots after the tagged ones.
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 0 to 5 hold the tagged views. Slot 12 is the highest one, which is why mapBindings
        // is asked for 13 slots.
        sViewsWithIds.put(R.id.header_layout, 6);
        sViewsWithIds.put(R.id.title_text, 7);
        sViewsWithIds.put(R.id.recyclerview, 8);
        sViewsWithIds.put(R.id.search_anim_img_1, 9);
        sViewsWithIds.put(R.id.search_anim_img_2, 10);
        sViewsWithIds.put(R.id.search_anim_img_3, 11);
        sViewsWithIds.put(R.id.search_anim_img_4, 12);
    }
    /**
     * Root layout in slot 0; it is kept so its binding tag can be cleared.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Back arrow in slot 1; it gets listener 1.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    /**
     * Each listener is created once in the constructor and attached on the first full rebind. The
     * number given to each listener is the sourceId that _internalCallbackOnClick switches on.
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
     * mapBindings walks the view tree once and returns the views in slot order.
     */
    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable slots; slot 0 holds info.pageType. A cast throws
        // ClassCastException if a slot holds another view type.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clearing the binding tags frees the views' tags. Only the root keeps a tag, set by
        // setRootTag below, so the binding can be found again from the root view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.addTws.setTag(null);
        this.cancel.setTag(null);
        this.icTopMore.setTag(null);
        this.search.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 3);
        mCallback4 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 4);
        mCallback5 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 5);
        // This comes last, after the listeners exist, because the rebind it schedules attaches
        // them.
        invalidateAll();
    }

    /**
     * Replaces every pending bit with 0x8 alone. 0x8 is in both masks that executeBindings tests,
     * so a full pass updates visibility as well as texts and listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * True from a change until the next executeBindings clears the flags.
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
     * Generic callers set variables by BR id through this method. An unknown id returns false, and
     * a value of the wrong type throws ClassCastException from the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.activity == variableId) {
            setActivity((com.meldero.am.tws.view.MainActivity) variable);
        }
        else if (BR.info == variableId) {
            setInfo((com.meldero.am.tws.bean.ListTwsBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x2, which is in neither mask used by executeBindings, so a new activity changes no
     * view. It still takes effect, because the click handler reads mActivity on each click.
     */
    @Override
    public void setActivity(@Nullable com.meldero.am.tws.view.MainActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    /**
     * Any call, even with the same bean or null, sets 0x4. executeBindings then reads the new
     * bean's pageType and moves the slot 0 registration onto it.
     */
    @Override
    public void setInfo(@Nullable com.meldero.am.tws.bean.ListTwsBean Info) {
        this.mInfo = Info;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }

    /**
     * Slot 0 is the only slot, so 1L << 0 gives bit 0x1. Returning true tells the base class that
     * a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every slot holds an ObservableInt, which reports a change with field id 0.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    /**
     * Because the flags are copied and zeroed under the lock, a change that arrives while views
     * are updating sets new bits for the next pass and is not lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 when info or its pageType is null, and the add button's visibility is then
        // computed from that 0.
        int pageType = 0;
        // read info.pageType
        if ((dirtyFlags & 0xdL) != 0) {
            ObservableInt pageTypeField = mInfo != null ? mInfo.pageType : null;
            // Registered even when null, so slot 0 always tracks the current observable.
            updateRegistration(0, pageTypeField);
            if (pageTypeField != null) {
                pageType = pageTypeField.get();
            }
        }
        // Mask 0xd is 0x1 | 0x4 | 0x8. After setInfo alone, dirtyFlags is 0x4 and 0x4 & 0xd is 4,
        // so visibility is recomputed. After setActivity alone, 0x2 & 0xd is 0 and visibility is
        // left alone.
        if ((dirtyFlags & 0xdL) != 0) {
            this.addTws.setVisibility(pageType == com.meldero.am.tws.view.MainActivity.PAGE_MY ? View.VISIBLE : View.GONE);
        }
        // Texts and listeners depend on no variable, so they are set on a full rebind only.
        if ((dirtyFlags & 0x8L) != 0) {
            this.cancel.setText(CommonUtils.getString(R.string.cancel));
            this.addTws.setText(CommonUtils.getString(R.string.add_tws));
            this.mboundView1.setOnClickListener(mCallback1);
            this.icTopMore.setOnClickListener(mCallback2);
            this.cancel.setOnClickListener(mCallback3);
            this.search.setOnClickListener(mCallback4);
            this.addTws.setOnClickListener(mCallback5);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // mActivity is read when the click happens. If it is null, the click does nothing.
        switch(sourceId) {
            // Listener 1, on the back arrow in slot 1.
            case 1: {
                // localize variables for thread safety
                com.meldero.am.tws.view.MainActivity activity = mActivity;
                if (activity != null) {
                    activity.goBack();
                }
                break;
            }
            // Listener 2, on icTopMore.
            case 2: {
                // localize variables for thread safety
                com.meldero.am.tws.view.MainActivity activity = mActivity;
                if (activity != null) {
                    activity.showMore();
                }
                break;
            }
            // Listener 3, on the cancel text; it calls clickMore.
            case 3: {
                // localize variables for thread safety
                com.meldero.am.tws.view.MainActivity activity = mActivity;
                if (activity != null) {
                    activity.clickMore();
                }
                break;
            }
            // Listener 4, on the search FrameLayout.
            case 4: {
                // localize variables for thread safety
                com.meldero.am.tws.view.MainActivity activity = mActivity;
                if (activity != null) {
                    activity.clickSearch();
                }
                break;
            }
            // Listener 5, on addTws, which is visible only when pageType equals PAGE_MY. Any other
            // sourceId matches no case and does nothing.
            case 5: {
                // localize variables for thread safety
                com.meldero.am.tws.view.MainActivity activity = mActivity;
                if (activity != null) {
                    activity.addNewTws();
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): pageType
        flag 1 (0x2L): activity
        flag 2 (0x4L): info
        flag 3 (0x8L): null
    flag mapping end*/
}
