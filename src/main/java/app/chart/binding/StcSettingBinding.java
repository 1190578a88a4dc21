/*
 * Binds the STC setting layout to typed fields: edit texts for the D and K intervals, their
 * labels, a title, an optional guideline and the root. inflate builds the tree from
 * LayoutRes.layout_chart_ti_configuration_setting_stc and then calls bind. bind looks up each
 * child by id and passes all of them to the private constructor. A missing required child ends
 * binding with a NullPointerException naming the first absent id.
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

public final class StcSettingBinding {
  private final ConstraintLayout root;

  /**
   * The D field comes before the K field here, in the constructor and in bind's lookups. That
   * order decides which one is reported when both are absent.
   */
  public final AppCompatEditText etStcDIntervals;

  public final AppCompatEditText etStcKIntervals;

  /**
   * It may be null, since bind accepts a layout without ViewIdRes.guideline.
   */
  public final Guideline guideline;

  /**
   * It refers to the same instance as root, taken by casting rootView.
   */
  public final ConstraintLayout layout;

  public final AppCompatTextView tvD;

  public final AppCompatTextView tvK;

  public final AppCompatTextView tvTitle;

  private StcSettingBinding(ConstraintLayout root,
      AppCompatEditText etStcDIntervals, AppCompatEditText etStcKIntervals,
      Guideline guideline, ConstraintLayout layout, AppCompatTextView tvD,
      AppCompatTextView tvK, AppCompatTextView tvTitle) {
    this.root = root;
    this.etStcDIntervals = etStcDIntervals;
    this.etStcKIntervals = etStcKIntervals;
    this.guideline = guideline;
    this.layout = layout;
    this.tvD = tvD;
    this.tvK = tvK;
    this.tvTitle = tvTitle;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static StcSettingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent serves only to build layout params during inflation. The view is attached only by the
    // addView below, which throws on a null parent when attachToParent is true.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_stc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StcSettingBinding bind(View rootView) {
    // id holds the last looked-up required view, reported when it is missing
    int id;
    // id is written before each required lookup, so a break leaves it on the view that returned
    // null.
    missingId: {
      id = ViewIdRes.et_stc_d_intervals;
      AppCompatEditText etStcDIntervals = ViewBindings.findChildViewById(rootView, id);
      if (etStcDIntervals == null) {
        break missingId;
      }

      id = ViewIdRes.et_stc_k_intervals;
      AppCompatEditText etStcKIntervals = ViewBindings.findChildViewById(rootView, id);
      if (etStcKIntervals == null) {
        break missingId;
      }

      // optional view, may be null
      Guideline guideline = ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      // The guideline lookup above never touches id, so it cannot be reported. This cast throws
      // ClassCastException if rootView is not a ConstraintLayout.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = ViewIdRes.tv_d;
      AppCompatTextView tvD = ViewBindings.findChildViewById(rootView, id);
      if (tvD == null) {
        break missingId;
      }

      id = ViewIdRes.tv_k;
      AppCompatTextView tvK = ViewBindings.findChildViewById(rootView, id);
      if (tvK == null) {
        break missingId;
      }

      // The title is checked last. A layout missing both tv_k and tv_title reports only tv_k.
      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root goes in twice, as root and as layout, matching the constructor's parameter order.
      return new StcSettingBinding((ConstraintLayout) rootView, etStcDIntervals, etStcKIntervals,
          guideline, layout, tvD, tvK, tvTitle);
    }
    // For example, a missing et_stc_k_intervals produces "Missing required view with ID:
    // <package>:id/et_stc_k_intervals".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
