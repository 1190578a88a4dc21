/*
 * Binds nnl_select_authenticator: a ListView and a cancel button under a LinearLayout root.
 * inflate produces the layout and optionally adds it to the parent. bind returns a binding only
 * when both children are found; otherwise it throws naming the missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Views of the authenticator picker (nnl_select_authenticator).
 */
public final class SelectAuthenticatorBinding {
  private final LinearLayout rootView;
  public final ListView authenticatorList;
  public final Button cancelButton;

  private SelectAuthenticatorBinding(LinearLayout rootView, ListView authenticatorList, Button cancelButton) {
    this.rootView = rootView;
    this.authenticatorList = authenticatorList;
    this.cancelButton = cancelButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SelectAuthenticatorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SelectAuthenticatorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nnl_select_authenticator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The list is looked up before the button, so a layout lacking both reports authenticator_list.
   * findChildViewById searches the views below the root but never matches the root itself, so the
   * two views need not be direct children.
   */
  public static SelectAuthenticatorBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.authenticator_list;
      ListView authenticatorList = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorList == null) {
        break missingId;
      }
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }
      return new SelectAuthenticatorBinding((LinearLayout) rootView, authenticatorList, cancelButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
