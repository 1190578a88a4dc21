package com.qualevik.fido.client.sdk.manager;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.context.SdkContext;

/**
 * Reads the filter of an AAID from the SDK parameters, under "com.qualevik.sdk.aaidFilter."
 * followed by the AAID.
 */
public class DefaultAaidFilter implements AaidFilter {

    public static final String PARAMETER_PREFIX = "com.qualevik.sdk.aaidFilter.";

    @Override
    public String getFilterValue(String aaid) {
        Bundle parameters = SdkContext.getInstance().getParameters();
        return parameters == null ? null : parameters.getString(PARAMETER_PREFIX + aaid);
    }
}
