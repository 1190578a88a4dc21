/*
 * Binds one row of the action list: a FrameLayout root holding a single text view. Only the
 * three-argument inflate is offered, so callers always state the parent and whether to attach.
 * bind throws a NullPointerException naming text_view if that child is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class ItemBsActionDialogBinding {
  private final FrameLayout rootView;

  public final AppCompatTextView textView;

  private ItemBsActionDialogBinding(FrameLayout rootView,
      AppCompatTextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemBsActionDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing a parent while not attaching lets the row's layout params be built for that parent
    // without adding the view; attaching happens only when requested.
    View root = inflater.inflate(R.layout.item_bs_action_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemBsActionDialogBinding bind(View rootView) {
    int id;
    missingId: {
      // Only one lookup, so a failure always reports text_view.
      id = R.id.text_view;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The cast requires the row's root to be a FrameLayout.
      return new ItemBsActionDialogBinding((FrameLayout) rootView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
