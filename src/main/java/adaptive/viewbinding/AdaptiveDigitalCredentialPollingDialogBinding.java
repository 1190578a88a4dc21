/*
 * Binds the adaptive_digital_credential_polling_dialog layout, giving typed access to its
 * LinearLayout root, its cancel Button and its polling title and message TextViews. Both inflate
 * overloads build the tree without attaching it, optionally add it to parent, and return bind's
 * result. bind needs all three children present.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class AdaptiveDigitalCredentialPollingDialogBinding {
  public final LinearLayout rootView;

  public final Button cancelButton;

  public final TextView pollingMessage;

  public final TextView pollingTitle;

  public AdaptiveDigitalCredentialPollingDialogBinding(LinearLayout rootView, Button cancelButton,
      TextView pollingMessage, TextView pollingTitle) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.pollingMessage = pollingMessage;
    this.pollingTitle = pollingTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdaptiveDigitalCredentialPollingDialogBinding inflate(LayoutInflater inflater) {
    // Passes a null parent and false, so the root is never attached and gets no layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  public static AdaptiveDigitalCredentialPollingDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adaptive_digital_credential_polling_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdaptiveDigitalCredentialPollingDialogBinding bind(View rootView) {
    int id;
    missingId: {
      // cancel_button is the same id the no-wallet dialog layout uses. findChildViewById searches
      // only rootView's descendants, so each dialog resolves its own button.
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.tv_digital_credential_polling_message;
      TextView pollingMessage = ViewBindings.findChildViewById(rootView, id);
      if (pollingMessage == null) {
        break missingId;
      }

      id = R.id.tv_digital_credential_polling_title;
      TextView pollingTitle = ViewBindings.findChildViewById(rootView, id);
      if (pollingTitle == null) {
        break missingId;
      }

      return new AdaptiveDigitalCredentialPollingDialogBinding((LinearLayout) rootView, cancelButton,
          pollingMessage, pollingTitle);
    }
    // Reached only through a break. getResourceName turns the int id into its package-qualified
    // name for the NullPointerException text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
