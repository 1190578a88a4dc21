/*
 * Gives typed access to the nine named views of the dialog_more_pop_biometric_login_enable_prompt
 * layout. inflate loads the layout and hands its root to bind. bind looks up each view in a fixed
 * order. It either returns a holder whose fields are all non-null or throws a NullPointerException
 * naming the first id it could not find. The root stays private and is exposed through getRoot as
 * a ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class BiometricLoginEnablePromptBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final AppCompatCheckBox cbAgreement;

  @NonNull
  public final View dividerCheckbox;

  @NonNull
  public final View dividerTitle;

  @NonNull
  public final AppCompatTextView tvAgreement;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * The constructor is private, so instances come only from bind after every lookup has succeeded.
   * The fields are final, so a holder keeps the same view references for its whole life.
   */
  private BiometricLoginEnablePromptBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull AppCompatImageView btnClose, @NonNull Button btnConfirm,
      @NonNull AppCompatCheckBox cbAgreement, @NonNull View dividerCheckbox,
      @NonNull View dividerTitle, @NonNull AppCompatTextView tvAgreement,
      @NonNull AppCompatTextView tvMessage, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.btnClose = btnClose;
    this.btnConfirm = btnConfirm;
    this.cbAgreement = cbAgreement;
    this.dividerCheckbox = dividerCheckbox;
    this.dividerTitle = dividerTitle;
    this.tvAgreement = tvAgreement;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BiometricLoginEnablePromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BiometricLoginEnablePromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot as false makes the inflater return the layout's own root instead of the
    // parent, which bind requires. Attaching is done by addView instead, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_more_pop_biometric_login_enable_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BiometricLoginEnablePromptBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path. id is reassigned
    // just before every lookup, so at a break it holds the id that was not found. For example, if
    // barrier is found but btn_close is absent, id equals R.id.btn_close when the break runs, and
    // the message names btn_close.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.btn_close;
      AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.cb_agreement;
      AppCompatCheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.divider_checkbox;
      View dividerCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (dividerCheckbox == null) {
        break missingId;
      }

      id = R.id.divider_title;
      View dividerTitle = ViewBindings.findChildViewById(rootView, id);
      if (dividerTitle == null) {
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

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout. Any other root type throws
      // ClassCastException here, after all nine lookups have passed.
      return new BiometricLoginEnablePromptBinding((ConstraintLayout) rootView, barrier, btnClose,
          btnConfirm, cbAgreement, dividerCheckbox, dividerTitle, tvAgreement, tvMessage, tvTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
