/*
 * Wraps one settings layout: a check box with its DelegateTextView label, an intervals input with
 * its label, a title and an optional guideline, under a ConstraintLayout root. inflate creates the
 * tree without attaching it, adds it to the parent only on request, and hands the root to bind.
 * bind looks up each required child in a fixed order. It throws on the first one that is missing,
 * so a binding can only be built with every required view present. The public final fields never
 * change after construction.
 */
package app.chart.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.privotro.LayoutRes;
import app.privotro.ViewIdRes;
import com.talrotia.chart.ti_configuration_popup.android.view.setting.DelegateTextView;
import androidx.viewbinding.ViewBindings;

public final class DmiSettingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbShowAdxr;

  @NonNull
  public final AppCompatEditText etIntervals;

  @Nullable
  public final Guideline guideline;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatTextView tvIntervals;

  /**
   * Typed as DelegateTextView rather than AppCompatTextView, so the view with this ID must be that
   * class or the cast in bind fails.
   */
  @NonNull
  public final DelegateTextView tvShowAdxr;

  @NonNull
  public final AppCompatTextView tvTitle;

  private DmiSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbShowAdxr, @NonNull AppCompatEditText etIntervals,
      @Nullable Guideline guideline, @NonNull ConstraintLayout container,
      @NonNull AppCompatTextView tvIntervals, @NonNull DelegateTextView tvShowAdxr,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.cbShowAdxr = cbShowAdxr;
    this.etIntervals = etIntervals;
    this.guideline = guideline;
    this.container = container;
    this.tvIntervals = tvIntervals;
    this.tvShowAdxr = tvShowAdxr;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DmiSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach off lets the parent supply layout params; addView
    // below does the attaching, and it needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_dmi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DmiSettingBinding bind(@NonNull View rootView) {
    // Updated before every required lookup, so the code after the labeled block knows which ID
    // caused the break.
    int id;
    missingId: {
      id = ViewIdRes.cb_dmi_show_adxr;
      AppCompatCheckBox cbShowAdxr = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbShowAdxr == null) {
        break missingId;
      }

      id = ViewIdRes.et_dmi_intervals;
      AppCompatEditText etIntervals = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etIntervals == null) {
        break missingId;
      }

      // The guideline is optional, so a missing one is not an error.
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      // A root of any other class throws ClassCastException here rather than the missing-view
      // error.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = ViewIdRes.tv_intervals;
      AppCompatTextView tvIntervals = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvIntervals == null) {
        break missingId;
      }

      id = ViewIdRes.tv_show_adxr;
      // A view found under this ID but of another class throws ClassCastException, not the
      // missing-view NullPointerException.
      DelegateTextView tvShowAdxr = (DelegateTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvShowAdxr == null) {
        break missingId;
      }

      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DmiSettingBinding((ConstraintLayout) rootView, cbShowAdxr, etIntervals, guideline,
          container, tvIntervals, tvShowAdxr, tvTitle);
    }
    // Reached only through a break. If cb_dmi_show_adxr is found but et_dmi_intervals is not, id
    // holds ViewIdRes.et_dmi_intervals, and its resource name is added to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
