/*
 * Binds the device detail screen to three inputs: a TwsDetailInfoBean, the static
 * MMKVUtils.sDetailInfo state, and a TwsDetailActivity that handles clicks. Setters and
 * observable-field callbacks OR bits into mDirtyFlags and ask for a rebind. executeBindings later
 * takes and clears those bits under the object lock, then touches only the views whose inputs
 * changed. The noise-mode buttons and the new tag read MMKVUtils.sDetailInfo directly, not a set
 * variable, so they refresh when its observable fields fire. Every clickable view gets a listener
 * carrying an integer source id, and _internalCallbackOnClick maps that id to an activity method.
 */
package com.meldero.am.tws.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.meldero.am.tws.BR;
import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.TwsDetailInfoBean;
import com.meldero.am.tws.utils.CommonUtils;
import com.meldero.am.tws.utils.MMKVUtils;
import com.meldero.am.tws.view.TwsDetailActivity;

import skin.support.content.res.SkinCompatResources;

/**
 * Implements the callback Listener so that each OnClickListener built in the constructor can hand
 * its source id back to _internalCallbackOnClick on this same object.
 */
public class ActivityTwsDetailBindingImpl extends ActivityTwsDetailBinding implements com.meldero.am.tws.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings fills the bindings array only from tagged
        // views and from the id table below.
        sIncludes = null;
        // Maps view ids that carry no binding expression to slots 33 to 47 of the bindings array.
        // The constructor casts those slots directly; for example header_layout lands in slot 33
        // and is passed on as the RelativeLayout argument.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_layout, 33);
        sViewsWithIds.put(R.id.main, 34);
        sViewsWithIds.put(R.id.progress_layout, 35);
        sViewsWithIds.put(R.id.progress_l_1, 36);
        sViewsWithIds.put(R.id.left, 37);
        sViewsWithIds.put(R.id.right, 38);
        sViewsWithIds.put(R.id.charge, 39);
        sViewsWithIds.put(R.id.light_color, 40);
        sViewsWithIds.put(R.id.progress_l_4, 41);
        sViewsWithIds.put(R.id.try_again, 42);
        sViewsWithIds.put(R.id.view_1, 43);
        sViewsWithIds.put(R.id.view_3, 44);
        sViewsWithIds.put(R.id.view_2, 45);
        sViewsWithIds.put(R.id.name_title, 46);
        sViewsWithIds.put(R.id.rl_left, 47);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.ImageView mboundView10;
    @NonNull
    private final FrameLayout mboundView15;
    @NonNull
    private final ImageView mboundView16;
    @NonNull
    private final FrameLayout mboundView17;
    @NonNull
    private final ImageView mboundView18;
    @NonNull
    private final FrameLayout mboundView19;
    @NonNull
    private final ImageView mboundView20;
    @NonNull
    private final LinearLayout mboundView24;
    @NonNull
    private final LinearLayout mboundView26;
    @NonNull
    private final LinearLayout mboundView28;
    @NonNull
    private final android.widget.ImageView mboundView3;
    @NonNull
    private final LinearLayout mboundView30;
    // listeners
    private final View.OnClickListener mCallback67;
    private final View.OnClickListener mCallback70;
    private final View.OnClickListener mCallback68;
    private final View.OnClickListener mCallback71;
    private final View.OnClickListener mCallback65;
    private final View.OnClickListener mCallback77;
    private final View.OnClickListener mCallback64;
    private final View.OnClickListener mCallback66;
    private final View.OnClickListener mCallback74;
    private final View.OnClickListener mCallback76;
    private final View.OnClickListener mCallback63;
    private final View.OnClickListener mCallback75;
    private final View.OnClickListener mCallback69;
    private final View.OnClickListener mCallback72;
    private final View.OnClickListener mCallback73;
    // variables
    // bits: 0x1 haveNew, 0x2 infoBean.newName, 0x4 deNoiseMode, 0x8 infoBean, 0x10 activity, 0x40 all
    private long mDirtyFlags = -1L;

    /**
     * The 48 is the size of the bindings array: slots 0 to 32 hold tagged views and slots 33 to 47
     * hold the ids from sViewsWithIds.
     */
    public ActivityTwsDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
    }
    private ActivityTwsDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable field slots this binding can register, and it matches
        // localFieldId 0 to 2 in onFieldChange and the ids passed to updateRegistration.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[31]
            , (com.meldero.am.tws.common.view.SkinGradientRoundProgressView) bindings[39]
            , (android.widget.FrameLayout) bindings[11]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.RelativeLayout) bindings[33]
            , (android.widget.TextView) bindings[27]
            , (com.meldero.am.tws.common.view.SkinGradientRoundProgressView) bindings[37]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.view.View) bindings[40]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[34]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[32]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[41]
            , (android.widget.FrameLayout) bindings[35]
            , (com.meldero.am.tws.common.view.SkinGradientRoundProgressView) bindings[38]
            , (android.widget.LinearLayout) bindings[47]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[42]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[22]
            , (android.widget.FrameLayout) bindings[43]
            , (android.widget.FrameLayout) bindings[45]
            , (android.widget.FrameLayout) bindings[44]
            );
        // Tags of bound views are cleared once mapBindings has located them, so that the tag
        // values no longer sit on the views.
        this.about.setTag(null);
        this.disconnectLayout.setTag(null);
        this.gifImg.setTag(null);
        this.gifImg1.setTag(null);
        this.language.setTag(null);
        this.light.setTag(null);
        this.light1.setTag(null);
        this.manual.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.ImageView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView15 = (android.widget.FrameLayout) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.ImageView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.FrameLayout) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (android.widget.ImageView) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView19 = (android.widget.FrameLayout) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView20 = (android.widget.ImageView) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView24 = (android.widget.LinearLayout) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView26 = (android.widget.LinearLayout) bindings[26];
        this.mboundView26.setTag(null);
        this.mboundView28 = (android.widget.LinearLayout) bindings[28];
        this.mboundView28.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView30 = (android.widget.LinearLayout) bindings[30];
        this.mboundView30.setTag(null);
        this.myTws.setTag(null);
        this.newTag.setTag(null);
        this.progressL2.setTag(null);
        this.progressL3.setTag(null);
        this.sound.setTag(null);
        this.sound1.setTag(null);
        this.titleText.setTag(null);
        this.tryAgainText.setTag(null);
        this.tvVoiceType1.setTag(null);
        this.tvVoiceType2.setTag(null);
        this.tvVoiceType3.setTag(null);
        // Stores this binding on the root view so the binding can be looked up again from that
        // view.
        setRootTag(root);
        // listeners
        mCallback67 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 5);
        mCallback70 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 8);
        mCallback68 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 6);
        mCallback71 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 9);
        mCallback65 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 3);
        mCallback77 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 15);
        mCallback64 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 2);
        mCallback66 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 4);
        mCallback74 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 12);
        mCallback76 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 14);
        mCallback63 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 1);
        mCallback75 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 13);
        mCallback69 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 7);
        mCallback72 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 10);
        mCallback73 = new com.meldero.am.tws.generated.callback.OnClickListener(this, 11);
        // Marks everything dirty so that the first executeBindings pass sets the static texts and
        // attaches all the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, but 0x40 alone is enough because every mask in
                // executeBindings includes it. For example 0x4a is 0x40, 0x8 and 0x2, so the title
                // path also runs on a full invalidation.
                mDirtyFlags = 0x40L;
        }
        // Schedules executeBindings instead of running it here, so several changes made in a row
        // are handled in a single pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The check reads the flags under the same lock the setters use, so a bit set on
            // another thread is seen here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches on the BR id. An id this layout does not declare returns false, which lets
        // the caller tell that the variable was not applied.
        boolean variableSet = true;
        if (BR.infoBean == variableId) {
            setInfoBean((com.meldero.am.tws.bean.TwsDetailInfoBean) variable);
        }
        else if (BR.activity == variableId) {
            setActivity((com.meldero.am.tws.view.TwsDetailActivity) variable);
        }
        else if (BR.twsListItemBean == variableId) {
            setTwsListItemBean((com.meldero.am.tws.bean.TwsListItemBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setInfoBean(@Nullable com.meldero.am.tws.bean.TwsDetailInfoBean InfoBean) {
        // The field is assigned before the dirty bit is set, so a pass triggered by this bit reads
        // the new bean.
        this.mInfoBean = InfoBean;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        // Observers of this binding object are notified on top of the view rebind that follows.
        notifyPropertyChanged(BR.infoBean);
        super.requestRebind();
    }
    @Override
    public void setActivity(@Nullable com.meldero.am.tws.view.TwsDetailActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }
    @Override
    public void setTwsListItemBean(@Nullable com.meldero.am.tws.bean.TwsListItemBean TwsListItemBean) {
        // Only stores the bean: no dirty bit is set and no rebind is requested, and
        // executeBindings never reads this field.
        this.mTwsListItemBean = TwsListItemBean;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 is sDetailInfo.haveNew, 1 is
        // infoBean.newName and 2 is sDetailInfo.deNoiseMode. A true return makes the base class
        // schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeMMKVUtilsSDetailInfoHaveNew((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeInfoBeanNewName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeMMKVUtilsSDetailInfoDeNoiseMode((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMMKVUtilsSDetailInfoHaveNew(androidx.databinding.ObservableInt MMKVUtilsSDetailInfoHaveNew, int fieldId) {
        // Only BR._all is acted on, since an ObservableInt reports a change to its whole value
        // under that id; any other id returns false and no rebind is scheduled.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeInfoBeanNewName(androidx.databinding.ObservableField<java.lang.String> infoBeanNewName, int fieldId) {
        // Same pattern for the title source: a change to the current bean's newName sets 0x2, so
        // only the title path in executeBindings reruns.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMMKVUtilsSDetailInfoDeNoiseMode(androidx.databinding.ObservableInt MMKVUtilsSDetailInfoDeNoiseMode, int fieldId) {
        // Sets 0x4, which the 0x54 mask picks up, so the three noise-mode buttons are recomputed
        // together.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared in one locked step. A change that arrives while this
        // pass runs sets fresh bits and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String infoBeanNewName = null;
        boolean deNoiseModeIs1 = false;
        boolean deNoiseModeIs2 = false;
        boolean deNoiseModeIs3 = false;
        int newTagVisibility = 0;
        // mInfoBean and mActivity are read once into locals, so a setter running in parallel
        // cannot change them halfway through the pass.
        TwsDetailInfoBean infoBean = mInfoBean;
        ObservableField<java.lang.String> infoBeanNewName1 = null;
        TwsDetailActivity activity = mActivity;
        ObservableInt MMKVUtilsSDetailInfoHaveNew = null;
        ObservableInt MMKVUtilsSDetailInfoDeNoiseMode = null;
        int MMKVUtilsSDetailInfoHaveNewGetValue = 0;
        int MMKVUtilsSDetailInfoDeNoiseModeGetValue = 0;
        TwsDetailInfoBean MMKVUtilsSDetailInfo = null;
        Drawable voiceType1 = null;
        Drawable voiceType1Normal = null;
        Drawable voiceType2 = null;
        Drawable voiceType2Normal = null;
        Drawable voiceType3 = null;
        Drawable voiceType3Normal = null;
        Drawable transparentBg = null;
        Drawable buttonBg = null;

        // 0x4a covers a full invalidation, a replaced bean (0x8) or a change to newName (0x2).
        if ((dirtyFlags & 0x4aL) != 0) {
                if (infoBean != null) {
                    // read infoBean.newName
                    infoBeanNewName1 = infoBean.newName;
                }
                // Re-points slot 1 at the current bean's newName. When the bean or its field is
                // null, the slot is unregistered, so an old bean's field no longer triggers
                // rebinds.
                updateRegistration(1, infoBeanNewName1);

                if (infoBeanNewName1 != null) {
                    // read infoBean.newName.get()
                    infoBeanNewName = infoBeanNewName1.get();
                }
        }
        // 0x55 covers a full invalidation, activity, deNoiseMode and haveNew. sDetailInfo is
        // static, so it is read again on every pass that needs it.
        if ((dirtyFlags & 0x55L) != 0) {
                // read MMKVUtils.sDetailInfo
                MMKVUtilsSDetailInfo = MMKVUtils.sDetailInfo;
            // 0x41 covers a full invalidation or a haveNew change.
            if ((dirtyFlags & 0x41L) != 0) {
                    if (MMKVUtilsSDetailInfo != null) {
                        // read MMKVUtils.sDetailInfo.haveNew
                        MMKVUtilsSDetailInfoHaveNew = MMKVUtilsSDetailInfo.haveNew;
                    }
                    updateRegistration(0, MMKVUtilsSDetailInfoHaveNew);

                    if (MMKVUtilsSDetailInfoHaveNew != null) {
                        // read MMKVUtils.sDetailInfo.haveNew.get()
                        MMKVUtilsSDetailInfoHaveNewGetValue = MMKVUtilsSDetailInfoHaveNew.get();
                    }
                    // hasNew is true only when the value is exactly 1. A null sDetailInfo or a
                    // null haveNew leaves the value at 0, which gives INVISIBLE; INVISIBLE still
                    // keeps the tag's layout space, unlike GONE.
                    boolean hasNew = MMKVUtilsSDetailInfoHaveNewGetValue == 1;

                // These two bits are set only on the local copy and mark which visibility branch
                // was taken.
                if((dirtyFlags & 0x41L) != 0) {
                    if(hasNew) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }

                    // read MMKVUtils.sDetailInfo.haveNew.get() == 1 ? View.VISIBLE : View.INVISIBLE
                    newTagVisibility = hasNew ? View.VISIBLE : View.INVISIBLE;
            }
            // 0x54 also includes activity (0x10), because the icons and backgrounds below are
            // loaded with the activity as their context.
            if ((dirtyFlags & 0x54L) != 0) {
                    if (MMKVUtilsSDetailInfo != null) {
                        // read MMKVUtils.sDetailInfo.deNoiseMode
                        MMKVUtilsSDetailInfoDeNoiseMode = MMKVUtilsSDetailInfo.deNoiseMode;
                    }
                    updateRegistration(2, MMKVUtilsSDetailInfoDeNoiseMode);

                    if (MMKVUtilsSDetailInfoDeNoiseMode != null) {
                        // read MMKVUtils.sDetailInfo.deNoiseMode.get()
                        MMKVUtilsSDetailInfoDeNoiseModeGetValue = MMKVUtilsSDetailInfoDeNoiseMode.get();
                    }

                if((dirtyFlags & 0x54L) != 0) {
                    // Each of the three equality tests sets two local bits that pick the drawables
                    // to load. With mode 2 this one sets 0x4000 (voiceType2) and 0x10000
                    // (buttonBg). The mode 3 test then falls to 0x200 and 0x20000, and the mode 1
                    // test falls to 0x80 and 0x800.
                    if(MMKVUtilsSDetailInfoDeNoiseModeGetValue == 2) {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x8000L;
                    }
                }
                if((dirtyFlags & 0x54L) != 0) {
                    // With mode 3 the bits are 0x400 (buttonBg) and 0x40000 (voiceType3).
                    // Otherwise they are 0x200 (transparentBg) and 0x20000 (voiceType3Normal).
                    if(MMKVUtilsSDetailInfoDeNoiseModeGetValue == 3) {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x20000L;
                    }
                }
                if((dirtyFlags & 0x54L) != 0) {
                    // With mode 1 the bits are 0x100 (buttonBg) and 0x1000 (voiceType1). Otherwise
                    // they are 0x80 (transparentBg) and 0x800 (voiceType1Normal). With mode 0 or
                    // any value outside 1 to 3, all three tests take their else branch, so every
                    // button shows its normal icon on a transparent background.
                    if(MMKVUtilsSDetailInfoDeNoiseModeGetValue == 1) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x800L;
                    }
                }

                    // read MMKVUtils.sDetailInfo.deNoiseMode.get() == 2
                    deNoiseModeIs2 = (MMKVUtilsSDetailInfoDeNoiseModeGetValue == 2);
                    // read MMKVUtils.sDetailInfo.deNoiseMode.get() == 3
                    deNoiseModeIs3 = (MMKVUtilsSDetailInfoDeNoiseModeGetValue == 3);
                    // read MMKVUtils.sDetailInfo.deNoiseMode.get() == 1
                    deNoiseModeIs1 = (MMKVUtilsSDetailInfoDeNoiseModeGetValue == 1);
            }
        }

        // A drawable is loaded only when its bit was set above. With mode 2 that means voiceType2,
        // buttonBg, voiceType1Normal, voiceType3Normal and transparentBg, while the other three
        // drawables stay null and are never picked.
        if ((dirtyFlags & 0x800L) != 0) {
            voiceType1Normal = SkinCompatResources.getDrawable(activity, R.drawable.ic_voice_type_1_normal);
        }
        if ((dirtyFlags & 0x40000L) != 0) {
            voiceType3 = SkinCompatResources.getDrawable(activity, R.drawable.ic_voice_type_3);
        }
        if ((dirtyFlags & 0x4000L) != 0) {
            voiceType2 = SkinCompatResources.getDrawable(activity, R.drawable.ic_voice_type_2);
        }
        // 0x8280 is 0x8000, 0x200 and 0x80, meaning at least one button is unselected and needs
        // the transparent background.
        if ((dirtyFlags & 0x8280L) != 0) {
            transparentBg = SkinCompatResources.getDrawable(activity, R.drawable.xml_transparent);
        }
        if ((dirtyFlags & 0x1000L) != 0) {
            voiceType1 = SkinCompatResources.getDrawable(activity, R.drawable.ic_voice_type_1);
        }
        if ((dirtyFlags & 0x2000L) != 0) {
            voiceType2Normal = SkinCompatResources.getDrawable(activity, R.drawable.ic_voice_type_2_normal);
        }
        if ((dirtyFlags & 0x20000L) != 0) {
            voiceType3Normal = SkinCompatResources.getDrawable(activity, R.drawable.ic_voice_type_3_normal);
        }
        // 0x10500 is 0x10000, 0x400 and 0x100, meaning one button is selected. With no match,
        // buttonBg stays null and is never used.
        if ((dirtyFlags & 0x10500L) != 0) {
            buttonBg = SkinCompatResources.getDrawable(activity, R.drawable.xml_button_bg);
        }
        // Views 15 and 16 follow mode 1, views 17 and 18 follow mode 3, and views 19 and 20 follow
        // mode 2. The click ids match this: view 15 sends 9, view 17 sends 10 and view 19 sends
        // 11, which choose modes 1, 3 and 2.
        if ((dirtyFlags & 0x54L) != 0) {
            // the selected noise mode gets the button background and the highlighted icon
            ViewBindingAdapter.setBackground(this.mboundView15, deNoiseModeIs1 ? buttonBg : transparentBg);
            ImageViewBindingAdapter.setImageDrawable(this.mboundView16, deNoiseModeIs1 ? voiceType1 : voiceType1Normal);
            ViewBindingAdapter.setBackground(this.mboundView17, deNoiseModeIs3 ? buttonBg : transparentBg);
            ImageViewBindingAdapter.setImageDrawable(this.mboundView18, deNoiseModeIs3 ? voiceType3 : voiceType3Normal);
            ViewBindingAdapter.setBackground(this.mboundView19, deNoiseModeIs2 ? buttonBg : transparentBg);
            ImageViewBindingAdapter.setImageDrawable(this.mboundView20, deNoiseModeIs2 ? voiceType2 : voiceType2Normal);
        }
        // Applies the visibility computed under 0x41; a full invalidation also passes this check.
        if ((dirtyFlags & 0x41L) != 0) {
            this.newTag.setVisibility(newTagVisibility);
        }
        // When the bean or its newName is null, the title is set to null.
        if ((dirtyFlags & 0x4aL) != 0) {
            TextViewBindingAdapter.setText(this.titleText, infoBeanNewName);
        }
        // Runs only on a full invalidation. The listener objects are final and read mActivity at
        // click time, so attaching them once stays correct after setActivity is called again.
        if ((dirtyFlags & 0x40L) != 0) {
            this.about.setText(CommonUtils.getString(R.string.about));
            this.disconnectLayout.setOnClickListener(mCallback68);
            this.gifImg.setOnClickListener(mCallback69);
            this.gifImg1.setOnClickListener(mCallback70);
            this.language.setText(CommonUtils.getString(R.string.language_switch));
            this.light.setText(CommonUtils.getString(R.string.lighting_1));
            this.light1.setText(CommonUtils.getString(R.string.lighting_effect_setting));
            this.manual.setText(CommonUtils.getString(R.string.manual));
            this.mboundView1.setOnClickListener(mCallback63);
            this.mboundView10.setOnClickListener(mCallback67);
            this.mboundView15.setOnClickListener(mCallback71);
            this.mboundView17.setOnClickListener(mCallback72);
            this.mboundView19.setOnClickListener(mCallback73);
            this.mboundView24.setOnClickListener(mCallback74);
            this.mboundView26.setOnClickListener(mCallback75);
            this.mboundView28.setOnClickListener(mCallback76);
            this.mboundView3.setOnClickListener(mCallback64);
            this.mboundView30.setOnClickListener(mCallback77);
            this.myTws.setText(CommonUtils.getString(R.string.my_tws));
            this.progressL2.setOnClickListener(mCallback65);
            this.progressL3.setOnClickListener(mCallback66);
            this.sound.setText(CommonUtils.getString(R.string.sound_effect_1));
            this.sound1.setText(CommonUtils.getString(R.string.sound_effect_setting));
            this.tryAgainText.setText(CommonUtils.getString(R.string.no_connect));
            this.tvVoiceType1.setText(CommonUtils.getString(R.string.voice_type_1));
            this.tvVoiceType2.setText(CommonUtils.getString(R.string.voice_type_2));
            this.tvVoiceType3.setText(CommonUtils.getString(R.string.voice_type_3));
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Ids by view: 1 is mboundView1, 2 is mboundView3, 3 is progressL2, 4 is progressL3, 5 is
        // mboundView10, 6 is disconnectLayout, 7 is gifImg and 8 is gifImg1. Ids 9 to 11 are the
        // noise buttons, and 12 to 15 are mboundView24, 26, 28 and 30.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                // Any click before setActivity, or while the activity is null, is ignored.
                if (activity != null) {
                    activity.showMenu();
                }
                break;
            }
            case 13: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    // Reached from mboundView26, the view whose text is set from
                    // R.string.language_switch.
                    activity.editLanguage();
                }
                break;
            }
            case 14: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    activity.openManual();
                }
                break;
            }
            case 11: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    // Id 11 comes from mboundView19, whose highlight depends on deNoiseMode equal
                    // to 2, so the pressed button and the highlighted button agree.
                    activity.chooseDeNoiseMode(2);
                }
                break;
            }
            case 7: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    activity.editStatus();
                }
                break;
            }
            case 2: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    activity.goSetting();
                }
                break;
            }
            case 3: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    // Reached from progressL2.
                    activity.editSound();
                }
                break;
            }
            case 5: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    // Ids 4 and 5 both open the lighting editor, from progressL3 and mboundView10.
                    activity.editLighting();
                }
                break;
            }
            case 15: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    activity.openAbout();
                }
                break;
            }
            case 6: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    // Reached from disconnectLayout.
                    activity.reConnect();
                }
                break;
            }
            case 10: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    // Id 10 comes from mboundView17, which is highlighted when deNoiseMode equals
                    // 3.
                    activity.chooseDeNoiseMode(3);
                }
                break;
            }
            case 12: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    // Reached from mboundView24, the view whose text is set from R.string.my_tws.
                    activity.openMyTws();
                }
                break;
            }
            case 9: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    // Id 9 comes from mboundView15, which is highlighted when deNoiseMode equals
                    // 1.
                    activity.chooseDeNoiseMode(1);
                }
                break;
            }
            case 4: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    // Same action as id 5, this time from progressL3.
                    activity.editLighting();
                }
                break;
            }
            case 8: {
                com.meldero.am.tws.view.TwsDetailActivity activity = mActivity;
                if (activity != null) {
                    // Ids 7 and 8 both call editStatus, from gifImg and gifImg1.
                    activity.editStatus();
                }
                break;
            }
        }
    }
}
