/*
 * Binds the views of the layout_chart_ti_settings_stochastic layout: a title and two label/input
 * pairs for the K and D time periods. inflate produces the tree and passes it to bind. bind looks
 * each view up by id and either returns a binding with all five fields set or throws naming the
 * first missing one.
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
 * Views of the fast stochastic settings layout.
 */
public final class StochasticBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView tvTitle;
  public final AppCompatTextView tvTimePeriodK;
  public final AppCompatEditText etTimePeriodK;
  public final AppCompatTextView tvTimePeriodD;
  public final AppCompatEditText etTimePeriodD;

  private StochasticBinding(LinearLayout rootView, AppCompatTextView tvTitle, AppCompatTextView tvTimePeriodK, AppCompatEditText etTimePeriodK, AppCompatTextView tvTimePeriodD, AppCompatEditText etTimePeriodD) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvTimePeriodK = tvTimePeriodK;
    this.etTimePeriodK = etTimePeriodK;
    this.tvTimePeriodD = tvTimePeriodD;
    this.etTimePeriodD = etTimePeriodD;
  }

  /**
   * Returns the root that bind was given, typed as LinearLayout.
   */
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root is inflated detached and added only when attachToParent is true, in which case parent
   * must not be null.
   */
  public static StochasticBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chart_ti_settings_stochastic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StochasticBinding bind(View rootView) {
    int id;
    // Every check assigns id first, so after a break id holds the first absent view in this order.
    missingId: {
      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.tv_time_period_k;
      AppCompatTextView tvTimePeriodK = ViewBindings.findChildViewById(rootView, id);
      if (tvTimePeriodK == null) {
        break missingId;
      }
      id = R.id.et_time_period_k;
      AppCompatEditText etTimePeriodK = ViewBindings.findChildViewById(rootView, id);
      if (etTimePeriodK == null) {
        break missingId;
      }
      id = R.id.tv_time_period_d;
      AppCompatTextView tvTimePeriodD = ViewBindings.findChildViewById(rootView, id);
      if (tvTimePeriodD == null) {
        break missingId;
      }
      id = R.id.et_time_period_d;
      AppCompatEditText etTimePeriodD = ViewBindings.findChildViewById(rootView, id);
      if (etTimePeriodD == null) {
        break missingId;
      }
      return new StochasticBinding((LinearLayout) rootView, tvTitle, tvTimePeriodK, etTimePeriodK, tvTimePeriodD, etTimePeriodD);
    }
    // Reaching here means the block was left by a break; the thrown NullPointerException carries
    // the missing view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
