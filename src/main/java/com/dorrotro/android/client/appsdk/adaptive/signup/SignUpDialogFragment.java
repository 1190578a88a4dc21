/*
 * Runs sign-up as a sequence of dialogs hosted by a fragment that inflates an empty container
 * layout. It then watches two view-model streams: one opens an editable form dialog with earlier
 * values and an optional error, and the other opens a dialog asking whether to register a given
 * method. Each dialog button dismisses its dialog and reports to the controller: the form values,
 * a yes or no answer, or a cancel that also finishes the activity. Only one dialog is tracked in
 * currentDialog, and opening a new one dismisses the old one if it is still showing. With no
 * controller, nothing is built or observed.
 */
package com.dorrotro.android.client.appsdk.adaptive.signup;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.dorrotro.android.client.appsdk.adaptive.R;
import com.dorrotro.android.client.utils.DialogBuilder;
import com.dorrotro.android.client.utils.ToastMessage;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;
import com.dorrotro.android.client.utils.ViewWrapper;

import java.util.HashMap;
import java.util.Map;

import signup.SignUpFragment;
import adaptive.viewbinding.SignUpBinding;
import adaptive.viewbinding.SignUpConfirmDialogBinding;
import adaptive.viewbinding.SignUpFormDialogBinding;

public class SignUpDialogFragment extends SignUpFragment {
  /**
   * The dialog on screen, if any; each new dialog dismisses it before taking its place.
   */
  public AlertDialog currentDialog;
  /**
   * Form values keyed by SignUpLabel name. It is created in onViewCreated, cleared and refilled on
   * each submit, and read back to prefill the next form dialog.
   */
  public HashMap enteredValues;
  /**
   * Set only when a controller is present; otherwise onCreateView returns a placeholder view and
   * this stays null.
   */
  public SignUpBinding viewBinding;

  public SignUpDialogFragment(SignUpController controller) {
    super(controller);
  }

  /**
   * data.first is the map of values, and data.second pairs the error with its message. data.second
   * must be non-null, but either of its parts may be null; a null error shows no error text.
   */
  private void onShowSignUpForm(Pair<Map<String, String>, Pair<SignUpError, String>> data) {
    Pair<SignUpError, String> errorData = data.second;
    showSignUpFormDialog(data.first, errorData.first, errorData.second);
  }

  /**
   * The dialog is dismissed before the activity is finished, and the controller is told of the
   * cancel last.
   */
  private void onCancelClicked(AlertDialog dialog, View view) {
    dialog.dismiss();
    getActivity().finish();
    controller.onCancel();
  }

  /**
   * Builds the method confirmation dialog. The message and confirm-button texts are looked up
   * through UiConfig under the sign-up-method view tag, with a string resource as fallback.
   * Confirm reports true and cancel reports false, each for this method.
   */
  public void confirmMethodRegistration(SignUpMethod method) {

    SignUpConfirmDialogBinding bindings =
            SignUpConfirmDialogBinding.inflate(getLayoutInflater());
    new ViewWrapper(bindings.getRoot()).onShow();

    // A method not listed here keeps the texts defined in the layout.
    switch (method){
      case PASSKEY:
        bindings.message.setText(UiConfig.getText(getContext(), UIConfigTags.LEVELS_SIGN_UP_METHOD_VIEW,
                "sign_up_method_reg_passkey", R.string.nnl_appsdk_adaptive_create_passkey_message));
        bindings.btnConfirm.setText(
                UiConfig.getText(getContext(), UIConfigTags.LEVELS_SIGN_UP_METHOD_VIEW,
                        "sign_up_method_create_passkey_button", R.string.nnl_appsdk_adaptive_create_passkey_button));
        break;

      case SECURITY_KEY:
        bindings.message.setText(
                UiConfig.getText(getContext(), UIConfigTags.LEVELS_SIGN_UP_METHOD_VIEW,
                "sign_up_method_reg_security_key", R.string.nnl_appsdk_adaptive_create_sequrity_key_message));
          bindings.btnConfirm.setText(
                UiConfig.getText(getContext(), UIConfigTags.LEVELS_SIGN_UP_METHOD_VIEW,
                        "sign_up_method_security_key_button", R.string.nnl_appsdk_adaptive_create_sequrity_key_button));
        break;

      case PHOTO_ID:
        bindings.message.setText(
                UiConfig.getText(getContext(), UIConfigTags.LEVELS_SIGN_UP_METHOD_VIEW,
                "sign_up_method_reg_photo_id", R.string.nnl_appsdk_adaptive_create_photo_id_message));
          bindings.btnConfirm.setText(
                UiConfig.getText(getContext(), UIConfigTags.LEVELS_SIGN_UP_METHOD_VIEW,
                        "sign_up_method_photo_id_button", R.string.nnl_appsdk_adaptive_create_photo_id_button));
        break;
    }

    // The listeners are attached after create because they capture the created dialog so they can
    // dismiss it.
    AlertDialog dialog = DialogBuilder.getInstance(getActivity()).create(bindings.getRoot());

    bindings.btnConfirm.setOnClickListener(v -> onConfirmClicked(dialog, method, v));
    bindings.btnCancel.setOnClickListener(v -> onDeclineClicked(dialog, method, v));

    // Only a previous dialog that is still showing is dismissed; the new one then replaces it as
    // currentDialog.
    if (currentDialog != null && currentDialog.isShowing()){
      currentDialog.dismiss();
    }

    currentDialog = dialog;
    dialog.show();
  }


