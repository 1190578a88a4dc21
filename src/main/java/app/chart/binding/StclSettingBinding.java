/*
 * Binds the STCL setting layout to typed fields: edit texts for the D and K intervals, two labels,
 * a title, an optional guideline and the root. inflate builds the tree from
 * LayoutRes.layout_chart_ti_configuration_setting_stcl and passes the root to bind. bind resolves
 * each child by id in a fixed order and hands them to the private constructor. When a required
 * child is absent, no instance is returned and a NullPointerException names that id.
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

public final class StclSettingBinding {
  private final ConstraintLayout root;

  /**
   * The D field precedes the K field in the constructor and in bind's lookup order, so D is
   * reported first when both are missing.
   */
  public final AppCompatEditText etStclDIntervals;

  public final AppCompatEditText etStclKIntervals;

  /**
   * This is null when no child has ViewIdRes.guideline, and binding still completes.
   */
  public final Guideline guideline;

  /**
   * It is the rootView cast to ConstraintLayout, the same object getRoot returns.
   */
  public final ConstraintLayout layout;

  public final AppCompatTextView tvSd;

  public final AppCompatTextView tvSk;

  public final AppCompatTextView tvTitle;

  private StclSettingBinding(ConstraintLayout root,
      AppCompatEditText etStclDIntervals, AppCompatEditText etStclKIntervals,
      Guideline guideline, ConstraintLayout layout, AppCompatTextView tvSd,
      AppCompatTextView tvSk, AppCompatTextView tvTitle) {
    this.root = root;
    this.etStclDIntervals = etStclDIntervals;
    this.etStclKIntervals = etStclKIntervals;
    this.guideline = guideline;
    this.layout = layout;
    this.tvSd = tvSd;
    this.tvSk = tvSk;
    this.tvTitle = tvTitle;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static StclSettingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater size the root for parent without adding
    // it. The addView below does the attaching, and it throws for a null parent.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_stcl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StclSettingBinding bind(View rootView) {
    // id holds the last looked-up required view, reported when it is missing
    int id;
    // Each required step records its id first, so after a break the code below knows which lookup
    // failed.
    missingId: {
      id = ViewIdRes.et_stcl_d_intervals;
      AppCompatEditText etStclDIntervals = ViewBindings.findChildViewById(rootView, id);
      if (etStclDIntervals == null) {
        break missingId;
      }

      id = ViewIdRes.et_stcl_k_intervals;
      AppCompatEditText etStclKIntervals = ViewBindings.findChildViewById(rootView, id);
      if (etStclKIntervals == null) {
        break missingId;
      }

      // optional view, may be null
      Guideline guideline = ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      // The cast throws ClassCastException for a root of another type, before tv_sd is searched.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = ViewIdRes.tv_sd;
      AppCompatTextView tvSd = ViewBindings.findChildViewById(rootView, id);
      if (tvSd == null) {
        break missingId;
      }

      id = ViewIdRes.tv_sk;
      AppCompatTextView tvSk = ViewBindings.findChildViewById(rootView, id);
      if (tvSk == null) {
        break missingId;
      }

      // tv_title is the final check, so it is reported only when the other four required views
      // were all found.
      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order, with the root passed as both root
      // and layout.
      return new StclSettingBinding((ConstraintLayout) rootView, etStclDIntervals, etStclKIntervals,
          guideline, layout, tvSd, tvSk, tvTitle);
    }
    // getResourceName yields package:id/entry, for example "<package>:id/tv_sk" when tv_sk is the
    // first view missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
