/*
 * Abstract data-binding base for the language settings layout: it holds the header and title views
 * and the bound activity, and offers static factories that inflate the layout or bind an already
 * inflated view through ViewDataBinding. The generated subclass supplies setActivity and the
 * rebind logic. A caller gets an instance from inflate or bind, then calls setActivity so that row
 * clicks reach the activity.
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
import com.meldero.am.tws.view.TwsSettingLanguageActivity;

/**
 * Binding for R.layout.activity_tws_setting_language: four language
 * rows whose checks follow MMKVUtils.language (1 zh, 2 en, 3 ja, 4 ko).
 */
public abstract class ActivityTwsSettingLanguageBinding extends ViewDataBinding {
  /**
   * Found by view id rather than by binding tag; the subclass passes it from the last slot of its
   * mapped view array.
   */
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Written only through setActivity in the subclass; click handlers read it at the moment of the
   * click.
   */
  @Bindable
  protected TwsSettingLanguageActivity mActivity;

  /**
   * _localFieldCount is 1: the subclass observes MMKVUtils.language.
   */
  protected ActivityTwsSettingLanguageBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout headerLayout, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.titleText = titleText;
  }

  /**
   * Passing null keeps the listeners attached but makes each click do nothing.
   */
  public abstract void setActivity(@Nullable TwsSettingLanguageActivity activity);

  @Nullable
  public TwsSettingLanguageActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityTwsSettingLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwsSettingLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Uses the fixed layout id, so the result is always this binding type; with attachToRoot
    // false, root only supplies layout parameters.
    return ViewDataBinding.<ActivityTwsSettingLanguageBinding>inflateInternal(inflater, R.layout.activity_tws_setting_language, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTwsSettingLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwsSettingLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the new view is neither attached nor given parent layout parameters.
    return ViewDataBinding.<ActivityTwsSettingLanguageBinding>inflateInternal(inflater, R.layout.activity_tws_setting_language, null, false, component);
  }

  public static ActivityTwsSettingLanguageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTwsSettingLanguageBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_tws_setting_language.
    return (ActivityTwsSettingLanguageBinding)bind(component, view, R.layout.activity_tws_setting_language);
  }
}
