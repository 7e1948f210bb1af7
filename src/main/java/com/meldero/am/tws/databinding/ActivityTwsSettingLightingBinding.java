/*
 * Holds typed references to the views of the activity_tws_setting_lighting layout and one bindable
 * TwsSettingLightingActivity. Its static factories either inflate that layout or wrap a view
 * already inflated from it. Each factory that takes no component fills in
 * DataBindingUtil.getDefaultComponent() and forwards to its component-taking twin, which passes
 * the layout id to ViewDataBinding. Subclasses supply setActivity and all view updates; this
 * abstract type only stores what its constructor receives.
 */
package com.meldero.am.tws.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.meldero.am.color.ColorPickerView;
import com.meldero.am.tws.R;
import com.meldero.am.tws.view.TwsSettingLightingActivity;

/**
 * Abstract, so instances come from the inflate and bind factories below, which return the concrete
 * subclass that fills in the bindings.
 */
public abstract class ActivityTwsSettingLightingBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottom5;

  @NonNull
  public final ImageView color0;

  @NonNull
  public final ImageView color1;

  @NonNull
  public final ImageView color2;

  @NonNull
  public final ImageView color3;

  @NonNull
  public final ImageView color4;

  @NonNull
  public final ImageView color5;

  @NonNull
  public final ImageView color6;

  @NonNull
  public final ImageView color7;

  @NonNull
  public final ImageView color8;

  @NonNull
  public final ImageView color9;

  @NonNull
  public final View colorBig;

  @NonNull
  public final ColorPickerView colorPickerView;

  @NonNull
  public final View colorSmall;

  @NonNull
  public final TextView colorText;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView reset;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout top5;

  /**
   * Read by getActivity and written through the subclass's setActivity, which also schedules a
   * rebind; assigning the field directly would skip that step.
   */
  @Bindable
  protected TwsSettingLightingActivity mActivity;

  /**
   * Every view argument is stored as-is in a final field, and _localFieldCount tells
   * ViewDataBinding how many observable slots to reserve for change tracking.
   */
  protected ActivityTwsSettingLightingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottom5, ImageView color0, ImageView color1, ImageView color2, ImageView color3,
      ImageView color4, ImageView color5, ImageView color6, ImageView color7, ImageView color8,
      ImageView color9, View colorBig, ColorPickerView colorPickerView, View colorSmall,
      TextView colorText, RelativeLayout headerLayout, TextView reset, TextView titleText,
      LinearLayout top5) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottom5 = bottom5;
    this.color0 = color0;
    this.color1 = color1;
    this.color2 = color2;
    this.color3 = color3;
    this.color4 = color4;
    this.color5 = color5;
    this.color6 = color6;
    this.color7 = color7;
    this.color8 = color8;
    this.color9 = color9;
    this.colorBig = colorBig;
    this.colorPickerView = colorPickerView;
    this.colorSmall = colorSmall;
    this.colorText = colorText;
    this.headerLayout = headerLayout;
    this.reset = reset;
    this.titleText = titleText;
    this.top5 = top5;
  }

  public abstract void setActivity(@Nullable TwsSettingLightingActivity activity);

  /**
   * Returns whatever setActivity last stored, or null before the first call.
   */
  @Nullable
  public TwsSettingLightingActivity getActivity() {
    return mActivity;
  }

  /**
   * Inflates under root, attaching the new hierarchy only when attachToRoot is true, and uses the
   * default binding component.
   */
  @NonNull
  public static ActivityTwsSettingLightingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTwsSettingLightingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes the layout id so that the library inflates activity_tws_setting_lighting and returns
    // the binding it maps to that layout.
    return ViewDataBinding.<ActivityTwsSettingLightingBinding>inflateInternal(inflater, R.layout.activity_tws_setting_lighting, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTwsSettingLightingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTwsSettingLightingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false returns the hierarchy detached, so the caller must add
    // binding.getRoot() itself, for example through setContentView.
    return ViewDataBinding.<ActivityTwsSettingLightingBinding>inflateInternal(inflater, R.layout.activity_tws_setting_lighting, null, false, component);
  }

  /**
   * For a view already inflated from this layout; it uses the default component.
   */
  public static ActivityTwsSettingLightingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTwsSettingLightingBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind takes the component first, the reverse of this method's parameter
    // order, and the cast holds only for a view from this layout.
    return (ActivityTwsSettingLightingBinding)bind(component, view, R.layout.activity_tws_setting_lighting);
  }
}
