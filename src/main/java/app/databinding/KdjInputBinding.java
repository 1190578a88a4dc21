/*
 * Holds typed references to the views of the layout_chart_ti_input_kdj layout: a title plus three
 * label/input pairs for the RSV, K and D day counts. inflate builds the view tree and hands it to
 * bind. bind looks up every required child by id and only then calls the private constructor, so
 * each public field of a returned binding is non-null. Callers read and write the inputs through
 * the fields and attach or show the tree through getRoot.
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
 * Views of the KDJ input layout.
 */
public final class KdjInputBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView titleText;
  public final AppCompatTextView rsvDayLabel;
  public final AppCompatEditText rsvDayInput;
  public final AppCompatTextView kDayLabel;
  public final AppCompatEditText kDayInput;
  public final AppCompatTextView dDayLabel;
  public final AppCompatEditText dDayInput;

  /**
   * Private so that bind, after checking every view, is the only way to build a binding.
   */
  private KdjInputBinding(LinearLayout rootView, AppCompatTextView titleText, AppCompatTextView rsvDayLabel, AppCompatEditText rsvDayInput, AppCompatTextView kDayLabel, AppCompatEditText kDayInput, AppCompatTextView dDayLabel, AppCompatEditText dDayInput) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.rsvDayLabel = rsvDayLabel;
    this.rsvDayInput = rsvDayInput;
    this.kDayLabel = kDayLabel;
    this.kDayInput = kDayInput;
    this.dDayLabel = dDayLabel;
    this.dDayInput = dDayInput;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false and adds the root by hand, so parent still supplies layout
   * params during inflation; when attachToParent is true, a null parent throws at addView.
   */
  public static KdjInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chart_ti_input_kdj, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static KdjInputBinding bind(View rootView) {
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming the first missing
    // view in this order; a layout without d_day_input passes six checks and breaks with id set to
    // R.id.d_day_input.
    missingId: {
      id = R.id.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }
      id = R.id.rsv_day_label;
      AppCompatTextView rsvDayLabel = ViewBindings.findChildViewById(rootView, id);
      if (rsvDayLabel == null) {
        break missingId;
      }
      id = R.id.rsv_day_input;
      AppCompatEditText rsvDayInput = ViewBindings.findChildViewById(rootView, id);
      if (rsvDayInput == null) {
        break missingId;
      }
      id = R.id.k_day_label;
      AppCompatTextView kDayLabel = ViewBindings.findChildViewById(rootView, id);
      if (kDayLabel == null) {
        break missingId;
      }
      id = R.id.k_day_input;
      AppCompatEditText kDayInput = ViewBindings.findChildViewById(rootView, id);
      if (kDayInput == null) {
        break missingId;
      }
      id = R.id.d_day_label;
      AppCompatTextView dDayLabel = ViewBindings.findChildViewById(rootView, id);
      if (dDayLabel == null) {
        break missingId;
      }
      id = R.id.d_day_input;
      AppCompatEditText dDayInput = ViewBindings.findChildViewById(rootView, id);
      if (dDayInput == null) {
        break missingId;
      }
      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new KdjInputBinding((LinearLayout) rootView, titleText, rsvDayLabel, rsvDayInput, kDayLabel, kDayInput, dDayLabel, dDayInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
