/*
 * Declares the typed view handles and bindable variables for the item_tws_list_search row layout,
 * and creates or attaches bindings for it. Every inflate and bind overload ends in a
 * ViewDataBinding call with that layout id, and the short forms pass DataBindingUtil's default
 * component. Subclasses store each variable and schedule a rebind in the three abstract setters,
 * while the getters just return the stored field.
 */
package com.meldero.am.tws.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.meldero.am.tws.R;
import com.meldero.am.tws.adapter.TwsListAdapter;
import com.meldero.am.tws.bean.TwsListItemBean;

public abstract class ItemTwsListSearchBinding extends ViewDataBinding {
  @NonNull
  public final TextView header;

  @NonNull
  public final ImageView icTws;

  @NonNull
  public final TextView name;

  @Bindable
  protected int mPosition;

  @Bindable
  protected TwsListAdapter mAdapter;

  @Bindable
  protected TwsListItemBean mTwsListItemBean;

  /**
   * _localFieldCount is the number of observable fields the subclass may register listeners on.
   */
  protected ItemTwsListSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull TextView header, @NonNull ImageView icTws, @NonNull TextView name) {
    super(_bindingComponent, _root, _localFieldCount);
    this.header = header;
    this.icTws = icTws;
    this.name = name;
  }

  public abstract void setPosition(int position);

  public int getPosition() {
    return mPosition;
  }

  public abstract void setAdapter(@Nullable TwsListAdapter adapter);

  @Nullable
  public TwsListAdapter getAdapter() {
    return mAdapter;
  }

  public abstract void setTwsListItemBean(@Nullable TwsListItemBean twsListItemBean);

  @Nullable
  public TwsListItemBean getTwsListItemBean() {
    return mTwsListItemBean;
  }

  /**
   * Uses root for layout params and adds the view to it only when attachToRoot is true.
   */
  @NonNull
  public static ItemTwsListSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemTwsListSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemTwsListSearchBinding>inflateInternal(inflater, R.layout.item_tws_list_search, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the view is not attached anywhere.
   */
  @NonNull
  public static ItemTwsListSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemTwsListSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemTwsListSearchBinding>inflateInternal(inflater, R.layout.item_tws_list_search, null, false, component);
  }

  /**
   * Expects a view inflated from item_tws_list_search and returns the binding cast to this type.
   */
  public static ItemTwsListSearchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemTwsListSearchBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemTwsListSearchBinding)bind(component, view, R.layout.item_tws_list_search);
  }
}
