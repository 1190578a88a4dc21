/*
 * Binds the adaptive_verify_get_code_dialog layout: a LinearLayout root, an ImageView and a Button
 * under btn_cancel and btn_ok, and four TextViews for data, title, description and
 * sub-description. The inflate overloads build the tree without letting the inflater attach it,
 * add it to parent when asked, and pass it to bind. bind resolves the six children in the order
 * listed and throws on the first one that is missing.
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

public final class AdaptiveVerifyGetCodeDialogBinding {
  public final LinearLayout rootView;

  public final ImageView btnCancel;

  public final Button btnOk;

  /**
   * Held under tv_adaptive_data, an id the OTP prompt dialog layout also uses, so each holder's
   * field refers only to the view inside its own root.
   */
  public final TextView adaptiveData;

  public final TextView verifySendingOtpDesc;

  public final TextView verifySendingOtpSubDesc;

  public final TextView verifySendingOtpTitle;

  public AdaptiveVerifyGetCodeDialogBinding(LinearLayout rootView, ImageView btnCancel, Button btnOk,
      TextView adaptiveData, TextView verifySendingOtpDesc, TextView verifySendingOtpSubDesc,
      TextView verifySendingOtpTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.adaptiveData = adaptiveData;
    this.verifySendingOtpDesc = verifySendingOtpDesc;
    this.verifySendingOtpSubDesc = verifySendingOtpSubDesc;
    this.verifySendingOtpTitle = verifySendingOtpTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the returned root is detached and has no layout
   * params derived from a parent.
   */
  public static AdaptiveVerifyGetCodeDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdaptiveVerifyGetCodeDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.adaptive_verify_get_code_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdaptiveVerifyGetCodeDialogBinding bind(View rootView) {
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

      // Example: if btn_cancel and btn_ok are found but tv_adaptive_data is not, id is
      // R.id.tv_adaptive_data at the break, and the three sending-otp TextViews are never looked
      // up.
      id = R.id.tv_adaptive_data;
      TextView adaptiveData = ViewBindings.findChildViewById(rootView, id);
      if (adaptiveData == null) {
        break missingId;
      }

      id = R.id.tv_verify_sending_otp_desc;
      TextView verifySendingOtpDesc = ViewBindings.findChildViewById(rootView, id);
      if (verifySendingOtpDesc == null) {
        break missingId;
      }

      id = R.id.tv_verify_sending_otp_sub_desc;
      TextView verifySendingOtpSubDesc = ViewBindings.findChildViewById(rootView, id);
      if (verifySendingOtpSubDesc == null) {
        break missingId;
      }

      id = R.id.tv_verify_sending_otp_title;
      TextView verifySendingOtpTitle = ViewBindings.findChildViewById(rootView, id);
      if (verifySendingOtpTitle == null) {
        break missingId;
      }

      return new AdaptiveVerifyGetCodeDialogBinding((LinearLayout) rootView, btnCancel, btnOk,
          adaptiveData, verifySendingOtpDesc, verifySendingOtpSubDesc, verifySendingOtpTitle);
    }
    // getResourceName gives the id's full resource name, so the message identifies the absent view
    // rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
