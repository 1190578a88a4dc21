/*
 * Binds the username_fragment layout, turning three Buttons and one EditText under a LinearLayout
 * root into final fields. inflate builds the tree without attaching it, adds it to parent when
 * asked, and then calls bind. bind resolves btn_next, btn_passkey, btn_signIn_with_mobile_device
 * and et_username in that order and throws, naming the first absent id.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class UsernameFragmentBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnPasskey;

  @NonNull
  public final Button btnSignInWithMobileDevice;

  @NonNull
  public final EditText etUsername;

  /**
   * Stores the views as given with no checks. The three Button parameters are adjacent, so passing
   * them in the wrong order still compiles.
   */
  public UsernameFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button btnNext,
      @NonNull Button btnPasskey, @NonNull Button btnSignInWithMobileDevice,
      @NonNull EditText etUsername) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnPasskey = btnPasskey;
    this.btnSignInWithMobileDevice = btnSignInWithMobileDevice;
    this.etUsername = etUsername;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UsernameFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.username_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UsernameFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_passkey;
      Button btnPasskey = ViewBindings.findChildViewById(rootView, id);
      if (btnPasskey == null) {
        break missingId;
      }

      id = R.id.btn_signIn_with_mobile_device;
      Button btnSignInWithMobileDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnSignInWithMobileDevice == null) {
        break missingId;
      }

      id = R.id.et_username;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      // Reached only when all four views exist, and the root must be a LinearLayout for this cast.
      return new UsernameFragmentBinding((LinearLayout) rootView, btnNext, btnPasskey,
          btnSignInWithMobileDevice, etUsername);
    }
    // For example, if btn_next and btn_passkey are found but btn_signIn_with_mobile_device is not,
    // id holds that id and the message carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
