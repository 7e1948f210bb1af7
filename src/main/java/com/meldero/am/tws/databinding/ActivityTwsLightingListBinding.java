/*
 * Declares the base of the lighting effect list binding. It holds the header, the interval seek
 * bar and the title as public fields, stores the bound TwsLightingListActivity, and offers static
 * factories that inflate or bind activity_tws_lighting_list. The concrete subclass supplies
 * setActivity and all view updates. Callers create an instance through inflate or bind, then pass
 * the activity in with setActivity.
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
import com.meldero.am.tws.view.TwsLightingListActivity;

import me.blankm.widget.IndicatorSeekBar;

/**
 * Binding for R.layout.activity_tws_lighting_list: four effect rows whose
 * checks follow MMKVUtils.sDetailInfo.effection, and the interval seek bar that the activity drives.
 */
public abstract class ActivityTwsLightingListBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout headerLayout;

  /**
   * The binding never sets anything on this seek bar; only the activity reads or changes it.
   */
  @NonNull
  public final IndicatorSeekBar lightingEffectInterval;

  @NonNull
  public final TextView titleText;

  /**
   * This is the click target for every row; while it is null, the subclass turns each click into a
   * no-op.
   */
  @Bindable
  protected TwsLightingListActivity mActivity;

  /**
   * _localFieldCount is 1: the subclass observes effection.
   */
  protected ActivityTwsLightingListBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout headerLayout, IndicatorSeekBar lightingEffectInterval, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.lightingEffectInterval = lightingEffectInterval;
    this.titleText = titleText;
  }

  public abstract void setActivity(@Nullable TwsLightingListActivity activity);

  @Nullable
  public TwsLightingListActivity getActivity() {
    // Returns whatever setActivity last stored, which is null before the first call.
    return mActivity;
  }

  @NonNull
  public static ActivityTwsLightingListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the app-wide default component, which is null unless one was installed through
    // DataBindingUtil.setDefaultComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwsLightingListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params, and the caller must add the
    // returned root view itself.
    return ViewDataBinding.<ActivityTwsLightingListBinding>inflateInternal(inflater, R.layout.activity_tws_lighting_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTwsLightingListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwsLightingListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is passed, so the layout is inflated detached and the caller must attach the root
    // view.
    return ViewDataBinding.<ActivityTwsLightingListBinding>inflateInternal(inflater, R.layout.activity_tws_lighting_list, null, false, component);
  }

  public static ActivityTwsLightingListBinding bind(@NonNull View view) {
    // This works on an already inflated view and inflates nothing; the view must come from the
    // same layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTwsLightingListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_tws_lighting_list.
    return (ActivityTwsLightingListBinding)bind(component, view, R.layout.activity_tws_lighting_list);
  }
}
