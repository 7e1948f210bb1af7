/*
 * Keeps one list row in step with a TwsListItemBean, a row position and a TwsListAdapter. Setters
 * and field-change callbacks only OR bits into mDirtyFlags and ask for a rebind. executeBindings
 * then snapshots and clears those bits, reads the bean's four observable fields, re-registers
 * listeners on them, and writes text, visibility and an icon into the row's views for just the
 * bits that were set. A click on the row container reaches _internalCallbackOnClick, which passes
 * the current bean and position to the adapter. The constructor ends with invalidateAll so the
 * first pass draws every view and attaches the click listener.
 */
package com.meldero.am.tws.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;

/**
 * Acts as the listener behind mCallback6; clicks from that callback arrive in
 * _internalCallbackOnClick below.
 */
public class ItemTwsListBindingImpl extends ItemTwsListBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts are mapped, so null is what mapBindings receives for them.
        sIncludes = null;
        // loading_header_1 and ic_tws carry an id but no bound expression; mapBindings places them
        // in slots 8 and 9 of its result so the constructor can hand them to the superclass.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.loading_header_1, 8);
        sViewsWithIds.put(R.id.ic_tws, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Views with no id, kept here because expressions write into them: mboundView1 takes the
     * header visibility, mboundView2 a fixed string and mboundView3 the click listener.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.RelativeLayout mboundView3;
    // listeners
    private final android.view.View.OnClickListener mCallback6;

    /**
     * mapBindings walks root and fills a 10-slot array: slots 0 to 7 are the views written by
     * bindings, and slots 8 and 9 are the two id-only views listed above.
     */
    public ItemTwsListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ItemTwsListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable fields this binding can watch, matching registration
        // slots 0 to 3 used by executeBindings and onFieldChange.
        super(bindingComponent, root, 4
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        // mapBindings located these views by their tags; clearing each tag leaves it free for
        // other code.
        this.deleteTag.setTag(null);
        this.loadingPoint.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.RelativeLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.name.setTag(null);
        this.status.setTag(null);
        // Stores this binding on the root view so a later lookup on the same view finds it.
        setRootTag(root);
        // listeners
        mCallback6 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        // Sets only flag 0x80, which every update mask in executeBindings includes, so the first
        // pass reads all bean fields and also applies the fixed text and click listener that no
        // other flag redraws.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs because 0x80 already selects every view update, so other
                // pending bits add nothing.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any bit left set means a pass is still owed; executeBindings clears the whole value once
        // it starts.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a value to the setter that matches its BR id; an unknown id changes nothing and
     * returns false. For BR.position the Object is unboxed to int, so it must be a non-null
     * Integer or the cast throws.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.position == variableId) {
            setPosition((int) variable);
        }
        else if (BR.twsListItemBean == variableId) {
            setTwsListItemBean((com.meldero.am.tws.bean.TwsListItemBean) variable);
        }
        else if (BR.adapter == variableId) {
            setAdapter((com.meldero.am.tws.adapter.TwsListAdapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Flag 0x10 lies outside every update mask in executeBindings, so a new position redraws
     * nothing; it only matters when a click reads mPosition.
     */
    public void setPosition(int Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.position);
        super.requestRebind();
    }
    /**
     * Flag 0x20 is in every field mask, so swapping the bean rereads all four observable fields
     * and moves each listener registration to the new bean's fields.
     */
    public void setTwsListItemBean(@Nullable com.meldero.am.tws.bean.TwsListItemBean TwsListItemBean) {
        this.mTwsListItemBean = TwsListItemBean;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.twsListItemBean);
        super.requestRebind();
    }
    /**
     * Flag 0x40 appears only in mask 0xe8, so a new adapter refreshes the linkStatus read and the
     * status text but leaves the loading point and other views alone.
     */
    public void setAdapter(@Nullable com.meldero.am.tws.adapter.TwsListAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot passed to updateRegistration: 0 delCheck, 1 newName, 2 showHeader,
     * 3 linkStatus. A true result tells ViewDataBinding to schedule a rebind; any other slot
     * returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTwsListItemBeanDelCheck((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeTwsListItemBeanNewName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeTwsListItemBeanShowHeader((androidx.databinding.ObservableInt) object, fieldId);
            case 3 :
                return onChangeTwsListItemBeanLinkStatus((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Marks only 0x1, so just the delete icon's visibility and image are redrawn. A change
     * reported under any field id other than BR._all is ignored.
     */
    private boolean onChangeTwsListItemBeanDelCheck(androidx.databinding.ObservableInt TwsListItemBeanDelCheck, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 0x2 feeds only the name text.
     */
    private boolean onChangeTwsListItemBeanNewName(androidx.databinding.ObservableField<java.lang.String> TwsListItemBeanNewName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 0x4 feeds only the header container's visibility.
     */
    private boolean onChangeTwsListItemBeanShowHeader(androidx.databinding.ObservableInt TwsListItemBeanShowHeader, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 0x8 feeds the loading point visibility and the status text.
     */
    private boolean onChangeTwsListItemBeanLinkStatus(androidx.databinding.ObservableInt TwsListItemBeanLinkStatus, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and clear happen under the lock, so a setter that runs during this pass
        // sets fresh bits for the next pass instead of losing them.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int position = mPosition;
        int androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDelCheck = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDelCheck1 = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDelCheck2 = false;
        int deleteTagAndroidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDel = 0;
        androidx.databinding.ObservableInt twsListItemBeanLinkStatus = null;
        int androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanLinkStatus = 0;
        int AndroidViewViewGONEViewVISIBLE = 0;
        java.lang.String twsListItemBeanNewNameGet = null;
        int androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader1 = 0;
        com.meldero.am.tws.adapter.TwsListAdapter adapter = mAdapter;
        int CommonUtilsGetStringAdapterGetStatusAndroidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanLinkStatus = 0;
        androidx.databinding.ObservableInt twsListItemBeanDelCheck = null;
        androidx.databinding.ObservableField<java.lang.String> twsListItemBeanNewName = null;
        androidx.databinding.ObservableInt twsListItemBeanShowHeader = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader = false;
        int AndroidViewViewGONEViewVISIBLE1 = 0;
        int AndroidViewViewGONEViewVISIBLE2 = 0;
        com.meldero.am.tws.bean.TwsListItemBean twsListItemBean = mTwsListItemBean;

        // 0xef is the union of the masks below, that is every input bit except position.
        if ((dirtyFlags & 0xefL) != 0) {


            // 0xa1 combines the full-redraw bit 0x80, the bean bit 0x20 and the delCheck bit 0x1.
            if ((dirtyFlags & 0xa1L) != 0) {
                    if (twsListItemBean != null) {
                        // read twsListItemBean.delCheck
                        twsListItemBeanDelCheck = twsListItemBean.delCheck;
                    }
                    // Registering slot 0 on the current delCheck is what lets later set calls on
                    // it reach onFieldChange.
                    updateRegistration(0, twsListItemBeanDelCheck);


                    // With no bean or no field the value stays 0, so the delete icon ends up GONE.
                    if (twsListItemBeanDelCheck != null) {
                        // read twsListItemBean.delCheck.get()
                        androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDelCheck = twsListItemBeanDelCheck.get();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.delCheck.get()) == (0)
                    androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDelCheck1 = (androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDelCheck) == (0);
                if((dirtyFlags & 0xa1L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDelCheck1) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.delCheck.get()) == (0) ? View.GONE : View.VISIBLE
                    AndroidViewViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDelCheck1) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // Example: delCheck 2 gives VISIBLE with ic_sound_check, delCheck 1 gives VISIBLE
                // with ic_delete_check_normal, and delCheck 0 gives GONE with
                // ic_delete_check_normal.
                if((dirtyFlags & 0xa1L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDelCheck == (2)) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.delCheck.get()) == (2)
                    androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDelCheck2 = (androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDelCheck) == (2);
                    // read androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.delCheck.get()) == (2) ? @mipmap/ic_sound_check : @mipmap/ic_delete_check_normal
                    deleteTagAndroidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDel = ((androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDelCheck2) ? (com.meldero.am.tws.R.mipmap.ic_sound_check) : (com.meldero.am.tws.R.mipmap.ic_delete_check_normal));
            }

            // 0xa2 combines 0x80, 0x20 and the newName bit 0x2; a null bean or null field leaves
            // the text null.
            if ((dirtyFlags & 0xa2L) != 0) {


                    if (twsListItemBean != null) {
                        // read twsListItemBean.newName
                        twsListItemBeanNewName = twsListItemBean.newName;
                    }
                    updateRegistration(1, twsListItemBeanNewName);


                    if (twsListItemBeanNewName != null) {
                        // read twsListItemBean.newName.get()
                        twsListItemBeanNewNameGet = twsListItemBeanNewName.get();
                    }
            }
            // showHeader must equal exactly 1 for VISIBLE; 0, 2 or a missing bean all give GONE.
            if ((dirtyFlags & 0xa4L) != 0) {


                    if (twsListItemBean != null) {
                        // read twsListItemBean.showHeader
                        twsListItemBeanShowHeader = twsListItemBean.showHeader;
                    }
                    updateRegistration(2, twsListItemBeanShowHeader);


                    if (twsListItemBeanShowHeader != null) {
                        // read twsListItemBean.showHeader.get()
                        androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader1 = twsListItemBeanShowHeader.get();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.showHeader.get()) == (1)
                    androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader = (androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader1) == (1);
                if((dirtyFlags & 0xa4L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.showHeader.get()) == (1) ? View.VISIBLE : View.GONE
                    AndroidViewViewGONEViewVISIBLE1 = ((androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanShowHeader) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0xe8 adds the adapter bit 0x40 to the linkStatus mask, so an adapter change also
            // rereads linkStatus for the status text below.
            if ((dirtyFlags & 0xe8L) != 0) {


                    if (twsListItemBean != null) {
                        // read twsListItemBean.linkStatus
                        twsListItemBeanLinkStatus = twsListItemBean.linkStatus;
                    }
                    updateRegistration(3, twsListItemBeanLinkStatus);


                    if (twsListItemBeanLinkStatus != null) {
                        // read twsListItemBean.linkStatus.get()
                        androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanLinkStatus = twsListItemBeanLinkStatus.get();
                    }
                // Example: linkStatus 1 shows the loading point; 0, 2 or a missing bean (read as
                // 0) hide it.
                if((dirtyFlags & 0xa8L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanLinkStatus == (1)) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.linkStatus.get()) == (1) ? View.VISIBLE : View.GONE
                    AndroidViewViewGONEViewVISIBLE2 = ((androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanLinkStatus == (1)) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The adapter maps linkStatus to a value that CommonUtils.getString turns into the
            // status text; with no adapter, 0 is passed in its place.
            if ((dirtyFlags & 0xe8L) != 0) {



                    // read CommonUtils.getString(adapter != null ? adapter.getStatus(androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.linkStatus.get())) : 0)
                    CommonUtilsGetStringAdapterGetStatusAndroidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanLinkStatus = com.meldero.am.tws.utils.CommonUtils.getString(((adapter) != (null)) ? (adapter.getStatus(androidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanLinkStatus)) : (0));
            }
        }
        // batch finished
        if ((dirtyFlags & 0xa8L) != 0) {

            this.loadingPoint.setVisibility(AndroidViewViewGONEViewVISIBLE2);
        }
        // Flag 0x80 is set only by invalidateAll, so the fixed text and the click listener are
        // applied on the first pass and after any later full invalidate.
        if ((dirtyFlags & 0x80L) != 0) {

            this.mboundView2.setText(com.meldero.am.tws.utils.CommonUtils.getString(R.string.is_scan));
            this.mboundView3.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0xa2L) != 0) {

            // TextViewBindingAdapter.setText skips the write when the text is unchanged, which
            // avoids needless relayout.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, twsListItemBeanNewNameGet);
        }
        if ((dirtyFlags & 0xa4L) != 0) {

            this.mboundView1.setVisibility(AndroidViewViewGONEViewVISIBLE1);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            // Visibility and image come from the same delCheck read, so they always change
            // together.
            this.deleteTag.setVisibility(AndroidViewViewGONEViewVISIBLE);
            com.meldero.am.tws.helper.ImageHelper.loadMipmapResource(this.deleteTag, deleteTagAndroidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanDel);
        }
        if ((dirtyFlags & 0xe8L) != 0) {

            this.status.setText(CommonUtilsGetStringAdapterGetStatusAndroidxDatabindingViewDataBindingSafeUnboxTwsListItemBeanLinkStatus);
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
        // The fields are read at click time, so the adapter receives the bean and position current
        // when the row is tapped. With no adapter the click is dropped, while a null bean is
        // passed on unchanged.
        if (adapterJavaLangObjectNull) {



            adapter.clickItem(twsListItemBean, position);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): twsListItemBean.delCheck
        flag 1 (0x2L): twsListItemBean.newName
        flag 2 (0x4L): twsListItemBean.showHeader
        flag 3 (0x8L): twsListItemBean.linkStatus
        flag 4 (0x10L): position
        flag 5 (0x20L): twsListItemBean
        flag 6 (0x40L): adapter
        flag 7 (0x80L): null
        flag 8 (0x100L): androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.delCheck.get()) == (0) ? View.GONE : View.VISIBLE
        flag 9 (0x200L): androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.delCheck.get()) == (0) ? View.GONE : View.VISIBLE
        flag 10 (0x400L): androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.delCheck.get()) == (2) ? @mipmap/ic_sound_check : @mipmap/ic_delete_check_normal
        flag 11 (0x800L): androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.delCheck.get()) == (2) ? @mipmap/ic_sound_check : @mipmap/ic_delete_check_normal
        flag 12 (0x1000L): androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.showHeader.get()) == (1) ? View.VISIBLE : View.GONE
        flag 13 (0x2000L): androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.showHeader.get()) == (1) ? View.VISIBLE : View.GONE
        flag 14 (0x4000L): androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.linkStatus.get()) == (1) ? View.VISIBLE : View.GONE
        flag 15 (0x8000L): androidx.databinding.ViewDataBinding.safeUnbox(twsListItemBean.linkStatus.get()) == (1) ? View.VISIBLE : View.GONE
    flag mapping end*/
}
