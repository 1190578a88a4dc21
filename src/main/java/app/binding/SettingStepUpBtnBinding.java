/*
 * inflate builds com_talrotia_setting_step_up_btn, and bind resolves its four children, left check
 * box, left layout, right check box and right layout in that order, before wrapping them with the
 * LinearLayout root. Any absent id stops bind with an exception naming it, so a returned binding
 * always has all four set.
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
 * Views of com_talrotia_setting_step_up_btn: a left and a right check box, each inside its own
 * RelativeLayout.
 */
public final class SettingStepUpBtnBinding {
  /**
   * Returned by getRoot; it is the view bind received, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox settingLeftPlus;

  @NonNull
  public final RelativeLayout settingLeftPlusLayout;

  @NonNull
  public final CheckBox settingRightPlus;

  @NonNull
  public final RelativeLayout settingRightPlusLayout;

  /**
   * Each check box and its layout arrive as separate arguments; bind does not verify that a check
   * box actually sits inside its RelativeLayout.
   */
  private SettingStepUpBtnBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox settingLeftPlus, @NonNull RelativeLayout settingLeftPlusLayout,
      @NonNull CheckBox settingRightPlus, @NonNull RelativeLayout settingRightPlusLayout) {
    this.rootView = rootView;
    this.settingLeftPlus = settingLeftPlus;
    this.settingLeftPlusLayout = settingLeftPlusLayout;
    this.settingRightPlus = settingRightPlus;
    this.settingRightPlusLayout = settingRightPlusLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingStepUpBtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens below when requested and requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.com_talrotia_setting_step_up_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingStepUpBtnBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Left pair first: if both setting_left_plus and setting_right_plus are absent, only
      // setting_left_plus appears in the message.
      id = R.id.setting_left_plus;
      CheckBox settingLeftPlus = ViewBindings.findChildViewById(rootView, id);
      if (settingLeftPlus == null) {
        break missingId;
      }

      id = R.id.setting_left_plus_layout;
      RelativeLayout settingLeftPlusLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingLeftPlusLayout == null) {
        break missingId;
      }

      id = R.id.setting_right_plus;
      CheckBox settingRightPlus = ViewBindings.findChildViewById(rootView, id);
      if (settingRightPlus == null) {
        break missingId;
      }

      id = R.id.setting_right_plus_layout;
      RelativeLayout settingRightPlusLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingRightPlusLayout == null) {
        break missingId;
      }

      // All four lookups passed; the cast to LinearLayout throws if bind was given a root of
      // another type.
      return new SettingStepUpBtnBinding((LinearLayout) rootView, settingLeftPlus,
          settingLeftPlusLayout, settingRightPlus, settingRightPlusLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
