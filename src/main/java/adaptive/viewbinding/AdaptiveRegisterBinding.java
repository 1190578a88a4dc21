/*
 * Binds the fragment_adaptive_register layout, whose root is the only view it exposes. bind looks
 * up no children and casts the root to LinearLayout for both fields, and inflate builds the tree
 * and passes its root to bind.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class AdaptiveRegisterBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The same object as rootView, since bind assigns the one cast root to both fields.
   */
  @NonNull
  public final LinearLayout contentLayout;

  public AdaptiveRegisterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdaptiveRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_adaptive_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdaptiveRegisterBinding bind(@NonNull View rootView) {
    // A null root fails here with the message rootView. A root that is not a LinearLayout fails at
    // the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout contentLayout = (LinearLayout) rootView;

    return new AdaptiveRegisterBinding((LinearLayout) rootView, contentLayout);
  }
}
