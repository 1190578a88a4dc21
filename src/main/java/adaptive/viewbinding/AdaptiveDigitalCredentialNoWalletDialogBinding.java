/*
 * Binds the adaptive_digital_credential_no_wallet_dialog layout: a LinearLayout root holding a
 * cancel Button and title and message TextViews. inflate creates the view tree and passes it to
 * bind, which looks each child up in a fixed order and builds the holder only if all three are
 * present.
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

public final class AdaptiveDigitalCredentialNoWalletDialogBinding {
  public final LinearLayout rootView;

  public final Button cancelButton;

  public final TextView noWalletMessage;

  public final TextView noWalletTitle;

  public AdaptiveDigitalCredentialNoWalletDialogBinding(LinearLayout rootView, Button cancelButton,
      TextView noWalletMessage, TextView noWalletTitle) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.noWalletMessage = noWalletMessage;
    this.noWalletTitle = noWalletTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdaptiveDigitalCredentialNoWalletDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdaptiveDigitalCredentialNoWalletDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With a null parent, as from the one-argument overload, the inflater has no container from
    // which to build the root's layout params. Attachment is left to the addView below.
    View root = inflater.inflate(R.layout.adaptive_digital_credential_no_wallet_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdaptiveDigitalCredentialNoWalletDialogBinding bind(View rootView) {
    int id;
    // Every lookup sets id before searching, so a break leaves id at the first absent view. For
    // example, if cancel_button is present but tv_digital_credential_no_wallet_message is not, the
    // message names the latter and the title is never checked.
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.tv_digital_credential_no_wallet_message;
      TextView noWalletMessage = ViewBindings.findChildViewById(rootView, id);
      if (noWalletMessage == null) {
        break missingId;
      }

      id = R.id.tv_digital_credential_no_wallet_title;
      TextView noWalletTitle = ViewBindings.findChildViewById(rootView, id);
      if (noWalletTitle == null) {
        break missingId;
      }

      return new AdaptiveDigitalCredentialNoWalletDialogBinding((LinearLayout) rootView, cancelButton,
          noWalletMessage, noWalletTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
