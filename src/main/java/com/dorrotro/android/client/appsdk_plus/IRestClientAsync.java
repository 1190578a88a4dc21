package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.utils.ICompletionCallback;

/**
 * Interface for all RestClients
 *
 */
public interface IRestClientAsync {

    /**
     *
     * @param json an adaptive auth request. Contains the operation.
     * @param params Additional parameters
     * @param completionCallback {@link ICompletionCallback}
     */
    void sendRequest(JsonObject json, RestParams params, ICompletionCallback<JsonObject> completionCallback);

}
