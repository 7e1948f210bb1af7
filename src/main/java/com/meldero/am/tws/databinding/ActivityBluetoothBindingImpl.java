/*
 * Concrete binding for activity_bluetooth. It captures 15 views from the root, fills fixed texts,
 * wires four clickable rows and swaps four check images according to four ObservableBoolean fields
 * of the PermissionInfoBean. Setters and observable callbacks only record which inputs changed, as
 * bits in mDirtyFlags, and then request a rebind. executeBindings later takes and clears those
 * bits and updates only the views whose inputs changed. Clicks arrive through four listener
 * objects tagged 1 to 4, and _internalCallbackOnClick routes each one to a BluetoothActivity
 * method.
 */
package com.meldero.am.tws.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;
import com.meldero.am.tws.helper.ImageHelper;
import com.meldero.am.tws.utils.CommonUtils;

public class ActivityBluetoothBindingImpl extends ActivityBluetoothBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts and no views found only by id are declared, so mapBindings locates all
     * 15 views through their binding tags.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Each mboundViewN is the view stored at index N of the bindings array. Index 9 is boothUse,
     * which goes to the superclass instead.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView10;
    @NonNull
    private final android.widget.ImageView mboundView11;
    @NonNull
    private final android.widget.LinearLayout mboundView12;
    @NonNull
    private final android.widget.TextView mboundView13;
    @NonNull
    private final android.widget.ImageView mboundView14;
    @NonNull
    private final android.widget.TextView mboundView2;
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
    /**
     * Created once in the constructor and attached to their rows in executeBindings. The source id
     * each one carries picks the activity method to call.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallbackOpenBluetooth;
    @Nullable
    private final android.view.View.OnClickListener mCallbackAllowLocation;
    @Nullable
    private final android.view.View.OnClickListener mCallbackAllowBooth;
    @Nullable
    private final android.view.View.OnClickListener mCallbackOpenLocation;

    public ActivityBluetoothBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for 15 slots, indices 0 to 14, one for each tagged view in the layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityBluetoothBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is how many observables this binding can register, matching the local field ids 0
        // to 3 handled in onFieldChange.
        super(bindingComponent, root, 4
            , (android.widget.LinearLayout) bindings[9]
            );
        // Clearing each tag removes the binding marker from the view once the view has been
        // captured into its field.
        this.boothUse.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.ImageView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.LinearLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.ImageView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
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
        // Links the root view to this binding so that a later bind(view) call returns this
        // instance.
        setRootTag(root);
        // listeners
        mCallbackOpenBluetooth = new com.meldero.am.tws.generated.callback.OnClickListener(this, 4);
        // Source ids: 1 is allowLocation, 2 is openLocation, 3 is allowBooth and 4 is
        // openBluetooth. They must match the cases in _internalCallbackOnClick.
        mCallbackAllowLocation = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        mCallbackAllowBooth = new com.meldero.am.tws.generated.callback.OnClickListener(this, 3);
        mCallbackOpenLocation = new com.meldero.am.tws.generated.callback.OnClickListener(this, 2);
        // Forces a full first pass, so texts, listeners and images are set before the screen is
        // first drawn.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x80 is set, but the image masks 0x91, 0x92, 0x94 and 0x98 all contain
                // 0x80, so a full pass recomputes every image as well as the static texts.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Pending while any dirty bit remains. executeBindings clears all of them at once.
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
     * Routes a value by its BR id to the typed setter and returns false for ids this layout does
     * not declare. A value of the wrong type throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.info == variableId) {
            setInfo((com.meldero.am.tws.bean.PermissionInfoBean) variable);
        }
        else if (BR.blueToothStatus == variableId) {
            setBlueToothStatus((java.lang.Boolean) variable);
        }
        else if (BR.activity == variableId) {
            setActivity((com.meldero.am.tws.view.BluetoothActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x10 is in all four image masks, so a new info makes the next pass re-read all four
     * booleans and move the observers onto the new bean's fields.
     */
    public void setInfo(@Nullable com.meldero.am.tws.bean.PermissionInfoBean Info) {
        this.mInfo = Info;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }
    public void setBlueToothStatus(@Nullable java.lang.Boolean BlueToothStatus) {
        this.mBlueToothStatus = BlueToothStatus;
    }
    /**
     * Bit 0x40 is not in 0x9f or 0x80, so a new activity changes no view. Click handlers read
     * mActivity at click time instead.
     */
    public void setActivity(@Nullable com.meldero.am.tws.view.BluetoothActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateRegistration: 0 is bluetoothOpen, 1 is
     * locationAllow, 2 is bluetoothUse and 3 is locationOpen. Returning true makes the base class
     * request a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeInfoBluetoothOpen((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeInfoLocationAllow((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeInfoBluetoothUse((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeInfoLocationOpen((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Reacts only to whole-object notifications (BR._all), which ObservableBoolean.set sends. It
     * marks bit 0x1 so that only the bluetoothOpen image is recomputed.
     */
    private boolean onChangeInfoBluetoothOpen(androidx.databinding.ObservableBoolean InfoBluetoothOpen, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, marking bit 0x2 for locationAllow.
     */
    private boolean onChangeInfoLocationAllow(androidx.databinding.ObservableBoolean InfoLocationAllow, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, marking bit 0x4 for bluetoothUse.
     */
    private boolean onChangeInfoBluetoothUse(androidx.databinding.ObservableBoolean InfoBluetoothUse, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, marking bit 0x8 for locationOpen.
     */
    private boolean onChangeInfoLocationOpen(androidx.databinding.ObservableBoolean InfoLocationOpen, int fieldId) {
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
        // Takes and clears the bits under the lock. A change that arrives during this pass then
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Copying the variables to locals lets the whole pass see one consistent info and
        // activity, even if a setter runs on another thread.
        com.meldero.am.tws.bean.PermissionInfoBean info = mInfo;
        androidx.databinding.ObservableBoolean infoBluetoothOpen = null;
        boolean infoBluetoothOpen1 = false;
        androidx.databinding.ObservableBoolean infoLocationAllow = null;
        boolean infoLocationAllow1 = false;
        androidx.databinding.ObservableBoolean infoLocationOpen = null;
        boolean infoLocationOpen1 = false;
        int infoBluetoothUseImageMipmap = 0;
        com.meldero.am.tws.view.BluetoothActivity activity = mActivity;
        androidx.databinding.ObservableBoolean infoBluetoothUse = null;
        boolean infoBluetoothUse1 = false;
        int infoLocationAllowImageMipmap = 0;
        int infoLocationOpenImageMipmap = 0;
        int infoBluetoothOpenImageMipmap = 0;

        // 0x9f covers bits 0 to 4 and bit 7: any of the four booleans, info itself, or a full
        // pass.
        if ((dirtyFlags & 0x9fL) != 0) {


            // Example: after info.bluetoothOpen.set(true), only bit 0x1 is dirty. This branch
            // reads true and picks ic_sound_check. The other three branches skip because 0x1 is
            // not in 0x92, 0x94 or 0x98.
            if ((dirtyFlags & 0x91L) != 0) {
                    // With a null info the observable stays null, slot 0 loses its registration,
                    // and the flag stays false, so the normal image is shown.
                    if (info != null) {
                        // read info.bluetoothOpen
                        infoBluetoothOpen = info.bluetoothOpen;
                    }
                    // Moves the slot 0 listener onto the current observable, so a replaced bean
                    // stops driving this view.
                    updateRegistration(0, infoBluetoothOpen);


                    if (infoBluetoothOpen != null) {
                        // read info.bluetoothOpen.get()
                        infoBluetoothOpen1 = infoBluetoothOpen.get();
                    }
                if((dirtyFlags & 0x91L) != 0) {
                    if(infoBluetoothOpen1) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }


                    // read info.bluetoothOpen.get() ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
                    infoBluetoothOpenImageMipmap = infoBluetoothOpen1 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal;
            }
            // Same steps for locationAllow in slot 1. Its image goes to mboundView5.
            if ((dirtyFlags & 0x92L) != 0) {
                    if (info != null) {
                        // read info.locationAllow
                        infoLocationAllow = info.locationAllow;
                    }
                    updateRegistration(1, infoLocationAllow);


                    if (infoLocationAllow != null) {
                        // read info.locationAllow.get()
                        infoLocationAllow1 = infoLocationAllow.get();
                    }
                if((dirtyFlags & 0x92L) != 0) {
                    if(infoLocationAllow1) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read info.locationAllow.get() ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
                    infoLocationAllowImageMipmap = infoLocationAllow1 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal;
            }
            // Same steps for bluetoothUse in slot 2. Its image goes to mboundView11.
            if ((dirtyFlags & 0x94L) != 0) {
                    if (info != null) {
                        // read info.bluetoothUse
                        infoBluetoothUse = info.bluetoothUse;
                    }
                    updateRegistration(2, infoBluetoothUse);


                    if (infoBluetoothUse != null) {
                        // read info.bluetoothUse.get()
                        infoBluetoothUse1 = infoBluetoothUse.get();
                    }
                if((dirtyFlags & 0x94L) != 0) {
                    if(infoBluetoothUse1) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read info.bluetoothUse.get() ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
                    infoBluetoothUseImageMipmap = infoBluetoothUse1 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal;
            }
            // Same steps for locationOpen in slot 3. Its image goes to mboundView8.
            if ((dirtyFlags & 0x98L) != 0) {
                    if (info != null) {
                        // read info.locationOpen
                        infoLocationOpen = info.locationOpen;
                    }
                    updateRegistration(3, infoLocationOpen);


                    if (infoLocationOpen != null) {
                        // read info.locationOpen.get()
                        infoLocationOpen1 = infoLocationOpen.get();
                    }
                if((dirtyFlags & 0x98L) != 0) {
                    if(infoLocationOpen1) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read info.locationOpen.get() ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
                    infoLocationOpenImageMipmap = infoLocationOpen1 ? R.mipmap.ic_sound_check : R.mipmap.ic_sound_check_normal;
            }
        }
        // Runs only on a full pass. The texts come from string resources through CommonUtils, and
        // the four rows receive their click listeners.
        if ((dirtyFlags & 0x80L) != 0) {

            this.boothUse.setOnClickListener(mCallbackAllowBooth);
            this.mboundView1.setText(CommonUtils.getString(R.string.bluetooth_info_1));
            this.mboundView10.setText(CommonUtils.getString(R.string.bluetooth_info_6));
            this.mboundView12.setOnClickListener(mCallbackOpenBluetooth);
            this.mboundView13.setText(CommonUtils.getString(R.string.bluetooth_info_5));
            this.mboundView2.setText(CommonUtils.getString(R.string.bluetooth_info_2));
            this.mboundView3.setOnClickListener(mCallbackAllowLocation);
            this.mboundView4.setText(CommonUtils.getString(R.string.bluetooth_info_3));
            this.mboundView6.setOnClickListener(mCallbackOpenLocation);
            this.mboundView7.setText(CommonUtils.getString(R.string.bluetooth_info_4));
        }
        // Each image view is reloaded under the same mask that computed its mipmap id, so the id
        // is always filled in before it is used.
        if ((dirtyFlags & 0x94L) != 0) {

            ImageHelper.loadMipmapResource(this.mboundView11, infoBluetoothUseImageMipmap);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            ImageHelper.loadMipmapResource(this.mboundView14, infoBluetoothOpenImageMipmap);
        }
        if ((dirtyFlags & 0x92L) != 0) {

            ImageHelper.loadMipmapResource(this.mboundView5, infoLocationAllowImageMipmap);
        }
        if ((dirtyFlags & 0x98L) != 0) {

            ImageHelper.loadMipmapResource(this.mboundView8, infoLocationOpenImageMipmap);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Dispatches a click by source id. mActivity is read once into a local, so the null check
        // and the call see the same object. A click before setActivity, or after the activity is
        // set to null, does nothing.
        boolean activityJavaLangObjectNull = false;

        switch(sourceId) {
            // Source 1 comes from the mboundView3 row.
            case 1: {
                // localize variables for thread safety
                // activity
                com.meldero.am.tws.view.BluetoothActivity activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {


                    // activity.allowLocation()
                    activity.allowLocation();
                }
                break;
            }
            // Source 2 comes from the mboundView6 row.
            case 2: {
                // localize variables for thread safety
                // activity
                com.meldero.am.tws.view.BluetoothActivity activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {


                    // activity.openLocation()
                    activity.openLocation();
                }
                break;
            }
            // Source 3 comes from the boothUse row.
            case 3: {
                // localize variables for thread safety
                // activity
                com.meldero.am.tws.view.BluetoothActivity activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {


                    // activity.allowBooth()
                    activity.allowBooth();
                }
                break;
            }
            // Source 4 comes from the mboundView12 row.
            case 4: {
                // localize variables for thread safety
                // activity
                com.meldero.am.tws.view.BluetoothActivity activity = mActivity;
                // activity != null
                activityJavaLangObjectNull = activity != null;
                if (activityJavaLangObjectNull) {


                    // activity.openBluetooth()
                    activity.openBluetooth();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): info.bluetoothOpen
        flag 1 (0x2L): info.locationAllow
        flag 2 (0x4L): info.bluetoothUse
        flag 3 (0x8L): info.locationOpen
        flag 4 (0x10L): info
        flag 5 (0x20L): blueToothStatus
        flag 6 (0x40L): activity
        flag 7 (0x80L): null
        flag 8 (0x100L): info.locationAllow.get() ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
        flag 9 (0x200L): info.locationAllow.get() ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
        flag 10 (0x400L): info.locationOpen.get() ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
        flag 11 (0x800L): info.locationOpen.get() ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
        flag 12 (0x1000L): info.bluetoothUse.get() ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
        flag 13 (0x2000L): info.bluetoothUse.get() ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
        flag 14 (0x4000L): info.bluetoothOpen.get() ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
        flag 15 (0x8000L): info.bluetoothOpen.get() ? @mipmap/ic_sound_check : @mipmap/ic_sound_check_normal
    flag mapping end*/
}
