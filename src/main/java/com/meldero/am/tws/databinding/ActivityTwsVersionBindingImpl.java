/*
 * Binds the version-check layout. It maps thirteen view slots, sets five fixed strings, and routes
 * two clicks to the activity: back on mboundView1, and update on the update view. No observable
 * data is watched. A full refresh (0x4) sets texts and listeners, and setActivity (0x2) only
 * records the new activity for the click handlers to read. Construction ends with invalidateAll,
 * so the first pass fills the views.
 */
package com.meldero.am.tws.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;

/**
 * Acting as the callback listener lets both OnClickListeners report their source id to
 * _internalCallbackOnClick.
 */
public class ActivityTwsVersionBindingImpl extends ActivityTwsVersionBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    /**
     * Five views are located by id alone (slots 8 to 12). Slots 0 to 7 are found through layout
     * tags.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_layout, 8);
        sViewsWithIds.put(R.id.title_text, 9);
        sViewsWithIds.put(R.id.new_version, 10);
        sViewsWithIds.put(R.id.version, 11);
        sViewsWithIds.put(R.id.new_des_tws, 12);
    }
    /**
     * Slot 0 is the root layout and slot 1 is the back image. Neither has a public field.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @Nullable
    private final android.view.View.OnClickListener mCallback62;
    @Nullable
    private final android.view.View.OnClickListener mCallback61;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings fills a 13-slot array, which the private constructor unpacks.
     */
    public ActivityTwsVersionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityTwsVersionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observable registrations, which is why onFieldChange always
        // returns false. The slot-to-parameter mapping is: 8 header, 3 newDesTag, 12 newDesTws, 10
        // newVersion, 6 pleaseGoToGooglePlay, 9 titleText, 7 update, 11 version, 2 versionTitle, 5
        // warningInfo, 4 warningTitle.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        // Only tag-located views are cleared here. The id-located slots 8 to 12 are left
        // untouched.
        this.newDesTag.setTag(null);
        this.pleaseGoToGooglePlay.setTag(null);
        this.update.setTag(null);
        this.versionTitle.setTag(null);
        this.warningInfo.setTag(null);
        this.warningTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback62 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 2);
        // Id 1 maps to goBack and id 2 to update, matching the cases in _internalCallbackOnClick.
        mCallback61 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the only bit that executeBindings checks, so this replacement triggers
                // the full refresh.
                mDirtyFlags = 0x4L;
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
        // Unknown ids return false. A mistyped value fails at the cast.
        if (BR.info == variableId) {
            setInfo((com.meldero.am.tws.bean.TwsDetailInfoBean) variable);
        }
        else if (BR.activity == variableId) {
            setActivity((com.meldero.am.tws.view.TwsVersionActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setInfo(@Nullable com.meldero.am.tws.bean.TwsDetailInfoBean Info) {
        // Stored only. No bit is set and no view depends on it.
        this.mInfo = Info;
    }
    @Override
    public void setActivity(@Nullable com.meldero.am.tws.view.TwsVersionActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x2 is not checked in executeBindings, so no view changes. The handlers read the
            // new mActivity at click time.
            mDirtyFlags |= 0x2L;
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
            // The snapshot is taken and cleared under the lock, so bits set during the pass
            // schedule another one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.meldero.am.tws.view.TwsVersionActivity activity = mActivity;
        int newDesTagComMelderoAmTwsUtilsCommonUtilsGetStringR2newDesInfo = 0;

        int versionTitleComMelderoAmTwsUtilsCommonUtilsGetStringR2findNew = 0;

        int warningInfoComMelderoAmTwsUtilsCommonUtilsGetStringR2newDesWarningInfo = 0;
        int pleaseGoToGooglePlayComMelderoAmTwsUtilsCommonUtilsGetStringR2pleaseGoToGoogle = 0;
        int warningTitleComMelderoAmTwsUtilsCommonUtilsGetStringR2newDesWarning = 0;

        // The strings depend on no variable, so they load once per full refresh. The returned int
        // is passed to TextView.setText(int) as a resource id.
        if ((dirtyFlags & 0x4L) != 0) {


                // read @string/new_des_info
                newDesTagComMelderoAmTwsUtilsCommonUtilsGetStringR2newDesInfo = com.meldero.am.tws.utils.CommonUtils.getString(R.string.new_des_info);
                // read @string/please_go_to_google
                pleaseGoToGooglePlayComMelderoAmTwsUtilsCommonUtilsGetStringR2pleaseGoToGoogle = com.meldero.am.tws.utils.CommonUtils.getString(R.string.please_go_to_google);
                // read @string/find_new
                versionTitleComMelderoAmTwsUtilsCommonUtilsGetStringR2findNew = com.meldero.am.tws.utils.CommonUtils.getString(R.string.find_new);
                // read @string/new_des_warning_info
                warningInfoComMelderoAmTwsUtilsCommonUtilsGetStringR2newDesWarningInfo = com.meldero.am.tws.utils.CommonUtils.getString(R.string.new_des_warning_info);
                // read @string/new_des_warning
                warningTitleComMelderoAmTwsUtilsCommonUtilsGetStringR2newDesWarning = com.meldero.am.tws.utils.CommonUtils.getString(R.string.new_des_warning);
        }
        // Only these five texts and two listeners are set. The views in slots 8 to 12 get nothing
        // from this pass.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView1.setOnClickListener(mCallback61);
            this.newDesTag.setText(newDesTagComMelderoAmTwsUtilsCommonUtilsGetStringR2newDesInfo);
            this.pleaseGoToGooglePlay.setText(pleaseGoToGooglePlayComMelderoAmTwsUtilsCommonUtilsGetStringR2pleaseGoToGoogle);
            this.update.setOnClickListener(mCallback62);
            this.versionTitle.setText(versionTitleComMelderoAmTwsUtilsCommonUtilsGetStringR2findNew);
            this.warningInfo.setText(warningInfoComMelderoAmTwsUtilsCommonUtilsGetStringR2newDesWarningInfo);
            this.warningTitle.setText(warningTitleComMelderoAmTwsUtilsCommonUtilsGetStringR2newDesWarning);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Id 1 calls goBack and id 2 calls update. Each case reads mActivity into a local and does
        // nothing when it is null.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity
                com.meldero.am.tws.view.TwsVersionActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.goBack();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity
                com.meldero.am.tws.view.TwsVersionActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.update();
                }
                break;
            }
        }
    }
}
