/*
 * Binds the layout layout_chart_ti_input_adxr: a LinearLayout root with a title, a period label
 * and input, and a DelegateTextView label beside a check box. inflate creates the tree and passes
 * it to bind. bind looks the five children up in order and returns a binding of final fields, or
 * throws naming the first id it could not find.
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
 * Views of the DMI input layout.
 */
public final class AdxrInputBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView titleText;
  public final AppCompatTextView timePeriodLabel;
  public final AppCompatEditText timePeriodInput;
  public final DelegateTextView showAdxrLabel;
  public final AppCompatCheckBox showAdxrCheckBox;

  private AdxrInputBinding(LinearLayout rootView, AppCompatTextView titleText, AppCompatTextView timePeriodLabel, AppCompatEditText timePeriodInput, DelegateTextView showAdxrLabel, AppCompatCheckBox showAdxrCheckBox) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.timePeriodLabel = timePeriodLabel;
    this.timePeriodInput = timePeriodInput;
    this.showAdxrLabel = showAdxrLabel;
    this.showAdxrCheckBox = showAdxrCheckBox;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdxrInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params. Adding happens below when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_chart_ti_input_adxr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdxrInputBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to that view's id. So if both the label and
    // the check box were absent, only show_adxr_label is reported, because it is looked up first.
    missingId: {
      id = R.id.title_text;
      // Lookups search only under rootView, so ids such as title_text that other input layouts
      // also use resolve to this layout's own views.
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }
      id = R.id.time_period_label;
      AppCompatTextView timePeriodLabel = ViewBindings.findChildViewById(rootView, id);
      if (timePeriodLabel == null) {
        break missingId;
      }
      id = R.id.time_period_input;
      AppCompatEditText timePeriodInput = ViewBindings.findChildViewById(rootView, id);
      if (timePeriodInput == null) {
        break missingId;
      }
      id = R.id.show_adxr_label;
      DelegateTextView showAdxrLabel = ViewBindings.findChildViewById(rootView, id);
      if (showAdxrLabel == null) {
        break missingId;
      }
      id = R.id.show_adxr_check_box;
      AppCompatCheckBox showAdxrCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (showAdxrCheckBox == null) {
        break missingId;
      }
      // The root is cast to LinearLayout; any other root type throws ClassCastException here.
      return new AdxrInputBinding((LinearLayout) rootView, titleText, timePeriodLabel, timePeriodInput, showAdxrLabel, showAdxrCheckBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
