/*
 * Binds the layout layout_chart_ti_settings_four_line: a LinearLayout root with a title and four
 * lines, thirteen child views in all. Each line is a DelegateTextView label, a check box and a
 * period input. inflate creates the view tree and hands it to bind, which resolves every child by
 * id in a fixed order and either builds the binding or throws a NullPointerException naming the
 * first missing id. tvShowLineN, cbShowLineN and etTimePeriodN come from the ids tv_show_line_N,
 * cb_show_line_N and et_time_period_N, for N from 1 to 4.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;
import com.talrotia.chart.ti_configuration_popup.android.view.setting.DelegateTextView;

/**
 * Views of the SMA settings layout: four lines, each with a show box and a period.
 */
public final class FourLineBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView tvTitle;
  public final DelegateTextView tvShowLine1;
  public final AppCompatCheckBox cbShowLine1;
  public final AppCompatEditText etTimePeriod1;
  public final DelegateTextView tvShowLine2;
  public final AppCompatCheckBox cbShowLine2;
  public final AppCompatEditText etTimePeriod2;
  public final DelegateTextView tvShowLine3;
  public final AppCompatCheckBox cbShowLine3;
  public final AppCompatEditText etTimePeriod3;
  public final DelegateTextView tvShowLine4;
  public final AppCompatCheckBox cbShowLine4;
  public final AppCompatEditText etTimePeriod4;

  private FourLineBinding(LinearLayout rootView, AppCompatTextView tvTitle, DelegateTextView tvShowLine1, AppCompatCheckBox cbShowLine1, AppCompatEditText etTimePeriod1, DelegateTextView tvShowLine2, AppCompatCheckBox cbShowLine2, AppCompatEditText etTimePeriod2, DelegateTextView tvShowLine3, AppCompatCheckBox cbShowLine3, AppCompatEditText etTimePeriod3, DelegateTextView tvShowLine4, AppCompatCheckBox cbShowLine4, AppCompatEditText etTimePeriod4) {
    // Only bind calls this constructor, after every view has passed its null check, so no field is
    // ever null.
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvShowLine1 = tvShowLine1;
    this.cbShowLine1 = cbShowLine1;
    this.etTimePeriod1 = etTimePeriod1;
    this.tvShowLine2 = tvShowLine2;
    this.cbShowLine2 = cbShowLine2;
    this.etTimePeriod2 = etTimePeriod2;
    this.tvShowLine3 = tvShowLine3;
    this.cbShowLine3 = cbShowLine3;
    this.etTimePeriod3 = etTimePeriod3;
    this.tvShowLine4 = tvShowLine4;
    this.cbShowLine4 = cbShowLine4;
    this.etTimePeriod4 = etTimePeriod4;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FourLineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false, so parent only supplies layout params. The root is added to
    // parent below only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_chart_ti_settings_four_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FourLineBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.tv_show_line_1;
      DelegateTextView tvShowLine1 = ViewBindings.findChildViewById(rootView, id);
      if (tvShowLine1 == null) {
        break missingId;
      }
      id = R.id.cb_show_line_1;
      AppCompatCheckBox cbShowLine1 = ViewBindings.findChildViewById(rootView, id);
      if (cbShowLine1 == null) {
        break missingId;
      }
      id = R.id.et_time_period_1;
      AppCompatEditText etTimePeriod1 = ViewBindings.findChildViewById(rootView, id);
      if (etTimePeriod1 == null) {
        break missingId;
      }
      id = R.id.tv_show_line_2;
      DelegateTextView tvShowLine2 = ViewBindings.findChildViewById(rootView, id);
      if (tvShowLine2 == null) {
        break missingId;
      }
      id = R.id.cb_show_line_2;
      AppCompatCheckBox cbShowLine2 = ViewBindings.findChildViewById(rootView, id);
      if (cbShowLine2 == null) {
        break missingId;
      }
      id = R.id.et_time_period_2;
      AppCompatEditText etTimePeriod2 = ViewBindings.findChildViewById(rootView, id);
      if (etTimePeriod2 == null) {
        break missingId;
      }
      id = R.id.tv_show_line_3;
      DelegateTextView tvShowLine3 = ViewBindings.findChildViewById(rootView, id);
      if (tvShowLine3 == null) {
        break missingId;
      }
      id = R.id.cb_show_line_3;
      AppCompatCheckBox cbShowLine3 = ViewBindings.findChildViewById(rootView, id);
      if (cbShowLine3 == null) {
        break missingId;
      }
      id = R.id.et_time_period_3;
      AppCompatEditText etTimePeriod3 = ViewBindings.findChildViewById(rootView, id);
      if (etTimePeriod3 == null) {
        break missingId;
      }
      id = R.id.tv_show_line_4;
      DelegateTextView tvShowLine4 = ViewBindings.findChildViewById(rootView, id);
      if (tvShowLine4 == null) {
        break missingId;
      }
      id = R.id.cb_show_line_4;
      AppCompatCheckBox cbShowLine4 = ViewBindings.findChildViewById(rootView, id);
      if (cbShowLine4 == null) {
        break missingId;
      }
      id = R.id.et_time_period_4;
      AppCompatEditText etTimePeriod4 = ViewBindings.findChildViewById(rootView, id);
      if (etTimePeriod4 == null) {
        break missingId;
      }
      // The argument order matches the constructor: one label, box and period per line. Swapping
      // two same-typed arguments would still compile, so this order must be kept in step with the
      // fields.
      return new FourLineBinding((LinearLayout) rootView, tvTitle, tvShowLine1, cbShowLine1, etTimePeriod1, tvShowLine2, cbShowLine2, etTimePeriod2, tvShowLine3, cbShowLine3, etTimePeriod3, tvShowLine4, cbShowLine4, etTimePeriod4);
    }
    // getResourceName returns package:type/entry, so a missing et_time_period_4 appears as
    // ...:id/et_time_period_4.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
