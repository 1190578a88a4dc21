/*
 * Binds a settings layout made of three text inputs, each with a matching label, plus a title and
 * an optional guideline, all under a ConstraintLayout root. inflate turns the layout resource into
 * views and passes the root to bind. bind resolves the required views in a fixed order: the three
 * inputs, then the labels, then the title. It throws on the first one missing, so a returned
 * binding never holds a null required field. Callers reach the root through getRoot or container
 * and the inputs through the public fields.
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

public final class MacdSettingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText etMacdDiff;

  @NonNull
  public final AppCompatEditText etMacdOne;

  @NonNull
  public final AppCompatEditText etMacdTwo;

  /**
   * The one view bind may leave null; it is null when no child carries the guideline ID.
   */
  @Nullable
  public final Guideline guideline;

  /**
   * Identical to rootView; bind fills it by casting the root instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatTextView tvDiff;

  @NonNull
  public final AppCompatTextView tvMacd1;

  @NonNull
  public final AppCompatTextView tvMacd2;

  @NonNull
  public final AppCompatTextView tvTitle;

  private MacdSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText etMacdDiff, @NonNull AppCompatEditText etMacdOne,
      @NonNull AppCompatEditText etMacdTwo, @Nullable Guideline guideline,
      @NonNull ConstraintLayout container, @NonNull AppCompatTextView tvDiff,
      @NonNull AppCompatTextView tvMacd1, @NonNull AppCompatTextView tvMacd2,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.etMacdDiff = etMacdDiff;
    this.etMacdOne = etMacdOne;
    this.etMacdTwo = etMacdTwo;
    this.guideline = guideline;
    this.container = container;
    this.tvDiff = tvDiff;
    this.tvMacd1 = tvMacd1;
    this.tvMacd2 = tvMacd2;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MacdSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root layout params from the
    // parent. Attaching happens only through addView below, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_macd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MacdSettingBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; after a break from the labeled block it identifies
    // the missing view.
    int id;
    missingId: {
      id = ViewIdRes.et_macd_diff;
      AppCompatEditText etMacdDiff = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etMacdDiff == null) {
        break missingId;
      }

      id = ViewIdRes.et_macd_one;
      AppCompatEditText etMacdOne = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etMacdOne == null) {
        break missingId;
      }

      id = ViewIdRes.et_macd_two;
      AppCompatEditText etMacdTwo = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etMacdTwo == null) {
        break missingId;
      }

      // The guideline is optional, so a missing one is not an error.
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      // Casting here means a root of another class fails with ClassCastException, not the
      // missing-view error.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = ViewIdRes.tv_diff;
      AppCompatTextView tvDiff = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDiff == null) {
        break missingId;
      }

      // Field and ID names differ in style here, tvMacd1 against tv_macd_1, so renaming one side
      // does not rename the other.
      id = ViewIdRes.tv_macd_1;
      AppCompatTextView tvMacd1 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMacd1 == null) {
        break missingId;
      }

      id = ViewIdRes.tv_macd_2;
      AppCompatTextView tvMacd2 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMacd2 == null) {
        break missingId;
      }

      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new MacdSettingBinding((ConstraintLayout) rootView, etMacdDiff, etMacdOne, etMacdTwo,
          guideline, container, tvDiff, tvMacd1, tvMacd2, tvTitle);
    }
    // Reached only after a null lookup. If et_macd_diff and et_macd_one exist but et_macd_two does
    // not, id is ViewIdRes.et_macd_two, and its resource name ends up in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
