/*
 * Abstract binding for activity_tws_denoise_list that exposes the header and title views and the
 * TwsSettingDenoiseActivity variable. The subclass supplies the views, observes the noise setting
 * and routes clicks. The static factories inflate or bind the layout through ViewDataBinding.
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
import com.meldero.am.tws.view.TwsSettingDenoiseActivity;

/**
 * Binding for R.layout.activity_tws_denoise_list: three noise-control rows
 * whose checks follow MMKVUtils.sDetailInfo.noise_controls.
 */
public abstract class ActivityTwsDenoiseListBinding extends ViewDataBinding {
  /**
   * Found by id; nothing is bound to it.
   */
  @NonNull
  public final RelativeLayout headerLayout;

  /**
   * Its text is set on each full rebind by the subclass.
   */
  @NonNull
  public final TextView titleText;

  /**
   * Set only through setActivity; read when a row or the back arrow is clicked.
   */
  @Bindable
  protected TwsSettingDenoiseActivity mActivity;

  /**
   * _localFieldCount is 1: the subclass observes noise_controls.
   */
  protected ActivityTwsDenoiseListBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout headerLayout, TextView titleText) {
    // The views are stored as given; the subclass passes them from its mapped slots.
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.titleText = titleText;
  }

  /**
   * The subclass implements this; it marks the binding dirty and requests a rebind.
   */
  public abstract void setActivity(@Nullable TwsSettingDenoiseActivity activity);

  /**
   * Returns null until setActivity has been called.
   */
  @Nullable
  public TwsSettingDenoiseActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityTwsDenoiseListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwsDenoiseListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated layout is also added to root.
    return ViewDataBinding.<ActivityTwsDenoiseListBinding>inflateInternal(inflater, R.layout.activity_tws_denoise_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTwsDenoiseListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwsDenoiseListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given and nothing is attached.
    return ViewDataBinding.<ActivityTwsDenoiseListBinding>inflateInternal(inflater, R.layout.activity_tws_denoise_list, null, false, component);
  }

  /**
   * Uses the default component from DataBindingUtil, which may be null.
   */
  public static ActivityTwsDenoiseListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTwsDenoiseListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_tws_denoise_list.
    return (ActivityTwsDenoiseListBinding)bind(component, view, R.layout.activity_tws_denoise_list);
  }
}
