/*
 * Binds the name-editing screen. The nameEdit text is kept two-way in step with info.newName, the
 * clear image shows only while that text is non-empty, the warning shows only while
 * info.newNameLength exceeds 27, and back and clear taps go to the bound TwsSettingNameActivity.
 * info.newName and info.newNameLength are registered in slots 0 and 1; their changes, like calls
 * to setInfo, set dirty bits and request a rebind. executeBindings takes and clears the bits and
 * recomputes only what they touch, while typing flows back through nameEditTextAttrChanged.
 */
package com.meldero.am.tws.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;
import com.meldero.am.tws.utils.CommonUtils;

public class ActivityTwsSettingNameBindingImpl extends ActivityTwsSettingNameBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only header_layout is found by id (slot 6). Slots 0 to 5 come from tagged views, whose
        // tags the constructor clears.
        sViewsWithIds.put(R.id.header_layout, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.ImageView backImage;
    @NonNull
    private final android.widget.ImageView clearImage;
    /**
     * mCallback1 is attached to backImage and mCallback2 to clearImage.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener nameEditTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Fires on each text change of nameEdit once setTextWatcher installs it in the full-rebind
        // branch.
        @Override
        public void onChange() {
            // Inverse of info.newName.get()
            //         is info.newName.set((java.lang.String) callbackArg0)
            java.lang.String callbackArg0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(nameEdit);
            // localize variables for thread safety
            com.meldero.am.tws.bean.TwsDetailInfoBean info = mInfo;
            // info != null
            boolean infoJavaLangObjectNull = false;
            // info.newName
            androidx.databinding.ObservableField<java.lang.String> infoNewName = null;
            // info.newName != null
            boolean infoNewNameJavaLangObjectNull = false;



            // Writes only when info and info.newName both exist; with no bean bound, the typed
            // text stays only in the EditText.
            infoJavaLangObjectNull = (info) != (null);
            if (infoJavaLangObjectNull) {


                infoNewName = info.newName;

                infoNewNameJavaLangObjectNull = (infoNewName) != (null);
                if (infoNewNameJavaLangObjectNull) {




                    // Setting newName notifies slot 0, which sets bit 0x1 and schedules a rebind
                    // that writes the same text back to nameEdit.
                    infoNewName.set(callbackArg0);
                }
            }
        }
    };

    /**
     * Bit meanings are 0x1 for newName, 0x2 for newNameLength, 0x4 for info, 0x8 for activity and
     * 0x10 for a full rebind. The value is -1L until the constructor's invalidateAll sets it to
     * 0x10.
     */
    private long mDirtyFlags = -1L;

    public ActivityTwsSettingNameBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count 7 covers indices 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityTwsSettingNameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 observable slots are 0 for info.newName and 1 for info.newNameLength, matching
        // onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.backImage = (android.widget.ImageView) bindings[1];
        this.backImage.setTag(null);
        this.clearImage = (android.widget.ImageView) bindings[4];
        this.clearImage.setTag(null);
        this.nameEdit.setTag(null);
        this.titleText.setTag(null);
        this.warning.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 2);
        mCallback1 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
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
        // Accepts BR.info and BR.activity; any other id returns false.
        if (BR.info == variableId) {
            setInfo((com.meldero.am.tws.bean.TwsDetailInfoBean) variable);
        }
        else if (BR.activity == variableId) {
            setActivity((com.meldero.am.tws.view.TwsSettingNameActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setInfo(@Nullable com.meldero.am.tws.bean.TwsDetailInfoBean Info) {
        this.mInfo = Info;
        synchronized(this) {
            // Bit 0x4 lies in both the 0x15 and 0x16 masks, so a new bean refreshes the text, the
            // clear image and the warning together.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }
    public void setActivity(@Nullable com.meldero.am.tws.view.TwsSettingNameActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x8 lies outside every mask that executeBindings tests, so no view changes; taps
            // read mActivity directly.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeInfoNewName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeInfoNewNameLength((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInfoNewName(androidx.databinding.ObservableField<java.lang.String> InfoNewName, int fieldId) {
        // Only BR._all, the id an observable field notifies on set, sets the bit; returning true
        // schedules a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeInfoNewNameLength(androidx.databinding.ObservableInt InfoNewNameLength, int fieldId) {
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // info is read once into a local, and every read below uses that local.
        com.meldero.am.tws.bean.TwsDetailInfoBean info = mInfo;
        java.lang.String infoNewNameGet = null;
        androidx.databinding.ObservableInt infoNewNameLength = null;
        androidx.databinding.ObservableField<java.lang.String> infoNewName = null;
        int infoNewNameLengthGet = 0;
        boolean infoNewNameLengthInt27 = false;
        int infoNewNameLengthInt27ViewVISIBLEViewGONE = 0;
        int infoNewNameGetLength = 0;
        boolean infoNewNameGetLengthInt0 = false;
        int infoNewNameGetLengthInt0ViewVISIBLEViewGONE = 0;

        // Mask 0x17 is any bit other than the activity bit 0x8.
        if ((dirtyFlags & 0x17L) != 0) {
            // Mask 0x15 means newName changed, info changed, or a full rebind.
            if((dirtyFlags & 0x15L) != 0) {
                        // read info != null ? info.newName : null
                        infoNewName = ((info) != (null)) ? (info.newName) : (null);
                // Registers the current newName, or null when info is null, so a field from a
                // replaced bean no longer triggers rebinds.
                updateRegistration(0, infoNewName);


                if (infoNewName != null) {
                    // read info.newName.get()
                    infoNewNameGet = infoNewName.get();
                }
                        // Null text counts as length 0. For example, "ab" gives 2 and a VISIBLE
                        // clear image, while "" or null gives GONE.
                        if(infoNewNameGet != null) {
                            // read info.newName.get().length()
                            infoNewNameGetLength = infoNewNameGet.length();
                        }


                        // read info.newName.get().length() > 0
                        infoNewNameGetLengthInt0 = infoNewNameGetLength != 0;
                if((dirtyFlags & 0x15L) != 0) {
                    if(infoNewNameGetLengthInt0) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                // read info.newName.get().length() > 0 ? View.VISIBLE : View.GONE
                infoNewNameGetLengthInt0ViewVISIBLEViewGONE = ((infoNewNameGetLengthInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Mask 0x16 means newNameLength changed, info changed, or a full rebind.
            if((dirtyFlags & 0x16L) != 0) {
                        // read info != null ? info.newNameLength : null
                        infoNewNameLength = ((info) != (null)) ? (info.newNameLength) : (null);
                updateRegistration(1, infoNewNameLength);


                // A null info or newNameLength leaves the length at 0, which hides the warning. A
                // length of 28 shows it, while 27 keeps it GONE.
                if (infoNewNameLength != null) {
                    // read info.newNameLength.get()
                    infoNewNameLengthGet = infoNewNameLength.get();
                }
                // read info.newNameLength.get() > 27
                infoNewNameLengthInt27 = infoNewNameLengthGet > 27;
                if((dirtyFlags & 0x16L) != 0) {
                    if(infoNewNameLengthInt27) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                // read info.newNameLength.get() > 27 ? View.VISIBLE : View.GONE
                infoNewNameLengthInt27ViewVISIBLEViewGONE = ((infoNewNameLengthInt27) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // The listeners, hint, title and text watcher are set only on a full rebind, so they are
        // installed once rather than on every keystroke.
        if ((dirtyFlags & 0x10L) != 0) {
            this.backImage.setOnClickListener(mCallback1);
            this.clearImage.setOnClickListener(mCallback2);
            this.nameEdit.setHint(CommonUtils.getString(R.string.edit_name_hint_new));
            // The null before, on and after callbacks leave only the inverse listener, which
            // pushes each edit into info.newName.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameEditTextAttrChanged);
            this.titleText.setText(CommonUtils.getString(R.string.title));
        }
        // Uses the values computed under the same 0x15 mask above.
        if ((dirtyFlags & 0x15L) != 0) {
            this.clearImage.setVisibility(infoNewNameGetLengthInt0ViewVISIBLEViewGONE);
            // TextViewBindingAdapter.setText leaves the EditText untouched when the text is
            // already equal, so a typed change echoed back from info.newName does not rewrite the
            // field.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameEdit, infoNewNameGet);
        }
        if ((dirtyFlags & 0x16L) != 0) {
            // Uses the visibility computed under the same 0x16 mask.
            this.warning.setVisibility(infoNewNameLengthInt27ViewVISIBLEViewGONE);
        }
    }
    // 1: back button, 2: clear button
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The ids come from the constructor: 1 for backImage and 2 for clearImage.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingNameActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                // The local copy guards against a concurrent setActivity. Taps made while no
                // activity is bound are ignored.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.goBack();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsSettingNameActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    // The clear tap is forwarded only when an activity is bound.
                    activity.clearEdit();
                }
                break;
            }
        }
    }
}
