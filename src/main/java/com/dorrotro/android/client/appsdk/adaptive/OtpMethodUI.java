/*
 * Runs the Email and SMS one-time-code flow between the SDK core and a host screen reached through
 * IOtpLiveData. The init phase works out which identifier kinds are allowed, takes an identifier
 * from options, session data or the user, validates it and keeps it in pendingMethod until
 * confirmed. The update phase reads the server's verdict on the method and then finishes, reports
 * a lock, asks for the code again or drops back to identifier entry. Host calls such as
 * processCode, resendCode and cancel end the open request through notifyCallback, which completes
 * the callback stored by the latest getInitDataUIAsync or getUpdateDataUIAsync.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.IOtpLiveData.OtpMethodType;
import com.dorrotro.android.client.appsdk_plus.IOperationResultListener;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * OTP Method UI implementation.
 * Communicates with the host UI through IOtpLiveData.
 */
public class OtpMethodUI extends MethodUI implements IOperationResultListener {
    public static final String EMAIL_METHOD_TYPE = "Email OTP";
    public static final String SMS_METHOD_TYPE = "SMS OTP";
    public static final String EMAIL_METHOD_NAME = "OTP Using Email";
    public static final String SMS_METHOD_NAME = "OTP Using SMS";

    /**
     * User-facing outcomes; each non-success value pairs a string resource with a UI config key
     * under the OTP view tag.
     */
    public enum OtpStatus {
        SUCCESS(0, ""),
        INVALID_PHONE_OR_EMAIL(R.string.nnl_appsdk_adaptive_otp_error_invalid_identifier, "otp_view_invalid_phone_or_email"),
        INVALID_EMAIL(R.string.nnl_appsdk_adaptive_otp_error_invalid_email, "otp_view_invalid_email"),
        INVALID_PHONE(R.string.nnl_appsdk_adaptive_otp_error_invalid_phone, "otp_view_invalid_phone"),
        INVALID_OTP(R.string.nnl_appsdk_adaptive_otp_error_invalid_otp, "otp_view_invalid_otp"),
        EMAIL_DOES_NOT_EXIST(R.string.nnl_appsdk_adaptive_otp_error_email_not_exists, "otp_view_email_does_not_exist"),
        PHONE_DOES_NOT_EXIST(R.string.nnl_appsdk_adaptive_otp_error_phone_not_exists, "otp_view_phone_does_not_exist"),
        EMAIL_ALREADY_EXISTS(R.string.nnl_appsdk_adaptive_otp_error_email_already_exists, "otp_view_email_already_exists"),
        PHONE_ALREADY_EXISTS(R.string.nnl_appsdk_adaptive_otp_error_phone_already_exists, "otp_view_phone_already_exists"),
        METHOD_LOCKED(R.string.nnl_appsdk_adaptive_otp_error_method_locked, "otp_view_method_locked"),
        METHOD_EXPIRED(R.string.nnl_appsdk_adaptive_otp_error_expired, "otp_view_method_expired"),
        SESSION_EXPIRED(R.string.nnl_appsdk_adaptive_otp_error_session_expired, "otp_view_session_expired");

        private final int resId;
        private final String messageKey;

        OtpStatus(int id, String key) {
            resId = id;
            messageKey = key;
        }

        public String getLocalizedMessage(Context context) {
            // Only SUCCESS has resource id 0, so it gives an empty message without any config
            // lookup.
            if (resId == 0) {
                return "";
            } else {
                return UiConfig.getText(context, UIConfigTags.LEVELS_OTP_VIEW, messageKey, resId);
            }
        }
    }

    public final Context appContext;
    public final HashMap options;
    public final SessionData sessionData;

    /**
     * Carries the validated identifier as method data between identifier entry and code entry;
     * while it is non-null, getInitDataUIAsync skips prompting and reports OP_INIT at once.
     */
    public AdaptiveMethod pendingMethod = null;
    public IOtpLiveData.OtpMethodType otpMethodType;
    /**
     * Last validation or server outcome; it persists across calls and is passed to the identifier
     * and code prompts so the screen can show the previous error.
     */
    public OtpStatus status = OtpStatus.SUCCESS;

    /**
     * Callback of the request now open, set by getInitDataUIAsync or getUpdateDataUIAsync and
     * consumed once by notifyCallback.
     */
    protected ICompletionCallback<OperationState> mCompletionCallback = null;

    /** Live data object to communicate updates back to UI */
    public IOtpLiveData liveData;

