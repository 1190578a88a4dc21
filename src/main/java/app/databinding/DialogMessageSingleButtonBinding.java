/*
 * Binds the single-button message dialog: a confirm button plus an included layout_common section
 * wrapped in its own LayoutCommonBinding. bind checks btn_confirm, then layout_common, then
 * delegates to LayoutCommonBinding.bind for the nested views. A failure in the outer views is
 * reported here, while a missing nested view is reported by the nested binding with its own id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class DialogMessageSingleButtonBinding {
  private final ConstraintLayout rootView;

  public final AppCompatTextView btnConfirm;

  /**
   * A binding rather than a view; the title, message and divider views inside the included section
   * are reached through its fields.
   */
  public final LayoutCommonBinding layoutCommon;

  private DialogMessageSingleButtonBinding(ConstraintLayout rootView,
      AppCompatTextView btnConfirm, LayoutCommonBinding layoutCommon) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.layoutCommon = layoutCommon;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static DialogMessageSingleButtonBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogMessageSingleButtonBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so that root is the layout root that bind expects.
    View root = inflater.inflate(R.layout.dialog_message_single_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogMessageSingleButtonBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btn_confirm;
      AppCompatTextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.layout_common;
      View layoutCommon = ViewBindings.findChildViewById(rootView, id);
      if (layoutCommon == null) {
        break missingId;
      }
      // Runs only after layout_common was found, and throws its own NullPointerException if any of
      // its five children is missing, so this binding is never built with a partial section.
      LayoutCommonBinding binding_layoutCommon = LayoutCommonBinding.bind(layoutCommon);

      // The cast requires the dialog root to be a ConstraintLayout.
      return new DialogMessageSingleButtonBinding((ConstraintLayout) rootView, btnConfirm,
          binding_layoutCommon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
