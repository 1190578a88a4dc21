/*
 * Finds the widgets of one settings layout and holds them in final fields: a check box, a number
 * field, a DelegateTextView and two text labels under a ConstraintLayout root. inflate builds the
 * view tree from the layout resource and hands it to bind. bind looks each required child up in
 * turn and stops at the first one it cannot find. The instance is built only when every required
 * lookup succeeds, and only the guideline may be null.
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

public final class ChartTiConfigurationSettingVolBinding {
  /**
   * Holds the same object as layout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbVolShowSma;

  @NonNull
  public final AppCompatEditText etVolIntervals;

  @Nullable
  public final Guideline guideline;

  /**
   * Holds the root itself, which bind casts rather than finding by ID.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final AppCompatTextView tvIntervals;

  @NonNull
  public final DelegateTextView tvShowSma;

  @NonNull
  public final AppCompatTextView tvTitle;

  private ChartTiConfigurationSettingVolBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox cbVolShowSma, @NonNull AppCompatEditText etVolIntervals,
      @Nullable Guideline guideline, @NonNull ConstraintLayout layout,
      @NonNull AppCompatTextView tvIntervals, @NonNull DelegateTextView tvShowSma,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.cbVolShowSma = cbVolShowSma;
    this.etVolIntervals = etVolIntervals;
    this.guideline = guideline;
    this.layout = layout;
    this.tvIntervals = tvIntervals;
    this.tvShowSma = tvShowSma;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, because addView is called on it
   * directly.
   */
  @NonNull
  public static ChartTiConfigurationSettingVolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater create layout params suited to parent without
    // attaching, so the addView below keeps those params.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_vol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If all lookups before the cast succeed, a rootView that is not a ConstraintLayout fails there
   * with ClassCastException instead of reaching the constructor.
   */
  @NonNull
  public static ChartTiConfigurationSettingVolBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching. A break therefore leaves id holding the ID that was
    // not found, which the code after the block reports.
    missingId: {
      id = ViewIdRes.cb_vol_show_sma;
      AppCompatCheckBox cbVolShowSma = ViewBindings.findChildViewById(rootView, id);
      if (cbVolShowSma == null) {
        break missingId;
      }

      id = ViewIdRes.et_vol_intervals;
      AppCompatEditText etVolIntervals = ViewBindings.findChildViewById(rootView, id);
      if (etVolIntervals == null) {
        break missingId;
      }

      // The guideline is optional and may be absent from this layout
      Guideline guideline = ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = ViewIdRes.tv_intervals;
      AppCompatTextView tvIntervals = ViewBindings.findChildViewById(rootView, id);
      if (tvIntervals == null) {
        break missingId;
      }

      id = ViewIdRes.tv_show_sma;
      DelegateTextView tvShowSma = ViewBindings.findChildViewById(rootView, id);
      if (tvShowSma == null) {
        break missingId;
      }

      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ChartTiConfigurationSettingVolBinding((ConstraintLayout) rootView, cbVolShowSma,
          etVolIntervals, guideline, layout, tvIntervals, tvShowSma, tvTitle);
    }
    // Reached only through a break. The numeric ID becomes its resource name for the message, so a
    // missing tv_title gives a name ending in id/tv_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
