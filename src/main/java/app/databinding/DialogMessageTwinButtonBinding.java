/*
 * Binds the two-button message dialog: left and right buttons, a divider view, and the same
 * included layout_common section used by the single-button dialog. inflate passes the new tree to
 * bind, which looks up btn_left, btn_right, divider_button and layout_common in that order. It
 * then delegates the nested views to LayoutCommonBinding.bind. The first missing id in that order
 * is the one reported, whether it is an outer view or one inside the included section.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class DialogMessageTwinButtonBinding {
  private final ConstraintLayout rootView;

  public final AppCompatTextView btnLeft;

  public final AppCompatTextView btnRight;

  public final View dividerButton;

  /**
   * Shares the LayoutCommonBinding type with the single-button dialog, so code that fills the
   * title and message can work on either dialog through this field.
   */
  public final LayoutCommonBinding layoutCommon;

  private DialogMessageTwinButtonBinding(ConstraintLayout rootView,
      AppCompatTextView btnLeft, AppCompatTextView btnRight,
      View dividerButton, LayoutCommonBinding layoutCommon) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.dividerButton = dividerButton;
    this.layoutCommon = layoutCommon;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static DialogMessageTwinButtonBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogMessageTwinButtonBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach stays false here; when attachToParent is true the view is added manually, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.dialog_message_twin_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogMessageTwinButtonBinding bind(View rootView) {
    // id is updated before each lookup; after a break it names the view that could not be found.
    int id;
    missingId: {
      id = R.id.btn_left;
      AppCompatTextView btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_right;
      AppCompatTextView btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.divider_button;
      View dividerButton = ViewBindings.findChildViewById(rootView, id);
      if (dividerButton == null) {
        break missingId;
      }

      id = R.id.layout_common;
      View layoutCommon = ViewBindings.findChildViewById(rootView, id);
      if (layoutCommon == null) {
        break missingId;
      }
      // Nested lookups search only inside layoutCommon, so ids such as tv_title resolve within the
      // included section.
      LayoutCommonBinding binding_layoutCommon = LayoutCommonBinding.bind(layoutCommon);

      // Throws ClassCastException if the dialog root is not a ConstraintLayout.
      return new DialogMessageTwinButtonBinding((ConstraintLayout) rootView, btnLeft, btnRight,
          dividerButton, binding_layoutCommon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
