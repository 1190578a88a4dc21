/*
 * Binds a layout whose LinearLayout root holds a FrameLayout with id main_content. inflate creates
 * the layout, and bind checks that single child before building the instance.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class PersonalCenterActivityBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * The only child bind resolves, so any other views in the layout are reachable only through
   * getRoot.
   */
  @NonNull
  public final FrameLayout mainContent;

  private PersonalCenterActivityBinding(@NonNull LinearLayout root,
      @NonNull FrameLayout mainContent) {
    this.root = root;
    this.mainContent = mainContent;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PersonalCenterActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonalCenterActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when non-null, supplies layout params. attachToParent true adds the root through
    // addView and then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_personal_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonalCenterActivityBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.main_content;
      FrameLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      // A missing main_content throws before this line with its full resource name. A root that is
      // not a LinearLayout throws ClassCastException here.
      return new PersonalCenterActivityBinding((LinearLayout) rootView, mainContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
