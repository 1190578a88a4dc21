/*
 * Binds a popup item whose root is a FrameLayout and exposes its tv_title text view. inflate
 * creates the item and passes it to bind, which returns a binding only when tv_title is found
 * under the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorravio.android.talrotia.R;

import androidx.viewbinding.ViewBindings;

public final class PasscodeUsernameSpinnerPopupBinding2 {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final AppCompatTextView title;

  private PasscodeUsernameSpinnerPopupBinding2(@NonNull FrameLayout root,
      @NonNull AppCompatTextView title) {
    this.root = root;
    this.title = title;
  }

  /**
   * Returns the same FrameLayout that bind cast from rootView.
   */
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static PasscodeUsernameSpinnerPopupBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Created detached; with attachToParent false, the caller owns attaching the returned root.
    View root = inflater.inflate(R.layout.item_binding_passcode_username_spinner_popup_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasscodeUsernameSpinnerPopupBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_title;
      // A null result means no view with tv_title sits under rootView; the break then reaches the
      // exception below.
      AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new PasscodeUsernameSpinnerPopupBinding2((FrameLayout) rootView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
