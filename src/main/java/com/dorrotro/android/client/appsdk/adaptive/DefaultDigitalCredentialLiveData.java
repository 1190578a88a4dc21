/*
 * Runs the user-facing part of a digital credential issuance or presentation. A confirmation
 * dialog comes first. Its OK button hands the credential data either to the platform Credential
 * Manager, when configuration enables it, or to a wallet app through a deep link. A polling dialog
 * is then shown while methodUI polls for the outcome. The operation type recorded at start selects
 * the texts and the issue-or-present path, and the one dialog field holds whichever dialog was
 * created last.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.gson.JsonElement;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.DialogBuilder;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;
import com.dorrotro.android.client.utils.ViewWrapper;

import java.util.concurrent.Executor;

import adaptive.viewbinding.AdaptiveDigitalCredentialNoWalletDialogBinding;
import adaptive.viewbinding.AdaptiveDigitalCredentialPollingDialogBinding;
import adaptive.viewbinding.AdaptiveDigitalCredentialStartDialogBinding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreateDigitalCredentialRequest;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetDigitalCredentialOption;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;

/**
 * Default UI for Digital Credential issuance and presentation.
 * Shows the start, polling and no-wallet dialogs and hands the credential
 * data either to the Android Digital Credentials API or to a wallet app.
 */
public class DefaultDigitalCredentialLiveData implements IDigitalCredentialLiveData {

    /**
     * Log tag shared by every message in this class.
     */
    private static final String TAG = "DefaultDigitalCredentialLiveData";

    private final ActivityProxy activityProxy;
    private final DigitalCredentialMethodUI methodUI;

    /**
     * Reassigned each time a dialog is built, so it refers only to the latest one. The completion
     * and finish handlers dismiss it and set it to null; the cancel handlers dismiss it but leave
     * the reference.
     */
    private AlertDialog dialog;
    /**
     * Set in onOperationStartedAsync before any dialog is built. REGISTRATION selects the issuance
     * texts and the issuance request; every other value selects presentation.
     */
    private IMethodUI.OperationType operationType;

    /**
     * Constructor for DefaultDigitalCredentialLiveData.
     * 
     * @param activityProxy The activity proxy for UI operations.
     * @param methodUI The method UI wrapper for handling callbacks.
     */
    public DefaultDigitalCredentialLiveData(ActivityProxy activityProxy, DigitalCredentialMethodUI methodUI) {
        this.activityProxy = activityProxy;
        this.methodUI = methodUI;
    }

    /**
     * The type is stored before the start UI is built because the dialog texts read it. The
     * callback is not completed here; it travels with the OK handler and is completed only on the
     * failure paths that follow. Success paths lead to polling instead.
     */
    @Override
    public void onOperationStartedAsync(IMethodUI.OperationType operationType, String credentialData, ICompletionCallback<Void> callback) {
        Logger.d(TAG, "Digital Credential operation started: " + operationType);
        this.operationType = operationType;
        showStartUI(credentialData, callback);
    }

    /**
     * The callback is completed with no value and no error for every resultType. The result is
     * only logged.
     */
    @Override
    public void onOperationCompletedAsync(ResultType resultType, String clientData, ICompletionCallback<Void> callback) {
        Logger.d(TAG, "Digital Credential " + operationType + " operation completed with result: " + resultType);
        
        // Dismiss any remaining dialog
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the field lets a later onFinish skip the dismissal.
            dialog = null;
        }
        
