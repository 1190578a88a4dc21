/*
 * Binds the ROC setting layout to typed fields: one edit text, two text views, an optional
 * guideline and the root ConstraintLayout. inflate builds the tree from
 * LayoutRes.layout_chart_ti_configuration_setting_roc and then calls bind. bind checks the
 * required children in a fixed order and builds the instance through the private constructor. The
 * first required child that is absent ends binding with a NullPointerException that names its
 * resource.
 */
package app.chart.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import app.privotro.LayoutRes;
import app.privotro.ViewIdRes;

public final class RocSettingBinding {
  private final ConstraintLayout root;

  public final AppCompatEditText etRocIntervals;

  /**
   * This is null when the layout has no child with ViewIdRes.guideline, and bind does not treat
   * that as an error.
   */
  public final Guideline guideline;

  /**
   * It holds the same object that getRoot returns.
   */
  public final ConstraintLayout layout;

  public final AppCompatTextView tvIntervals;

  public final AppCompatTextView tvTitle;

  private RocSettingBinding(ConstraintLayout root,
      AppCompatEditText etRocIntervals, Guideline guideline,
      ConstraintLayout layout, AppCompatTextView tvIntervals,
      AppCompatTextView tvTitle) {
    this.root = root;
    this.etRocIntervals = etRocIntervals;
    this.guideline = guideline;
    this.layout = layout;
    this.tvIntervals = tvIntervals;
    this.tvTitle = tvTitle;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static RocSettingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent for layout params but never attaches the view itself. This
    // keeps the addView below as the only attach step.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_roc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RocSettingBinding bind(View rootView) {
    // id holds the last looked-up required view, reported when it is missing
    int id;
    // id is reassigned before every required lookup, so after a break it names the view that was
    // not found.
    missingId: {
      id = ViewIdRes.et_roc_intervals;
      AppCompatEditText etRocIntervals = ViewBindings.findChildViewById(rootView, id);
      if (etRocIntervals == null) {
        break missingId;
      }

      // optional view, may be null
      Guideline guideline = ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      // The guideline lookup above leaves id unchanged, so its absence can never be reported. This
      // cast throws ClassCastException for a root that is not a ConstraintLayout.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = ViewIdRes.tv_intervals;
      AppCompatTextView tvIntervals = ViewBindings.findChildViewById(rootView, id);
      if (tvIntervals == null) {
        break missingId;
      }

      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new RocSettingBinding((ConstraintLayout) rootView, etRocIntervals, guideline, layout,
          tvIntervals, tvTitle);
    }
    // For example, if tv_intervals is absent, et_roc_intervals has already passed and the message
    // names tv_intervals.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
