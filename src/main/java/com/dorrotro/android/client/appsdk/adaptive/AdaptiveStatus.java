/*
 * Maps numeric and string status codes from the adaptive server onto named statuses, each tied to
 * a localized message string resource. AdaptiveCore uses fromErrorCode to classify responses for
 * metrics and errors, and getCode to test a response for SUCCESS.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import android.content.Context;

/* Adaptive specific statuses received from the server, and corresponding localized status message. */
public enum AdaptiveStatus {
    SUCCESS(4000, R.string.nnl_appsdk_adaptive_operation_succeeded),
    INCOMPLETE(4005, R.string.nnl_appsdk_adaptive_operation_incomplete),
    /**
     * Shares its message with SUCCESS, but AdaptiveCore's delete handler compares only against
     * SUCCESS's code, so a 4006 response there becomes an exception.
     */
    PARTIAL_SUCCESS(4006, R.string.nnl_appsdk_adaptive_operation_succeeded),
    SERVER_REG_NOT_FOUND(4400, R.string.nnl_appsdk_adaptive_registration_not_found),
    OPERATION_EXPIRED(4401, R.string.nnl_appsdk_adaptive_operation_expired),
    SECURITY_EXCEPTION(4402, R.string.nnl_appsdk_adaptive_security_exception),
    RULESET_VERIFICATION_EXCEPTION(4403, R.string.nnl_appsdk_adaptive_policy_verification_failed),
    INTERNAL_SERVER_ERROR(4404, R.string.nnl_appsdk_adaptive_internal_server_error),
    UNACCEPTABLE_CONTENT(4406, R.string.nnl_appsdk_adaptive_unacceptable_content),
    BAD_REQUEST(4407, R.string.nnl_appsdk_adaptive_bad_request),
    UNSUPPORTED_CLIENT_MESSAGE(4408, R.string.nnl_appsdk_adaptive_unsupported_client_message),
    CLIENT_MESSAGE_IS_INCORRECT(4409, R.string.nnl_appsdk_adaptive_client_message_is_incorrect),
    REGISTRATION_NOT_FOUND(4430, R.string.nnl_appsdk_adaptive_registration_not_found),
    USER_CANCELED(4450, R.string.nnl_appsdk_adaptive_user_canceled),
    MAX_ATTEMPTS_REACHED(4452, R.string.nnl_appsdk_adaptive_max_attempts_reached),
    METHOD_FAILED(4454, R.string.nnl_appsdk_adaptive_method_failed),
    /**
     * Fallback for any code with no match; its own code 0 means a status of 0 also resolves here.
     */
    UNEXPECTED_STATUS(0, R.string.nnl_appsdk_adaptive_unexpected_status); // Unknown status

    private final int code;
    private final int messageResId;

    AdaptiveStatus(int code, int messageResId) {
        this.code = code;
        this.messageResId = messageResId;
    }

    /**
     * Linear scan over values(), where the first constant with a matching code wins; for example
     * 4452 gives MAX_ATTEMPTS_REACHED and 4999 gives UNEXPECTED_STATUS.
     */
    public static AdaptiveStatus fromErrorCode(int code) {
        for (AdaptiveStatus adaptiveStatus : AdaptiveStatus.values()) {
            if (adaptiveStatus.getCode() == code) {
                return adaptiveStatus;
            }
        }
        return UNEXPECTED_STATUS;
    }

    public int getCode() {
        return code;
    }

    /**
     * Resolves the message through the given context's resources, so the text follows the device
     * locale.
     */
    public String getMessage(Context context) {
        return context.getResources().getString(messageResId);
    }

    /**
     * Only the literal METHOD_NOT_REGISTERED is recognized; any other string, including null,
     * yields UNEXPECTED_STATUS.
     */
    public static AdaptiveStatus fromErrorCode(String errorCode) {
        if ("METHOD_NOT_REGISTERED".equals(errorCode)) {
            return REGISTRATION_NOT_FOUND;
        }
        return UNEXPECTED_STATUS;
    }
}
