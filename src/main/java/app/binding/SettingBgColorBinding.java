/*
 * Binds com_talrotia_setting_bg_color. inflate creates the ConstraintLayout tree, adds it to
 * parent if asked, and hands it to bind. bind finds the three check boxes and then the three row
 * layouts, in that order, before building the binding. A missing id stops the lookups and is
 * reported by name in a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

/**
 * Binding for com_talrotia_setting_bg_color: system, light and dark rows, each a LinearLayout paired
 * with a CheckBox. The class only holds references. Keeping at most one box checked, or tying a
 * row tap to its box, is left to the code using the binding.
 */
public final class SettingBgColorBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Bound from R.id.setting_cb_dark. Any view that is a CheckBox or extends it satisfies the
   * lookup.
   */
  @NonNull
  public final CheckBox settingCbDark;

  @NonNull
  public final CheckBox settingCbLight;

  @NonNull
  public final CheckBox settingCbSystem;

  @NonNull
  public final LinearLayout settingDarkLayout;

  @NonNull
  public final LinearLayout settingLightLayout;

  @NonNull
  public final LinearLayout settingSystemLayout;

  /**
   * Arguments follow the field order: the root, then the three boxes as dark, light and system,
   * then the three rows in the same order. Swapping two arguments of the same type would still
   * compile but bind the wrong views.
   */
  public SettingBgColorBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox settingCbDark, @NonNull CheckBox settingCbLight,
      @NonNull CheckBox settingCbSystem, @NonNull LinearLayout settingDarkLayout,
      @NonNull LinearLayout settingLightLayout, @NonNull LinearLayout settingSystemLayout) {
    this.rootView = rootView;
    this.settingCbDark = settingCbDark;
    this.settingCbLight = settingCbLight;
    this.settingCbSystem = settingCbSystem;
    this.settingDarkLayout = settingDarkLayout;
    this.settingLightLayout = settingLightLayout;
    this.settingSystemLayout = settingSystemLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * inflate with parent for layout params, add the root to parent only when asked, then bind.
   * attachToParent true needs a non-null parent.
   */
  @NonNull
  public static SettingBgColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.com_talrotia_setting_bg_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingBgColorBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Boxes are looked up before rows, so if both setting_cb_dark and setting_dark_layout are
      // absent, the message names setting_cb_dark.
      id = R.id.setting_cb_dark;
      CheckBox settingCbDark = ViewBindings.findChildViewById(rootView, id);
      if (settingCbDark == null) {
        break missingId;
      }

      id = R.id.setting_cb_light;
      CheckBox settingCbLight = ViewBindings.findChildViewById(rootView, id);
      if (settingCbLight == null) {
        break missingId;
      }

      id = R.id.setting_cb_system;
      CheckBox settingCbSystem = ViewBindings.findChildViewById(rootView, id);
      if (settingCbSystem == null) {
        break missingId;
      }

      id = R.id.setting_dark_layout;
      LinearLayout settingDarkLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingDarkLayout == null) {
        break missingId;
      }

      id = R.id.setting_light_layout;
      LinearLayout settingLightLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingLightLayout == null) {
        break missingId;
      }

      id = R.id.setting_system_layout;
      LinearLayout settingSystemLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingSystemLayout == null) {
        break missingId;
      }

      // Reached only when all six children were found. The root must be a ConstraintLayout for the
      // cast.
      return new SettingBgColorBinding((ConstraintLayout) rootView, settingCbDark, settingCbLight,
          settingCbSystem, settingDarkLayout, settingLightLayout, settingSystemLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
