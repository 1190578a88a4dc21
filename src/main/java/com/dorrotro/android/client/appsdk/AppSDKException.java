/*
 * An unchecked exception that carries a ResultType, an optional SubSystem and a Gson JsonObject of
 * extra error details, which ErrorInfoHelper fills in. The message always starts with the result
 * type's name, and any supplied text follows after " : ". update() adds the correlation id, the
 * operation type and the cause's encoded details, then sets the subsystem.
 */
package com.dorrotro.android.client.appsdk;

import com.google.gson.JsonObject;

public class AppSDKException extends RuntimeException {

    /**
     * Property names under which ErrorInfoHelper writes entries into additionalData.
     */
    public static final String KEY_OUTCOME = "outcome";
    public static final String KEY_HTTP_STATUS_CODE = "httpStatusCode";
    public static final String KEY_SERVER_STATUS_CODE = "serverStatusCode";
    public static final String KEY_ADDITIONAL_ERROR_INFO = "additionalErrorInfo";
    public static final String KEY_TRANSACTION_ID = "transactionID";
    public static final String KEY_CORRELATION_ID = "correlationId";
    public static final String KEY_ADAPTIVE_METHOD = "adaptiveMethod";
    public static final String KEY_OPERATION_TYPE = "operationType";
    public static final String KEY_FACET_ID = "facetId";

    public enum SubSystem {
        UAF,
        FIDO2,
        NON_FIDO,
        ADAPTIVE_ENGINE,
        APPSDK_ENGINE;
    }

    private final ResultType resultType;

    /**
     * Null until a helper or setAdditionalData stores an object; toString leaves out the
     * extra-data part while it is null.
     */
    private JsonObject additionalData = null;

    private SubSystem subSystem;

    public AppSDKException(ResultType resultType) {
        super(resultType.name());
        this.resultType = resultType;
    }

    public AppSDKException(ResultType resultType, Throwable cause) {
        super(resultType.name(), cause);
        this.resultType = resultType;
    }

    public AppSDKException(ResultType resultType, String errorMessage) {
        super(resultType.name() + " : " + errorMessage);
        this.resultType = resultType;
    }

    public AppSDKException(ResultType resultType, String errorMessage, Throwable cause) {
        super(resultType.name() + " : " + errorMessage, cause);
        this.resultType = resultType;
    }

    public JsonObject getAdditionalData() {
        return additionalData;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public SubSystem getSubSystem() {
        return subSystem;
    }

    /**
     * Replaces the whole object rather than merging into it, and returns this so calls can be
     * chained.
     */
    public AppSDKException setAdditionalData(JsonObject additionalInfo) {
        additionalData = additionalInfo;
        return this;
    }

    /**
     * Once a non-null subsystem is stored, later calls leave it unchanged, so the first layer to
     * set it wins; a null argument leaves the field free to be set later.
     */
    public AppSDKException setSubSystem(SubSystem subSystem) {
        if (this.subSystem == null) {
            this.subSystem = subSystem;
        }
        return this;
    }

    /**
     * Returns this, so the call can sit inside a throw expression; the operation type is added
     * only if none is present yet.
     */
    public AppSDKException update(String correlationId, String operationType, SubSystem subSystem) {
        ErrorInfoHelper.setCorrelationID(this, correlationId);
        ErrorInfoHelper.setOperationType(this, operationType);
        ErrorInfoHelper.addExceptionExtension(this);
        setSubSystem(subSystem);
        return this;
    }

    @Override
    public String toString() {
        // Example: NOT_INSTALLED with subsystem FIDO2 and no extra data prints
        // "com.dorrotro.android.client.appsdk.AppSDKException: NOT_INSTALLED : FIDO2 service is
        // not available on the device, Subsystem: FIDO2".
        return super.toString() + ", Subsystem: " + subSystem + (additionalData != null ? ", Additional Data: " + additionalData : "");
    }
}
