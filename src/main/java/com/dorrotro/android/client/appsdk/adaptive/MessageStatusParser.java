/*
 * Interprets the status of an adaptive server reply according to the operation that was requested.
 * Depending on the pair, it either copies the returned method into request.method for the next
 * step, fills the result's session and profile fields, or throws an AppSDKException. That
 * exception is built by throwFailure and passed through core.decorateException. process is the
 * entry point: it first switches on the operation, then on the status, and hands statuses without
 * an explicit case to handleStatus. result and request.method are changed in place, so the
 * response must be fully populated before process is called.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;

import java.util.HashMap;

public class MessageStatusParser {

    public final AdaptiveResult result;
    public final AdaptiveRequest request;
    public final AdaptiveResponse response;
    public final AdaptiveCore core;

    public MessageStatusParser(AdaptiveResult result, AdaptiveRequest request, AdaptiveResponse response, AdaptiveCore core) {
        this.result = result;
        this.request = request;
        this.response = response;
        this.core = core;
    }

    public void process() {
        // An operation without a case here leaves everything untouched and throws nothing.
        switch (request.operation) {
            case VERIFY: {

                switch (result.status) {

                    case RULESET_VERIFICATION_EXCEPTION:
                    case OPERATION_EXPIRED:

                        // Within VERIFY these statuses are always fatal, and they are reported as
                        // expected failures.
                        throwFailure(result.status, true);
                        break;

                    case MAX_ATTEMPTS_REACHED:

                        // Kept apart from other statuses because a FIDO cancellation can arrive
                        // under this status.
                        handleMaxAttemptsReached();
                        break;


                    default:

                        handleStatus(result.status);
                        break;

                }

            }
            break;

            case INIT_VERIFY: {

                AdaptiveStatus status = result.status;

                switch (status) {

                    // Within INIT_VERIFY even SUCCESS throws, so handleStatus's success path is
                    // never used for this operation.
                    case SUCCESS:
                    case RULESET_VERIFICATION_EXCEPTION:
                    case BAD_REQUEST:

                        throwFailure(status, true);
                        break;

                    case SECURITY_EXCEPTION:

                        // Marked unexpected here, whereas handleStatus treats SECURITY_EXCEPTION
                        // as an expected failure.
                        throwFailure(status, false);
                        break;

                    case MAX_ATTEMPTS_REACHED:

                        handleMaxAttemptsReached();
                        break;

                    // These statuses do not throw. The returned method is copied for the next
                    // attempt, and if the response has no method, request.method stays as it was.
                    case METHOD_FAILED:
                    case OPERATION_EXPIRED: {

                        AdaptiveMethod method = response.method;

                        if (method != null)
                            request.method.copyFrom(method);

                        break;
                    }

                    default:
                        handleStatus(status);
                }
            }
            break;
            case INIT_ADAPTIVE_REG: {

                switch (result.status) {

                    case RULESET_VERIFICATION_EXCEPTION:
                    case BAD_REQUEST:
                    case CLIENT_MESSAGE_IS_INCORRECT:

                        throwFailure(result.status, true);
                        break;

                    // Registration continues: the next method from the response replaces
                    // request.method's data.
                    case PARTIAL_SUCCESS: {

                        AdaptiveMethod method = response.method;

                        if (method != null)
                            request.method.copyFrom(method);

                        break;
                    }

                    default:

                        handleStatus(result.status);
                }
            }
            break;

            case INIT_ADAPTIVE:

                switch (result.status) {

                    case RULESET_VERIFICATION_EXCEPTION:
                    case BAD_REQUEST:
                    case CLIENT_MESSAGE_IS_INCORRECT:

                        throwFailure(result.status, true);
                        break;

                    default:
                        handleStatus(result.status);
                }
                break;

            case INIT_SETUP:
            case SETUP: {

                switch (result.status) {

                    // In setup a failed method is not fatal. Its returned state is copied so the
                    // caller can retry.
                    case METHOD_FAILED: {
                        AdaptiveMethod method = response.method;

                        if (method != null)
                            request.method.copyFrom(method);

                        break;
                    }
                    default:
                        handleStatus(result.status);
                }
                break;
            }

            case CANCEL_SETUP:
            case CANCEL_VERIFY: {

                switch (result.status) {

                    // A cancellation that reports INCOMPLETE throws here (as unexpected), unlike
                    // handleStatus, where INCOMPLETE carries on.
                    case OPERATION_EXPIRED:

                        throwFailure(result.status, true);
                        break;

                    case INCOMPLETE:

                        throwFailure(result.status, false);
                        break;

                    default:

                        handleStatus(result.status);
                }
            }
        }
    }

    /**
     * Returns normally only for a FIDO cancellation; every other path ends in throwFailure. The
     * error code is first parsed as an integer, and if it is not numeric (for example "abc") the
     * string overload of fromErrorCode is used instead. A non-FIDO method or a null errorCode
     * keeps MAX_ATTEMPTS_REACHED as the status.
     */
    public final void handleMaxAttemptsReached() {
        // a cancelled FIDO method is reported through its error code
        if (result.status == AdaptiveStatus.MAX_ATTEMPTS_REACHED) {
            if (response.method != null && ("FIDO Auth".equals(response.method.type) || "FIDO OOB Auth".equals(response.method.type)) && response.method.errorCode != null) {
                try {
                    result.status = AdaptiveStatus.fromErrorCode(Integer.parseInt(response.method.errorCode));
                } catch (NumberFormatException ex) {
                    result.status = AdaptiveStatus.fromErrorCode(response.method.errorCode);
                }
                if (result.status.equals(AdaptiveStatus.USER_CANCELED)) {
                    request.method.copyFrom(response.method);
                    // Set after copyFrom so that the copy cannot overwrite the cancelled state.
                    request.method.state = "CANCELLED";
                    return;
                }
            }
        }

        // Throws with result.status, which may have been replaced by the status derived from the
        // FIDO error code.
        throwFailure(result.status, true);
    }

    public final void handleStatus(AdaptiveStatus status) {
        switch (status) {

            case SUCCESS:

                // Session and profile data are filled only when sessionData is present and at
                // least one user name exists; the first user name becomes "userName".
                if (response.sessionData != null && response.userNames != null && !response.userNames.isEmpty()) {
                    result.sessionData = response.sessionData;
                    result.profileData = new HashMap<>();
                    result.profileData.put("userName", response.userNames.get(0));
                    result.additionalInfo = response.additionalInfo;
                }

            // SUCCESS falls through to this case, so a successful response also copies its method
            // into the request.
            case INCOMPLETE:

                AdaptiveMethod method = response.method;

                if (method != null)
                    request.method.copyFrom(method);

                break;

            case INTERNAL_SERVER_ERROR:
            case UNACCEPTABLE_CONTENT:
            case SECURITY_EXCEPTION:

                throwFailure(status, true);
                break;

            default:
                // Any status without its own case is reported as an unexpected failure.
                throwFailure(status, false);
        }
    }

    /**
     * Always throws and never returns normally. For example, operation SETUP with status X and
     * expected false gives the message "SETUP failed with unexpected error X". The result type
     * comes from AdaptiveErrorInfoHelper's mapping of the status.
     */
    public final void throwFailure(AdaptiveStatus status, Boolean expected) {
        ResultType resultType = AdaptiveErrorInfoHelper.adaptiveStatus2ResultType(status);
        String message = request.operation + String.format(" failed with %s error ", expected ? "" : "unexpected") + status;

        throw core.decorateException(new AppSDKException(resultType, message), request, response);
    }
}
