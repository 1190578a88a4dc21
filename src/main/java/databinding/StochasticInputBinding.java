/*
 * Binds layout_chart_ti_input_stochastic: a title and two labelled number fields, K and D, under a
 * LinearLayout root. inflate requires a parent argument and passes the new root to bind. bind
 * finds the five children in the order title, K label, K field, D label, D field. The fields are
 * final and set only by the private constructor, so a binding never changes its views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Views of the slow stochastic input layout.
 */
public final class StochasticInputBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView tvTitle;
  public final AppCompatTextView tvPeriodKLabel;
  public final AppCompatEditText etPeriodK;
  public final AppCompatTextView tvPeriodDLabel;
  public final AppCompatEditText etPeriodD;

  private StochasticInputBinding(LinearLayout rootView, AppCompatTextView tvTitle, AppCompatTextView tvPeriodKLabel, AppCompatEditText etPeriodK, AppCompatTextView tvPeriodDLabel, AppCompatEditText etPeriodD) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvPeriodKLabel = tvPeriodKLabel;
    this.etPeriodK = etPeriodK;
    this.tvPeriodDLabel = tvPeriodDLabel;
    this.etPeriodD = etPeriodD;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static StochasticInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView keeps the inflated root as the value
    // handed to bind. Asking the inflater to attach would return the parent instead.
    View root = inflater.inflate(R.layout.layout_chart_ti_input_stochastic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A missing id stops the search at that id. For example, a layout without tv_period_d_label
   * fails after three successful lookups, and et_period_d is never searched.
   */
  public static StochasticInputBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.tv_period_k_label;
      AppCompatTextView tvPeriodKLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriodKLabel == null) {
        break missingId;
      }
      id = R.id.et_period_k;
      AppCompatEditText etPeriodK = ViewBindings.findChildViewById(rootView, id);
      if (etPeriodK == null) {
        break missingId;
      }
      id = R.id.tv_period_d_label;
      AppCompatTextView tvPeriodDLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriodDLabel == null) {
        break missingId;
      }
      id = R.id.et_period_d;
      AppCompatEditText etPeriodD = ViewBindings.findChildViewById(rootView, id);
      if (etPeriodD == null) {
        break missingId;
      }
      return new StochasticInputBinding((LinearLayout) rootView, tvTitle, tvPeriodKLabel, etPeriodK, tvPeriodDLabel, etPeriodD);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
