/*
 * Abstract binding for activity_tws_about that holds the seven views with ids and the
 * TwsAboutActivity variable. The subclass fills the fields, implements setActivity and does the
 * binding. The static factories inflate or bind the layout through ViewDataBinding.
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
import com.meldero.am.tws.view.TwsAboutActivity;

/**
 * Binding for R.layout.activity_tws_about. The version texts and new tags are set by
 * TwsAboutActivity; the binding routes the row clicks.
 */
public abstract class ActivityTwsAboutBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView log;

  @NonNull
  public final TextView newDes;

  @NonNull
  public final TextView newDesTws;

  /**
   * Typed as a plain View, so only View methods such as visibility can be used without a cast.
   */
  @NonNull
  public final View newTag;

  @NonNull
  public final View newTagTws;

  @NonNull
  public final TextView titleText;

  /**
   * Written only by the subclass's setActivity; read by the click handlers and by getActivity.
   */
  @Bindable
  protected TwsAboutActivity mActivity;

  /**
   * Only activity is bound, and it is not observed.
   */
  protected ActivityTwsAboutBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout headerLayout, TextView log, TextView newDes, TextView newDesTws, View newTag, View newTagTws, TextView titleText) {
    // The fields are final, so the views are fixed for the life of the binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.log = log;
    this.newDes = newDes;
    this.newDesTws = newDesTws;
    this.newTag = newTag;
    this.newTagTws = newTagTws;
    this.titleText = titleText;
  }

  /**
   * The subclass implements this; it also marks the binding dirty and requests a rebind.
   */
  public abstract void setActivity(@Nullable TwsAboutActivity activity);

  /**
   * Returns null until setActivity has been called.
   */
  @Nullable
  public TwsAboutActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityTwsAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwsAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated layout is also added to root.
    return ViewDataBinding.<ActivityTwsAboutBinding>inflateInternal(inflater, R.layout.activity_tws_about, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTwsAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwsAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // The parent is null and attachToRoot is false, so the view comes back unattached.
    return ViewDataBinding.<ActivityTwsAboutBinding>inflateInternal(inflater, R.layout.activity_tws_about, null, false, component);
  }

  /**
   * Uses the default component from DataBindingUtil.
   */
  public static ActivityTwsAboutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTwsAboutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_tws_about.
    return (ActivityTwsAboutBinding)bind(component, view, R.layout.activity_tws_about);
  }
}
