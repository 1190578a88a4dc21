/*
 * Holds the root LinearLayout and four child views of the layout com_talrotia_setting_step_up_btn:
 * two check boxes, each paired with a RelativeLayout. The stepUp fields come from the
 * setting_left_plus ids and the stepDown fields from the setting_right_plus ids. inflate builds
 * the view tree and hands it to bind. bind looks up every child by id and returns a filled
 * binding, or throws naming the first id it could not find. The fields are set once in the private
 * constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Views of com_talrotia_setting_step_up_btn as the step-up setting page names them: the left
 * option is step-up, the right one step-down.
 */
public final class StepUpSettingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox stepUpRadio;

  @NonNull
  public final RelativeLayout stepUpButton;

  @NonNull
  public final CheckBox stepDownRadio;

  @NonNull
  public final RelativeLayout stepDownButton;

  private StepUpSettingBinding(@NonNull LinearLayout rootView, @NonNull CheckBox stepUpRadio,
      @NonNull RelativeLayout stepUpButton, @NonNull CheckBox stepDownRadio,
      @NonNull RelativeLayout stepDownButton) {
    this.rootView = rootView;
    this.stepUpRadio = stepUpRadio;
    this.stepUpButton = stepUpButton;
    this.stepDownRadio = stepDownRadio;
    this.stepDownButton = stepDownButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StepUpSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated against parent without attaching it, so parent can only supply layout
    // params for the root. It is added to parent only when attachToParent is set, and that case
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.com_talrotia_setting_step_up_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StepUpSettingBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so breaking out of this block leaves the
    // first missing view's id for the message below. For example, a missing setting_right_plus is
    // reported by its full resource name, ending in :id/setting_right_plus.
    missingId: {
      id = R.id.setting_left_plus;
      CheckBox stepUpRadio = ViewBindings.findChildViewById(rootView, id);
      if (stepUpRadio == null) {
        break missingId;
      }

      id = R.id.setting_left_plus_layout;
      RelativeLayout stepUpButton = ViewBindings.findChildViewById(rootView, id);
      if (stepUpButton == null) {
        break missingId;
      }

      id = R.id.setting_right_plus;
      CheckBox stepDownRadio = ViewBindings.findChildViewById(rootView, id);
      if (stepDownRadio == null) {
        break missingId;
      }

      id = R.id.setting_right_plus_layout;
      RelativeLayout stepDownButton = ViewBindings.findChildViewById(rootView, id);
      if (stepDownButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new StepUpSettingBinding((LinearLayout) rootView, stepUpRadio, stepUpButton,
          stepDownRadio, stepDownButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
