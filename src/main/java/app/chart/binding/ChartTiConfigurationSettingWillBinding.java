/*
 * Finds the widgets of one settings layout and holds them in final fields: a check box, two number
 * fields, a DelegateTextView and three text labels under a ConstraintLayout root. inflate builds
 * the view tree from the layout resource and passes it to bind. bind searches for each required
 * child in a fixed order and gives up at the first absent one, naming it in a
 * NullPointerException. A guideline is also looked up, but it is never checked, so callers must
 * allow for it being null.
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
import androidx.viewbinding.ViewBindings;

import app.privotro.LayoutRes;
import app.privotro.ViewIdRes;

import com.talrotia.chart.ti_configuration_popup.android.view.setting.DelegateTextView;

public final class ChartTiConfigurationSettingWillBinding {
  /**
   * Holds the same object as layout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbWillShowSma;

  @NonNull
  public final AppCompatEditText etWillIntervals;

  @NonNull
  public final AppCompatEditText etWillSma;

  @Nullable
  public final Guideline guideline;

  /**
   * Holds the root view cast in bind, not a child found by ID.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final AppCompatTextView tvIntervals;

  @NonNull
  public final DelegateTextView tvShowSma;

  @NonNull
  public final AppCompatTextView tvSmaIntervals;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Private, so every instance comes from bind after its null checks.
   */
  private ChartTiConfigurationSettingWillBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbWillShowSma, @NonNull AppCompatEditText etWillIntervals,
      @NonNull AppCompatEditText etWillSma, @Nullable Guideline guideline,
      @NonNull ConstraintLayout layout, @NonNull AppCompatTextView tvIntervals,
      @NonNull DelegateTextView tvShowSma, @NonNull AppCompatTextView tvSmaIntervals,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.cbWillShowSma = cbWillShowSma;
    this.etWillIntervals = etWillIntervals;
    this.etWillSma = etWillSma;
    this.guideline = guideline;
    this.layout = layout;
    this.tvIntervals = tvIntervals;
    this.tvShowSma = tvShowSma;
    this.tvSmaIntervals = tvSmaIntervals;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null; addView is called on it without a check.
   */
  @NonNull
  public static ChartTiConfigurationSettingWillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView still gives the root layout params built for
    // parent.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_will, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order written, so when several views are missing, only the first in that
   * order is reported. For example, if et_will_sma and tv_title are both absent, the message names
   * et_will_sma.
   */
  @NonNull
  public static ChartTiConfigurationSettingWillBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before searching, so after a break the code below the block knows which
    // ID failed.
    missingId: {
      id = ViewIdRes.cb_will_show_sma;
      AppCompatCheckBox cbWillShowSma = ViewBindings.findChildViewById(rootView, id);
      if (cbWillShowSma == null) {
        break missingId;
      }

      id = ViewIdRes.et_will_intervals;
      AppCompatEditText etWillIntervals = ViewBindings.findChildViewById(rootView, id);
      if (etWillIntervals == null) {
        break missingId;
      }

      id = ViewIdRes.et_will_sma;
      AppCompatEditText etWillSma = ViewBindings.findChildViewById(rootView, id);
      if (etWillSma == null) {
        break missingId;
      }

      // The guideline is optional and may be absent from this layout
      Guideline guideline = ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      // Throws ClassCastException when the root is not a ConstraintLayout, but only after the
      // three earlier lookups have passed.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = ViewIdRes.tv_intervals;
      AppCompatTextView tvIntervals = ViewBindings.findChildViewById(rootView, id);
      if (tvIntervals == null) {
        break missingId;
      }

      id = ViewIdRes.tv_show_sma;
      DelegateTextView tvShowSma = ViewBindings.findChildViewById(rootView, id);
      if (tvShowSma == null) {
        break missingId;
      }

      id = ViewIdRes.tv_sma_intervals;
      AppCompatTextView tvSmaIntervals = ViewBindings.findChildViewById(rootView, id);
      if (tvSmaIntervals == null) {
        break missingId;
      }

      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast a second time here, giving the private rootView field the same object as
      // layout.
      return new ChartTiConfigurationSettingWillBinding((ConstraintLayout) rootView, cbWillShowSma,
          etWillIntervals, etWillSma, guideline, layout, tvIntervals, tvShowSma, tvSmaIntervals,
          tvTitle);
    }
    // Runs only after a break. getResourceName turns the numeric ID into a readable name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
