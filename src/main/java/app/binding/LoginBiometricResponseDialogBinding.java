/*
 * Binds the dialog_login_page_biometric_response_message layout to a holder with an image and a
 * text view under a ConstraintLayout root. inflate loads the layout and passes the root to bind.
 * bind finds image_view and then text_view, and throws a NullPointerException naming the first one
 * absent.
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

public final class LoginBiometricResponseDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatTextView textView;

  private LoginBiometricResponseDialogBinding(@NonNull ConstraintLayout rootView,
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
  public static LoginBiometricResponseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // This convenience overload passes no parent, so the root takes no layout params from a
    // container and is not attached anywhere. Because attachToParent is false, the addView branch
    // cannot run on a null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBiometricResponseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_login_page_biometric_response_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBiometricResponseDialogBinding bind(@NonNull View rootView) {
    // id records the last id searched. It is read only after a break, when it names the view that
    // was missing.
    int id;
    missingId: {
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

      return new LoginBiometricResponseDialogBinding((ConstraintLayout) rootView, imageView,
          textView);
    }
    // This line is reached only through a break, because the successful path returns from inside
    // the labeled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
