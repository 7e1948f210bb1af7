/*
 * Defines the typed handle for the sound-effect settings layout
 * R.layout.activity_tws_setting_sound. It exposes the two views the concrete binding hands over,
 * headerLayout and titleText. It holds two bindable variables: the screen's activity and a
 * TwsDetailInfoBean. Callers get an instance from one of the static inflate or bind factories and
 * then pass in the activity. The subclass that fills views and routes clicks reads the activity
 * through mActivity.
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
import com.meldero.am.tws.view.TwsSettingSoundActivity;

/**
 * Public final view fields are fixed at construction, so callers can use them directly without
 * findViewById.
 */
public abstract class ActivityTwsSettingSoundBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Click handlers in the subclass read this field at click time, so it can be null until
   * setActivity runs.
   */
  @Bindable
  protected TwsSettingSoundActivity mActivity;

  @Bindable
  protected TwsDetailInfoBean mInfo;

  /**
   * The views must arrive in this parameter order, because the subclass passes them by position
   * from its slot array. _localFieldCount tells the base class how many observable slots the
   * subclass may register.
   */
  protected ActivityTwsSettingSoundBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout headerLayout, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.titleText = titleText;
  }

  public abstract void setActivity(@Nullable TwsSettingSoundActivity activity);

  @Nullable
  public TwsSettingSoundActivity getActivity() {
    return mActivity;
  }

  /**
   * Implemented by the subclass, which decides whether setting this variable changes any view.
   */
  public abstract void setInfo(@Nullable TwsDetailInfoBean info);

  @Nullable
  public TwsDetailInfoBean getInfo() {
    return mInfo;
  }

  /**
   * The three-argument form uses the default component. Pass attachToRoot false with a parent to
   * get the parent's layout params without adding the view.
   */
  @NonNull
  public static ActivityTwsSettingSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwsSettingSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both inflate paths end here with this layout id, so the concrete type returned depends on
    // that id alone.
    return ViewDataBinding.<ActivityTwsSettingSoundBinding>inflateInternal(inflater, R.layout.activity_tws_setting_sound, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTwsSettingSoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwsSettingSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityTwsSettingSoundBinding>inflateInternal(inflater, R.layout.activity_tws_setting_sound, null, false, component);
  }

  /**
   * Use on a view that was already inflated from this layout.
   */
  public static ActivityTwsSettingSoundBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTwsSettingSoundBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityTwsSettingSoundBinding)bind(component, view, R.layout.activity_tws_setting_sound);
  }
}
