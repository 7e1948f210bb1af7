/*
 * Declares the base of the settings menu binding. It holds public fields for the header, the
 * title, tvDenoiseString and the two edit-and-confirm pairs, stores the bound TwsSettingActivity,
 * and offers static factories that inflate or bind activity_tws_setting. The concrete subclass
 * implements setActivity and fills in the texts, icons and row listeners. Callers inflate or bind,
 * then hand over the activity.
 */
package com.meldero.am.tws.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.meldero.am.tws.R;
import com.meldero.am.tws.view.TwsSettingActivity;

/**
 * Binding for R.layout.activity_tws_setting, the settings menu. The two delay fields
 * and their buttons are driven by TwsSettingActivity; the binding routes the row clicks.
 */
public abstract class ActivityTwsSettingBinding extends ViewDataBinding {
  /**
   * appEdit, appSure, sdkEdit and sdkSure are found by id, and the subclass sets nothing on them.
   */
  @NonNull
  public final EditText appEdit;

  @NonNull
  public final TextView appSure;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final EditText sdkEdit;

  @NonNull
  public final TextView sdkSure;

  @NonNull
  public final TextView titleText;

  /**
   * tvDenoiseString is also found by id, and the subclass never writes to it.
   */
  @NonNull
  public final TextView tvDenoiseString;

  /**
   * This is the click target for all eight rows; while it is null, the subclass ignores every row
   * click.
   */
  @Bindable
  protected TwsSettingActivity mActivity;

  /**
   * _localFieldCount is 2: the subclass observes soundName and lighting_effect.
   */
  protected ActivityTwsSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText appEdit, TextView appSure, RelativeLayout headerLayout, EditText sdkEdit, TextView sdkSure, TextView titleText, TextView tvDenoiseString) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appEdit = appEdit;
    this.appSure = appSure;
    this.headerLayout = headerLayout;
    this.sdkEdit = sdkEdit;
    this.sdkSure = sdkSure;
    this.titleText = titleText;
    this.tvDenoiseString = tvDenoiseString;
  }

  public abstract void setActivity(@Nullable TwsSettingActivity activity);

  @Nullable
  public TwsSettingActivity getActivity() {
    // Returns null until setActivity is first called.
    return mActivity;
  }

  @NonNull
  public static ActivityTwsSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the app-wide default component, which is null unless one was installed through
    // DataBindingUtil.setDefaultComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwsSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params, and the caller must add the
    // returned root view.
    return ViewDataBinding.<ActivityTwsSettingBinding>inflateInternal(inflater, R.layout.activity_tws_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTwsSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwsSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is passed, so the layout comes back detached for the caller to attach.
    return ViewDataBinding.<ActivityTwsSettingBinding>inflateInternal(inflater, R.layout.activity_tws_setting, null, false, component);
  }

  public static ActivityTwsSettingBinding bind(@NonNull View view) {
    // This wraps an existing view inflated from this layout and inflates nothing.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTwsSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_tws_setting.
    return (ActivityTwsSettingBinding)bind(component, view, R.layout.activity_tws_setting);
  }
}
