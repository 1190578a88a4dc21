/*
 * Binds the layout layout_chart_ti_input_bollinger: a LinearLayout root with a title and two
 * label-and-input pairs, one for the time period and one for the standard deviation. inflate
 * builds the view tree and passes the root to bind. bind resolves the five children in order and
 * returns a binding whose final fields hold them, or throws a NullPointerException that names the
 * first missing id.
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
 * Views of the Bollinger Bands input layout.
 */
public final class BollingerInputBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView titleText;
  public final AppCompatTextView timePeriodLabel;
  public final AppCompatEditText timePeriodInput;
  public final AppCompatTextView standardDeviationLabel;
  public final AppCompatEditText standardDeviationInput;

  private BollingerInputBinding(LinearLayout rootView, AppCompatTextView titleText, AppCompatTextView timePeriodLabel, AppCompatEditText timePeriodInput, AppCompatTextView standardDeviationLabel, AppCompatEditText standardDeviationInput) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.timePeriodLabel = timePeriodLabel;
    this.timePeriodInput = timePeriodInput;
    this.standardDeviationLabel = standardDeviationLabel;
    this.standardDeviationInput = standardDeviationInput;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static BollingerInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only lends layout params. The root joins parent
    // below only when attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.layout_chart_ti_input_bollinger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BollingerInputBinding bind(View rootView) {
    int id;
    // id is reassigned before every lookup, so the break leaves the failing one. With
    // standard_deviation_input absent, the message ends in :id/standard_deviation_input.
    missingId: {
      id = R.id.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }
      id = R.id.time_period_label;
      AppCompatTextView timePeriodLabel = ViewBindings.findChildViewById(rootView, id);
      if (timePeriodLabel == null) {
        break missingId;
      }
      // The same time_period_input id appears in the ADXR input layout too. Since the lookup
      // searches under rootView, it finds this layout's own field.
      id = R.id.time_period_input;
      AppCompatEditText timePeriodInput = ViewBindings.findChildViewById(rootView, id);
      if (timePeriodInput == null) {
        break missingId;
      }
      id = R.id.standard_deviation_label;
      AppCompatTextView standardDeviationLabel = ViewBindings.findChildViewById(rootView, id);
      if (standardDeviationLabel == null) {
        break missingId;
      }
      id = R.id.standard_deviation_input;
      AppCompatEditText standardDeviationInput = ViewBindings.findChildViewById(rootView, id);
      if (standardDeviationInput == null) {
        break missingId;
      }
      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new BollingerInputBinding((LinearLayout) rootView, titleText, timePeriodLabel, timePeriodInput, standardDeviationLabel, standardDeviationInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
