/*
 * Defines the typed handle for R.layout.activity_tws_version. It exposes eleven views as public
 * fields: the header, title, version labels, update button, warnings and a store hint. It also
 * holds two bindable variables, the version activity and a TwsDetailInfoBean. Callers obtain it
 * through the static inflate or bind factories and then supply the activity. The concrete subclass
 * uses that activity to handle the back and update clicks.
 */
package com.meldero.am.tws.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.TwsDetailInfoBean;
import com.meldero.am.tws.view.TwsVersionActivity;

/**
 * Subclasses must implement setActivity and setInfo. The rest of the API is shared.
 */
public abstract class ActivityTwsVersionBinding extends ViewDataBinding {
  /**
   * Every field is final and set once in the constructor, so code holding the binding can read or
   * change these views directly.
   */
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView newDesTag;

  @NonNull
  public final TextView newDesTws;

  @NonNull
  public final TextView newVersion;

  @NonNull
  public final TextView pleaseGoToGooglePlay;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView update;

  @NonNull
  public final TextView version;

  @NonNull
  public final TextView versionTitle;

  @NonNull
  public final TextView warningInfo;

  @NonNull
  public final TextView warningTitle;

  /**
   * This may be null before setActivity is called. The subclass's click handlers skip the call in
   * that case.
   */
  @Bindable
  protected TwsVersionActivity mActivity;

  @Bindable
  protected TwsDetailInfoBean mInfo;

  /**
   * The eleven views are taken by position in this fixed order. A subclass must cast each slot of
   * its bindings array to the matching parameter, or views end up swapped.
   */
  protected ActivityTwsVersionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout headerLayout, TextView newDesTag, TextView newDesTws, TextView newVersion,
      TextView pleaseGoToGooglePlay, TextView titleText, TextView update, TextView version,
      TextView versionTitle, TextView warningInfo, TextView warningTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.newDesTag = newDesTag;
    this.newDesTws = newDesTws;
    this.newVersion = newVersion;
    this.pleaseGoToGooglePlay = pleaseGoToGooglePlay;
    this.titleText = titleText;
    this.update = update;
    this.version = version;
    this.versionTitle = versionTitle;
    this.warningInfo = warningInfo;
    this.warningTitle = warningTitle;
  }

  public abstract void setActivity(@Nullable TwsVersionActivity activity);

  @Nullable
  public TwsVersionActivity getActivity() {
    return mActivity;
  }

  /**
   * Whether setting info changes any view is decided by the subclass.
   */
  public abstract void setInfo(@Nullable TwsDetailInfoBean info);

  @Nullable
  public TwsDetailInfoBean getInfo() {
    return mInfo;
  }

  /**
   * Uses the default binding component. With a parent and attachToRoot false, the view gets the
   * parent's layout params but is not added.
   */
  @NonNull
  public static ActivityTwsVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwsVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflate overloads end here with this layout's id.
    return ViewDataBinding.<ActivityTwsVersionBinding>inflateInternal(inflater, R.layout.activity_tws_version, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTwsVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent, so no layout params from a container are applied.
   */
  @Deprecated
  @NonNull
  public static ActivityTwsVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityTwsVersionBinding>inflateInternal(inflater, R.layout.activity_tws_version, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout, using the default component.
   */
  public static ActivityTwsVersionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTwsVersionBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityTwsVersionBinding)bind(component, view, R.layout.activity_tws_version);
  }
}