    /**
     * Constructor
     *
     * @param context     application context
     * @param options     SDK Core options
     * @param sessionData session data
     */
    public OtpMethodUI(Context context, HashMap<String, String> options, SessionData sessionData) {
        // Keeps only the application context, which getUpdateDataUIAsync later hands to
        // AdaptiveAntiHammering.
        this.appContext = context.getApplicationContext();
        this.options = options;
        this.sessionData = sessionData;

        // Undone by cancel, finish, finishAsync, the locked and send-error paths, and a null
        // session update.
        OperationResultListener.addInstance(this);
    }

    @Override
    public void onComplete(OperationResultListener.ListenerOperationType type,
                           IOperationResultListener.OperationData data, HashMap<String, String> params) {
        // empty
    }

    @Override
    public void onFailure(OperationResultListener.ListenerOperationType type, RuntimeException ex, HashMap<String, String> params) {
        // empty
    }

    /**
     * Process the OTP
     *
     * @param otpString Entered OTP
     */
    public void processCode(String otpString) {
        // Clone the pending method
        AdaptiveMethod methodInstance = pendingMethod.clone();

        // Add a data to the method
        methodInstance.data = new JsonObject();

        // Add OTP to method data
        methodInstance.data.addProperty("otp", otpString);

        // The clone leaves pendingMethod's identifier data intact while the copy carries only the
        // code, for example {"otp":"123456"}; when the open callback came from getUpdateDataAsync,
        // the base class copies this data onto the updated method.
        onUICompleted(methodInstance, OperationState.OP_UPDATE);

        notifyCallback(OperationState.OP_UPDATE, null);
    }


