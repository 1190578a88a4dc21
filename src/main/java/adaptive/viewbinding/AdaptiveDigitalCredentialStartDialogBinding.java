/*
 * Binds the adaptive_digital_credential_start_dialog layout: a LinearLayout root with an ImageView
 * under btn_cancel, a Button under btn_ok, and title and message TextViews. inflate hands the new
 * tree to bind, which resolves the four children in declaration order and throws on the first one
 * that is absent.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class AdaptiveDigitalCredentialStartDialogBinding {
  public final LinearLayout rootView;

  /**
   * Typed as ImageView, not Button. The lookup result is assigned to this type, so the btn_cancel
   * element must be an ImageView or a subclass, or bind throws ClassCastException.
   */
  public final ImageView btnCancel;

  public final Button btnOk;

  public final TextView startMessage;

  public final TextView startTitle;

  public AdaptiveDigitalCredentialStartDialogBinding(LinearLayout rootView, ImageView btnCancel,
      Button btnOk, TextView startMessage, TextView startTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.startMessage = startMessage;
    this.startTitle = startTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdaptiveDigitalCredentialStartDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdaptiveDigitalCredentialStartDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is hard-coded false, so the inflater returns the layout's own root rather than
    // parent. Adding the root afterward lets bind work on that root in both cases.
    View root = inflater.inflate(R.layout.adaptive_digital_credential_start_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdaptiveDigitalCredentialStartDialogBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btn_cancel;
      ImageView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.tv_digital_credential_start_message;
      TextView startMessage = ViewBindings.findChildViewById(rootView, id);
      if (startMessage == null) {
        break missingId;
      }

      id = R.id.tv_digital_credential_start_title;
      TextView startTitle = ViewBindings.findChildViewById(rootView, id);
      if (startTitle == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only here, after all four lookups, so a missing child is
      // reported before a wrong root type would be.
      return new AdaptiveDigitalCredentialStartDialogBinding((LinearLayout) rootView, btnCancel, btnOk,
          startMessage, startTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
