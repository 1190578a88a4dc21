/*
 * Binds the SAR setting layout to typed fields: two edit texts, three text views, an optional
 * guideline and the root. inflate builds the tree from
 * LayoutRes.layout_chart_ti_configuration_setting_sar and then calls bind. bind looks each child
 * up by id in a fixed order and passes the results to the private constructor. The first required
 * child that cannot be found aborts binding with a NullPointerException naming its resource.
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

public final class SarSettingBinding {
  private final ConstraintLayout root;

  /**
   * It is found under ViewIdRes.chart_setting_sar_maf. That is the first lookup, so it is the view
   * reported when several are missing.
   */
  public final AppCompatEditText chartSettingSarMaf;

  public final AppCompatEditText etSarAf;

  /**
   * It stays null when no child carries ViewIdRes.guideline, and binding still succeeds.
   */
  public final Guideline guideline;

  /**
   * It is the same object as root, obtained by casting rootView, not by searching its children.
   */
  public final ConstraintLayout layout;

  public final AppCompatTextView tvAf;

  public final AppCompatTextView tvMaf;

  public final AppCompatTextView tvTitle;

  private SarSettingBinding(ConstraintLayout root,
      AppCompatEditText chartSettingSarMaf, AppCompatEditText etSarAf,
      Guideline guideline, ConstraintLayout layout,
      AppCompatTextView tvAf, AppCompatTextView tvMaf,
      AppCompatTextView tvTitle) {
    this.root = root;
    this.chartSettingSarMaf = chartSettingSarMaf;
    this.etSarAf = etSarAf;
    this.guideline = guideline;
    this.layout = layout;
    this.tvAf = tvAf;
    this.tvMaf = tvMaf;
    this.tvTitle = tvTitle;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static SarSettingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout params here. The view joins parent only through the addView
    // below, which throws when attachToParent is true and parent is null.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_sar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SarSettingBinding bind(View rootView) {
    // id holds the last looked-up required view, reported when it is missing
    int id;
    // Each required step writes id before calling findChildViewById. After a break, id therefore
    // still names the lookup that returned null.
    missingId: {
      id = ViewIdRes.chart_setting_sar_maf;
      AppCompatEditText chartSettingSarMaf = ViewBindings.findChildViewById(rootView, id);
      if (chartSettingSarMaf == null) {
        break missingId;
      }

      id = ViewIdRes.et_sar_af;
      AppCompatEditText etSarAf = ViewBindings.findChildViewById(rootView, id);
      if (etSarAf == null) {
        break missingId;
      }

      // optional view, may be null
      Guideline guideline = ViewBindings.findChildViewById(rootView, ViewIdRes.guideline);

      // The cast throws ClassCastException when rootView is not a ConstraintLayout, and it runs
      // before tv_af is searched.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = ViewIdRes.tv_af;
      AppCompatTextView tvAf = ViewBindings.findChildViewById(rootView, id);
      if (tvAf == null) {
        break missingId;
      }

      id = ViewIdRes.tv_maf;
      AppCompatTextView tvMaf = ViewBindings.findChildViewById(rootView, id);
      if (tvMaf == null) {
        break missingId;
      }

      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is passed twice, as root and as layout, in the constructor's parameter order.
      return new SarSettingBinding((ConstraintLayout) rootView, chartSettingSarMaf, etSarAf,
          guideline, layout, tvAf, tvMaf, tvTitle);
    }
    // For example, if tv_maf is absent after tv_af was found, the message reads "Missing required
    // view with ID: <package>:id/tv_maf".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
