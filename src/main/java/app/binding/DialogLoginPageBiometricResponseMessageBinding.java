/*
 * Wraps the image view and text view of the dialog_login_page_biometric_response_message layout,
 * whose root is a ConstraintLayout. Both inflate overloads route through the three-argument form,
 * and bind requires image_view and then text_view before it builds the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class DialogLoginPageBiometricResponseMessageBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatTextView textView;

  public DialogLoginPageBiometricResponseMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageView, @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginPageBiometricResponseMessageBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the addView branch in the other overload
    // never runs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginPageBiometricResponseMessageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept detached so the inflater returns the layout root instead of parent; bind depends on
    // receiving that root.
    View root = inflater.inflate(R.layout.dialog_login_page_biometric_response_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginPageBiometricResponseMessageBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      // Only descendants of rootView are searched, not rootView itself.
      id = R.id.image_view;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; any other root type throws ClassCastException.
      return new DialogLoginPageBiometricResponseMessageBinding((ConstraintLayout) rootView,
          imageView, textView);
    }
    // If image_view resolves but text_view does not, id still equals text_view's id, and that name
    // is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
