/*
 * Binds the adaptive_verify_otp_prompt_dialog layout, the largest here, to nine typed children
 * under a LinearLayout root: an ImageView, three Buttons, an EditText and four TextViews. Both
 * inflate overloads create the tree detached, optionally add it to parent, and call bind. bind
 * walks the children in a fixed order, setting id before each search. It builds the holder only
 * once all nine are found; otherwise it throws an exception naming the first absent id.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class AdaptiveVerifyOtpPromptDialogBinding {
  public final LinearLayout rootView;

  public final ImageView btnCancel;

  public final Button btnOk;

  public final Button btnResend;

  /**
   * The only editable child. The lookup result is assigned to an EditText, so the view under
   * et_otp_prompt_otp must be an EditText or a subclass, or bind throws ClassCastException.
   */
  public final EditText otpPromptOtp;

  public final TextView adaptiveData;

  public final TextView otpErrorMessage;

  public final TextView otpPromptTitle;

  /**
   * verifySendingOtpDesc and verifySendingOtpSubDesc reuse the ids of the get-code dialog layout,
   * but their lookups stay within this rootView.
   */
  public final TextView verifySendingOtpDesc;

  public final TextView verifySendingOtpSubDesc;

  public AdaptiveVerifyOtpPromptDialogBinding(LinearLayout rootView, ImageView btnCancel,
      Button btnOk, Button btnResend, EditText otpPromptOtp, TextView adaptiveData,
      TextView otpErrorMessage, TextView otpPromptTitle, TextView verifySendingOtpDesc,
      TextView verifySendingOtpSubDesc) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.btnResend = btnResend;
    this.otpPromptOtp = otpPromptOtp;
    this.adaptiveData = adaptiveData;
    this.otpErrorMessage = otpErrorMessage;
    this.otpPromptTitle = otpPromptTitle;
    this.verifySendingOtpDesc = verifySendingOtpDesc;
    this.verifySendingOtpSubDesc = verifySendingOtpSubDesc;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdaptiveVerifyOtpPromptDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdaptiveVerifyOtpPromptDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root itself, which bind needs; with true,
    // it would return parent instead.
    View root = inflater.inflate(R.layout.adaptive_verify_otp_prompt_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdaptiveVerifyOtpPromptDialogBinding bind(View rootView) {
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

      // Example: if only btn_resend is absent, the two earlier lookups succeed, the break leaves
      // id at R.id.btn_resend, and the six later views are skipped.
      id = R.id.btn_resend;
      Button btnResend = ViewBindings.findChildViewById(rootView, id);
      if (btnResend == null) {
        break missingId;
      }

      id = R.id.et_otp_prompt_otp;
      EditText otpPromptOtp = ViewBindings.findChildViewById(rootView, id);
      if (otpPromptOtp == null) {
        break missingId;
      }

      id = R.id.tv_adaptive_data;
      TextView adaptiveData = ViewBindings.findChildViewById(rootView, id);
      if (adaptiveData == null) {
        break missingId;
      }

      id = R.id.tv_otp_error_message;
      TextView otpErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (otpErrorMessage == null) {
        break missingId;
      }

      id = R.id.tv_otp_prompt_title;
      TextView otpPromptTitle = ViewBindings.findChildViewById(rootView, id);
      if (otpPromptTitle == null) {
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

      // All nine views are non-null here, so every field of the returned holder is non-null.
      return new AdaptiveVerifyOtpPromptDialogBinding((LinearLayout) rootView, btnCancel, btnOk,
          btnResend, otpPromptOtp, adaptiveData, otpErrorMessage, otpPromptTitle,
          verifySendingOtpDesc, verifySendingOtpSubDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
