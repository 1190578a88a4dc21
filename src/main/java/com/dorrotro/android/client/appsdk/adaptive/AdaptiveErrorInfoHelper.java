package com.dorrotro.android.client.appsdk.adaptive;

import android.content.Context;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Turns adaptive server statuses into the SDK's result types and exceptions, and records the
 * method an error belongs to in the exception's additional data.
 */
public class AdaptiveErrorInfoHelper {

    private AdaptiveErrorInfoHelper() {}

    /** The SDK result type an adaptive status stands for; a null or unknown status is a server error. */
    public static ResultType adaptiveStatus2ResultType(AdaptiveStatus status) {
        if (status == null) {
            return ResultType.SERVER_ERROR;
        }
        switch (status) {
            case SUCCESS:
            case PARTIAL_SUCCESS:
                return ResultType.SUCCESS;
            case SERVER_REG_NOT_FOUND:
            case REGISTRATION_NOT_FOUND:
                return ResultType.SERVER_REG_NOT_FOUND;
            case OPERATION_EXPIRED:
                return ResultType.BAD_SESSION;
            case SECURITY_EXCEPTION:
                return ResultType.SERVER_VERIFICATION_ERROR;
            case RULESET_VERIFICATION_EXCEPTION:
                return ResultType.POLICY_VERIFICATION_FAILED;
            case UNACCEPTABLE_CONTENT:
            case BAD_REQUEST:
            case UNSUPPORTED_CLIENT_MESSAGE:
            case CLIENT_MESSAGE_IS_INCORRECT:
                return ResultType.PROTOCOL_ERROR;
            case USER_CANCELED:
                return ResultType.CANCELED;
            case MAX_ATTEMPTS_REACHED:
                return ResultType.USER_LOCKOUT;
            case INCOMPLETE:
            case METHOD_FAILED:
                return ResultType.FAILURE;
            case INTERNAL_SERVER_ERROR:
            case UNEXPECTED_STATUS:
            default:
                return ResultType.SERVER_ERROR;
        }
    }

    /** An exception of the status's result type carrying the status's localized message. */
    public static AppSDKException getAppSDKException(AdaptiveStatus status, Context context) {
        String message = status != null ? status.getMessage(context) : null;
        return new AppSDKException(adaptiveStatus2ResultType(status), message);
    }

    /**
     * Adds the method (as JSON, under {@link AppSDKException#KEY_ADAPTIVE_METHOD}) to the exception's
     * additional data; a null exception or method adds nothing.
     */
    public static void setAdaptiveMethod(AppSDKException exception, AdaptiveMethod method) {
        if (exception == null || method == null) {
            return;
        }
        JsonObject additionalData = exception.getAdditionalData();
        if (additionalData == null) {
            additionalData = new JsonObject();
            exception.setAdditionalData(additionalData);
        }
        additionalData.add(AppSDKException.KEY_ADAPTIVE_METHOD, new Gson().toJsonTree(method));
    }
}
