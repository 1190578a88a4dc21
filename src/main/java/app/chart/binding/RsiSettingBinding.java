/*
 * Binds the RSI setting layout to typed fields: a checkbox, two edit texts, four text views, an
 * optional guideline and the root. inflate builds the tree from
 * LayoutRes.layout_chart_ti_configuration_setting_rsi and passes the root to bind. bind finds each
 * child by id in a set order and hands all of them to the private constructor. If any required
 * child is absent, no instance is created and a NullPointerException names the first missing id.
 */
package app.chart.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import app.privotro.LayoutRes;
import app.privotro.ViewIdRes;

import com.talrotia.chart.ti_configuration_popup.android.view.setting.DelegateTextView;

public final class RsiSettingBinding {
  private final ConstraintLayout root;

  public final AppCompatCheckBox cbRsiShowSma;

  public final AppCompatEditText etRsiIntervals;

  public final AppCompatEditText etRsiSmaIntervals;

  /**
   * This may be null. bind looks it up without recording its id, so an absent guideline is never
   * reported.
   */
  public final Guideline guideline;

  /**
   * It is the rootView cast to ConstraintLayout, the same instance that getRoot returns.
   */
  public final ConstraintLayout layout;

  public final AppCompatTextView tvIntervals;

  /**
   * Unlike the other labels, this one is typed as DelegateTextView. The view found under
   * tv_show_sma must be of that type, or the assignment in bind fails with a ClassCastException.
   */
  public final DelegateTextView tvShowSma;

  public final AppCompatTextView tvSmaIntervals;

  public final AppCompatTextView tvTitle;

  private RsiSettingBinding(ConstraintLayout root,
      AppCompatCheckBox cbRsiShowSma, AppCompatEditText etRsiIntervals,
      AppCompatEditText etRsiSmaIntervals, Guideline guideline,
      ConstraintLayout layout, AppCompatTextView tvIntervals,
      DelegateTextView tvShowSma, AppCompatTextView tvSmaIntervals,
      AppCompatTextView tvTitle) {
    this.root = root;
    this.cbRsiShowSma = cbRsiShowSma;
    this.etRsiIntervals = etRsiIntervals;
    this.etRsiSmaIntervals = etRsiSmaIntervals;
    this.guideline = guideline;
    this.layout = layout;
    this.tvIntervals = tvIntervals;
    this.tvShowSma = tvShowSma;
    this.tvSmaIntervals = tvSmaIntervals;
    this.tvTitle = tvTitle;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static RsiSettingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the inflater use parent only for layout params. The
    // view is attached by addView below when requested, and a null parent then throws.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_rsi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RsiSettingBinding bind(View rootView) {
    // id holds the last looked-up required view, reported when it is missing
    int id;
    // The break target means the code after this block runs only when a lookup failed. A
    // successful pass always returns from inside it.
    missingId: {
      id = ViewIdRes.cb_rsi_show_sma;
      AppCompatCheckBox cbRsiShowSma = ViewBindings.findChildViewById(rootView, id);
      if (cbRsiShowSma == null) {
        break missingId;
      }

      // The order of these checks decides which id is reported. For example, with both
      // et_rsi_intervals and tv_title absent, only et_rsi_intervals appears in the message.
      id = ViewIdRes.et_rsi_intervals;
      AppCompatEditText etRsiIntervals = ViewBindings.findChildViewById(rootView, id);
      if (etRsiIntervals == null) {
        break missingId;
      }

      id = ViewIdRes.et_rsi_sma_intervals;
      AppCompatEditText etRsiSmaIntervals = ViewBindings.findChildViewById(rootView, id);
      if (etRsiSmaIntervals == null) {
        break missingId;
      }

      // optional view, may be null
      Guideline guideline = ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      // The cast throws ClassCastException for a root of another type, and it happens before the
      // text views are checked.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = ViewIdRes.tv_intervals;
      AppCompatTextView tvIntervals = ViewBindings.findChildViewById(rootView, id);
      if (tvIntervals == null) {
        break missingId;
      }

      // The generic findChildViewById result is assigned straight to DelegateTextView, so a wrong
      // widget type fails here with a ClassCastException.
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

      // The argument order must match the constructor's parameter list. The root goes in twice,
      // once as root and once as layout.
      return new RsiSettingBinding((ConstraintLayout) rootView, cbRsiShowSma, etRsiIntervals,
          etRsiSmaIntervals, guideline, layout, tvIntervals, tvShowSma, tvSmaIntervals, tvTitle);
    }
    // id holds the failed lookup, and getResourceName turns it into the form package:id/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
