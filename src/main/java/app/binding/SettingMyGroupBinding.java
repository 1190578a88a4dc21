/*
 * inflate turns com_talrotia_setting_mygroup into a view tree, and bind walks ten ids in
 * alphabetical order, storing each view it finds; the first failed lookup ends the walk and raises
 * an exception carrying that id's resource name. The children pair up by the suffixes Two and
 * Three, one barrier, check box, ConstraintLayout and caption each, plus two plain divider views.
 * getRoot hands out the scroll root for placing the whole group.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

/**
 * Holds the views of com_talrotia_setting_mygroup under a NestedScrollView root. Every public field
 * is non-null after bind returns.
 */
public final class SettingMyGroupBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Barrier is a ConstraintLayout helper that draws nothing itself, yet bind still requires it, so
   * deleting it from the layout breaks binding at runtime.
   */
  @NonNull
  public final Barrier barrierSettingBtnThree;

  @NonNull
  public final Barrier barrierSettingBtnTwo;

  /**
   * Typed as plain View, so any class under the divider id passes the lookup; only absence fails.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final CheckBox settingBtnThree;

  @NonNull
  public final CheckBox settingBtnTwo;

  @NonNull
  public final ConstraintLayout settingThreeLayout;

  @NonNull
  public final ConstraintLayout settingTwoLayout;

  @NonNull
  public final AppCompatTextView tvSettingBtnThree;

  @NonNull
  public final AppCompatTextView tvSettingBtnTwo;

  /**
   * Reached only from bind; parameters follow the same alphabetical order as the lookups.
   */
  private SettingMyGroupBinding(@NonNull NestedScrollView rootView,
      @NonNull Barrier barrierSettingBtnThree, @NonNull Barrier barrierSettingBtnTwo,
      @NonNull View divider, @NonNull View divider2, @NonNull CheckBox settingBtnThree,
      @NonNull CheckBox settingBtnTwo, @NonNull ConstraintLayout settingThreeLayout,
      @NonNull ConstraintLayout settingTwoLayout, @NonNull AppCompatTextView tvSettingBtnThree,
      @NonNull AppCompatTextView tvSettingBtnTwo) {
    this.rootView = rootView;
    this.barrierSettingBtnThree = barrierSettingBtnThree;
    this.barrierSettingBtnTwo = barrierSettingBtnTwo;
    this.divider = divider;
    this.divider2 = divider2;
    this.settingBtnThree = settingBtnThree;
    this.settingBtnTwo = settingBtnTwo;
    this.settingThreeLayout = settingThreeLayout;
    this.settingTwoLayout = settingTwoLayout;
    this.tvSettingBtnThree = tvSettingBtnThree;
    this.tvSettingBtnTwo = tvSettingBtnTwo;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingMyGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the returned view is the NestedScrollView itself rather than parent,
    // which the cast in bind depends on.
    View root = inflater.inflate(R.layout.com_talrotia_setting_mygroup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingMyGroupBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id, tries the lookup and breaks on null; for instance with only divider_2
    // absent, the first three lookups succeed and the exception names divider_2.
    missingId: {
      id = R.id.barrier_setting_btn_three;
      Barrier barrierSettingBtnThree = ViewBindings.findChildViewById(rootView, id);
      if (barrierSettingBtnThree == null) {
        break missingId;
      }

      id = R.id.barrier_setting_btn_two;
      Barrier barrierSettingBtnTwo = ViewBindings.findChildViewById(rootView, id);
      if (barrierSettingBtnTwo == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider_2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.setting_btn_three;
      // Assigning to CheckBox throws ClassCastException if the view under setting_btn_three is of
      // another class, before any null check runs.
      CheckBox settingBtnThree = ViewBindings.findChildViewById(rootView, id);
      if (settingBtnThree == null) {
        break missingId;
      }

      id = R.id.setting_btn_two;
      CheckBox settingBtnTwo = ViewBindings.findChildViewById(rootView, id);
      if (settingBtnTwo == null) {
        break missingId;
      }

      id = R.id.setting_three_layout;
      ConstraintLayout settingThreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingThreeLayout == null) {
        break missingId;
      }

      id = R.id.setting_two_layout;
      ConstraintLayout settingTwoLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingTwoLayout == null) {
        break missingId;
      }

      id = R.id.tv_setting_btn_three;
      AppCompatTextView tvSettingBtnThree = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingBtnThree == null) {
        break missingId;
      }

      id = R.id.tv_setting_btn_two;
      AppCompatTextView tvSettingBtnTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingBtnTwo == null) {
        break missingId;
      }

      return new SettingMyGroupBinding((NestedScrollView) rootView, barrierSettingBtnThree,
          barrierSettingBtnTwo, divider, divider2, settingBtnThree, settingBtnTwo,
          settingThreeLayout, settingTwoLayout, tvSettingBtnThree, tvSettingBtnTwo);
    }
    // Reached only through a break, never after the return inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
