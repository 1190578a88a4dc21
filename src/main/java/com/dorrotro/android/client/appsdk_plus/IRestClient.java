package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.JsonObject;

/**
 * Deprecated, consider using newer classes
 */
@Deprecated
public interface IRestClient {

    /**
     * Blocks until the server answers. Failures are thrown as unchecked AppSDKExceptions.
     */
    JsonObject sendRequest(JsonObject json, RestParams params);
}
