/*
 * Binds layout_chart_ti_input_sma: a title, a show-SMA label and check box, and a labelled SMA
 * period field, all under a LinearLayout root. It has the same SMA views and ids as
 * PeriodSmaInputBinding but lacks the period label and field. inflate needs a parent argument and
 * hands the inflated root to bind, which resolves the five children in field order.
 */
package databinding;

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
 * Views of the volume input layout.
 */
public final class SmaInputBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView tvTitle;
  public final DelegateTextView tvShowSma;
  public final AppCompatCheckBox cbShowSma;
  public final AppCompatTextView tvPeriodSmaLabel;
  public final AppCompatEditText etPeriodSma;

  private SmaInputBinding(LinearLayout rootView, AppCompatTextView tvTitle, DelegateTextView tvShowSma, AppCompatCheckBox cbShowSma, AppCompatTextView tvPeriodSmaLabel, AppCompatEditText etPeriodSma) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvShowSma = tvShowSma;
    this.cbShowSma = cbShowSma;
    this.tvPeriodSmaLabel = tvPeriodSmaLabel;
    this.etPeriodSma = etPeriodSma;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SmaInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chart_ti_input_sma, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind accepts any LinearLayout root whose descendants carry these five ids with matching view
   * types. It does not check which layout produced the root, so a period-plus-SMA layout would
   * also bind here.
   */
  public static SmaInputBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.tv_show_sma;
      // The view under tv_show_sma must be a DelegateTextView. The generic lookup is cast on
      // assignment, so a plain text view there raises ClassCastException instead of the
      // missing-view error.
      DelegateTextView tvShowSma = ViewBindings.findChildViewById(rootView, id);
      if (tvShowSma == null) {
        break missingId;
      }
      id = R.id.cb_show_sma;
      AppCompatCheckBox cbShowSma = ViewBindings.findChildViewById(rootView, id);
      if (cbShowSma == null) {
        break missingId;
      }
      id = R.id.tv_period_sma_label;
      AppCompatTextView tvPeriodSmaLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriodSmaLabel == null) {
        break missingId;
      }
      id = R.id.et_period_sma;
      AppCompatEditText etPeriodSma = ViewBindings.findChildViewById(rootView, id);
      if (etPeriodSma == null) {
        break missingId;
      }
      return new SmaInputBinding((LinearLayout) rootView, tvTitle, tvShowSma, cbShowSma, tvPeriodSmaLabel, etPeriodSma);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
