/*
 * Binds the views of the layout_chart_ti_settings_sma layout: a title, a time-period label and
 * input, a DelegateTextView beside a checkbox, and a second time-period label and input. inflate
 * creates the tree and hands it to bind. bind resolves all seven children by id and throws on the
 * first that is absent, so every public field of a returned binding is non-null.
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
 * Views of the RSI settings layout.
 */
public final class SmaBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView tvTitle;
  public final AppCompatTextView tvTimePeriod;
  public final AppCompatEditText etTimePeriod;
  public final DelegateTextView tvShowSma;
  public final AppCompatCheckBox cbShowSma;
  public final AppCompatTextView tvTimePeriodSma;
  public final AppCompatEditText etTimePeriodSma;

  private SmaBinding(LinearLayout rootView, AppCompatTextView tvTitle, AppCompatTextView tvTimePeriod, AppCompatEditText etTimePeriod, DelegateTextView tvShowSma, AppCompatCheckBox cbShowSma, AppCompatTextView tvTimePeriodSma, AppCompatEditText etTimePeriodSma) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvTimePeriod = tvTimePeriod;
    this.etTimePeriod = etTimePeriod;
    this.tvShowSma = tvShowSma;
    this.cbShowSma = cbShowSma;
    this.tvTimePeriodSma = tvTimePeriodSma;
    this.etTimePeriodSma = etTimePeriodSma;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and then adds the root to parent only if asked, so parent's layout params
   * apply either way; attachToParent true with a null parent fails at addView.
   */
  public static SmaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chart_ti_settings_sma, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SmaBinding bind(View rootView) {
    int id;
    // Leaving this block early means a required view is missing, and id holds the id of the lookup
    // that failed; if only the checkbox is absent, id ends as R.id.cb_show_sma.
    missingId: {
      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.tv_time_period;
      AppCompatTextView tvTimePeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvTimePeriod == null) {
        break missingId;
      }
      id = R.id.et_time_period;
      AppCompatEditText etTimePeriod = ViewBindings.findChildViewById(rootView, id);
      if (etTimePeriod == null) {
        break missingId;
      }
      id = R.id.tv_show_sma;
      // findChildViewById is generic, so its result is cast to the declared type; a view with this
      // id but of another class throws ClassCastException instead of breaking out.
      DelegateTextView tvShowSma = ViewBindings.findChildViewById(rootView, id);
      if (tvShowSma == null) {
        break missingId;
      }
      id = R.id.cb_show_sma;
      AppCompatCheckBox cbShowSma = ViewBindings.findChildViewById(rootView, id);
      if (cbShowSma == null) {
        break missingId;
      }
      id = R.id.tv_time_period_sma;
      AppCompatTextView tvTimePeriodSma = ViewBindings.findChildViewById(rootView, id);
      if (tvTimePeriodSma == null) {
        break missingId;
      }
      id = R.id.et_time_period_sma;
      AppCompatEditText etTimePeriodSma = ViewBindings.findChildViewById(rootView, id);
      if (etTimePeriodSma == null) {
        break missingId;
      }
      return new SmaBinding((LinearLayout) rootView, tvTitle, tvTimePeriod, etTimePeriod, tvShowSma, cbShowSma, tvTimePeriodSma, etTimePeriodSma);
    }
    // The message names the missing view by its resource name rather than its raw id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
