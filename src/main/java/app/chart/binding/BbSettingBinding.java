/*
 * Holds typed references to one settings layout's views: a title, two labelled text inputs and an
 * optional guideline, all under a ConstraintLayout root. inflate builds the view tree and passes
 * its root to bind. bind looks up each child by ID and stops at the first required one it cannot
 * find. Only when every required view is found does it call the private constructor. Callers place
 * the layout through getRoot and read or write the inputs through the public fields.
 */
package app.chart.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.privotro.LayoutRes;
import app.privotro.ViewIdRes;
import androidx.viewbinding.ViewBindings;

public final class BbSettingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText etIntervals;

  @NonNull
  public final AppCompatEditText etStdDev;

  /**
   * Null when the layout has no view with the guideline ID; bind has checked every other view
   * field for null.
   */
  @Nullable
  public final Guideline guideline;

  /**
   * Same object as rootView, because bind casts the root itself instead of searching for a child.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatTextView tvIntervals;

  @NonNull
  public final AppCompatTextView tvStdDev;

  @NonNull
  public final AppCompatTextView tvTitle;

  private BbSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText etIntervals, @NonNull AppCompatEditText etStdDev,
      @Nullable Guideline guideline, @NonNull ConstraintLayout container,
      @NonNull AppCompatTextView tvIntervals, @NonNull AppCompatTextView tvStdDev,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.etIntervals = etIntervals;
    this.etStdDev = etStdDev;
    this.guideline = guideline;
    this.container = container;
    this.tvIntervals = tvIntervals;
    this.tvStdDev = tvStdDev;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BbSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so it can still supply the root's layout
    // params, and the inflated root is returned rather than the parent. A true attachToParent
    // needs a non-null parent, because addView is then called on it.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_bb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BbSettingBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID here before it searches, so after a break this still holds the ID
    // that failed.
    int id;
    missingId: {
      id = ViewIdRes.et_bb_intervals;
      AppCompatEditText etIntervals = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etIntervals == null) {
        break missingId;
      }

      id = ViewIdRes.et_bb_std_dev;
      AppCompatEditText etStdDev = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etStdDev == null) {
        break missingId;
      }

      // The guideline is optional, so a missing one is not an error.
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      ConstraintLayout container = (ConstraintLayout) rootView;

      id = ViewIdRes.tv_intervals;
      AppCompatTextView tvIntervals = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvIntervals == null) {
        break missingId;
      }

      id = ViewIdRes.tv_std_dev;
      AppCompatTextView tvStdDev = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStdDev == null) {
        break missingId;
      }

      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new BbSettingBinding((ConstraintLayout) rootView, etIntervals, etStdDev, guideline,
          container, tvIntervals, tvStdDev, tvTitle);
    }
    // For example, if et_bb_std_dev is absent, the intervals check passes, id becomes
    // ViewIdRes.et_bb_std_dev and the break lands here. getResourceName then turns that integer
    // into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
