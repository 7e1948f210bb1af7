/*
 * Declares the main screen's binding: eleven views as final fields, two bindable variables,
 * activity and info, with abstract setters, and static inflate and bind methods that return the
 * concrete subclass built by the data binding library. Callers either inflate the layout here or
 * bind a view already inflated from it.
 */
package com.meldero.am.tws.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.ListTwsBean;
import com.meldero.am.tws.view.MainActivity;

/**
 * Binding for R.layout.activity_main, shared by the scan, my-earbuds and add pages. MainActivity
 * drives most views itself; the binding routes clicks and shows the add button on the my-earbuds page only.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final TextView addTws;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final ImageView icTopMore;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final FrameLayout search;

  @NonNull
  public final ImageView searchAnimImg1;

  @NonNull
  public final ImageView searchAnimImg2;

  @NonNull
  public final ImageView searchAnimImg3;

  @NonNull
  public final ImageView searchAnimImg4;

  @NonNull
  public final TextView titleText;

  /**
   * Null until setActivity; the subclass routes clicks to it.
   */
  @Bindable
  protected MainActivity mActivity;

  /**
   * The list bean last passed to setInfo, or null.
   */
  @Bindable
  protected ListTwsBean mInfo;

  /**
   * _localFieldCount is 1: the subclass observes info.pageType.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView addTws, TextView cancel, RelativeLayout headerLayout, ImageView icTopMore, RecyclerView recyclerview, FrameLayout search, ImageView searchAnimImg1, ImageView searchAnimImg2, ImageView searchAnimImg3, ImageView searchAnimImg4, TextView titleText) {
    // The observed-field count reaches ViewDataBinding before any view is stored.
    super(_bindingComponent, _root, _localFieldCount);
    // Views arrive in the parameter order; a subclass passing them in another order would store
    // the wrong view in each field.
    this.addTws = addTws;
    this.cancel = cancel;
    this.headerLayout = headerLayout;
    this.icTopMore = icTopMore;
    this.recyclerview = recyclerview;
    this.search = search;
    this.searchAnimImg1 = searchAnimImg1;
    this.searchAnimImg2 = searchAnimImg2;
    this.searchAnimImg3 = searchAnimImg3;
    this.searchAnimImg4 = searchAnimImg4;
    this.titleText = titleText;
  }

  public abstract void setActivity(@Nullable MainActivity activity);

  /**
   * Returns the activity last set, which may be null.
   */
  @Nullable
  public MainActivity getActivity() {
    return mActivity;
  }

  public abstract void setInfo(@Nullable ListTwsBean info);

  @Nullable
  public ListTwsBean getInfo() {
    return mInfo;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component; attachToRoot decides whether the inflated view is added to root
    // or root only supplies its layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_main with the given component and returns its binding.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent: the root is not attached and gets no layout params from one.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    // Binds a view already inflated from activity_main with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_main.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
