/*
 * Declares the guide screen's binding: three views kept as final fields, one bindable activity,
 * and static inflate and bind methods that return the concrete subclass built by the data binding
 * library. The subclass implements setActivity and turns clicks into calls on the stored activity.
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
import com.meldero.am.tws.view.LinkGuideActivity;

/**
 * Binding for R.layout.activity_link_guide, the pairing guide. The search-again button
 * and the back image route their clicks to the activity.
 */
public abstract class ActivityLinkGuideBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView searchAgain;

  @NonNull
  public final TextView titleText;

  /**
   * Null until setActivity; the subclass reads it on each click.
   */
  @Bindable
  protected LinkGuideActivity mActivity;

  /**
   * Views come from the subclass in field order; only activity is bound, and it is not observed.
   */
  protected ActivityLinkGuideBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout headerLayout, TextView searchAgain, TextView titleText) {
    // _localFieldCount sizes the observed-field slots; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.searchAgain = searchAgain;
    this.titleText = titleText;
  }

  /**
   * The subclass stores the activity and schedules a rebind.
   */
  public abstract void setActivity(@Nullable LinkGuideActivity activity);

  @Nullable
  public LinkGuideActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityLinkGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component; with attachToRoot true the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLinkGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLinkGuideBinding>inflateInternal(inflater, R.layout.activity_link_guide, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLinkGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLinkGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the layout's root is not attached and gets no layout params from
    // a parent.
    return ViewDataBinding.<ActivityLinkGuideBinding>inflateInternal(inflater, R.layout.activity_link_guide, null, false, component);
  }

  public static ActivityLinkGuideBinding bind(@NonNull View view) {
    // For a view already inflated from this layout, with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLinkGuideBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_link_guide.
    return (ActivityLinkGuideBinding)bind(component, view, R.layout.activity_link_guide);
  }
}
