/*
 * Binds a settings layout built from four matching rows and a title, under a ConstraintLayout
 * root. Each row has a check box, a text input and a DelegateTextView label, and the rows are told
 * apart by the suffixes one to four. inflate creates the tree and hands its root to bind. bind
 * resolves twelve row views, an optional guideline and the title. It throws on the first missing
 * required view, so any binding it returns has every required field non-null. Callers use getRoot
 * to place the layout and the fields to read or preset each row.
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

public final class EmaSettingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The four check box fields line up by suffix with the four input and four label fields, so row
   * two is cbEmaTwo, etEmaTwo and tvEmaTwo.
   */
  @NonNull
  public final AppCompatCheckBox cbEmaFour;

  @NonNull
  public final AppCompatCheckBox cbEmaOne;

  @NonNull
  public final AppCompatCheckBox cbEmaThree;

  @NonNull
  public final AppCompatCheckBox cbEmaTwo;

  @NonNull
  public final AppCompatEditText etEmaFour;

  @NonNull
  public final AppCompatEditText etEmaOne;

  @NonNull
  public final AppCompatEditText etEmaThree;

  @NonNull
  public final AppCompatEditText etEmaTwo;

  /**
   * Left null when no view with the guideline ID exists; it is the only field bind does not
   * require.
   */
  @Nullable
  public final Guideline guideline;

  /**
   * Refers to the same view as rootView; bind casts the root for it instead of doing a lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final DelegateTextView tvEmaFour;

  @NonNull
  public final DelegateTextView tvEmaOne;

  @NonNull
  public final DelegateTextView tvEmaThree;

  @NonNull
  public final DelegateTextView tvEmaTwo;

  @NonNull
  public final AppCompatTextView tvTitle;

  private EmaSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbEmaFour, @NonNull AppCompatCheckBox cbEmaOne,
      @NonNull AppCompatCheckBox cbEmaThree, @NonNull AppCompatCheckBox cbEmaTwo,
      @NonNull AppCompatEditText etEmaFour, @NonNull AppCompatEditText etEmaOne,
      @NonNull AppCompatEditText etEmaThree, @NonNull AppCompatEditText etEmaTwo,
      @Nullable Guideline guideline, @NonNull ConstraintLayout container,
      @NonNull DelegateTextView tvEmaFour, @NonNull DelegateTextView tvEmaOne,
      @NonNull DelegateTextView tvEmaThree, @NonNull DelegateTextView tvEmaTwo,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.cbEmaFour = cbEmaFour;
    this.cbEmaOne = cbEmaOne;
    this.cbEmaThree = cbEmaThree;
    this.cbEmaTwo = cbEmaTwo;
    this.etEmaFour = etEmaFour;
    this.etEmaOne = etEmaOne;
    this.etEmaThree = etEmaThree;
    this.etEmaTwo = etEmaTwo;
    this.guideline = guideline;
    this.container = container;
    this.tvEmaFour = tvEmaFour;
    this.tvEmaOne = tvEmaOne;
    this.tvEmaThree = tvEmaThree;
    this.tvEmaTwo = tvEmaTwo;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmaSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach off lets it supply the root's layout params without attaching
    // it. A true attachToParent then requires a non-null parent, because addView is called on it.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_ema, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmaSettingBinding bind(@NonNull View rootView) {
    // Set just before each required lookup, so that after a break it names the view that was
    // missing.
    int id;
    missingId: {
      // Lookups run by view kind and then by suffix in alphabetical order, four, one, three, two,
      // not in row order. When several views are missing, only the first in this order is
      // reported.
      id = ViewIdRes.cb_ema_four;
      AppCompatCheckBox cbEmaFour = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbEmaFour == null) {
        break missingId;
      }

      id = ViewIdRes.cb_ema_one;
      AppCompatCheckBox cbEmaOne = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbEmaOne == null) {
        break missingId;
      }

      id = ViewIdRes.cb_ema_three;
      AppCompatCheckBox cbEmaThree = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbEmaThree == null) {
        break missingId;
      }

      id = ViewIdRes.cb_ema_two;
      AppCompatCheckBox cbEmaTwo = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbEmaTwo == null) {
        break missingId;
      }

      id = ViewIdRes.et_ema_four;
      AppCompatEditText etEmaFour = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etEmaFour == null) {
        break missingId;
      }

      id = ViewIdRes.et_ema_one;
      AppCompatEditText etEmaOne = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etEmaOne == null) {
        break missingId;
      }

      id = ViewIdRes.et_ema_three;
      AppCompatEditText etEmaThree = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etEmaThree == null) {
        break missingId;
      }

      id = ViewIdRes.et_ema_two;
      AppCompatEditText etEmaTwo = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etEmaTwo == null) {
        break missingId;
      }

      // The guideline is optional, so a missing one is not an error.
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      // Fails with ClassCastException if the root is not a ConstraintLayout, even when every child
      // exists.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = ViewIdRes.tv_ema_four;
      // The label views must be DelegateTextView instances; a view of another class under these
      // IDs makes the cast throw.
      DelegateTextView tvEmaFour = (DelegateTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEmaFour == null) {
        break missingId;
      }

      id = ViewIdRes.tv_ema_one;
      DelegateTextView tvEmaOne = (DelegateTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEmaOne == null) {
        break missingId;
      }

      id = ViewIdRes.tv_ema_three;
      DelegateTextView tvEmaThree = (DelegateTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEmaThree == null) {
        break missingId;
      }

      id = ViewIdRes.tv_ema_two;
      DelegateTextView tvEmaTwo = (DelegateTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEmaTwo == null) {
        break missingId;
      }

      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new EmaSettingBinding((ConstraintLayout) rootView, cbEmaFour, cbEmaOne, cbEmaThree,
          cbEmaTwo, etEmaFour, etEmaOne, etEmaThree, etEmaTwo, guideline, container, tvEmaFour,
          tvEmaOne, tvEmaThree, tvEmaTwo, tvTitle);
    }
    // For example, if cb_ema_four exists but cb_ema_one does not, the second check breaks with id
    // equal to ViewIdRes.cb_ema_one. getResourceName then expands that integer into the resource
    // name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
