/*
 * Gives typed access to a settings layout with three labelled numeric-style inputs, a title and an
 * optional guideline, under a ConstraintLayout root. inflate creates the views and always
 * delegates to bind. bind finds each required child by ID in a fixed order and throws, naming the
 * first one that is missing. Only after all of them are found does it call the private
 * constructor. getRoot and container return the same root for placing the layout, and the public
 * fields let callers read and fill the inputs.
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

public final class KdjSettingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText etKdjD;

  @NonNull
  public final AppCompatEditText etKdjK;

  @NonNull
  public final AppCompatEditText etKdjRsv;

  /**
   * Null if the layout lacks a view with the guideline ID; bind guarantees every other view field
   * is non-null.
   */
  @Nullable
  public final Guideline guideline;

  /**
   * The root itself, cast in bind, so it is always identical to what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatTextView tvD;

  @NonNull
  public final AppCompatTextView tvK;

  @NonNull
  public final AppCompatTextView tvRsv;

  @NonNull
  public final AppCompatTextView tvTitle;

  private KdjSettingBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatEditText etKdjD,
      @NonNull AppCompatEditText etKdjK, @NonNull AppCompatEditText etKdjRsv,
      @Nullable Guideline guideline, @NonNull ConstraintLayout container,
      @NonNull AppCompatTextView tvD, @NonNull AppCompatTextView tvK,
      @NonNull AppCompatTextView tvRsv, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.etKdjD = etKdjD;
    this.etKdjK = etKdjK;
    this.etKdjRsv = etKdjRsv;
    this.guideline = guideline;
    this.container = container;
    this.tvD = tvD;
    this.tvK = tvK;
    this.tvRsv = tvRsv;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KdjSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given with attach disabled so the root gets layout params from it but is not
    // yet added. Passing true with a null parent fails at addView.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_kdj, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KdjSettingBinding bind(@NonNull View rootView) {
    // Assigned right before each required search, so its value at a break is the ID that came back
    // null.
    int id;
    missingId: {
      id = ViewIdRes.et_kdj_d;
      AppCompatEditText etKdjD = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etKdjD == null) {
        break missingId;
      }

      id = ViewIdRes.et_kdj_k;
      AppCompatEditText etKdjK = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etKdjK == null) {
        break missingId;
      }

      id = ViewIdRes.et_kdj_rsv;
      AppCompatEditText etKdjRsv = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (etKdjRsv == null) {
        break missingId;
      }

      // The guideline is optional, so a missing one is not an error.
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      // Throws ClassCastException if the inflated or supplied root is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // The labels are resolved after the inputs. The order matters only for which ID is reported
      // when several are absent.
      id = ViewIdRes.tv_d;
      AppCompatTextView tvD = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvD == null) {
        break missingId;
      }

      id = ViewIdRes.tv_k;
      AppCompatTextView tvK = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvK == null) {
        break missingId;
      }

      id = ViewIdRes.tv_rsv;
      AppCompatTextView tvRsv = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRsv == null) {
        break missingId;
      }

      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new KdjSettingBinding((ConstraintLayout) rootView, etKdjD, etKdjK, etKdjRsv, guideline,
          container, tvD, tvK, tvRsv, tvTitle);
    }
    // Only a break reaches this line. For example, with et_kdj_d and et_kdj_k present but
    // et_kdj_rsv missing, id is ViewIdRes.et_kdj_rsv, and getResourceName gives its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
