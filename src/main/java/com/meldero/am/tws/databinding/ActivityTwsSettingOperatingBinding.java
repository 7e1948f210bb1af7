/*
 * Holds the header and title views of activity_tws_setting_operating and a bindable
 * TwsSettingOperatingActivity. Its static factories either inflate that layout or bind a view
 * already inflated from it. Factories that take no component use
 * DataBindingUtil.getDefaultComponent() and forward to their component-taking twins, which pass
 * the layout id to ViewDataBinding.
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
import com.meldero.am.tws.view.TwsSettingOperatingActivity;

/**
 * Abstract; the factories return the concrete subclass mapped to this layout, which supplies
 * setActivity.
 */
public abstract class ActivityTwsSettingOperatingBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Written through setActivity so the subclass can request a rebind; getActivity returns it, or
   * null before it is set.
   */
  @Bindable
  protected TwsSettingOperatingActivity mActivity;

  /**
   * _localFieldCount sizes the observable slots that the subclass tracks; both views are stored
   * unchanged.
   */
  protected ActivityTwsSettingOperatingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout headerLayout, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.titleText = titleText;
  }

  public abstract void setActivity(@Nullable TwsSettingOperatingActivity activity);

  @Nullable
  public TwsSettingOperatingActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityTwsSettingOperatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTwsSettingOperatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityTwsSettingOperatingBinding>inflateInternal(inflater, R.layout.activity_tws_setting_operating, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTwsSettingOperatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTwsSettingOperatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Returns the hierarchy detached, so the caller must attach binding.getRoot().
    return ViewDataBinding.<ActivityTwsSettingOperatingBinding>inflateInternal(inflater, R.layout.activity_tws_setting_operating, null, false, component);
  }

  public static ActivityTwsSettingOperatingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTwsSettingOperatingBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only for a view inflated from activity_tws_setting_operating.
    return (ActivityTwsSettingOperatingBinding)bind(component, view, R.layout.activity_tws_setting_operating);
  }
}
