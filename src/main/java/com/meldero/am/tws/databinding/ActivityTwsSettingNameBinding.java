/*
 * Holds references to the header, name input, title and warning views of
 * activity_tws_setting_name, along with two bindable variables: a TwsSettingNameActivity and a
 * TwsDetailInfoBean. Its static factories inflate that layout or bind a view already inflated from
 * it. Factories without a component pass DataBindingUtil.getDefaultComponent() on to their
 * component-taking twins, which hand the layout id to ViewDataBinding.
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
import com.meldero.am.tws.bean.TwsDetailInfoBean;
import com.meldero.am.tws.view.TwsSettingNameActivity;

public abstract class ActivityTwsSettingNameBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView warning;

  /**
   * Both variables are written through the abstract setters so that the subclass can mark them
   * dirty and rebind. The getters return the last stored value, or null.
   */
  @Bindable
  protected TwsSettingNameActivity mActivity;

  /**
   * The subclass reads this bean's newName and newNameLength to fill the input and toggle the
   * clear and warning views.
   */
  @Bindable
  protected TwsDetailInfoBean mInfo;

  /**
   * _localFieldCount sizes the observable slots that the subclass tracks; the view arguments are
   * stored unchanged.
   */
  protected ActivityTwsSettingNameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout headerLayout, EditText nameEdit, TextView titleText, TextView warning) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.nameEdit = nameEdit;
    this.titleText = titleText;
    this.warning = warning;
  }

  public abstract void setActivity(@Nullable TwsSettingNameActivity activity);

  @Nullable
  public TwsSettingNameActivity getActivity() {
    return mActivity;
  }

  /**
   * Null is accepted, and the subclass then shows an empty name and hides the clear and warning
   * views.
   */
  public abstract void setInfo(@Nullable TwsDetailInfoBean info);

  @Nullable
  public TwsDetailInfoBean getInfo() {
    return mInfo;
  }

  @NonNull
  public static ActivityTwsSettingNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTwsSettingNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityTwsSettingNameBinding>inflateInternal(inflater, R.layout.activity_tws_setting_name, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTwsSettingNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTwsSettingNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with a null root and attachToRoot false, so the caller attaches
    // binding.getRoot().
    return ViewDataBinding.<ActivityTwsSettingNameBinding>inflateInternal(inflater, R.layout.activity_tws_setting_name, null, false, component);
  }

  public static ActivityTwsSettingNameBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTwsSettingNameBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only for a view inflated from activity_tws_setting_name.
    return (ActivityTwsSettingNameBinding)bind(component, view, R.layout.activity_tws_setting_name);
  }
}
