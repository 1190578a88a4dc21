/*
 * Drives the one-time-passcode dialogs for an OtpMethodUI: collecting an email or phone
 * identifier, confirming where the code will be sent, and prompting for the code with a resend
 * option. Each on...Async entry point stores its inputs in the shared fields, then runs a
 * show...Dialog step on the activity through ActivityProxy. That step dismisses whatever dialog is
 * open, builds a new one and keeps it in dialog. Button handlers report a Success, Cancel or
 * Resend result through activityProxy.onResultAsync. The matching on...Result handler then calls
 * methodUi (processIdentifier, processConfirmIdentifier, processCode, resendCode or cancel) and
 * completes the caller's callback.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.DialogBuilder;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ToastMessage;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;
import com.dorrotro.android.client.utils.ViewWrapper;

import adaptive.viewbinding.AdaptiveOtpInitDialogBinding;
import adaptive.viewbinding.AdaptiveVerifyGetCodeDialogBinding;
import adaptive.viewbinding.AdaptiveVerifyOtpPromptDialogBinding;

class DefaultOtpLiveData implements IOtpLiveData {
    public final ActivityProxy activityProxy;
    /**
     * Set by onGetIdentifierAsync and read only to pick the title of the identifier dialog; any
     * value other than AUTHENTICATION or REGISTRATION leaves the title empty.
     */
    public IMethodUI.OperationType operationType;
    /**
     * Chooses email versus SMS wording in every dialog; set by onConfirmIdentifierAsync or
     * onGetIdentifierAsync, and needed before any dialog is built because each show step calls
     * equals on it.
     */
    public OtpMethodType methodType;
    /**
     * Email or phone either passed to onConfirmIdentifierAsync or typed by the user (then already
     * trimmed); shown in the confirm and code dialogs and handed to methodUi.processIdentifier.
     */
    public String identifier;
    /**
     * Last non-empty code typed by the user, held between the Success report and
     * onCodeSubmitResult, which passes it to methodUi.processCode.
     */
    public String code;
    public final OtpMethodUI methodUi;
    /**
     * The dialog currently on screen, or null; each show step assigns it only after
     * dismissActiveDialog, so at most one of these dialogs is tracked at a time.
     */
    public AlertDialog dialog;

    public DefaultOtpLiveData(ActivityProxy activityProxy, OtpMethodUI methodUi) {
        this.activityProxy = activityProxy;
        this.methodUi = methodUi;
    }

    @Override
    public void onConfirmIdentifierAsync(OtpMethodType methodType, String identifier, ICompletionCallback<Void> callback) {
        // Both values are stored before the dialog is scheduled because showConfirmOtpDialog reads
        // them from the fields later, on the activity.
        this.methodType = methodType;
        this.identifier = identifier;
        showConfirmOtpDialogAsync(callback);
    }

    @Override
    public void onFinish(OtpMethodUI.OtpStatus status) {
        // Any status other than SUCCESS is surfaced as a toast with its localized text, using the
        // application context rather than an activity.
        if (status != OtpMethodUI.OtpStatus.SUCCESS) {
            var context = activityProxy.getApplicationContext();
            ToastMessage.show(context, status.getLocalizedMessage(context));
        }
        // An expired session also closes a visible dialog: Cancel is reported first, and the
        // dialog is dismissed and cleared in dismissDialogResult once that report completes. With
        // no dialog, or a hidden one, nothing more happens.
        if (status == OtpMethodUI.OtpStatus.SESSION_EXPIRED && dialog != null && dialog.isShowing()) {
            activityProxy.onResultAsync(OtpUIResult.Cancel, this::dismissDialogResult);
        }
    }

    @Override
    public void onGetCodeAsync(OtpMethodUI.OtpStatus status, ICompletionCallback<Void> callback) {
        showProvideOtpDialogAsync(status, callback);
    }

    @Override
    public void onGetIdentifierAsync(IMethodUI.OperationType type,
                                     OtpMethodType otpMethodType,
                                     OtpMethodUI.OtpStatus status,
                                     ICompletionCallback<Void> callback) {
        this.operationType = type;
        methodType = otpMethodType;
        showOtpInitializeDialogAsync(status, callback);
    }

    /**
     * Shared by all three dialogs for when a dialog is cancelled rather than dismissed; the
     * DialogInterface argument is ignored and the flow ends as for the identifier dialog's Cancel
     * button.
     */
    public final void onDialogCancel(ICompletionCallback<Void> callback, DialogInterface dialog) {
        cancelOtpAsync(callback);
    }

    public final void dismissActiveDialog() {
        // Works on a local copy so the field is cleared in finally even if isShowing or dismiss
        // throws; a RuntimeException there is logged rather than propagated.
        final var dialogToDismiss = dialog;
        if (dialogToDismiss == null) {
            return;
        }

        try {
            if (dialogToDismiss.isShowing()) {
                dialogToDismiss.dismiss();
            }
        } catch (RuntimeException e) {
            Logger.w("DefaultOtpLiveData", "Failed to dismiss active dialog", e);
        } finally {
            dialog = null;
        }
    }

    /**
     * Schedules showOtpInitializeDialog on the current activity. If ActivityProxy throws
     * IllegalStateException instead, the method UI is cancelled and the callback is completed with
     * nulls, so the caller still gets a completion although no dialog appears.
     */
    public final void showOtpInitializeDialogAsync(OtpMethodUI.OtpStatus status, ICompletionCallback<Void> callback) {
        try {
            activityProxy.executeInActivityAsync(activity -> showOtpInitializeDialog(status, callback, activity));
        } catch (IllegalStateException e) {
            Logger.e("DefaultOtpLiveData", "Failed to show OTPInitialize dialog", e);

            // Close UI without user involvement (like dialog cancel)
            methodUi.cancel();
            if (callback != null) {
                callback.onComplete(null, null);
            }
        }
    }

    /**
     * Text comes from UiConfig with a resource fallback. The description and hint start with the
     * generic phone-or-email wording and are replaced only for EMAIL or SMS, so any other method
     * type keeps the generic text.
     */
    public final void showOtpInitializeDialog(OtpMethodUI.OtpStatus status, ICompletionCallback<Void> callback, Activity activity) {
        dismissActiveDialog();

        var builder = DialogBuilder.getInstance(activity);
        var binding = AdaptiveOtpInitDialogBinding.inflate(LayoutInflater.from(builder.getContext()));
        var wrapper = new ViewWrapper(binding.getRoot());
        wrapper.onShow();

        var titleText = "";
        if (operationType == IMethodUI.OperationType.AUTHENTICATION) {
            titleText = UiConfig.getText(activity, UIConfigTags.LEVELS_OTP_VIEW, "otp_view_auth_title",  R.string.nnl_appsdk_adaptive_dialog_title_authenticate);
        } else if (operationType == IMethodUI.OperationType.REGISTRATION) {
            titleText = UiConfig.getText(activity, UIConfigTags.LEVELS_OTP_VIEW, "otp_view_reg_title",  R.string.nnl_appsdk_adaptive_dialog_title_setup);
        }
        binding.otpDialogTitle.setText(titleText);

        var descriptionText = UiConfig.getText(activity, UIConfigTags.LEVELS_INPUT_OTP_VIEW, "input_otp_phone_or_email_description", R.string.nnl_appsdk_adaptive_account_description);
        var hintText = UiConfig.getText(activity, UIConfigTags.LEVELS_INPUT_OTP_VIEW, "input_otp_phone_or_email_hint", R.string.nnl_appsdk_adaptive_hint_method);
        if (methodType.equals(OtpMethodType.EMAIL)) {
            descriptionText = UiConfig.getText(activity, UIConfigTags.LEVELS_INPUT_OTP_VIEW, "input_otp_email_description",  R.string.nnl_appsdk_adaptive_add_email_dialog_1_title);
            hintText = UiConfig.getText(activity, UIConfigTags.LEVELS_INPUT_OTP_VIEW, "input_otp_email_hint",  R.string.nnl_appsdk_adaptive_hint_adaptive_email);
        } else if (methodType.equals(OtpMethodType.SMS)) {
            descriptionText = UiConfig.getText(activity, UIConfigTags.LEVELS_INPUT_OTP_VIEW, "input_otp_phone_description",  R.string.nnl_appsdk_adaptive_add_phone_dialog_1_title);
            hintText = UiConfig.getText(activity, UIConfigTags.LEVELS_INPUT_OTP_VIEW, "input_otp_phone_hint",  R.string.nnl_appsdk_adaptive_hint_phone);
        }

        binding.addRecoveryTitle.setText(descriptionText);
        binding.addRecoveryInput.setHint(hintText);

        // A non-SUCCESS status is shown inline above the input; on SUCCESS the error view keeps
        // the visibility set by the layout.
        if (status != OtpMethodUI.OtpStatus.SUCCESS) {
            binding.initErrorMessage.setText(status.getLocalizedMessage(activity));
            binding.initErrorMessage.setVisibility(View.VISIBLE);
        }

        // The dialog must exist in the field before the listeners run, since the Cancel and OK
        // handlers dismiss it through the field.
        dialog = builder.create(binding.getRoot());

        binding.btnCancel.setOnClickListener(v -> onInitializeCancelClicked(callback, v));
        dialog.setOnCancelListener(dialog -> onDialogCancel(callback, dialog));

        // binding and activity are captured so the OK handler can read the input and show an
        // inline error without rebuilding the dialog.
        binding.btnOk.setOnClickListener(v -> onSubmitIdentifierClicked(binding, activity, callback, v));

        dialog.show();
    }

    /**
     * Reports Cancel to the activity first; methodUi.cancel and the caller's callback run only in
     * onCancelResult, after that report completes.
     */
    public final void cancelOtpAsync(ICompletionCallback<Void> callback) {
        activityProxy.onResultAsync(OtpUIResult.Cancel, (result, exception) -> onCancelResult(callback, result, exception));
    }

    /**
     * Shows the stored identifier; any method type other than EMAIL, SMS included, gets the SMS
     * description. OK and Cancel both go through onResultAsync before methodUi is called.
     */
    public final void showConfirmOtpDialog(ICompletionCallback<Void> callback, Activity activity) {
        dismissActiveDialog();

        var builder = DialogBuilder.getInstance(activity);
        var binding = AdaptiveVerifyGetCodeDialogBinding.inflate(LayoutInflater.from(builder.getContext()));
        var wrapper = new ViewWrapper(binding.getRoot());
        wrapper.onShow();

        binding.adaptiveData.setText(identifier);

        var descriptionText = "";
        if (methodType.equals(OtpMethodType.EMAIL)) {
            descriptionText = UiConfig.getText(activity, UIConfigTags.LEVELS_CONFIRM_OTP_VIEW, "confirm_email_otp_description", R.string.nnl_appsdk_adaptive_add_email_dialog_2_sub_description);
        } else {
            descriptionText = UiConfig.getText(activity, UIConfigTags.LEVELS_CONFIRM_OTP_VIEW, "confirm_sms_otp_description", R.string.nnl_appsdk_adaptive_add_phone_dialog_2_sub_description);
        }
        binding.verifySendingOtpSubDesc.setText(descriptionText);

        dialog = builder.create(binding.getRoot());

        binding.btnCancel.setOnClickListener(v -> onGetCodeCancelClicked(callback, v));
        dialog.setOnCancelListener(dialog -> onDialogCancel(callback, dialog));
        binding.btnOk.setOnClickListener(v -> onConfirmOkClicked(callback, v));

        dialog.show();
    }

    public final void onInitializeCancelClicked(ICompletionCallback<Void> callback, View v) {
        // Dismisses directly rather than through dismissActiveDialog, so the field still refers to
        // the closed dialog until the next show step replaces it.
        dialog.dismiss();

        cancelOtpAsync(callback);
    }

    /**
     * Trims the input and stores it even when empty. Input of only spaces, "   ", trims to "": the
     * error text is shown and the dialog stays open for another try. A non-empty value closes the
     * dialog, reports Success and completes the callback at once, without waiting for
     * onIdentifierSubmitResult to pass the identifier to methodUi.
     */
    public final void onSubmitIdentifierClicked(AdaptiveOtpInitDialogBinding binding, Activity activity, ICompletionCallback<Void> callback, View v) {
        var identifier = binding.addRecoveryInput.getText().toString().trim();
        this.identifier = identifier;
        if (identifier.isEmpty()) {
            var errorMsg = UiConfig.getText(activity, UIConfigTags.LEVELS_OTP_VIEW, "otp_view_empty_input", R.string.nnl_appsdk_adaptive_data_empty);
            binding.initErrorMessage.setText(errorMsg);
            binding.initErrorMessage.setVisibility(View.VISIBLE);
        } else {
            dialog.dismiss();
            activityProxy.onResultAsync(OtpUIResult.Success, (result, exception) -> onIdentifierSubmitResult(result, exception));

            if (callback != null){
                callback.onComplete(null, null);
            }
        }
    }

    public final void onGetCodeCancelClicked(ICompletionCallback<Void> callback, View v) {
        Logger.i("DefaultOtpLiveData", "showGetCodeDialogAsync btnCancel");

        dialog.dismiss();

        // Unlike onSubmitIdentifierClicked, the callback here completes only in
        // onGetCodeCancelResult, after methodUi has been cancelled.
        activityProxy.onResultAsync(OtpUIResult.Cancel, (result, exception) -> onGetCodeCancelResult(callback, result, exception));
    }

    /**
     * Same failure handling as showOtpInitializeDialogAsync, for the confirmation dialog.
     */
    public final void showConfirmOtpDialogAsync(ICompletionCallback<Void> callback) {
        try {
            activityProxy.executeInActivityAsync(activity -> showConfirmOtpDialog(callback, activity));
        } catch (IllegalStateException e) {
            Logger.e("DefaultOtpLiveData", "Failed to show GetCode dialog", e);

            // Close UI without user involvement (like dialog cancel)
            methodUi.cancel();
            if (callback != null) {
                callback.onComplete(null, null);
            }
        }
    }

    public final void onConfirmOkClicked(ICompletionCallback<Void> callback, View v) {
        Logger.i("DefaultOtpLiveData", "showGetCodeDialogAsync btnOk");

        // Success is requested before the dialog closes; onConfirmResult then calls
        // methodUi.processConfirmIdentifier and completes the callback.
        activityProxy.onResultAsync(OtpUIResult.Success, (result, exception) -> onConfirmResult(callback, result, exception));

        dialog.dismiss();
    }

    /**
     * Same failure handling as the other async show steps, for the code prompt dialog.
     */
    public final void showProvideOtpDialogAsync(OtpMethodUI.OtpStatus status, ICompletionCallback<Void> callback) {
        try {
            activityProxy.executeInActivityAsync(activity -> showProvideOtpDialog(status, callback, activity));
        } catch (IllegalStateException e) {
            Logger.e("DefaultOtpLiveData", "Failed to show OtpPrompt dialog", e);

            // Close UI without user involvement (like dialog cancel)
            methodUi.cancel();
            if (callback != null) {
                callback.onComplete(null, null);
            }
        }
    }

    /**
     * Builds the code prompt with a description chosen by method type (non-EMAIL gets the SMS
     * text), the identifier the code went to, and the status error when the status is not SUCCESS.
     * Its three buttons let one dialog end in Cancel, Success with a code, or Resend.
     */
    public final void showProvideOtpDialog(OtpMethodUI.OtpStatus status, ICompletionCallback<Void> callback, Activity activity) {
        dismissActiveDialog();

        var builder = DialogBuilder.getInstance(activity);
        var binding = AdaptiveVerifyOtpPromptDialogBinding.inflate(LayoutInflater.from(builder.getContext()));
        var wrapper = new ViewWrapper(binding.getRoot());
        wrapper.onShow();

        var descriptionText = "";
        if (methodType.equals(OtpMethodType.EMAIL)) {
            descriptionText = UiConfig.getText(activity, UIConfigTags.LEVELS_PROVIDE_OTP_VIEW, "provide_email_otp_description", R.string.nnl_appsdk_adaptive_add_email_dialog_2_sub_description);
        } else {
            descriptionText = UiConfig.getText(activity, UIConfigTags.LEVELS_PROVIDE_OTP_VIEW, "provide_sms_otp_description", R.string.nnl_appsdk_adaptive_add_phone_dialog_2_sub_description);
        }
        binding.verifySendingOtpSubDesc.setText(descriptionText);
        binding.adaptiveData.setText(identifier);

        if (status != OtpMethodUI.OtpStatus.SUCCESS) {
            binding.otpErrorMessage.setText(status.getLocalizedMessage(activity));
            binding.otpErrorMessage.setVisibility(View.VISIBLE);
        }

        dialog = builder.create(binding.getRoot());
        binding.btnCancel.setOnClickListener(v -> onProvideCancelClicked(callback, v));
        dialog.setOnCancelListener(dialog -> onDialogCancel(callback, dialog));
        binding.btnOk.setOnClickListener(v -> onSubmitCodeClicked(binding, activity, callback, v));
        binding.btnResend.setOnClickListener(v -> onResendClicked(callback, v));

        dialog.show();
    }

    public final void onProvideCancelClicked(ICompletionCallback<Void> callback, View v) {
        // Dismiss, report Cancel, then cancel methodUi and complete the callback in
        // onDialogCancelResult.
        dialog.dismiss();

        activityProxy.onResultAsync(OtpUIResult.Cancel, (result, exception) -> onDialogCancelResult(callback, result, exception));
    }

    /**
     * An empty or whitespace-only code keeps the dialog open with an inline error and leaves the
     * code field unchanged. Otherwise the trimmed code is stored before Success is reported,
     * because onCodeSubmitResult reads the field rather than a captured value.
     */
    public final void onSubmitCodeClicked(AdaptiveVerifyOtpPromptDialogBinding binding, Activity activity, ICompletionCallback<Void> callback, View v) {
        var code = binding.otpPromptOtp.getText().toString().trim();
        if (code.isEmpty()) {
            var errorMsg = UiConfig.getText(activity, UIConfigTags.LEVELS_OTP_VIEW, "otp_view_empty_code", R.string.nnl_appsdk_adaptive_otp_code_empty);
            binding.otpErrorMessage.setText(errorMsg);
            binding.otpErrorMessage.setVisibility(View.VISIBLE);
        } else {
            this.code = code;
            activityProxy.onResultAsync(OtpUIResult.Success, (result, exception) -> onCodeSubmitResult(callback, result, exception));

            dialog.dismiss();
        }
    }

    public final void onResendClicked(ICompletionCallback<Void> callback, View v) {
        // methodUi.resendCode runs only after the Resend report completes, and the caller's
        // callback after that.
        activityProxy.onResultAsync(OtpUIResult.Resend, (result, exception) -> onResendResult(callback, result, exception));

        dialog.dismiss();
    }

    /**
     * The report's result and exception are ignored, so methodUi is cancelled whether or not the
     * report succeeded; onDialogCancelResult and onGetCodeCancelResult behave the same way.
     */
    public final void onCancelResult(ICompletionCallback<Void> callback, Object result, Throwable exception) {
        methodUi.cancel();

        if (callback != null){
            callback.onComplete(null, null);
        }
    }

    public final void onDialogCancelResult(ICompletionCallback<Void> callback, Object result, Throwable exception) {
        methodUi.cancel();

        if (callback != null){
            callback.onComplete(null, null);
        }
    }

    /**
     * Reached only from onFinish, which checked that dialog was non-null and showing before
     * reporting Cancel.
     */
    public final void dismissDialogResult(Object result, Throwable exception) {
        dialog.dismiss();
        dialog = null;
    }

    public final void onGetCodeCancelResult(ICompletionCallback<Void> callback, Object result, Throwable exception) {
        methodUi.cancel();

        if (callback != null){
            callback.onComplete(null, null);
        }
    }

    public final void onConfirmResult(ICompletionCallback<Void> callback, Object result, Throwable exception) {
        methodUi.processConfirmIdentifier();

        if (callback != null){
            callback.onComplete(null, null);
        }
    }

    public final void onResendResult(ICompletionCallback<Void> callback, Object result, Throwable exception) {
        methodUi.resendCode();

        if (callback != null){
            callback.onComplete(null, null);
        }
    }

    public final void onCodeSubmitResult(ICompletionCallback<Void> callback, Object result, Throwable exception) {
        methodUi.processCode(code);

        if (callback != null){
            callback.onComplete(null, null);
        }
    }

    /**
     * Takes no callback because onSubmitIdentifierClicked already completed the caller's callback;
     * only the stored identifier is passed on.
     */
    public final void onIdentifierSubmitResult(Object result, Throwable exception) {
        methodUi.processIdentifier(identifier);
    }

    /**
     * Values sent to activityProxy.onResultAsync: Success for a submitted identifier, confirmation
     * or code; Cancel for every cancel path and for session expiry; Resend for a new code request.
     */
    public enum OtpUIResult {
        Success, Cancel, Resend;
    }
}