    /**
     * Process identifier and sent it to live data
     * @param identifier Identifier to process
     */
    public void processIdentifier(String identifier) {
        // Discover type
        OtpMethodType methodType = null;
        String type = null;
        if (identifier.matches("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
                && !identifier.contains(".@")) {
            type = EMAIL_METHOD_TYPE;
            methodType = OtpMethodType.EMAIL;
        } else if (identifier.matches("^\\+[0-9]{6,14}$")) {
            type = SMS_METHOD_TYPE;
            methodType = OtpMethodType.SMS;
        }

        // Validate
        OtpStatus identifierStatus = OtpStatus.SUCCESS;
        switch (otpMethodType) {
            case SMS_EMAIL:
                if (methodType == null) {
                    identifierStatus = OtpStatus.INVALID_PHONE_OR_EMAIL;
                }
                break;

            case SMS:
                if (!OtpMethodType.SMS.equals(methodType)) {
                    identifierStatus = OtpStatus.INVALID_PHONE;
                }
                break;

            case EMAIL:
                if (!OtpMethodType.EMAIL.equals(methodType)) {
                    identifierStatus = OtpStatus.INVALID_EMAIL;
                }
                break;
        }
        status = identifierStatus;
        // On failure the host is asked again for an identifier with the error status, and
        // pendingMethod keeps its earlier value.
        if (identifierStatus != OtpStatus.SUCCESS) {
            liveData.onGetIdentifierAsync(mOperationType, otpMethodType, identifierStatus, null);
            return;
        }

        // Create a pending method
        pendingMethod = EMAIL_METHOD_TYPE.equals(type)
                ? new AdaptiveMethod(EMAIL_METHOD_TYPE, EMAIL_METHOD_NAME)
                : new AdaptiveMethod(SMS_METHOD_TYPE, SMS_METHOD_NAME);

        // Add a data to the method
        pendingMethod.data = new JsonObject();

        // Add identifier to method data
        pendingMethod.data.addProperty("identifier", identifier);

        // The callback is not completed here; the confirmation is expected through
        // processConfirmIdentifier, which reports OP_INIT with this pending method.
        liveData.onConfirmIdentifierAsync(methodType, identifier, null);
    }

    /**
     * Resend the OTP code
     */
    public void resendCode() {
        // Reports OP_INIT with the same pending method; unlike processConfirmIdentifier, it leaves
        // mOngoingMethod's data as it is.
        onUICompleted(pendingMethod, OperationState.OP_INIT);

        notifyCallback(OperationState.OP_INIT, null);
    }

    /**
     * Confirm correct identifier has been entered and proceed to OTP entry
     */
    public void processConfirmIdentifier() {
        // onUICompleted makes the pending method resultMethod, which the base onInitDataUIComplete
        // copies into the retry method; mOngoingMethod is that same retry method, set by
        // getInitDataAsync.
        onUICompleted(pendingMethod, OperationState.OP_INIT);
        mOngoingMethod.data = pendingMethod.data;

        notifyCallback(OperationState.OP_INIT, null);
    }

    /**
     * Cancel the the OTP UI
     */
    public void cancel() {
        // Reports OP_CANCEL with whatever pending method exists; a null one leaves resultMethod
        // unchanged in onUICompleted.
        OperationResultListener.removeInstance(this);

        onUICompleted(pendingMethod, OperationState.OP_CANCEL);

        notifyCallback(OperationState.OP_CANCEL, null);
    }

    /**
     * Set the live data
     * @param liveData Live data instance used to communicate when properties change
     */
    public void setLiveData(IOtpLiveData liveData) {
        this.liveData = liveData;
    }

    // region IMethodUI

    @Override
    @Deprecated
    public void finish(AdaptiveMethod methodInstance) {
        OperationResultListener.removeInstance(this);
        // The deprecated form has no callback to complete, so it only closes the host screen as
        // successful.
        liveData.onFinish(OtpStatus.SUCCESS);
    }

    @Override
    public void finishAsync(AdaptiveMethod methodInstance, ICompletionCallback<Void> callback) {
        OperationResultListener.removeInstance(this);
        liveData.onFinish(OtpStatus.SUCCESS);
        // Completes with no value and no error right after the host screen is closed.
        callback.onComplete(null, null);
    }

    @Override
    public void getInitDataUIAsync(List<AdaptiveMethod> uiList, ICompletionCallback<OperationState> callback) {
        // Stored first so that every return path below, including those through processIdentifier,
        // completes this request.
        mCompletionCallback = callback;

        // An identifier confirmed in an earlier pass is reused: its data goes onto the retry
        // method and OP_INIT is reported without prompting.
        if (pendingMethod != null) {
            mOngoingMethod.data = pendingMethod.data;
            notifyCallback(OperationState.OP_INIT, null);
            return;
        }

        // Check method type
        otpMethodType = uiList.size() == 1
                ? (uiList.get(0).type.equals(EMAIL_METHOD_TYPE) ? OtpMethodType.EMAIL : OtpMethodType.SMS)
                : OtpMethodType.SMS_EMAIL;

        // Read the OTP identifier from the options or the session data.
        String identifier = options != null ? (String) options.get("otpIdentifier") : null;
        // Above, one registered method makes the allowed kind EMAIL if its type is Email OTP and
        // SMS otherwise, while zero or several allow both; a preset identifier comes from options
        // first, then session data.
        if (identifier == null && sessionData != null) {
            identifier = sessionData.get("otpIdentifier");
        }
        String type = null;
        // Here the email pattern limits the last domain label to 2 to 4 letters; a preset
        // identifier that matches neither pattern fails the whole request instead of prompting the
        // user.
        if (identifier != null) {
            // Discover type
            if (identifier.matches("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$")
                    && !identifier.contains(".@")) {
                type = EMAIL_METHOD_TYPE;
            } else if (identifier.matches("^\\+[0-9]{6,14}$")) {
                type = SMS_METHOD_TYPE;
            }

            // If found process
            if (type != null) {
                // A preset identifier still passes through processIdentifier, so it can be
                // rejected against the allowed kind and re-prompted, or lead to the confirm
                // prompt.
                processIdentifier(identifier);
                return;
            } else {
                notifyCallback(null, new AppSDKException(ResultType.FAILURE, "OTP method failed")
                        .setSubSystem(AppSDKException.SubSystem.NON_FIDO));
                return;
            }
        }

        // Without a preset identifier the host is asked for one, with the current status so an
        // earlier error can be shown.
        liveData.onGetIdentifierAsync(mOperationType, otpMethodType, status, null);
    }

    @Override
    public SessionData getSessionData() {
        return sessionData;
    }

    @Override
    public void getUpdateDataUIAsync(AdaptiveMethod methodInstance, ICompletionCallback<OperationState> callback) {
        mCompletionCallback = callback;

        List<AdaptiveMethod> methods = new ArrayList<AdaptiveMethod>();
        methods.add(methodInstance);
        AdaptiveAntiHammering adaptiveAntiHammering = AdaptiveAntiHammering.getInstance(appContext, methods);

        // Enforce anti hammering only for failures.
        switch (methodInstance.state) {
            // Success closes the host screen and reports OP_SUCCESS without touching status or
            // pendingMethod.
            case "SUCCEEDED":
                liveData.onFinish(OtpStatus.SUCCESS);

                notifyCallback(OperationState.OP_SUCCESS, null);
                return;

            // A lock closes the host screen with the lock message and unregisters before
            // reporting.
            case "LOCKED":
                liveData.onFinish(OtpStatus.METHOD_LOCKED);
                OperationResultListener.removeInstance(this);
                notifyCallback(OperationState.OP_LOCKED, null);
                return;

            // Falls through to the code prompt at the end with the current status.
            case "AWAITING_USER_ACTION":
                // Valid state, no action.
                break;

            case "FAILED":
                // Maps the server error to a user status; an unlisted error code leaves status as
                // it was, so the check after this switch acts on the earlier value.
                switch (methodInstance.errorCode) {
                    case "OTP_INVALID_ERROR":
                    case "OTP_MISSING_ERROR":
                        status = OtpStatus.INVALID_OTP;
                        break;

                    case "SMS_OTP_SEND_ERROR":
                    case "EMAIL_OTP_SEND_ERROR":
                        // Send errors reset status and cancel the request at once; the OP_INIT
                        // notification further down is skipped for them.
                        status = OtpStatus.SUCCESS;
                        OperationResultListener.removeInstance(this);
                        notifyCallback(OperationState.OP_CANCEL, null);
                        break;

                    case "MOBILE_NUMBER_VALIDATION_ERROR":
                        status = OtpStatus.INVALID_PHONE;
                        break;

                    case "OTP_EXPIRATION_ERROR":
                        status = OtpStatus.METHOD_EXPIRED;
                        break;

                    case "METHOD_NOT_REGISTERED":
                        // Anti hammering logic
                        if (options != null && options.containsKey("useUserNameForOTP")
                                && options.containsKey("otpIdentifier")) {
                            // With a preset identifier and the user name used for OTP, an
                            // unregistered method fails the request instead of prompting again.
                            notifyCallback(null, new AppSDKException(ResultType.FAILURE, "OTP method not registered")
                                .setSubSystem(AppSDKException.SubSystem.NON_FIDO));
                            return;
                        }

                        // The failed count is incremented only when the type is not already
                        // locked; an existing lock or an increment that returns true ends the flow
                        // as locked.
                        if (adaptiveAntiHammering.getLockedState(methodInstance.type) > 0 ||
                                adaptiveAntiHammering.incrementFailedCount(methodInstance.type)) {
                            liveData.onFinish(OtpStatus.METHOD_LOCKED);
                            OperationResultListener.removeInstance(this);

                            notifyCallback(OperationState.OP_LOCKED, null);
                            return;
                        }

                        // Any type other than Email OTP is treated as phone for this message.
                        status = EMAIL_METHOD_TYPE.equals(methodInstance.type)
                                ? OtpStatus.EMAIL_DOES_NOT_EXIST : OtpStatus.PHONE_DOES_NOT_EXIST;
                        break;

                    case "METHOD_ALREADY_SETUP":
                        status = EMAIL_METHOD_TYPE.equals(methodInstance.type)
                                ? OtpStatus.EMAIL_ALREADY_EXISTS : OtpStatus.PHONE_ALREADY_EXISTS;
                        break;
                }

                // Only INVALID_OTP and METHOD_EXPIRED keep the identifier and ask for the code
                // again; for example MOBILE_NUMBER_VALIDATION_ERROR sets INVALID_PHONE, clears
                // pendingMethod and reports OP_INIT, so the next init pass prompts for a new
                // identifier showing that status.
                if (!OtpStatus.INVALID_OTP.equals(status) && !OtpStatus.METHOD_EXPIRED.equals(status)) {
                    // Errors other than invalid OTP or expired reset the pending method.
                    pendingMethod = null;

                    // But skip notification for send error.
                    if (!methodInstance.errorCode.equals("EMAIL_OTP_SEND_ERROR") &&
                            !methodInstance.errorCode.equals("SMS_OTP_SEND_ERROR")) {
                        notifyCallback(OperationState.OP_INIT, null);
                    }
                    return;
                }
                break;

            default:
                // Other states are reported as OP_INIT.
                notifyCallback(OperationState.OP_INIT, null);
                return;
        }

        // Reached only for AWAITING_USER_ACTION or a bad or expired code; the request stays open
        // until processCode, cancel or a session loss completes it.
        mOngoingMethod = methodInstance;
        liveData.onGetCodeAsync(status, null);
    }

    // endregion

    public final void notifyCallback(OperationState state, AppSDKException ex) {
        // Cleared before the call, so only the first notification per request reaches the core; a
        // later one, such as a cancel after the request already ended, does nothing.
        var callback = mCompletionCallback;
        // Do not call callback if it was already completed.
        mCompletionCallback = null;

        if (callback != null) {
            callback.onComplete(state, ex);
        }
    }

    public void onSessionDataUpdated(SessionData newData) {
        // Only a null session is acted on: the screen closes with SESSION_EXPIRED and the open
        // request is cancelled, while a non-null update is ignored.
        if (newData == null) {
            OperationResultListener.removeInstance(this);

            liveData.onFinish(OtpStatus.SESSION_EXPIRED);
            notifyCallback(OperationState.OP_CANCEL, null);
        }
    }
}
