/*
 * Binds the popup layout for a username spinner, whose ConstraintLayout root holds one
 * RecyclerView. The one-argument inflate delegates to the three-argument form, which inflates the
 * layout and calls bind. bind finds the list or throws, naming its id. The binding holds only the
 * two final references.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class PasscodeUsernameSpinnerBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final RecyclerView recyclerView;

  public PasscodeUsernameSpinnerBinding(@NonNull ConstraintLayout root,
      @NonNull RecyclerView recyclerView) {
    this.root = root;
    this.recyclerView = recyclerView;
  }

  /**
   * Returns the same object as the public root field.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static PasscodeUsernameSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attaching, so the view gets no parent layout params; this suits
    // content that is handed to a popup window rather than added to a ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasscodeUsernameSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_binding_passcode_username_spinner_popup_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasscodeUsernameSpinnerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      // recycler_view is the only required child, so a thrown error here always names this id.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new PasscodeUsernameSpinnerBinding((ConstraintLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
