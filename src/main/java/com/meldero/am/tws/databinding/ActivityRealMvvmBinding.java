/*
 * Abstract binding for activity_real_mvvm that exposes its single TextView. Every static inflate
 * and bind method ends in ViewDataBinding.inflateInternal or bind with this layout id, and the
 * subclass supplies the view.
 */
package com.meldero.am.tws.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.meldero.am.tws.R;

/**
 * Binding for R.layout.activity_real_mvvm. It has no variables: RealMvvmActivity writes the
 * view model's text into textView itself.
 */
public abstract class ActivityRealMvvmBinding extends ViewDataBinding {
  /**
   * Set once in the constructor and final afterwards.
   */
  @NonNull
  public final TextView textView;

  /**
   * The one view with an id is passed in by the subclass.
   */
  protected ActivityRealMvvmBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
  }

  /**
   * attachToRoot works as in LayoutInflater: with true, the inflated layout is added to root.
   */
  @NonNull
  public static ActivityRealMvvmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityRealMvvmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // A null component falls back to no binding component.
    return ViewDataBinding.<ActivityRealMvvmBinding>inflateInternal(inflater, R.layout.activity_real_mvvm, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the layout is inflated without being attached to anything.
   */
  @NonNull
  public static ActivityRealMvvmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityRealMvvmBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityRealMvvmBinding>inflateInternal(inflater, R.layout.activity_real_mvvm, null, false, component);
  }

  /**
   * Uses the default component set through DataBindingUtil, which may be null.
   */
  public static ActivityRealMvvmBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRealMvvmBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_real_mvvm.
    return (ActivityRealMvvmBinding)bind(component, view, R.layout.activity_real_mvvm);
  }
}
