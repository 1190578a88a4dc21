/*
 * Binds the layout layout_chart_ti_input_four_line: a LinearLayout root with a title and four
 * lines, each a DelegateTextView label, a check box and a period input. inflate builds the views
 * and passes the root to bind. bind resolves the thirteen children in a fixed order and returns a
 * binding of final fields, or throws a NullPointerException naming the first missing id. Its
 * fields mirror FourLineBinding, but its ids are line_N_label, line_N_check_box and
 * time_period_N_input, so bind here throws for a layout carrying the other's ids.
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
 * Views of the EMA input layout: four lines, each with a show box and a period.
 */
public final class FourLineInputBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView titleText;
  public final DelegateTextView line1Label;
  public final AppCompatCheckBox line1CheckBox;
  public final AppCompatEditText timePeriod1Input;
  public final DelegateTextView line2Label;
  public final AppCompatCheckBox line2CheckBox;
  public final AppCompatEditText timePeriod2Input;
  public final DelegateTextView line3Label;
  public final AppCompatCheckBox line3CheckBox;
  public final AppCompatEditText timePeriod3Input;
  public final DelegateTextView line4Label;
  public final AppCompatCheckBox line4CheckBox;
  public final AppCompatEditText timePeriod4Input;

  private FourLineInputBinding(LinearLayout rootView, AppCompatTextView titleText, DelegateTextView line1Label, AppCompatCheckBox line1CheckBox, AppCompatEditText timePeriod1Input, DelegateTextView line2Label, AppCompatCheckBox line2CheckBox, AppCompatEditText timePeriod2Input, DelegateTextView line3Label, AppCompatCheckBox line3CheckBox, AppCompatEditText timePeriod3Input, DelegateTextView line4Label, AppCompatCheckBox line4CheckBox, AppCompatEditText timePeriod4Input) {
    // Called only from bind once every view has passed its null check, so each field holds a view
    // and none is null.
    this.rootView = rootView;
    this.titleText = titleText;
    this.line1Label = line1Label;
    this.line1CheckBox = line1CheckBox;
    this.timePeriod1Input = timePeriod1Input;
    this.line2Label = line2Label;
    this.line2CheckBox = line2CheckBox;
    this.timePeriod2Input = timePeriod2Input;
    this.line3Label = line3Label;
    this.line3CheckBox = line3CheckBox;
    this.timePeriod3Input = timePeriod3Input;
    this.line4Label = line4Label;
    this.line4CheckBox = line4CheckBox;
    this.timePeriod4Input = timePeriod4Input;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FourLineInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // parent lends layout params but the root is not attached to it here. The addView below
    // attaches only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.layout_chart_ti_input_four_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FourLineInputBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }
      id = R.id.line_1_label;
      DelegateTextView line1Label = ViewBindings.findChildViewById(rootView, id);
      if (line1Label == null) {
        break missingId;
      }
      id = R.id.line_1_check_box;
      AppCompatCheckBox line1CheckBox = ViewBindings.findChildViewById(rootView, id);
      if (line1CheckBox == null) {
        break missingId;
      }
      // time_period_1_input is also used by DiffInputBinding's layout. The lookup only searches
      // under rootView, so it binds this layout's own input.
      id = R.id.time_period_1_input;
      AppCompatEditText timePeriod1Input = ViewBindings.findChildViewById(rootView, id);
      if (timePeriod1Input == null) {
        break missingId;
      }
      id = R.id.line_2_label;
      DelegateTextView line2Label = ViewBindings.findChildViewById(rootView, id);
      if (line2Label == null) {
        break missingId;
      }
      id = R.id.line_2_check_box;
      AppCompatCheckBox line2CheckBox = ViewBindings.findChildViewById(rootView, id);
      if (line2CheckBox == null) {
        break missingId;
      }
      id = R.id.time_period_2_input;
      AppCompatEditText timePeriod2Input = ViewBindings.findChildViewById(rootView, id);
      if (timePeriod2Input == null) {
        break missingId;
      }
      id = R.id.line_3_label;
      DelegateTextView line3Label = ViewBindings.findChildViewById(rootView, id);
      if (line3Label == null) {
        break missingId;
      }
      id = R.id.line_3_check_box;
      AppCompatCheckBox line3CheckBox = ViewBindings.findChildViewById(rootView, id);
      if (line3CheckBox == null) {
        break missingId;
      }
      id = R.id.time_period_3_input;
      AppCompatEditText timePeriod3Input = ViewBindings.findChildViewById(rootView, id);
      if (timePeriod3Input == null) {
        break missingId;
      }
      id = R.id.line_4_label;
      DelegateTextView line4Label = ViewBindings.findChildViewById(rootView, id);
      if (line4Label == null) {
        break missingId;
      }
      id = R.id.line_4_check_box;
      AppCompatCheckBox line4CheckBox = ViewBindings.findChildViewById(rootView, id);
      if (line4CheckBox == null) {
        break missingId;
      }
      id = R.id.time_period_4_input;
      AppCompatEditText timePeriod4Input = ViewBindings.findChildViewById(rootView, id);
      if (timePeriod4Input == null) {
        break missingId;
      }
      // Argument order must track the constructor's. The three views of each line share types with
      // the other lines, so a swap would compile yet bind the wrong line.
      return new FourLineInputBinding((LinearLayout) rootView, titleText, line1Label, line1CheckBox, timePeriod1Input, line2Label, line2CheckBox, timePeriod2Input, line3Label, line3CheckBox, timePeriod3Input, line4Label, line4CheckBox, timePeriod4Input);
    }
    // Throwing here means no partial binding is ever returned. The message ends with the entry
    // name, for example :id/time_period_4_input.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
