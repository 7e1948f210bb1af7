/*
 * Abstract binding for the activity_bluetooth layout. It exposes the boothUse row as a public view
 * and declares three bindable variables: a PermissionInfoBean, a Boolean Bluetooth status and the
 * BluetoothActivity that receives clicks. Subclasses implement the setters. The static inflate
 * overloads create the layout through ViewDataBinding.inflateInternal, and bind wraps a view that
 * is already inflated. Overloads without a component argument pass DataBindingUtil's default
 * component. The getters return the stored fields, so each reads null until its setter has run.
 */
package com.meldero.am.tws.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.meldero.am.tws.R;
import com.meldero.am.tws.bean.PermissionInfoBean;
import com.meldero.am.tws.view.BluetoothActivity;

public abstract class ActivityBluetoothBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout boothUse;

  @Bindable
  protected PermissionInfoBean mInfo;

  @Bindable
  protected Boolean mBlueToothStatus;

  @Bindable
  protected BluetoothActivity mActivity;

  /**
   * Receives boothUse already located by the subclass, plus the number of observable fields the
   * subclass will track.
   */
  protected ActivityBluetoothBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout boothUse) {
    super(_bindingComponent, _root, _localFieldCount);
    this.boothUse = boothUse;
  }

  public abstract void setInfo(@Nullable PermissionInfoBean info);

  @Nullable
  public PermissionInfoBean getInfo() {
    return mInfo;
  }

  public abstract void setBlueToothStatus(@Nullable Boolean blueToothStatus);

  @Nullable
  public Boolean getBlueToothStatus() {
    return mBlueToothStatus;
  }

  public abstract void setActivity(@Nullable BluetoothActivity activity);

  @Nullable
  public BluetoothActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityBluetoothBinding>inflateInternal(inflater, R.layout.activity_bluetooth, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * to a container itself.
   */
  @NonNull
  public static ActivityBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityBluetoothBinding>inflateInternal(inflater, R.layout.activity_bluetooth, null, false, component);
  }

  public static ActivityBluetoothBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the binding that the base bind finds or creates for this view and the activity_bluetooth
   * layout id.
   */
  @Deprecated
  public static ActivityBluetoothBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityBluetoothBinding)bind(component, view, R.layout.activity_bluetooth);
  }
}
