/*
 * Binds pin_pad: a title, four criteria text views, the PIN EditText and a confirm button, all
 * under a LinearLayout root. The one-argument inflate delegates to the three-argument form with no
 * parent, which inflates the layout and passes its root to bind. bind fetches the seven children
 * in field order and either returns them all or throws for the first missing id. The binding only
 * stores the views and adds no listeners.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Views of the PIN pad screen (pin_pad).
 */
public final class PinPadBinding {
  private final LinearLayout rootView;
  public final TextView pinTitle;
  public final TextView pinCriteriaGeneral;
  public final TextView pinCriteriaLength;
  public final TextView pinCriteriaRepeating;
  public final TextView pinCriteriaSequential;
  public final EditText pinText;
  public final Button confirmButton;

  private PinPadBinding(LinearLayout rootView, TextView pinTitle, TextView pinCriteriaGeneral,
      TextView pinCriteriaLength, TextView pinCriteriaRepeating, TextView pinCriteriaSequential,
      EditText pinText, Button confirmButton) {
    this.rootView = rootView;
    this.pinTitle = pinTitle;
    this.pinCriteriaGeneral = pinCriteriaGeneral;
    this.pinCriteriaLength = pinCriteriaLength;
    this.pinCriteriaRepeating = pinCriteriaRepeating;
    this.pinCriteriaSequential = pinCriteriaSequential;
    this.pinText = pinText;
    this.confirmButton = confirmButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater ignores the root's layout_* attributes, and the container
   * supplies layout params when it later adds the view.
   */
  public static PinPadBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PinPadBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pin_pad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in a fixed order: pin_title, the four criteria views, pinText, then
   * confirm_button. Only the first absent view is reported. If both pinText and confirm_button
   * were missing, the message names pinText, because the block exits before confirm_button is
   * searched.
   */
  public static PinPadBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.pin_title;
      TextView pinTitle = ViewBindings.findChildViewById(rootView, id);
      if (pinTitle == null) {
        break missingId;
      }
      id = R.id.pin_criteria_general;
      TextView pinCriteriaGeneral = ViewBindings.findChildViewById(rootView, id);
      if (pinCriteriaGeneral == null) {
        break missingId;
      }
      id = R.id.pin_criteria_length;
      TextView pinCriteriaLength = ViewBindings.findChildViewById(rootView, id);
      if (pinCriteriaLength == null) {
        break missingId;
      }
      id = R.id.pin_criteria_repeating;
      TextView pinCriteriaRepeating = ViewBindings.findChildViewById(rootView, id);
      if (pinCriteriaRepeating == null) {
        break missingId;
      }
      id = R.id.pin_criteria_sequential;
      TextView pinCriteriaSequential = ViewBindings.findChildViewById(rootView, id);
      if (pinCriteriaSequential == null) {
        break missingId;
      }
      id = R.id.pinText;
      EditText pinText = ViewBindings.findChildViewById(rootView, id);
      if (pinText == null) {
        break missingId;
      }
      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }
      return new PinPadBinding((LinearLayout) rootView, pinTitle, pinCriteriaGeneral,
          pinCriteriaLength, pinCriteriaRepeating, pinCriteriaSequential, pinText, confirmButton);
    }
    // If the id has no name in the current resources, getResourceName throws
    // Resources.NotFoundException, and that exception replaces the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