        callback.onComplete(null, null);
    }

    /**
     * Performs the same dismissal as completion but touches no callback. After
     * onOperationCompletedAsync has cleared the field, this only logs.
     */
    @Override
    public void onFinish() {
        Logger.d(TAG, "Digital Credential operation finished");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The dialog is built inside executeInActivityAsync. If that call throws
     * IllegalStateException, the operation is cancelled through methodUI, and the callback is left
     * uncompleted.
     */
    private void showStartUI(final String credentialData, final ICompletionCallback callback) {
        Logger.d(TAG, "Showing start UI");
        try {
            activityProxy.executeInActivityAsync(activity -> {
                final DialogBuilder dialogBuilder = DialogBuilder.getInstance(activity);
                final AdaptiveDigitalCredentialStartDialogBinding binding =
                        AdaptiveDigitalCredentialStartDialogBinding.inflate(
                                LayoutInflater.from(dialogBuilder.getContext()));
                ViewWrapper vw = new ViewWrapper(binding.getRoot());
                vw.onShow();
                final String title;
                final String description;
                // Each text is fetched from UiConfig under the start-view tag and a key, with a
                // string resource given alongside. The issue keys apply to REGISTRATION and the
                // verify keys to everything else.
                if (operationType == IMethodUI.OperationType.REGISTRATION) {
                    title = UiConfig.getText(activity, UIConfigTags.LEVELS_START_DC_VIEW, "confirm_dc_issue_title",
                            R.string.nnl_appsdk_adaptive_confirm_dc_issue_title);
                    description = UiConfig.getText(activity, UIConfigTags.LEVELS_START_DC_VIEW, "confirm_dc_issue_description",
                            R.string.nnl_appsdk_adaptive_confirm_dc_issue_description);
                } else {
                    title = UiConfig.getText(activity, UIConfigTags.LEVELS_START_DC_VIEW, "confirm_dc_verify_title",
                            R.string.nnl_appsdk_adaptive_confirm_dc_verify_title);
                    description = UiConfig.getText(activity, UIConfigTags.LEVELS_START_DC_VIEW, "confirm_dc_verify_description",
                            R.string.nnl_appsdk_adaptive_confirm_dc_verify_description);
                }
                binding.startTitle.setText(title);
                binding.startMessage.setText(description);
                // OK continues with the same credentialData and callback. Cancel ends the flow
                // only through methodUI.cancel().
                binding.btnOk.setOnClickListener(view -> onStartConfirmed(credentialData, callback, view));
                binding.btnCancel.setOnClickListener(view -> cancelStartDialog(view));
                // Stored so the button handlers and the completion and finish methods can dismiss
                // it.
                dialog = dialogBuilder.create(binding.getRoot());
                dialog.show();
            });
        } catch (IllegalStateException e) {
            Logger.e(TAG, "Failed to show start dialog", e);
            methodUI.cancel();
        }
    }

    /**
     * Relies on dialog still pointing at the start dialog, which holds because it was assigned
     * when that dialog was shown.
     */
    private void cancelStartDialog(View view) {
        Logger.i(TAG, "showStartUIAsync btnCancel");
        dialog.dismiss();
        methodUI.cancel();
    }

    /**
     * Picks the delivery path after dismissing the start dialog. If the config flag is true and
     * the device is on API 34, the callback gets AUTHENTICATOR_UNAVAILABLE. If the flag is true on
     * API 35 with REGISTRATION, issueCredential runs. If the flag is missing or false, the data is
     * opened as a deep link.
     */
    private void onStartConfirmed(String credentialData, ICompletionCallback callback, View view) {
        Logger.i(TAG, "showStartUIAsync btnOk");
        dialog.dismiss();

        // The Android Digital Credentials API is used only when enabled in AppSDKConfig;
        // otherwise the credential data is opened as a deep link in a wallet app.
        JsonElement apiEnabled = AppSDKConfig.getInstance(activityProxy.getApplicationContext())
                .get(AppSDKConfig.Key.digitalCredentialApiEnabled);
        if (apiEnabled != null && apiEnabled.getAsBoolean()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // API level below 35 — this device doesn't support the Android Digital Credentials API
                Logger.e(TAG, "digitalCredentialApiEnabled=true but device API level " + Build.VERSION.SDK_INT + " < 35 — Android Digital Credentials API not supported");
                // return failure to the caller to indicate that the Android Digital Credentials API is not supported on this device.
                callback.onComplete(null, new AppSDKException(ResultType.AUTHENTICATOR_UNAVAILABLE));
                return;
            } else {
                // digitalCredentialApiEnabled — use Android Digital Credentials API
                if (operationType == IMethodUI.OperationType.REGISTRATION) {
                    issueCredential(credentialData, callback);
                } else {
                    presentCredential(credentialData, callback);
                }
            }
            // Without this return, the deep-link path would also run after a Credential Manager
            // request had been started.
            return;
        }

        processDeeplink(credentialData, callback);
    }

    /**
     * Null or empty data completes the callback with IllegalArgumentException. Any other string is
     * parsed as a URI and wrapped in an ACTION_VIEW intent. An unusable target surfaces only when
     * launchWallet finds no app to handle it.
     */
    private void processDeeplink(final String credentialData, final ICompletionCallback callback) {
        try {
            if (credentialData ==  null || credentialData.isEmpty()) {
                Logger.e(TAG, "Credential data is null or empty");
                callback.onComplete(null, new IllegalArgumentException("Invalid credential data"));
                return;
            }
            final Uri credentialUriString = Uri.parse(credentialData);
            final Intent intent = new Intent(Intent.ACTION_VIEW, credentialUriString);
            activityProxy.executeInActivityAsync(activity -> launchWallet(intent, activity));
        } catch (IllegalStateException e) {
            Logger.e(TAG, "processDeeplink Failed: ", e);
            // Covers an IllegalStateException from executeInActivityAsync. Here the callback gets
            // the exception, whereas the dialog paths cancel through methodUI.
            callback.onComplete(null, e);
        }
    }

    /**
     * Runs on the activity. After a successful launch, the polling dialog is requested and
     * methodUI polling starts. If no app handles the intent, the no-wallet dialog is shown and the
     * callback stays uncompleted.
     */
    private void launchWallet(Intent intent, Activity passedActivity) {
        try {
            passedActivity.startActivity(intent);
            Logger.d(TAG, "Successfully started wallet application.");
            // Show polling UI since wallet is being launched
            showPollingUI();
            // Polling starts whether or not showPollingUI managed to schedule its dialog.
            methodUI.startPolling();

        } catch (ActivityNotFoundException ex) {
            Logger.e(TAG, "Failed launching wallet: " + ex.getMessage(), ex);
            showNoWalletDialog();
        }
    }

    /**
     * Mirrors showStartUI: if scheduling on the activity throws IllegalStateException, the
     * operation is cancelled through methodUI.
     */
    private void showNoWalletDialog() {
        Logger.e(TAG, "Showing no wallet dialog");
        try {
            activityProxy.executeInActivityAsync(this::buildNoWalletDialog);
        } catch (IllegalStateException e) {
            Logger.e(TAG, "Failed to show no wallet dialog", e);
            methodUI.cancel();
        }
    }

    /**
     * Uses the same pattern as the start dialog, with no-wallet texts chosen by operationType. Its
     * only button is Cancel, so this dialog always ends the operation.
     */
    private void buildNoWalletDialog(Activity activity) {
        final DialogBuilder dialogBuilder = DialogBuilder.getInstance(activity);
        final AdaptiveDigitalCredentialNoWalletDialogBinding binding =
                AdaptiveDigitalCredentialNoWalletDialogBinding.inflate(
                        LayoutInflater.from(dialogBuilder.getContext()));
        ViewWrapper vw = new ViewWrapper(binding.getRoot());
        vw.onShow();
        final String title;
        final String description;
        if (operationType == IMethodUI.OperationType.REGISTRATION) {
            title = UiConfig.getText(activity, UIConfigTags.LEVELS_NO_WALLET_DC_VIEW, "no_wallet_dc_issue_title",
                    R.string.nnl_appsdk_adaptive_no_wallet_dc_issue_title);
            description = UiConfig.getText(activity, UIConfigTags.LEVELS_NO_WALLET_DC_VIEW, "no_wallet_dc_issue_description",
                    R.string.nnl_appsdk_adaptive_no_wallet_dc_issue_description);
        } else {
            title = UiConfig.getText(activity, UIConfigTags.LEVELS_NO_WALLET_DC_VIEW, "no_wallet_dc_verify_title",
                    R.string.nnl_appsdk_adaptive_no_wallet_dc_verify_title);
            description = UiConfig.getText(activity, UIConfigTags.LEVELS_NO_WALLET_DC_VIEW, "no_wallet_dc_verify_description",
                    R.string.nnl_appsdk_adaptive_no_wallet_dc_verify_description);
        }
        binding.noWalletTitle.setText(title);
        binding.noWalletMessage.setText(description);
        // The no-wallet dialog has no retry, so cancelling is its only exit.
        binding.cancelButton.setOnClickListener(this::cancelNoWalletDialog);
        dialog = dialogBuilder.create(binding.getRoot());
        dialog.show();
    }

    /**
     * Dismisses the dialog and cancels the operation; the pending callback is not completed here.
     */
    private void cancelNoWalletDialog(View view) {
        Logger.d(TAG, "showNoWalletDialog cancelButton");
        dialog.dismiss();
        methodUI.cancel();
    }

    /**
     * Shared by the deep-link path and both Credential Manager success callbacks. A scheduling
     * failure cancels the operation instead of polling silently without a dialog.
     */
    private void showPollingUI() {
        Logger.d(TAG, "Showing polling UI");
        try {
            activityProxy.executeInActivityAsync(this::showPollingDialog);
        } catch (IllegalStateException e) {
            Logger.e(TAG, "Failed to show polling UI", e);
            methodUI.cancel();
        }
    }

    /**
     * Builds the waiting dialog. It replaces the dialog field, which completion, finish or cancel
     * later dismiss.
     */
    private void showPollingDialog(Activity activity) {
        final DialogBuilder dialogBuilder = DialogBuilder.getInstance(activity);
        final AdaptiveDigitalCredentialPollingDialogBinding binding =
                AdaptiveDigitalCredentialPollingDialogBinding.inflate(
                        LayoutInflater.from(dialogBuilder.getContext()));
        ViewWrapper vw = new ViewWrapper(binding.getRoot());
        vw.onShow();
        final String title;
        final String description;
        if (operationType == IMethodUI.OperationType.REGISTRATION) {
            title = UiConfig.getText(activity, UIConfigTags.LEVELS_POLLING_DC_VIEW, "polling_dc_issue_title",
                    R.string.nnl_appsdk_adaptive_polling_dc_issue_title);
            description = UiConfig.getText(activity, UIConfigTags.LEVELS_POLLING_DC_VIEW, "polling_dc_issue_description",
                    R.string.nnl_appsdk_adaptive_polling_dc_issue_description);
        } else {
            title = UiConfig.getText(activity, UIConfigTags.LEVELS_POLLING_DC_VIEW, "polling_dc_verify_title",
                    R.string.nnl_appsdk_adaptive_polling_dc_verify_title);
            description = UiConfig.getText(activity, UIConfigTags.LEVELS_POLLING_DC_VIEW, "polling_dc_verify_description",
                    R.string.nnl_appsdk_adaptive_polling_dc_verify_description);
        }
        binding.pollingTitle.setText(title);
        binding.pollingMessage.setText(description);
        binding.cancelButton.setOnClickListener(this::cancelPollingDialog);
        dialog = dialogBuilder.create(binding.getRoot());
        dialog.show();
    }

    /**
     * Dismisses the polling dialog and cancels through methodUI, which is how the user stops a
     * poll already in progress.
     */
    private void cancelPollingDialog(View view) {
        Logger.d(TAG, "showPollingUI cancelButton");
        dialog.dismiss();
        methodUI.cancel();
    }

    // ------------------------------------------------------------------
    // OID4VP presentation via Android Digital Credentials API
    // ------------------------------------------------------------------

    private void presentCredential(final String credentialData,
                                   final ICompletionCallback callback) {
        try {
            final JSONObject presentationRequest = parsePresentationRequest(credentialData);
            // Produces {"requests":[{"protocol":"openid4vp-v1-unsigned","data":<request>}]}, or
            // "openid4vp-v1-signed" when the request carries a signed request object.
            final JSONObject digitalCredentialPayload = new JSONObject()
                    .put("requests", new JSONArray()
                            .put(new JSONObject()
                                    .put("protocol", presentationRequest.has("request")
                                            ? "openid4vp-v1-signed" : "openid4vp-v1-unsigned")
                                    .put("data", presentationRequest)));

            final String requestJson = digitalCredentialPayload.toString();
            Logger.d(TAG, "Digital Credentials GET request JSON: " + requestJson);

            // The whole JSON payload goes into one GetDigitalCredentialOption, and that option is
            // the only one in the request.
            final GetDigitalCredentialOption credentialOption = new GetDigitalCredentialOption(requestJson);
            final GetCredentialRequest getCredentialRequest = new GetCredentialRequest.Builder()
                    .addCredentialOption(credentialOption)
                    .build();

            // Routes Credential Manager callbacks to the main thread, where the success handler
            // builds dialog UI.
            final Executor executor = command -> postToMainThread(command);
            activityProxy.executeInActivityAsync(activity ->
                    getCredential(getCredentialRequest, executor, callback, activity));
        } catch (IllegalArgumentException | JSONException e) {
            Logger.e(TAG, "Error building Digital Credential presentation request", e);
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE,
                    "Credential presentation failed"));
        }
    }

    /**
     * Input whose trimmed form starts with "{" must be a full JSON object, or a JSONException is
     * thrown. Any other input is read as a URI query. A URI with no non-blank parameters throws
     * IllegalArgumentException, which presentCredential turns into FAILURE.
     */
    private static JSONObject parsePresentationRequest(final String presentationRequest)
            throws JSONException {
        if (presentationRequest == null || presentationRequest.trim().isEmpty()) {
            throw new IllegalArgumentException("presentationRequest must not be null or empty");
        }

        final String trimmedInput = presentationRequest.trim();
        if (trimmedInput.startsWith("{")) {
            return new JSONObject(trimmedInput);
        }

        final JSONObject uriRequest = parseQueryParameters(trimmedInput);
        if (uriRequest.length() == 0) {
            throw new IllegalArgumentException("No OID4VP fields found in presentation request URI");
        }
        return uriRequest;
    }

    // ------------------------------------------------------------------
    // OID4VCI issuance via Android Digital Credentials API
    // ------------------------------------------------------------------

    private void issueCredential(final String credentialData,
                                 final ICompletionCallback callback) {
        // Builds an openid4vci-v1 payload. For {"credential_offer":{"credential_issuer":"i"}}, the
        // data sent is the inner {"credential_issuer":"i"}. For {"credential_offer_uri":"u"}, no
        // unwrapping happens, so the whole object is sent.
        try {
            final JSONObject credentialOffer = parseCredentialOffer(credentialData);
            final JSONObject issuanceRequest = credentialOffer.has("credential_offer")
                    ? credentialOffer.getJSONObject("credential_offer")
                    : credentialOffer;
            final JSONObject digitalCredentialPayload = new JSONObject()
                    .put("requests", new JSONArray()
                            .put(new JSONObject()
                                    .put("protocol", "openid4vci-v1")
                                    .put("data", issuanceRequest)));

            final String requestJson = digitalCredentialPayload.toString();
            Logger.d(TAG, "Digital Credentials CREATE request JSON: " + requestJson);

            // The issuance payload is passed as a single JSON string, the same as on the
            // presentation path.
            final CreateDigitalCredentialRequest createCredentialRequest = new CreateDigitalCredentialRequest(requestJson, null);

            // Same main-thread routing as presentation, so the success callback can show the
            // polling dialog.
            final Executor executor = command -> postToMainThreadForIssuance(command);
            activityProxy.executeInActivityAsync(activity ->
                    createCredential(createCredentialRequest, executor, callback, activity));
        } catch (IllegalArgumentException | JSONException e) {
            Logger.e(TAG, "Error building Digital Credential issuance request", e);
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE,
                    "Credential issuance failed"));
        }
    }

    private static JSONObject parseCredentialOffer(final String credentialOfferRaw)
            throws JSONException {
        if (credentialOfferRaw == null || credentialOfferRaw.trim().isEmpty()) {
            throw new IllegalArgumentException("credentialOfferRaw must not be null or empty");
        }

        final String trimmedInput = credentialOfferRaw.trim();
        if (trimmedInput.startsWith("{")) {
            return new JSONObject(trimmedInput);
        }

        if (trimmedInput.startsWith("openid-credential-offer://")) {
            final JSONObject uriOffer = parseQueryParameters(trimmedInput);
            if (uriOffer.length() == 0) {
                throw new IllegalArgumentException(
                        "Credential offer URI must include credential_offer or credential_offer_uri");
            }
            return uriOffer;
        }

        return new JSONObject().put("credential_offer_uri", trimmedInput);
    }

    /**
     * Builds a JSONObject from the URI query. getQueryParameter returns the decoded first value
     * for each name. Blank values are dropped. Values starting with "{" or "[" become nested JSON
     * when they parse. For '?a=%7B%22k%22%3A1%7D&b=[1,2]&c=%20' the result is
     * {"a":{"k":1},"b":[1,2]}.
     */
    private static JSONObject parseQueryParameters(final String uriString)
            throws JSONException {
        final Uri uri = Uri.parse(uriString);
        final JSONObject query = new JSONObject();

        for (final String key : uri.getQueryParameterNames()) {
            final String value = uri.getQueryParameter(key);
            if (value != null && !value.trim().isEmpty()) {
                final String trimmedValue = value.trim();
                if (trimmedValue.startsWith("{")) {
                    try {
                        query.put(key, new JSONObject(trimmedValue));
                        // continue skips the plain-string put below, so a key parsed as JSON is
                        // not overwritten with its raw text.
                        continue;
                    } catch (JSONException ignored) {
                        // Keep original value if it is not valid JSON.
                    }
                } else if (trimmedValue.startsWith("[")) {
                    try {
                        query.put(key, new JSONArray(trimmedValue));
                        continue;
                    } catch (JSONException ignored) {
                        // Keep original value if it is not valid JSON.
                    }
                }
                // Reached for non-JSON values and for failed parses. It stores the decoded value
                // untrimmed, while the JSON branches used the trimmed form.
                query.put(key, value);
            }
        }

        return query;
    }

    /**
     * A new main-looper Handler is created for each posted command; no handler is kept between
     * calls.
     */
    private static void postToMainThread(final Runnable command) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(command);
    }

    /**
     * Identical to postToMainThread; it is used only by the issuance executor.
     */
    private static void postToMainThreadForIssuance(final Runnable command) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(command);
    }

    /**
     * The CredentialManager error callback maps every CreateCredentialException to FAILURE. A
     * result means only that the wallet accepted the request. The response is not read, and the
     * outcome is left to methodUI polling.
     */
    private void createCredential(
            final CreateDigitalCredentialRequest createCredentialRequest,
            final Executor executor,
            final ICompletionCallback callback,
            final Activity currentActivity) {

        // A new CredentialManager is created from the activity current at the time this runs,
        // rather than being kept between calls.
        final CredentialManager client = CredentialManager.create(currentActivity);

        // No cancellation signal is passed, so the user can abandon this request only through the
        // wallet's own UI. The later polling dialog's Cancel applies only after this request has
        // returned a result.
        client.createCredentialAsync(
                currentActivity,
                createCredentialRequest,
                null,
                executor,
                new CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>() {
                    @Override
                    public void onError(final CreateCredentialException e) {
                        Logger.e(TAG, "createCredential failed: " + e.getMessage(), e);
                        callback.onComplete(null, new AppSDKException(
                                ResultType.FAILURE, "Credential issuance failed"));
                    }

                    @Override
                    public void onResult(final CreateCredentialResponse result) {
                        Logger.d(TAG, "Credential issuance accepted by wallet");
                        showPollingUI();
                        methodUI.startPolling();
                    }
                });
    }

    /**
     * Presentation counterpart of createCredential. Every GetCredentialException becomes FAILURE,
     * with the exception's class name logged. On success the response is ignored, and the
     * verification result comes from polling.
     */
    private void getCredential(
            final GetCredentialRequest getCredentialRequest,
            final Executor executor,
            final ICompletionCallback callback,
            final Activity currentActivity) {

        final CredentialManager client = CredentialManager.create(currentActivity);

        // As with issuance, no cancellation signal is supplied, and results arrive through the
        // main-thread executor.
        client.getCredentialAsync(
                currentActivity,
                getCredentialRequest,
                null,
                executor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onError(final GetCredentialException e) {
                        Logger.e(TAG, "getCredential failed: " + e.getClass().getSimpleName()
                                + " — " + e.getMessage(), e);
                        callback.onComplete(null, new AppSDKException(
                                ResultType.FAILURE, "Credential presentation failed"));
                    }

                    @Override
                    public void onResult(final GetCredentialResponse result) {
                        Logger.d(TAG, "Credential presentation accepted by wallet");
                        // Show polling UI and start polling for verification result
                        showPollingUI();
                        methodUI.startPolling();
                    }
                });
    }
}
