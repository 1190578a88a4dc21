/*
 * Binds the layout layout_chart_ti_input_diff: a LinearLayout root holding a title and three
 * label-and-input pairs, two time periods and a diff value. inflate turns the layout into views
 * and passes the root to bind. bind checks seven ids in a fixed order and builds the binding from
 * them, or throws a NullPointerException naming the first id not found. All fields are final and
 * set once by the private constructor.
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
 * Views of the MACD input layout.
 */
public final class DiffInputBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView titleText;
  public final AppCompatTextView timePeriod1Label;
  public final AppCompatEditText timePeriod1Input;
  public final AppCompatTextView timePeriod2Label;
  public final AppCompatEditText timePeriod2Input;
  public final AppCompatTextView diffLabel;
  public final AppCompatEditText diffInput;

  private DiffInputBinding(LinearLayout rootView, AppCompatTextView titleText, AppCompatTextView timePeriod1Label, AppCompatEditText timePeriod1Input, AppCompatTextView timePeriod2Label, AppCompatEditText timePeriod2Input, AppCompatTextView diffLabel, AppCompatEditText diffInput) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.timePeriod1Label = timePeriod1Label;
    this.timePeriod1Input = timePeriod1Input;
    this.timePeriod2Label = timePeriod2Label;
    this.timePeriod2Input = timePeriod2Input;
    this.diffLabel = diffLabel;
    this.diffInput = diffInput;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static DiffInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // parent lends layout params to the root without taking it as a child. The addView below does
    // that only when asked, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_chart_ti_input_diff, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DiffInputBinding bind(View rootView) {
    int id;
    // Lookups run title, period 1, period 2, then diff, each label before its input. The first
    // miss ends the block with id still set, so two missing inputs report only the earlier one:
    // time_period_1_input before time_period_2_input.
    missingId: {
      id = R.id.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }
      id = R.id.time_period_1_label;
      AppCompatTextView timePeriod1Label = ViewBindings.findChildViewById(rootView, id);
      if (timePeriod1Label == null) {
        break missingId;
      }
      id = R.id.time_period_1_input;
      AppCompatEditText timePeriod1Input = ViewBindings.findChildViewById(rootView, id);
      if (timePeriod1Input == null) {
        break missingId;
      }
      id = R.id.time_period_2_label;
      AppCompatTextView timePeriod2Label = ViewBindings.findChildViewById(rootView, id);
      if (timePeriod2Label == null) {
        break missingId;
      }
      id = R.id.time_period_2_input;
      AppCompatEditText timePeriod2Input = ViewBindings.findChildViewById(rootView, id);
      if (timePeriod2Input == null) {
        break missingId;
      }
      id = R.id.diff_label;
      AppCompatTextView diffLabel = ViewBindings.findChildViewById(rootView, id);
      if (diffLabel == null) {
        break missingId;
      }
      id = R.id.diff_input;
      AppCompatEditText diffInput = ViewBindings.findChildViewById(rootView, id);
      if (diffInput == null) {
        break missingId;
      }
      // Every view has passed its null check. The root is cast to LinearLayout, and the cast
      // throws ClassCastException for any other type.
      return new DiffInputBinding((LinearLayout) rootView, titleText, timePeriod1Label, timePeriod1Input, timePeriod2Label, timePeriod2Input, diffLabel, diffInput);
    }
    // The full resource name, ending in :id/diff_label for example, makes the failing layout entry
    // readable in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