  /**
   * Reports a positive answer for method, passing the host activity and the inherited viewModel.
   */
  public final void onConfirmClicked(AlertDialog dialog, SignUpMethod method, View view){
    dialog.dismiss();
    controller.onConfirmationResponse(getActivity(), viewModel, method, true);
  }

  /**
   * Reads each enabled field into enteredValues and submits it. Disabled labels get no entry at
   * all, not an empty string. For example, with only FULL_NAME and EMAIL_ADDRESS enabled, a name
   * typed as "  a b " is stored as FULL_NAME="a b", and there is no PHONE_NUMBER key.
   */
  public final void onSubmitClicked(AlertDialog dialog, SignUpFormDialogBinding bindings, View view){
    dialog.dismiss();

    // Clearing first drops values of labels disabled since the last submit, so the map holds only
    // this submit's fields.
    enteredValues.clear();
    for (SignUpController.SignUpLabel label : SignUpController.SignUpLabel.values()){
      if (label.isEnable()){
        switch (label) {
          case FULL_NAME:
            enteredValues.put(label.name(), bindings.inputFullName.getText().toString().trim());
            break;

          case USER_NAME:
            enteredValues.put(label.name(), bindings.inputUserName.getText().toString().trim());
            break;

          case EMAIL_ADDRESS:
            enteredValues.put(label.name(), bindings.inputEmail.getText().toString().trim());
            break;

          case PHONE_NUMBER:
            // Phone text is stored as typed, without the trim applied to the other fields.
            enteredValues.put(label.name(), bindings.inputPhone.getText().toString());
            break;
        }
      }
    }

    // The map instance itself is handed over, and the next submit clears and refills it.
    controller.onSignUpFormSubmitted(getActivity(), viewModel, enteredValues);
  }


  /**
   * Reports a negative answer for method, in the same way onConfirmClicked reports a positive one.
   */
  public final void onDeclineClicked(AlertDialog dialog, SignUpMethod method, View view){
    dialog.dismiss();
    controller.onConfirmationResponse(getActivity(), viewModel, method, false);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // The view returned by super is discarded; this method returns its own view.
    super.onCreateView(inflater, container, savedInstanceState);
    // The placeholder view leaves viewBinding null, so onViewCreated must take the same early
    // exit.
    if (controller == null) {
      // no controller when created through the no-argument constructor
      return new View(requireContext());
    }
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    viewBinding = SignUpBinding.inflate(inflater, container, false);
    return viewBinding.getRoot();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    if (controller == null) {
      // no controller when created through the no-argument constructor
      return;
    }

    new ViewWrapper(viewBinding.getRoot()).onShow();

    // A new map on each view creation, so values typed into an earlier view instance are not kept.
    enteredValues = new HashMap();

    // Both observers are bound to the view lifecycle, so they stop when the view is destroyed.
    // Form updates open the form dialog, and method updates open the confirmation dialog.
    viewModel
        .getShowSignUpForm()
        .observe(getViewLifecycleOwner(), pair -> onShowSignUpForm(pair));

    viewModel
        .getConfirmMethod()
        .observe(getViewLifecycleOwner(), signUpMethod -> confirmMethodRegistration(signUpMethod));

    // Called only after both observers are registered, passing the view model to the controller.
    controller.onRefresh(viewModel);
  }

