/*
 * Defines the typed handle for one row of R.layout.item_tws_list. It exposes six views as public
 * fields: delete tag, device icon, a loading image and text, name and status. It carries three
 * bindable variables: the row's TwsListItemBean, the TwsListAdapter and the row's int position.
 * Rows are created through the static inflate overloads, or attached to an existing view with
 * bind. The adapter and position are then set so row expressions can reach back into the list.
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

/**
 * The setters are abstract. The concrete subclass decides which views each variable updates.
 */
public abstract class ItemTwsListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView deleteTag;

  @NonNull
  public final ImageView icTws;

  @NonNull
  public final ImageView loadingHeader1;

  @NonNull
  public final TextView loadingPoint;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView status;

  /**
   * These may be null until set. Binding expressions in the row see whatever was last set.
   */
  @Bindable
  protected TwsListItemBean mTwsListItemBean;

  @Bindable
  protected TwsListAdapter mAdapter;

  /**
   * Being a primitive int, this reads 0 until setPosition runs, so an unset position cannot be
   * told apart from the first row.
   */
  @Bindable
  protected int mPosition;

  /**
   * The six views are passed by position in this fixed order. Any implementation must supply them
   * in exactly that sequence.
   */
  protected ItemTwsListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView deleteTag, ImageView icTws, ImageView loadingHeader1, TextView loadingPoint,
      TextView name, TextView status) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deleteTag = deleteTag;
    this.icTws = icTws;
    this.loadingHeader1 = loadingHeader1;
    this.loadingPoint = loadingPoint;
    this.name = name;
    this.status = status;
  }

  public abstract void setTwsListItemBean(@Nullable TwsListItemBean twsListItemBean);

  @Nullable
  public TwsListItemBean getTwsListItemBean() {
    return mTwsListItemBean;
  }

  public abstract void setAdapter(@Nullable TwsListAdapter adapter);

  @Nullable
  public TwsListAdapter getAdapter() {
    return mAdapter;
  }

  public abstract void setPosition(int position);

  public int getPosition() {
    return mPosition;
  }

  /**
   * For a list row, pass the parent and false. The row then gets the parent's layout params while
   * the list attaches it itself.
   */
  @NonNull
  public static ItemTwsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemTwsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends here with the row layout's id.
    return ViewDataBinding.<ItemTwsListBinding>inflateInternal(inflater, R.layout.item_tws_list, root, attachToRoot, component);
  }

  @NonNull
  public static ItemTwsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Without a parent, no container layout params apply to the row.
   */
  @Deprecated
  @NonNull
  public static ItemTwsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemTwsListBinding>inflateInternal(inflater, R.layout.item_tws_list, null, false, component);
  }

  /**
   * Binds a view that was already inflated from item_tws_list, using the default component.
   */
  public static ItemTwsListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemTwsListBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemTwsListBinding)bind(component, view, R.layout.item_tws_list);
  }
}
