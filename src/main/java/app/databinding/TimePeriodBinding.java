/*
 * Binds the views of the layout_chart_ti_settings_time_period layout: a title and one time-period
 * label with its input. inflate creates the tree and passes it to bind. bind finds the three
 * children by id and throws naming the first absent one, so a returned binding has no null field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Views of the ROC settings layout.
 */
public final class TimePeriodBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView tvTitle;
  public final AppCompatTextView tvTimePeriod;
  public final AppCompatEditText etTimePeriod;

  private TimePeriodBinding(LinearLayout rootView, AppCompatTextView tvTitle, AppCompatTextView tvTimePeriod, AppCompatEditText etTimePeriod) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvTimePeriod = tvTimePeriod;
    this.etTimePeriod = etTimePeriod;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflation is always detached; the root joins parent only when attachToParent is true, and a
   * null parent then throws at addView.
   */
  public static TimePeriodBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chart_ti_settings_time_period, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TimePeriodBinding bind(View rootView) {
    int id;
    // Each lookup records its id first; if tv_time_period were missing, the block breaks with id
    // equal to R.id.tv_time_period and the exception reports that name.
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
      return new TimePeriodBinding((LinearLayout) rootView, tvTitle, tvTimePeriod, etTimePeriod);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
