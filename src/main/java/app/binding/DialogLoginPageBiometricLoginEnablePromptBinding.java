/*
 * Binds the views of the dialog_login_page_biometric_login_enable_prompt layout: a
 * ConstraintLayout root, a Barrier, two buttons, an agreement checkbox and two text views. The
 * one-argument inflate passes a null parent and no attachment to the three-argument inflate, which
 * inflates detached, attaches if asked and then calls bind. bind resolves barrier,
 * btn_enable_later, btn_enable_now, cb_agreement, tv_agreement and tv_message in that order and
 * throws for the first one missing. A layout change that drops or renames any of these ids
 * therefore breaks binding at runtime.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class DialogLoginPageBiometricLoginEnablePromptBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Button btnEnableLater;

  @NonNull
  public final Button btnEnableNow;

  @NonNull
  public final AppCompatCheckBox cbAgreement;

  @NonNull
  public final AppCompatTextView tvAgreement;

  @NonNull
  public final AppCompatTextView tvMessage;

  public DialogLoginPageBiometricLoginEnablePromptBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull Button btnEnableLater, @NonNull Button btnEnableNow,
      @NonNull AppCompatCheckBox cbAgreement, @NonNull AppCompatTextView tvAgreement,
      @NonNull AppCompatTextView tvMessage) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.btnEnableLater = btnEnableLater;
    this.btnEnableNow = btnEnableNow;
    this.cbAgreement = cbAgreement;
    this.tvAgreement = tvAgreement;
    this.tvMessage = tvMessage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginPageBiometricLoginEnablePromptBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginPageBiometricLoginEnablePromptBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the new root only because attachment is off here. When attachToParent
    // is true, the root is added to parent explicitly, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_login_page_biometric_login_enable_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginPageBiometricLoginEnablePromptBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      // A Barrier is a layout helper that still sits in the view tree with its own id, so it must
      // be present like any visible child.
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.btn_enable_later;
      Button btnEnableLater = ViewBindings.findChildViewById(rootView, id);
      if (btnEnableLater == null) {
        break missingId;
      }

      id = R.id.btn_enable_now;
      Button btnEnableNow = ViewBindings.findChildViewById(rootView, id);
      if (btnEnableNow == null) {
        break missingId;
      }

      id = R.id.cb_agreement;
      AppCompatCheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      AppCompatTextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // Every lookup succeeded; the cast assumes the layout's root is a ConstraintLayout and
      // throws ClassCastException otherwise.
      return new DialogLoginPageBiometricLoginEnablePromptBinding((ConstraintLayout) rootView,
          barrier, btnEnableLater, btnEnableNow, cbAgreement, tvAgreement, tvMessage);
    }
    // Uses the id from the failed step; for example, a missing cb_agreement yields its full
    // resource name after the prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
