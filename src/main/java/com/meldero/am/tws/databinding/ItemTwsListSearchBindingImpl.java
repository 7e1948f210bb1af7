/*
 * Keeps a search-list row in step with a TwsListItemBean, its position and a TwsListAdapter,
 * watching only the bean's newName and showHeader. Setters and field-change callbacks OR bits into
 * mDirtyFlags and request a rebind. executeBindings snapshots and clears the bits, re-registers
 * listeners on the two fields, and updates the header visibility and the name text for just the
 * bits set. A click on the root RelativeLayout reaches _internalCallbackOnClick, which passes the
 * current bean and position to the adapter. The listener and the first full draw come from the
 * invalidateAll call at the end of the constructor.
 */
package com.meldero.am.tws.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;

public class ItemTwsListSearchBindingImpl extends ItemTwsListSearchBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // ic_tws has an id but no bound expression; mapBindings puts it in slot 3.
        sViewsWithIds.put(R.id.ic_tws, 3);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback7;

    /**
     * mapBindings fills a 4-slot array: slots 0 to 2 are the views written by bindings and slot 3
     * is the icon.
     */
    public ItemTwsListSearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemTwsListSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 matches the registration slots: 0 for newName and 1 for showHeader.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.header.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.name.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        // Sets only 0x20, which every mask in executeBindings includes, so the first pass reads
        // both fields and attaches the root click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs because 0x20 alone already selects every view update.
                mDirtyFlags = 0x20L;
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

    /**
     * An unknown id changes nothing and returns false. For BR.position the value must be a
     * non-null Integer, or the unboxing cast throws.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.position == variableId) {
            setPosition((int) variable);
        }
        else if (BR.adapter == variableId) {
            setAdapter((com.meldero.am.tws.adapter.TwsListAdapter) variable);
        }
        else if (BR.twsListItemBean == variableId) {
            setTwsListItemBean((com.meldero.am.tws.bean.TwsListItemBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Flag 0x4 is outside every update mask, so a new position redraws nothing and is only read on
     * click.
     */
    public void setPosition(int Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.position);
        super.requestRebind();
    }
    /**
     * Flag 0x8 is also outside every update mask; the adapter is used only when the row is
     * clicked.
     */
    public void setAdapter(@Nullable com.meldero.am.tws.adapter.TwsListAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }
    /**
     * Flag 0x10 is in both field masks, so a new bean rereads newName and showHeader and moves
     * both registrations.
     */
    public void setTwsListItemBean(@Nullable com.meldero.am.tws.bean.TwsListItemBean TwsListItemBean) {
        this.mTwsListItemBean = TwsListItemBean;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.twsListItemBean);
        super.requestRebind();
    }

    /**
     * Slot 0 is newName and slot 1 is showHeader, as registered in executeBindings; a true result
     * makes ViewDataBinding schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTwsListItemBeanNewName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeTwsListItemBeanShowHeader((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Only a change under BR._all marks 0x1, which redraws just the name.
     */
    private boolean onChangeTwsListItemBeanNewName(androidx.databinding.ObservableField<java.lang.String> TwsListItemBeanNewName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only a change under BR._all marks 0x2, which redraws just the header visibility.
     */
    private boolean onChangeTwsListItemBeanShowHeader(androidx.databinding.ObservableInt TwsListItemBeanShowHeader, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and clear happen under the lock, so bits set by a setter during this pass
        // survive for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int position = mPosition;
        androidx.databinding.ObservableInt twsListItemBeanShowHeader = null;
        int AndroidViewViewGONEViewVISIBLE1 = 0;
        com.meldero.am.tws.bean.TwsListItemBean twsListItemBean = mTwsListItemBean;
        androidx.databinding.ObservableField<java.lang.String> twsListItemBeanNewName = null;
        java.lang.String twsListItemBeanNewNameGet = null;
        com.meldero.am.tws.adapter.TwsListAdapter adapter = mAdapter;
        boolean androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader = false;
        int androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader1 = 0;

        // 0x33 is the union of both field masks; when only position or adapter changed, nothing
        // below runs.
        if ((dirtyFlags & 0x33L) != 0) {


            if ((dirtyFlags & 0x32L) != 0) {


                    if (twsListItemBean != null) {
                        // read twsListItemBean.showHeader
                        twsListItemBeanShowHeader = twsListItemBean.showHeader;
                    }
                    // This local holds showHeader. Registering null drops the
                    // listener on the previous bean's field.
                    updateRegistration(1, twsListItemBeanShowHeader);


                    // With no bean or field the value stays 0, so the header is GONE. Example:
                    // showHeader 1 shows it, while 0 or 2 hides it.
                    if (twsListItemBeanShowHeader != null) {
                        // read twsListItemBean.showHeader.get()
                        androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader1 = twsListItemBeanShowHeader.get();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.showHeader.get()) == (1)
                    androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader = (androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader1) == (1);
                if((dirtyFlags & 0x32L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.showHeader.get()) == (1) ? View.VISIBLE : View.GONE
                    AndroidViewViewGONEViewVISIBLE1 = ((androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x31 combines the full-redraw bit 0x20, the bean bit 0x10 and the newName bit 0x1.
            if ((dirtyFlags & 0x31L) != 0) {


                    if (twsListItemBean != null) {
                        // read twsListItemBean.newName
                        twsListItemBeanNewName = twsListItemBean.newName;
                    }
                    updateRegistration(0, twsListItemBeanNewName);


                    if (twsListItemBeanNewName != null) {
                        // read twsListItemBean.newName.get()
                        twsListItemBeanNewNameGet = twsListItemBeanNewName.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x32L) != 0) {

            this.header.setVisibility(AndroidViewViewGONEViewVISIBLE1);
        }
        // Only the full-redraw flag attaches the listener, and it stays attached across later
        // passes.
        if ((dirtyFlags & 0x20L) != 0) {

            this.mboundView0.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, twsListItemBeanNewNameGet);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // position
        int position = mPosition;
        // adapter != null
        boolean adapterJavaLangObjectNull = false;
        // adapter
        com.meldero.am.tws.adapter.TwsListAdapter adapter = mAdapter;
        // twsListItemBean
        com.meldero.am.tws.bean.TwsListItemBean twsListItemBean = mTwsListItemBean;



        // adapter != null
        adapterJavaLangObjectNull = (adapter) != (null);
        // The fields are read at click time, so the adapter gets the bean and position current at
        // the tap. With no adapter the click is dropped, while a null bean is passed through as
        // is.
        if (adapterJavaLangObjectNull) {



            adapter.clickItem(twsListItemBean, position);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): twsListItemBean.newName
        flag 1 (0x2L): twsListItemBean.showHeader
        flag 2 (0x4L): position
        flag 3 (0x8L): adapter
        flag 4 (0x10L): twsListItemBean
        flag 5 (0x20L): null
        flag 6 (0x40L): androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.showHeader.get()) == (1) ? View.VISIBLE : View.GONE
        flag 7 (0x80L): androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.showHeader.get()) == (1) ? View.VISIBLE : View.GONE
    flag mapping end*/
}
