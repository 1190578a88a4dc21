/*
 * Wraps the fragment_sign_up layout and exposes no child fields. inflate builds the tree, and bind
 * only checks the root for null and casts it to LinearLayout.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class SignUpBinding {
  @NonNull
  public final LinearLayout rootView;

  public SignUpBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignUpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sign_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignUpBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the layout's root is not a LinearLayout; no child ids are
    // checked.
    return new SignUpBinding((LinearLayout) rootView);
  }
}
