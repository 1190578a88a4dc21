/*
 * Maps each result to a string resource and converts to and from Outcome by matching constant
 * names. fromOutcome and getOutcome fall back to FAILURE when no name matches, so a constant whose
 * name is missing from the other enum becomes FAILURE on the way across. getMessage gives the
 * result's own name text, while getRegErrorMessage and getAuthErrorMessage give a user-facing
 * error. They treat NO_MATCH differently for each flow and otherwise defer to getErrorMessage.
 */
package com.dorrotro.android.client.appsdk;

import android.content.Context;

import com.dorrotro.android.client.utils.Outcome;

/**
 * The result of an App SDK operation, with the message shown for it.
 */
public enum ResultType {
    SUCCESS(R.string.nnl_result_type_success),
    FAILURE(R.string.nnl_result_type_failure),
    CANCELED(R.string.nnl_result_type_canceled),
    SYSTEM_CANCELED(R.string.nnl_result_type_system_canceled),
    NO_MATCH(R.string.nnl_result_type_no_match),
    /**
     * Several results share the generic failure message: NOT_COMPATIBLE, ALREADY_INITIALIZED and
     * PROTOCOL_ERROR here, while SERVER_VERIFICATION_ERROR shares the server error message.
     */
    NOT_COMPATIBLE(R.string.nnl_result_type_failure),
    NOT_INSTALLED(R.string.nnl_result_type_not_installed),
    USER_NOT_ENROLLED(R.string.nnl_result_type_not_enrolled),
    ALREADY_INITIALIZED(R.string.nnl_result_type_failure),
    PROTOCOL_ERROR(R.string.nnl_result_type_failure),
    INVALID_STATE(R.string.nnl_result_type_invalid_state),
    ENCODING_ERROR(R.string.nnl_result_type_encoding_error),
    CONSTRAINT_ERR(R.string.nnl_result_type_constraint_err),
    FALLBACK(R.string.nnl_result_type_fallback),
    USER_NOT_RESPONSIVE(R.string.nnl_result_type_user_not_responsive),
    USER_LOCKOUT(R.string.nnl_result_type_user_lockout),
    KEY_DISAPPEARED_PERMANENTLY(R.string.nnl_result_type_key_disappeared_permanently),
    AUTHENTICATOR_UNAVAILABLE(R.string.nnl_result_type_authenticator_unavailable),
    DATABASE_DAMAGED(R.string.nnl_result_type_database_damaged),
    ATTESTATION_NOT_PRIVATE(R.string.nnl_result_type_attestation_not_private),
    POLICY_VERIFICATION_FAILED(R.string.nnl_result_type_policy_verification_failed),
    INVALID_QR(R.string.nnl_result_type_invalid_qr),
    BAD_SESSION(R.string.nnl_result_type_bad_session),
    CONNECTION_ERROR(R.string.nnl_result_type_connection_error),
    INVALID_SERVER_RESPONSE(R.string.nnl_result_type_invalid_server_response),
    SERVER_ERROR(R.string.nnl_result_type_server_error),
    SERVER_VERIFICATION_ERROR(R.string.nnl_result_type_server_error),
    SERVER_USER_NOT_FOUND(R.string.nnl_result_type_server_user_not_found),
    SERVER_REG_NOT_FOUND(R.string.nnl_result_type_server_reg_not_found),
    SERVER_UVI_NOT_MATCH(R.string.nnl_result_type_server_uvi_not_match);

    /**
     * A string resource id read only through Context.getString, so the text is resolved from the
     * caller's context at call time.
     */
    private final int messageId;

    ResultType(int messageId) {
        this.messageId = messageId;
    }

    /**
     * The result for an outcome of the UAF client or an authenticator: the result of the same
     * name, anything else FAILURE.
     */
    public static ResultType fromOutcome(Outcome outcome) {
        // A null outcome maps to FAILURE rather than throwing in the name lookup below.
        if (outcome == null) {
            return FAILURE;
        }
        for (ResultType type : values()) {
            // Matching is by exact, case-sensitive name, e.g. an Outcome constant named CANCELED
            // would yield CANCELED.
            if (type.name().equals(outcome.name())) {
                return type;
            }
        }
        return FAILURE;
    }

    /**
     * The outcome of the same name, anything else FAILURE.
     */
    public Outcome getOutcome() {
        // Linear scan over Outcome's constants, e.g. SERVER_ERROR becomes Outcome.FAILURE unless
        // Outcome declares a constant with that name.
        for (Outcome outcome : Outcome.values()) {
            if (outcome.name().equals(name())) {
                return outcome;
            }
        }
        return Outcome.FAILURE;
    }

    /**
     * The message naming this result.
     */
    public String getMessage(Context context) {
        return context.getString(messageId);
    }

    /**
     * The message shown when a registration ends with this result.
     */
    public String getRegErrorMessage(Context context) {
        // Only NO_MATCH gets a registration-specific text; every other result uses
        // getErrorMessage.
        if (this == NO_MATCH) {
            return context.getString(R.string.nnl_result_reg_no_match);
        }
        return getErrorMessage(context);
    }

    /**
     * The message shown when an authentication ends with this result.
     */
    public String getAuthErrorMessage(Context context) {
        // NO_MATCH uses an authentication-specific text here, mirroring getRegErrorMessage.
        if (this == NO_MATCH) {
            return context.getString(R.string.nnl_result_auth_no_match);
        }
        return getErrorMessage(context);
    }

    /**
     * Returns a user-facing error text: only the listed results have their own, and all others,
     * SUCCESS and NO_MATCH among them, get the default text, unlike getMessage, which names the
     * result.
     */
    public String getErrorMessage(Context context) {
        switch (this) {
            case KEY_DISAPPEARED_PERMANENTLY:
                return context.getString(R.string.nnl_result_key_disappeared_permanently);
            case CONNECTION_ERROR:
                return context.getString(R.string.nnl_result_connection);
            case BAD_SESSION:
                return context.getString(R.string.nnl_result_session_expired);
            case AUTHENTICATOR_UNAVAILABLE:
                return context.getString(R.string.nnl_result_authenticator_unavailable);
            case DATABASE_DAMAGED:
                return context.getString(R.string.nnl_result_database_damaged);
            case USER_NOT_ENROLLED:
                return context.getString(R.string.nnl_result_not_enrolled);
            case USER_LOCKOUT:
                return context.getString(R.string.nnl_result_wrong_attempts);
            // Both server lookup failures are shown as bad credentials.
            case SERVER_USER_NOT_FOUND:
            case SERVER_REG_NOT_FOUND:
                return context.getString(R.string.nnl_result_bad_credentials);
            default:
                return context.getString(R.string.nnl_result_default);
        }
    }
}
