/*
 * Holds typed references to the views of the activity_tws_detail layout plus the three values that
 * layout binds: a detail bean, a list-item bean and the activity. Callers get an instance from one
 * of the static inflate or bind factories, each of which ends in the inherited ViewDataBinding
 * helpers with that layout id. Data then goes in through the setters. The setters are abstract
 * here, so a concrete subclass decides how each new value reaches the views, while the getters
 * only read the protected fields. View fields are assigned once in the constructor and never
 * change afterwards.
 */
package com.meldero.am.tws.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.TwsDetailInfoBean;
import com.meldero.am.tws.bean.TwsListItemBean;
import com.meldero.am.tws.common.view.SkinGradientRoundProgressView;
import com.meldero.am.tws.view.TwsDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;

public abstract class ActivityTwsDetailBinding extends ViewDataBinding {
  /**
   * Each view field below is final and marked NonNull, so whoever calls the constructor must hand
   * in a non-null view for every slot, in the parameter order the constructor declares.
   */
  @NonNull
  public final TextView about;

  @NonNull
  public final SkinGradientRoundProgressView charge;

  @NonNull
  public final FrameLayout disconnectLayout;

  @NonNull
  public final SimpleDraweeView gifImg;

  @NonNull
  public final ImageView gifImg1;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView language;

  @NonNull
  public final SkinGradientRoundProgressView left;

  @NonNull
  public final TextView light;

  @NonNull
  public final TextView light1;

  @NonNull
  public final View lightColor;

  @NonNull
  public final DrawerLayout main;

  @NonNull
  public final TextView manual;

  @NonNull
  public final TextView myTws;

  @NonNull
  public final TextView nameTitle;

  @NonNull
  public final TextView newTag;

  @NonNull
  public final LinearLayout progressL1;

  @NonNull
  public final LinearLayout progressL2;

  @NonNull
  public final LinearLayout progressL3;

  @NonNull
  public final LinearLayout progressL4;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final SkinGradientRoundProgressView right;

  @NonNull
  public final LinearLayout rlLeft;

  @NonNull
  public final TextView sound;

  @NonNull
  public final TextView sound1;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView tryAgain;

  @NonNull
  public final TextView tryAgainText;

  @NonNull
  public final TextView tvVoiceType1;

  @NonNull
  public final TextView tvVoiceType2;

  @NonNull
  public final TextView tvVoiceType3;

  @NonNull
  public final FrameLayout view1;

  @NonNull
  public final FrameLayout view2;

  @NonNull
  public final FrameLayout view3;

  /**
   * The three bindable fields start as null and are only filled by the concrete setters, so
   * reading a getter before its setter has run returns null.
   */
  @Bindable
  protected TwsDetailInfoBean mInfoBean;

  @Bindable
  protected TwsListItemBean mTwsListItemBean;

  @Bindable
  protected TwsDetailActivity mActivity;

  /**
   * The binding component, root view and local field count are passed unchanged to
   * ViewDataBinding. The remaining parameters are matched to fields purely by position, so
   * swapping two views of the same type here would compile but wire the wrong widget.
   */
  protected ActivityTwsDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView about, SkinGradientRoundProgressView charge, FrameLayout disconnectLayout,
      SimpleDraweeView gifImg, ImageView gifImg1, RelativeLayout headerLayout, TextView language,
      SkinGradientRoundProgressView left, TextView light, TextView light1, View lightColor,
      DrawerLayout main, TextView manual, TextView myTws, TextView nameTitle, TextView newTag,
      LinearLayout progressL1, LinearLayout progressL2, LinearLayout progressL3,
      LinearLayout progressL4, FrameLayout progressLayout, SkinGradientRoundProgressView right,
      LinearLayout rlLeft, TextView sound, TextView sound1, TextView titleText, ImageView tryAgain,
      TextView tryAgainText, TextView tvVoiceType1, TextView tvVoiceType2, TextView tvVoiceType3,
      FrameLayout view1, FrameLayout view2, FrameLayout view3) {
    // Java requires the superclass to be initialised before any field of this class is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.about = about;
    this.charge = charge;
    this.disconnectLayout = disconnectLayout;
    this.gifImg = gifImg;
    this.gifImg1 = gifImg1;
    this.headerLayout = headerLayout;
    this.language = language;
    this.left = left;
    this.light = light;
    this.light1 = light1;
    this.lightColor = lightColor;
    this.main = main;
    this.manual = manual;
    this.myTws = myTws;
    this.nameTitle = nameTitle;
    this.newTag = newTag;
    this.progressL1 = progressL1;
    this.progressL2 = progressL2;
    this.progressL3 = progressL3;
    this.progressL4 = progressL4;
    this.progressLayout = progressLayout;
    this.right = right;
    this.rlLeft = rlLeft;
    this.sound = sound;
    this.sound1 = sound1;
    this.titleText = titleText;
    this.tryAgain = tryAgain;
    this.tryAgainText = tryAgainText;
    this.tvVoiceType1 = tvVoiceType1;
    this.tvVoiceType2 = tvVoiceType2;
    this.tvVoiceType3 = tvVoiceType3;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
  }

  /**
   * Declared abstract, so the subclass owns storing the bean in mInfoBean and refreshing dependent
   * views. Null is accepted per the annotation.
   */
  public abstract void setInfoBean(@Nullable TwsDetailInfoBean infoBean);

  @Nullable
  public TwsDetailInfoBean getInfoBean() {
    // Returns whatever the last setInfoBean stored, without copying.
    return mInfoBean;
  }

  /**
   * Same contract as setInfoBean, applied to mTwsListItemBean.
   */
  public abstract void setTwsListItemBean(@Nullable TwsListItemBean twsListItemBean);

  @Nullable
  public TwsListItemBean getTwsListItemBean() {
    return mTwsListItemBean;
  }

  /**
   * Same contract again. The activity reference is kept in mActivity for as long as this binding
   * lives.
   */
  public abstract void setActivity(@Nullable TwsDetailActivity activity);

  @Nullable
  public TwsDetailActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityTwsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the process-wide default component from DataBindingUtil, which is null unless the
    // app installed one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_tws_detail, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ActivityTwsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout under root. When attachToRoot is false, root only supplies layout
    // parameters and the caller must add the returned root view itself.
    return ViewDataBinding.<ActivityTwsDetailBinding>inflateInternal(inflater, R.layout.activity_tws_detail, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTwsDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload for inflating with no parent, again using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_tws_detail, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ActivityTwsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent and false means the new tree gets no parent layout parameters and
    // stays unattached until the caller places it.
    return ViewDataBinding.<ActivityTwsDetailBinding>inflateInternal(inflater, R.layout.activity_tws_detail, null, false, component);
  }

  public static ActivityTwsDetailBinding bind(@NonNull View view) {
    // For a view tree already inflated from this layout, reusing those views instead of inflating
    // new ones.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ActivityTwsDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to the inherited static bind with this layout id, then narrows the result to this
    // binding type.
    return (ActivityTwsDetailBinding)bind(component, view, R.layout.activity_tws_detail);
  }
}
