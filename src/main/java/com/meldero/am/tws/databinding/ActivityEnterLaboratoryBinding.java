/*
 * Abstract binding for the activity_enter_laboratory layout. It exposes six views as public
 * fields: the enter text, header, two hint texts, a SplitEditText and the title. Its only bindable
 * variable is the EnterLaboratoryActivity that handles clicks. The static inflate overloads create
 * the layout through ViewDataBinding.inflateInternal, and bind wraps a view that is already
 * inflated. Overloads without a component pass DataBindingUtil's default component. getActivity
 * returns null until a subclass setter has stored an activity.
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
import com.meldero.am.tws.view.EnterLaboratoryActivity;
import com.king.view.splitedittext.SplitEditText;

public abstract class ActivityEnterLaboratoryBinding extends ViewDataBinding {
  /**
   * Clicking addTws calls editSound on the bound activity.
   */
  @NonNull
  public final TextView addTws;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView hintText1;

  @NonNull
  public final TextView hintText2;

  /**
   * This binding sets no text or listener on splitEditText, so other code must handle its input.
   */
  @NonNull
  public final SplitEditText splitEditText;

  @NonNull
  public final TextView titleText;

  @Bindable
  protected EnterLaboratoryActivity mActivity;

  /**
   * Receives the six views already located by the subclass. _localFieldCount is how many
   * observables the subclass tracks.
   */
  protected ActivityEnterLaboratoryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView addTws, RelativeLayout headerLayout, TextView hintText1,
      TextView hintText2, SplitEditText splitEditText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addTws = addTws;
    this.headerLayout = headerLayout;
    this.hintText1 = hintText1;
    this.hintText2 = hintText2;
    this.splitEditText = splitEditText;
    this.titleText = titleText;
  }

  public abstract void setActivity(@Nullable EnterLaboratoryActivity activity);

  @Nullable
  public EnterLaboratoryActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityEnterLaboratoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEnterLaboratoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityEnterLaboratoryBinding>inflateInternal(inflater, R.layout.activity_enter_laboratory, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityEnterLaboratoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEnterLaboratoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place the returned root
    // itself.
    return ViewDataBinding.<ActivityEnterLaboratoryBinding>inflateInternal(inflater, R.layout.activity_enter_laboratory, null, false, component);
  }

  public static ActivityEnterLaboratoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the binding that the base bind finds or creates for this view and layout id.
   */
  @Deprecated
  public static ActivityEnterLaboratoryBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityEnterLaboratoryBinding)bind(component, view, R.layout.activity_enter_laboratory);
  }
}
