/*
 * Finds the widgets of a settings layout that repeats one row four times, holding them in final
 * fields under a ConstraintLayout root. Each row, named One to Four, has a check box, a number
 * field and a DelegateTextView, and a title label sits above them. inflate builds the tree from
 * the layout resource and calls bind. bind resolves the sixteen fields one by one and throws a
 * NullPointerException naming the first required view it cannot find. The guideline is the one
 * lookup left unchecked, so it may be null.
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

public final class ChartTiConfigurationSettingWmaBinding {
  /**
   * Holds the same object as layout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The check boxes, number fields and DelegateTextViews each come as four fields, one per row;
   * fields with the same suffix belong to the same row.
   */
  @NonNull
  public final AppCompatCheckBox cbWmaFour;

  @NonNull
  public final AppCompatCheckBox cbWmaOne;

  @NonNull
  public final AppCompatCheckBox cbWmaThree;

  @NonNull
  public final AppCompatCheckBox cbWmaTwo;

  @NonNull
  public final AppCompatEditText etWmaFour;

  @NonNull
  public final AppCompatEditText etWmaOne;

  @NonNull
  public final AppCompatEditText etWmaThree;

  @NonNull
  public final AppCompatEditText etWmaTwo;

  @Nullable
  public final Guideline guideline;

  /**
   * Holds the root itself, cast in bind rather than looked up among the children.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final DelegateTextView tvWmaFour;

  @NonNull
  public final DelegateTextView tvWmaOne;

  @NonNull
  public final DelegateTextView tvWmaThree;

  @NonNull
  public final DelegateTextView tvWmaTwo;

  /**
   * Private, so instances come only from bind, after all non-null checks have passed.
   */
  private ChartTiConfigurationSettingWmaBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbWmaFour, @NonNull AppCompatCheckBox cbWmaOne,
      @NonNull AppCompatCheckBox cbWmaThree, @NonNull AppCompatCheckBox cbWmaTwo,
      @NonNull AppCompatEditText etWmaFour, @NonNull AppCompatEditText etWmaOne,
      @NonNull AppCompatEditText etWmaThree, @NonNull AppCompatEditText etWmaTwo,
      @Nullable Guideline guideline, @NonNull ConstraintLayout layout,
      @NonNull AppCompatTextView tvTitle, @NonNull DelegateTextView tvWmaFour,
      @NonNull DelegateTextView tvWmaOne, @NonNull DelegateTextView tvWmaThree,
      @NonNull DelegateTextView tvWmaTwo) {
    this.rootView = rootView;
    this.cbWmaFour = cbWmaFour;
    this.cbWmaOne = cbWmaOne;
    this.cbWmaThree = cbWmaThree;
    this.cbWmaTwo = cbWmaTwo;
    this.etWmaFour = etWmaFour;
    this.etWmaOne = etWmaOne;
    this.etWmaThree = etWmaThree;
    this.etWmaTwo = etWmaTwo;
    this.guideline = guideline;
    this.layout = layout;
    this.tvTitle = tvTitle;
    this.tvWmaFour = tvWmaFour;
    this.tvWmaOne = tvWmaOne;
    this.tvWmaThree = tvWmaThree;
    this.tvWmaTwo = tvWmaTwo;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only with attachToParent false, because addView is called on it unchecked.
   */
  @NonNull
  public static ChartTiConfigurationSettingWmaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false produces layout params for parent without attaching, and addView
    // below then adds the view with those params.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_wma, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow the order of the fields, not the row order: all check boxes come first, then
   * all number fields, and so on. So if both cb_wma_one and cb_wma_four are missing, the message
   * names cb_wma_four.
   */
  @NonNull
  public static ChartTiConfigurationSettingWmaBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id just before searching. A break leaves id on the failing ID, and the
    // code after the block turns that ID into the error message.
    missingId: {
      id = ViewIdRes.cb_wma_four;
      AppCompatCheckBox cbWmaFour = ViewBindings.findChildViewById(rootView, id);
      if (cbWmaFour == null) {
        break missingId;
      }

      id = ViewIdRes.cb_wma_one;
      AppCompatCheckBox cbWmaOne = ViewBindings.findChildViewById(rootView, id);
      if (cbWmaOne == null) {
        break missingId;
      }

      id = ViewIdRes.cb_wma_three;
      AppCompatCheckBox cbWmaThree = ViewBindings.findChildViewById(rootView, id);
      if (cbWmaThree == null) {
        break missingId;
      }

      id = ViewIdRes.cb_wma_two;
      AppCompatCheckBox cbWmaTwo = ViewBindings.findChildViewById(rootView, id);
      if (cbWmaTwo == null) {
        break missingId;
      }

      id = ViewIdRes.et_wma_four;
      AppCompatEditText etWmaFour = ViewBindings.findChildViewById(rootView, id);
      if (etWmaFour == null) {
        break missingId;
      }

      id = ViewIdRes.et_wma_one;
      AppCompatEditText etWmaOne = ViewBindings.findChildViewById(rootView, id);
      if (etWmaOne == null) {
        break missingId;
      }

      id = ViewIdRes.et_wma_three;
      AppCompatEditText etWmaThree = ViewBindings.findChildViewById(rootView, id);
      if (etWmaThree == null) {
        break missingId;
      }

      id = ViewIdRes.et_wma_two;
      AppCompatEditText etWmaTwo = ViewBindings.findChildViewById(rootView, id);
      if (etWmaTwo == null) {
        break missingId;
      }

      // The guideline is optional and may be absent from this layout
      Guideline guideline = ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      // If the eight earlier lookups pass, a root that is not a ConstraintLayout fails here with
      // ClassCastException.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = ViewIdRes.tv_wma_four;
      DelegateTextView tvWmaFour = ViewBindings.findChildViewById(rootView, id);
      if (tvWmaFour == null) {
        break missingId;
      }

      id = ViewIdRes.tv_wma_one;
      DelegateTextView tvWmaOne = ViewBindings.findChildViewById(rootView, id);
      if (tvWmaOne == null) {
        break missingId;
      }

      id = ViewIdRes.tv_wma_three;
      DelegateTextView tvWmaThree = ViewBindings.findChildViewById(rootView, id);
      if (tvWmaThree == null) {
        break missingId;
      }

      id = ViewIdRes.tv_wma_two;
      DelegateTextView tvWmaTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvWmaTwo == null) {
        break missingId;
      }

      // The second cast of the same root fills the private rootView field, so rootView and layout
      // are the same object.
      return new ChartTiConfigurationSettingWmaBinding((ConstraintLayout) rootView, cbWmaFour,
          cbWmaOne, cbWmaThree, cbWmaTwo, etWmaFour, etWmaOne, etWmaThree, etWmaTwo, guideline,
          layout, tvTitle, tvWmaFour, tvWmaOne, tvWmaThree, tvWmaTwo);
    }
    // Reached only through a break. getResourceName gives the text form of the failing ID, so a
    // missing et_wma_two gives a name ending in id/et_wma_two.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
