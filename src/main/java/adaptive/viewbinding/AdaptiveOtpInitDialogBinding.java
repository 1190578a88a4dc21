/*
 * Binds the adaptive_otp_init_dialog layout, whose root is a ScrollView, to six typed children: an
 * ImageView and a Button under btn_cancel and btn_ok, an EditText input and three TextViews. Both
 * inflate overloads create the tree unattached, optionally add it to parent, then call bind. bind
 * looks the children up in a fixed order and returns a holder only if every one is found.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class AdaptiveOtpInitDialogBinding {
  /**
   * Unlike the other dialog holders here, the root is a ScrollView, so getRoot and the cast in
   * bind use that type.
   */
  public final ScrollView rootView;

  public final ImageView btnCancel;

  public final Button btnOk;

  public final EditText addRecoveryInput;

  public final TextView otpDialogTitle;

  public final TextView addRecoveryTitle;

  public final TextView initErrorMessage;

  public AdaptiveOtpInitDialogBinding(ScrollView rootView, ImageView btnCancel, Button btnOk,
      EditText addRecoveryInput, TextView otpDialogTitle, TextView addRecoveryTitle,
      TextView initErrorMessage) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.addRecoveryInput = addRecoveryInput;
    this.otpDialogTitle = otpDialogTitle;
    this.addRecoveryTitle = addRecoveryTitle;
    this.initErrorMessage = initErrorMessage;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static AdaptiveOtpInitDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdaptiveOtpInitDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.adaptive_otp_init_dialog, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null; otherwise addView throws
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdaptiveOtpInitDialogBinding bind(View rootView) {
    int id;
    // The first null result breaks out with id set to that view's id. For example, if
    // otp_dialog_title is absent, the error names it, and the two later TextViews are not
    // searched.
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

      id = R.id.et_add_recovery_input;
      EditText addRecoveryInput = ViewBindings.findChildViewById(rootView, id);
      if (addRecoveryInput == null) {
        break missingId;
      }

      id = R.id.otp_dialog_title;
      TextView otpDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (otpDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_add_recovery_title;
      TextView addRecoveryTitle = ViewBindings.findChildViewById(rootView, id);
      if (addRecoveryTitle == null) {
        break missingId;
      }

      id = R.id.tv_init_error_message;
      TextView initErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (initErrorMessage == null) {
        break missingId;
      }

      // The ScrollView cast runs last, after all six lookups succeed. A root of another type then
      // throws ClassCastException, not the missing-id NullPointerException.
      return new AdaptiveOtpInitDialogBinding((ScrollView) rootView, btnCancel, btnOk,
          addRecoveryInput, otpDialogTitle, addRecoveryTitle, initErrorMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
