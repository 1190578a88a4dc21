/*
 * Asynchronous OIDC client that hands request building and redirect parsing to an internal
 * OidcRestClient and does the sending through its asynchronous parent. Because the delegate keeps
 * the response types between createRequest and getSessionData, both calls go to the same delegate
 * instance. Session data is given to both the parent and the delegate, so the delegate's header
 * copy matches. Responses pass through a hook that unwraps an error's message object.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.OperationType;
import com.dorrotro.android.client.utils.HttpClient;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.HashMap;
import java.util.List;

public class OidcRestClientAsync extends DefaultRestClientAsync {

    /**
     * Holds responseTypes and sessionHeaders between calls.
     */
    protected OidcRestClient mSyncDelegate;

    public OidcRestClientAsync(Context context, HashMap<String, Pair<SessionType,SessionType>>
    sessionMap){
        super(context);
        mSessionMap = sessionMap;
        // The synchronous client uses its own SessionType enum, so map each value by name
        HashMap<String, Pair<DefaultRestClient.SessionType, DefaultRestClient.SessionType>> syncSessionMap = new HashMap<>();
        // Enum valueOf throws IllegalArgumentException when a name has no matching
        // DefaultRestClient.SessionType constant.
        for (String key : sessionMap.keySet()) {
            DefaultRestClient.SessionType first = DefaultRestClient.SessionType.valueOf(sessionMap.get(key).first.name());
            DefaultRestClient.SessionType second = DefaultRestClient.SessionType.valueOf(sessionMap.get(key).second.name());
            syncSessionMap.put(key, new Pair<>(first, second));
        }
        mSyncDelegate = new OidcRestClient(context, syncSessionMap);
    }

    @Override
    public HttpClient createRequest(String serverURL, String nnlMessage,
                                    HashMap<String,String> inputValues, OperationType operType){
        return mSyncDelegate.createRequest(serverURL, nnlMessage, inputValues, operType);
    }


    @Override
    public SessionData getSessionData(HttpClient httpClient, List<String> uriParams, OperationType operationType) {
        return mSyncDelegate.getSessionData(httpClient, uriParams, operationType);
    }

    @Override
    public void setSessionData(SessionData sessionData) {
        super.setSessionData(sessionData);
        // mSyncDelegate stays null until the constructor's last step, so a call made earlier
        // updates only the parent.
        if (null != mSyncDelegate){
            mSyncDelegate.setSessionData(sessionData);
        }

    }
    @Override
    public void sendRequest(JsonObject req,
                            RestParams restParams,
                            ICompletionCallback<JsonObject> completionCallback) {
        // The parent does the sending, and each response passes through completeWithErrorMessage
        // before reaching the caller.
        super.sendRequest(req, restParams, (resp, error) -> completeWithErrorMessage(completionCallback, resp, error));
    }

    /**
     * Unlike the synchronous client, this replaces the response only when it is non-null and
     * "message" really is a JSON object; the error is passed on unchanged.
     */
    private static void completeWithErrorMessage(ICompletionCallback<JsonObject> completionCallback, JsonObject resp, Throwable error) {
        if (resp != null && resp.has("error") && resp.has("message") && resp.get("message").isJsonObject()) {
            resp = resp.get("message").getAsJsonObject();
        }
        completionCallback.onComplete(resp, error);
    }

}