  /**
   * Shows each enabled label's row, appends the optional suffix when the label is not required,
   * and prefills the row from the enteredValues field. It then shows at most one error, either
   * under the matching field or in the general message area.
   */
  public void showSignUpFormDialog(
          Map<String, String> enteredValues, SignUpError errorForm, String errorMessage) {

    DialogBuilder dialogBuilder = DialogBuilder.getInstance(getActivity());
    // Inflated with the dialog builder's context so the form views use that context rather than
    // the fragment's.
    SignUpFormDialogBinding bindings = SignUpFormDialogBinding.inflate(LayoutInflater.from(dialogBuilder.getContext()));
    new ViewWrapper(bindings.getRoot()).onShow();

    // Suffix for optional titles: a title "Phone" with suffix "(optional)" becomes "Phone
    // (optional)" through the "%s %s" format.
    String optional = UiConfig.getText(getContext(), UIConfigTags.LEVELS_SIGN_UP_VIEW, "sign_up_optional_label",
            R.string.nnl_appsdk_adaptive_optional);

    // Rows of labels that are not enabled are left as the layout defines them.
    for (SignUpController.SignUpLabel label : SignUpController.SignUpLabel.values()){
      if (label.isEnable()) {
        switch (label) {
          case FULL_NAME:
            if (!label.isRequired()) {
              bindings.titleFullName.setText(
                  String.format(
                          "%s %s", bindings.titleFullName.getText(), optional));
            }
            bindings.llFullName.setVisibility(View.VISIBLE);
            // A label with no stored value passes null here, which leaves the field empty.
            bindings.inputFullName.setText((CharSequence) this.enteredValues.get(label.name()));
            break;

          case USER_NAME:
            if (!label.isRequired()) {
              bindings.titleUserName.setText(
                  String.format(
                          "%s %s", bindings.titleUserName.getText(), optional));
            }
            bindings.llUserName.setVisibility(View.VISIBLE);
            bindings.inputUserName.setText((CharSequence) this.enteredValues.get(label.name()));
            break;

          case EMAIL_ADDRESS:
            if (!label.isRequired()) {
              bindings.titleEmail.setText(
                  String.format("%s %s", bindings.titleEmail.getText(), optional));
            }
            bindings.llEmail.setVisibility(View.VISIBLE);
            bindings.inputEmail.setText((CharSequence) this.enteredValues.get(label.name()));
            break;

          case PHONE_NUMBER:
            if (!label.isRequired()) {
              bindings.titlePhone.setText(
                  String.format("%s %s", bindings.titlePhone.getText(), optional));
            }
            bindings.llPhone.setVisibility(View.VISIBLE);
            bindings.inputPhone.setText((CharSequence) this.enteredValues.get(label.name()));
            break;
        }
      }
    }

    // A null errorForm shows no error. Field errors go to the message under that field, while
    // account and connection errors use messageError.
    if (errorForm != null) {
      switch (errorForm) {
        case FULL_NAME_REQUIRED:
          bindings.messageFullName.setVisibility(View.VISIBLE);
          bindings.messageFullName.setText(SignUpError.FULL_NAME_REQUIRED.getText(getContext()));
          break;

        case USER_NAME_REQUIRED:
          bindings.messageUserName.setVisibility(View.VISIBLE);
          bindings.messageUserName.setText(SignUpError.USER_NAME_REQUIRED.getText(getContext()));
          break;

        case EMAIL_ADDRESS_REQUIRED:
          bindings.messageEmail.setVisibility(View.VISIBLE);
          bindings.messageEmail.setText(
              SignUpError.EMAIL_ADDRESS_REQUIRED.getText(getContext()));
          break;

        case PHONE_NUMBER_REQUIRED:
          bindings.messagePhone.setVisibility(View.VISIBLE);
          bindings.messagePhone.setText(
              SignUpError.PHONE_NUMBER_REQUIRED.getText(getContext()));
          break;

        // Shares the user-name message view with USER_NAME_REQUIRED, so it is the only text shown
        // there.
        case INVALID_USERNAME:
          bindings.messageUserName.setVisibility(View.VISIBLE);
          bindings.messageUserName.setText(SignUpError.INVALID_USERNAME.getText(getContext()));
          break;

        case INVALID_EMAIL_ADDRESS:
          bindings.messageEmail.setVisibility(View.VISIBLE);
          bindings.messageEmail.setText(
              SignUpError.INVALID_EMAIL_ADDRESS.getText(getContext()));
          break;

        case INVALID_PHONE_NUMBER:
          // showing message using separate Toast
          bindings.messagePhone.setVisibility(View.VISIBLE);
          bindings.messagePhone.setText(
                  SignUpError.INVALID_PHONE_NUMBER.getText(getContext()));
          // A null errorMessage skips the toast but keeps the in-field text.
          if (errorMessage != null) {
            ToastMessage.show(getContext(), errorMessage);
          }
          break;

        case ACCOUNT_ALREADY_EXISTS:
          bindings.messageError.setVisibility(View.VISIBLE);
          bindings.messageError.setText(
              SignUpError.ACCOUNT_ALREADY_EXISTS.getText(getContext()));
          break;

        case CONNECTION_ERROR:
          bindings.messageError.setVisibility(View.VISIBLE);
          bindings.messageError.setText(
              SignUpError.CONNECTION_ERROR.getText(getContext()));
          break;

        case OTHER:
          // extra generic error message
          if (errorMessage != null && !errorMessage.isEmpty()) {
            bindings.messageError.setVisibility(View.VISIBLE);
            bindings.messageError.setText(errorMessage);
          }
          break;
      }
    }

    // As in the confirmation dialog, the listeners are set after create because they capture this
    // dialog.
    AlertDialog dialog = dialogBuilder.create(bindings.getRoot());

    bindings.btnNext.setOnClickListener(v -> onSubmitClicked(dialog, bindings, v));
    bindings.iconCancel.setOnClickListener(v -> onCancelClicked(dialog, v));

    // Same replacement rule as the confirmation dialog: a still-showing previous dialog is
    // dismissed first.
    if (currentDialog != null && currentDialog.isShowing()){
      currentDialog.dismiss();
    }

    currentDialog = dialog;
    dialog.show();
  }

  /**
   * Passes a null controller, which onCreateView and onViewCreated check in order to skip building
   * the UI.
   */
  public SignUpDialogFragment() {
    super(null);
  }
}
