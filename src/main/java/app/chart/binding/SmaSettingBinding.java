/*
 * Binds the SMA setting layout to typed fields. The layout holds four rows named one to four, each
 * with a checkbox, an edit text and a DelegateTextView label, plus a title, an optional guideline
 * and the root. inflate builds the tree from LayoutRes.layout_chart_ti_configuration_setting_sma
 * and passes the root to bind. bind checks all fourteen required children and then calls the
 * private constructor. If one is absent, a NullPointerException names the first missing id in
 * lookup order.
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

public final class SmaSettingBinding {
  private final ConstraintLayout root;

  /**
   * The checkbox fields run four, one, three, two. The constructor parameters and the lookups in
   * bind follow this same order.
   */
  public final AppCompatCheckBox cbSmaFour;

  public final AppCompatCheckBox cbSmaOne;

  public final AppCompatCheckBox cbSmaThree;

  public final AppCompatCheckBox cbSmaTwo;

  public final AppCompatEditText etSmaFour;

  public final AppCompatEditText etSmaOne;

  public final AppCompatEditText etSmaThree;

  public final AppCompatEditText etSmaTwo;

  /**
   * This is null when the layout has no ViewIdRes.guideline child, and bind does not fail for it.
   */
  public final Guideline guideline;

  /**
   * It is the rootView cast to ConstraintLayout, the same instance as the private root returned by
   * getRoot.
   */
  public final ConstraintLayout layout;

  /**
   * Each label is typed as DelegateTextView, so the view under its id must be of that type or bind
   * fails with a ClassCastException.
   */
  public final DelegateTextView tvSmaFour;

  public final DelegateTextView tvSmaOne;

  public final DelegateTextView tvSmaThree;

  public final DelegateTextView tvSmaTwo;

  public final AppCompatTextView tvTitle;

  private SmaSettingBinding(ConstraintLayout root, AppCompatCheckBox cbSmaFour,
      AppCompatCheckBox cbSmaOne, AppCompatCheckBox cbSmaThree,
      AppCompatCheckBox cbSmaTwo, AppCompatEditText etSmaFour,
      AppCompatEditText etSmaOne, AppCompatEditText etSmaThree,
      AppCompatEditText etSmaTwo, Guideline guideline,
      ConstraintLayout layout, DelegateTextView tvSmaFour,
      DelegateTextView tvSmaOne, DelegateTextView tvSmaThree,
      DelegateTextView tvSmaTwo, AppCompatTextView tvTitle) {
    this.root = root;
    this.cbSmaFour = cbSmaFour;
    this.cbSmaOne = cbSmaOne;
    this.cbSmaThree = cbSmaThree;
    this.cbSmaTwo = cbSmaTwo;
    this.etSmaFour = etSmaFour;
    this.etSmaOne = etSmaOne;
    this.etSmaThree = etSmaThree;
    this.etSmaTwo = etSmaTwo;
    this.guideline = guideline;
    this.layout = layout;
    this.tvSmaFour = tvSmaFour;
    this.tvSmaOne = tvSmaOne;
    this.tvSmaThree = tvSmaThree;
    this.tvSmaTwo = tvSmaTwo;
    this.tvTitle = tvTitle;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static SmaSettingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to create layout params. Attaching happens solely in the
    // addView below, and a null parent with attachToParent true throws there.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_sma, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SmaSettingBinding bind(View rootView) {
    // id holds the last looked-up required view, reported when it is missing
    int id;
    // Leaving this block early skips the return, so the code after it runs only for a failed
    // lookup. id was set just before that lookup.
    missingId: {
      // The lookups go checkboxes, then edit texts, then labels, each in the order four, one,
      // three, two. For example, with cb_sma_two and et_sma_one both absent, cb_sma_two is
      // reported because it is searched first.
      id = ViewIdRes.cb_sma_four;
      AppCompatCheckBox cbSmaFour = ViewBindings.findChildViewById(rootView, id);
      if (cbSmaFour == null) {
        break missingId;
      }

      id = ViewIdRes.cb_sma_one;
      AppCompatCheckBox cbSmaOne = ViewBindings.findChildViewById(rootView, id);
      if (cbSmaOne == null) {
        break missingId;
      }

      id = ViewIdRes.cb_sma_three;
      AppCompatCheckBox cbSmaThree = ViewBindings.findChildViewById(rootView, id);
      if (cbSmaThree == null) {
        break missingId;
      }

      id = ViewIdRes.cb_sma_two;
      AppCompatCheckBox cbSmaTwo = ViewBindings.findChildViewById(rootView, id);
      if (cbSmaTwo == null) {
        break missingId;
      }

      // A checkbox can be found while its matching edit text is absent; binding still fails at
      // this point, so the rows are required as a whole.
      id = ViewIdRes.et_sma_four;
      AppCompatEditText etSmaFour = ViewBindings.findChildViewById(rootView, id);
      if (etSmaFour == null) {
        break missingId;
      }

      id = ViewIdRes.et_sma_one;
      AppCompatEditText etSmaOne = ViewBindings.findChildViewById(rootView, id);
      if (etSmaOne == null) {
        break missingId;
      }

      id = ViewIdRes.et_sma_three;
      AppCompatEditText etSmaThree = ViewBindings.findChildViewById(rootView, id);
      if (etSmaThree == null) {
        break missingId;
      }

      id = ViewIdRes.et_sma_two;
      AppCompatEditText etSmaTwo = ViewBindings.findChildViewById(rootView, id);
      if (etSmaTwo == null) {
        break missingId;
      }

      // optional view, may be null
      Guideline guideline = ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      // The cast throws ClassCastException when the root is another ViewGroup, before any label is
      // searched.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      // The result is assigned straight to DelegateTextView, so a plain text view under
      // tv_sma_four throws ClassCastException instead of being reported as missing.
      id = ViewIdRes.tv_sma_four;
      DelegateTextView tvSmaFour = ViewBindings.findChildViewById(rootView, id);
      if (tvSmaFour == null) {
        break missingId;
      }

      id = ViewIdRes.tv_sma_one;
      DelegateTextView tvSmaOne = ViewBindings.findChildViewById(rootView, id);
      if (tvSmaOne == null) {
        break missingId;
      }

      id = ViewIdRes.tv_sma_three;
      DelegateTextView tvSmaThree = ViewBindings.findChildViewById(rootView, id);
      if (tvSmaThree == null) {
        break missingId;
      }

      id = ViewIdRes.tv_sma_two;
      DelegateTextView tvSmaTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvSmaTwo == null) {
        break missingId;
      }

      // tv_title is the last required lookup, so its absence is reported only when all twelve row
      // views were found.
      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The sixteen arguments must keep the constructor's order. Swapping two of the same type
      // would compile but bind the wrong widgets.
      return new SmaSettingBinding((ConstraintLayout) rootView, cbSmaFour, cbSmaOne, cbSmaThree,
          cbSmaTwo, etSmaFour, etSmaOne, etSmaThree, etSmaTwo, guideline, layout, tvSmaFour,
          tvSmaOne, tvSmaThree, tvSmaTwo, tvTitle);
    }
    // The message has the form "Missing required view with ID: <package>:id/<entry>", built from
    // the id left by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
