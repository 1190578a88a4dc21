/*
 * Static helpers that each write one entry into an AppSDKException's additionalData. Each creates
 * the JsonObject when the exception has none and stores it back with setAdditionalData. A null
 * value makes any of them a no-op and leaves the exception untouched. Most setters overwrite an
 * existing key, but setOperationType keeps the first value it was given.
 */
package com.dorrotro.android.client.appsdk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.utils.ExceptionEncoder;

public class ErrorInfoHelper {

    /**
     * Does nothing when the exception has no cause; otherwise ExceptionEncoder adds details of the
     * cause to the object.
     */
    public static void addExceptionExtension(AppSDKException e) {
        final Throwable cause = e.getCause();

        if (cause == null) {
            return;
        }

        JsonObject additionalData = e.getAdditionalData();

        if (additionalData == null) {
            additionalData = new JsonObject();
        }

        ExceptionEncoder.addExceptionExtension(additionalData, cause);

        // Storing the object back matters when it was just created; for an existing object it is
        // the same instance.
        e.setAdditionalData(additionalData);
    }

    public static void setAdditionalErrorInfo(AppSDKException e, JsonObject additionalErrorInfo) {
        if (additionalErrorInfo == null) {
            return;
        }

        JsonObject additionalData = e.getAdditionalData();

        if (additionalData == null) {
            additionalData = new JsonObject();
        }

        // Serializing and reparsing with Gson builds a separate tree nested under
        // "additionalErrorInfo", so later changes to the caller's object do not show up in the
        // exception.
        additionalData.add(AppSDKException.KEY_ADDITIONAL_ERROR_INFO, new Gson().fromJson(additionalErrorInfo.toString(), JsonElement.class));

        e.setAdditionalData(additionalData);
    }

    public static void setCorrelationID(AppSDKException e, String correlationID) {
        if (correlationID == null) {
            return;
        }

        JsonObject additionalData = e.getAdditionalData();

        if (additionalData == null) {
            additionalData = new JsonObject();
        }

        // addProperty replaces any earlier correlation id stored under the same key.
        additionalData.addProperty(AppSDKException.KEY_CORRELATION_ID, correlationID);

        e.setAdditionalData(additionalData);
    }

    public static void setFacetId(AppSDKException e, String facetId) {
        if (facetId == null) {
            return;
        }

        JsonObject additionalData = e.getAdditionalData();

        if (additionalData == null) {
            additionalData = new JsonObject();
        }

        additionalData.addProperty(AppSDKException.KEY_FACET_ID, facetId);

        e.setAdditionalData(additionalData);
    }

    public static void setHttpStatusCode(AppSDKException e, String httpStatusCode) {
        if (httpStatusCode == null) {
            return;
        }

        JsonObject additionalData = e.getAdditionalData();

        if (additionalData == null) {
            additionalData = new JsonObject();
        }

        // The code is stored as a JSON string, e.g. "404" rather than the number 404.
        additionalData.addProperty(AppSDKException.KEY_HTTP_STATUS_CODE, httpStatusCode);

        e.setAdditionalData(additionalData);
    }

    public static void setOperationType(AppSDKException e, String operationType) {
        if (operationType != null) {
            JsonObject additionalData = e.getAdditionalData();

            if (additionalData == null) {
                additionalData = new JsonObject();
            }

            // First value wins: if an inner layer recorded "REG" and an outer layer later passes
            // "AUTH", "REG" stays.
            if (!additionalData.has(AppSDKException.KEY_OPERATION_TYPE)) {
                additionalData.addProperty(AppSDKException.KEY_OPERATION_TYPE, operationType);
                e.setAdditionalData(additionalData);
            }
        }
    }

    /**
     * Stores the enum's name(), going through the same first-wins path.
     */
    public static void setOperationType(AppSDKException e, OperationType operationType) {
        if (operationType != null) {
            setOperationType(e, operationType.name());
        }
    }

    public static void setServerStatusCode(AppSDKException e, String serverStatusCode) {
        if (serverStatusCode == null) {
            return;
        }

        JsonObject additionalData = e.getAdditionalData();

        if (additionalData == null) {
            additionalData = new JsonObject();
        }

        additionalData.addProperty(AppSDKException.KEY_SERVER_STATUS_CODE, serverStatusCode);

        e.setAdditionalData(additionalData);
    }

    public static void setTransactionid(AppSDKException e, String transactionID) {
        if (transactionID == null) {
            return;
        }

        JsonObject additionalData = e.getAdditionalData();

        if (additionalData == null) {
            additionalData = new JsonObject();
        }

        // Stored under the key "transactionID", with a capital ID, unlike the method name.
        additionalData.addProperty(AppSDKException.KEY_TRANSACTION_ID, transactionID);

        e.setAdditionalData(additionalData);
    }

}
